/*
 * Two-line rows for received messages, recycled through a ViewHolder kept in each view's tag. Each
 * row shows topic, sender and send time. setReaded marks a message read both in the in-memory list
 * and in the properties file. getView then draws it grey on refresh, because either mark is
 * enough.
 */
package com.caldanor.gsp.imp.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.ReceivedMsg;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * List of received messages. A message is read when its state string is not "0" or its ID is kept
 * in msg_read_config.xml.
 */
public class ReceivedMsgAdapter extends BaseAdapter{
	private Activity context;
	/**
	 * Kept by reference, so setReaded changes the caller's message objects.
	 */
	private List<ReceivedMsg> receivedMsgList = new ArrayList<ReceivedMsg>();
	private PropertiesConfig msgReadConfig;
	private static final String ConfigMsgRead = "msg_read_config.xml";
	
	public ReceivedMsgAdapter(Activity mContext, List<ReceivedMsg> receivedMsgList){
		context = mContext;
		this.receivedMsgList = receivedMsgList;
		msgReadConfig = PropertiesConfig.getInstance(ConfigMsgRead, context);
	}
	
	@Override
	public int getCount() {
		return receivedMsgList.size();
	}

	/**
	 * Always null, and getItemId is always 0, so callers must look items up in their own list by
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Writes both marks so the read state stays after the list is reloaded with state "0" from its
	 * source. The position must be in range.
	 */
	public void setReaded(int position){
		receivedMsgList.get(position).setState("1");
		msgReadConfig.setProperty(receivedMsgList.get(position).getMsgID(), "1");
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		
		// Views are built once and then recycled; the holder avoids repeated findViewById calls.
		if(convertView == null){
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.received_msg_item_view, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			holder.senderText = (TextView) convertView.findViewById(R.id.sender_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleText.setText(receivedMsgList.get(position).getTopic());
		// Fetched again on each row so that marks written elsewhere are seen.
		msgReadConfig = PropertiesConfig.getInstance(ConfigMsgRead, context);
		// A state of "0" means unread and is shown black and light blue, unless the ID has a read
		// mark; every other value is shown grey. getState must not return null.
		if(!receivedMsgList.get(position).getState().equals("0") || msgReadConfig.containsKey(receivedMsgList.get(position).getMsgID())){
			holder.titleText.setTextColor(context.getResources().getColor(R.color.text_grey));
			holder.senderText.setTextColor(context.getResources().getColor(R.color.text_grey));
			holder.dateText.setTextColor(context.getResources().getColor(R.color.text_grey));
		}else{
			holder.titleText.setTextColor(context.getResources().getColor(R.color.text_black));
			holder.senderText.setTextColor(context.getResources().getColor(R.color.text_lightblue));
			holder.dateText.setTextColor(context.getResources().getColor(R.color.text_lightblue));
		}
		// Text and colour are both set on every call, because a recycled view still carries the
		// previous row's values.
		holder.senderText.setText(receivedMsgList.get(position).getSender());
		holder.dateText.setText(receivedMsgList.get(position).getSendTime());
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView titleText;
		public TextView senderText;
		public TextView dateText;
	}
}
