package com.caldanor.gsp.imp.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.Receiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receivers found by a search, each with a check box. The checked state is kept in the checked
 * map by position in the list, so it survives row reuse; a position not in the map is unchecked.
 */
public class ReceiverSearchAdapter extends BaseAdapter {
	private Context context;
	private List<Receiver> receiverList;
	// 列表位置 -> 是否选中
	private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

	public ReceiverSearchAdapter(Context context, List<Receiver> receiverList) {
		this.context = context;
		this.receiverList = receiverList;
	}

	/**
	 * The live map: changes made to it show once the adapter is notified.
	 */
	public Map<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	/**
	 * Checks or unchecks every receiver now in the list.
	 */
	public void setSelectAll(Boolean selectAll) {
		for (int i = 0; i < receiverList.size(); i++) {
			checkedMap.put(i, selectAll);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return receiverList.size();
	}

	@Override
	public Object getItem(int position) {
		return receiverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.receiver_search_item_view, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			// The row's click toggles the box, so the box itself takes no touch or focus, which
			// would keep the row from being clicked.
			holder.checkBox.setClickable(false);
			holder.checkBox.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(receiverList.get(position).getUserName());
		// The listener is removed first so that showing a reused row's state records nothing.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(Boolean.TRUE.equals(checkedMap.get(position)));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedMap.put(position, isChecked);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox checkBox;
		public TextView nameText;
	}
}
