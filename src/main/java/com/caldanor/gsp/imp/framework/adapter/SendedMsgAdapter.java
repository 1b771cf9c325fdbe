/*
 * Rows for sent messages. They reuse the received-message layout and ViewHolder pattern, but the
 * middle line lists the recipients instead of the sender. Every row is drawn grey, since sent
 * messages have no unread state.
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
import com.caldanor.gsp.imp.framework.bean.SendedMsg;

import java.util.ArrayList;
import java.util.List;

public class SendedMsgAdapter extends BaseAdapter{
	private Activity context;
	private List<SendedMsg> sendedMsgList = new ArrayList<SendedMsg>();
	
	
	public SendedMsgAdapter(Activity mContext, List<SendedMsg> sendedMsgList){
		context = mContext;
		this.sendedMsgList = sendedMsgList;
	}
	
	@Override
	public int getCount() {
		return sendedMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		
		if(convertView == null){
			// Shares the received-message row layout, so the same three view IDs apply.
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.received_msg_item_view, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			holder.senderText = (TextView) convertView.findViewById(R.id.sender_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Recipients are joined with "、": ["A","B"] builds "A、B、", which becomes "A、B". A null or
		// empty array gives an empty string.
		String[] targetArray = sendedMsgList.get(position).getTargetArray();
		StringBuffer targetsBuffer = new StringBuffer();
		if(targetArray != null && targetArray.length > 0){
			for (int i = 0; i < targetArray.length; i++) {
				targetsBuffer = targetsBuffer.append(targetArray[i]).append("、");
			}
			// drop the trailing separator
			targetsBuffer.deleteCharAt(targetsBuffer.length() - 1);
		}
		holder.senderText.setText(targetsBuffer.toString());
		holder.titleText.setText(sendedMsgList.get(position).getTopic());
		holder.dateText.setText(sendedMsgList.get(position).getSendTime());
		
		// Colours are reset on every call, so recycled views stay grey.
		holder.titleText.setTextColor(context.getResources().getColor(R.color.text_grey));
		holder.senderText.setTextColor(context.getResources().getColor(R.color.text_grey));
		holder.dateText.setTextColor(context.getResources().getColor(R.color.text_grey));
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView titleText;
		public TextView senderText;
		public TextView dateText;
	}
}
