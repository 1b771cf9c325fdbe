/*
 * Shows the list of application instances passed in the launching intent, marks the currently
 * chosen one, and sends the chosen index back to the caller. Tapping a different row updates
 * selectPostion, redraws the marks and finishes with RESULT_OK. Pressing Back also finishes with
 * RESULT_OK, carrying the index unchanged. reload applies header colours and icons from a saved
 * skin setting.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.bean.GetServerInfoResult;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

import java.util.List;

public class InstanceSelectActivity extends SkinBaseActivity {
	private ListView instanceListview;
	private List<GetServerInfoResult.AppInstances> list;
	/**
	 * Index of the marked row. It starts from the "position" extra and is the value returned under
	 * the "postion" result key.
	 */
	private int selectPostion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authtype_select);
		((NativeApplication) getApplicationContext()).addActivity(this);
		((TextView) findViewById(R.id.header_text)).setText(getString(R.string.db_instance));
		list = (List<GetServerInfoResult.AppInstances>) getIntent().getExtras().get("instanceList");// 获取多数据库列表
		selectPostion = getIntent().getExtras().getInt("position");// 获取当前选中的数据库
		instanceListview = (ListView) findViewById(R.id.select_list);
		final Adapter adapter = new Adapter();
		instanceListview.setAdapter(adapter);
		instanceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already marked does nothing and keeps the screen open.
				// For example, with selectPostion 1, tapping row 1 is ignored, while tapping row 2
				// stores 2 and returns it at once.
				if (selectPostion != position) {
					selectPostion = position;
					adapter.notifyDataSetChanged();
					exitAndReturnParm();
				}
			}
		});
		// Skin styling runs only after the header views exist, since reload looks them up by id.
		this.reload();
	}

	/**
	 * Finishes without calling setResult here, unlike Back and row taps.
	 */
	public void onClick(View v) {
		finish();
	}

	private void exitAndReturnParm() {
		Intent intent = new Intent();
		intent.putExtra("postion", selectPostion);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed and reports RESULT_OK with the current selection, so the caller gets an
		// index even when nothing new was picked.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitAndReturnParm();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int postion, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) InstanceSelectActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.server_item_view, null);
			TextView instanceText = (TextView) view.findViewById(R.id.text);
			instanceText.setText(list.get(postion).getName());
			ImageView markImg = ((ImageView) view.findViewById(R.id.mark_img));
			if (postion == selectPostion) {
				markImg.setVisibility(View.VISIBLE);
			}
			return view;
		}

	}

	@Override
	protected void reload() {
		// Blue skin is assumed when no colour is saved. Any other stored value selects the
		// alternate header drawables and black title text.
		int color = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = color == SkinColor.BLUE_SKIN;
		((RelativeLayout) findViewById(R.id.header_layout))
				.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		((ImageView) findViewById(R.id.back_bt))
				.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		((TextView) findViewById(R.id.header_text))
				.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(
				isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color));
	}
}
