package com.caldanor.gsp.imp.framework.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.GetAppGroupResult;

import java.util.List;

/**
 * List of app groups in the app centre: each row shows the group's name and its number of apps.
 */
public class AppGroupAdapter extends BaseAdapter {
	private Activity context;
	private List<GetAppGroupResult.AppGroup> groupList;

	public AppGroupAdapter(Activity context, List<GetAppGroupResult.AppGroup> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_group_list_item, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.countText = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetAppGroupResult.AppGroup group = groupList.get(position);
		holder.nameText.setText(group.getName());
		holder.countText.setText(group.getTotal());
		return convertView;
	}

	public static class ViewHolder {
		public TextView nameText;
		public TextView countText;
	}
}
