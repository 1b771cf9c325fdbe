/*
 * Lists the client auth types passed in the "authTypeList" extra, marks the one at the "position"
 * extra, and sends the chosen index back to the caller. Choosing a different row, or pressing
 * back, finishes with RESULT_OK and the current index under "position"; tapping the row already
 * selected does nothing. The skin handling in reload matches the other screens that extend
 * SkinBaseActivity.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.bean.GetServerInfoResult.ClientAuthTypes;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

import java.util.List;

public class AuthTypeSelectActivity extends SkinBaseActivity {

	/**
	 * Index into list: starts as the caller's value and is the value returned.
	 */
	private int selectPostion;
	private ListView authTypeListview;
	private List<ClientAuthTypes> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authtype_select);
		((NativeApplication) getApplicationContext()).addActivity(this);
		((TextView) findViewById(R.id.header_text)).setText(getString(R.string.oauth_type));
		// The extra must hold a non-null list, since getCount reads its size.
		list = (List<ClientAuthTypes>) getIntent().getExtras().get("authTypeList");
		selectPostion = getIntent().getExtras().getInt("position");
		authTypeListview = (ListView) findViewById(R.id.select_list);
		final Adapter adapter = new Adapter();
		authTypeListview.setAdapter(adapter);
		authTypeListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// A tap on the already marked row is ignored; any other row becomes the
					// selection and the screen exits at once.
					if(selectPostion != position){
					selectPostion = position;
					adapter.notifyDataSetChanged();
					exitAndReturnParm();	
				}
			}
		});
	
		reload();
	}
	
	/**
	 * 退出界面
	 */
	public void onClick(View v) {
		finish();
	}
	
	/**
	 * 退出界面，并传递参数
	 */
	private void exitAndReturnParm() {
		Intent data=new Intent();  
        data.putExtra("position", selectPostion);  
        setResult(RESULT_OK, data);  
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns the current index with RESULT_OK even when nothing was
		// changed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitAndReturnParm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void reload() {
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;
		( (RelativeLayout)findViewById(R.id.header_layout)).setBackgroundResource(isDefault?R.color.header_background1:R.drawable.header_footer_bg);
		( (ImageView)findViewById(R.id.back_bt)).setImageResource(isDefault?R.drawable.icon_left_arrow1_nor:R.drawable.backlayout_image_seclector);
		((TextView)findViewById(R.id.header_text)).setTextColor((isDefault?getResources().getColor(R.color.text_white):getResources().getColor(R.color.text_black)));
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isDefault?R.drawable.header_layout_seclector:getResources().getColor(R.color.none_color));	
		
	}

	/**
	 * getItem and getItemId return placeholders, so rows are known only by position into list.
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call rather than reusing convertView, and the mark is
			// shown only for the selected position.
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.server_item_view, null);
			TextView instanceText = (TextView) view.findViewById(R.id.text);
			instanceText.setText(list.get(position).getOpText());
			ImageView markImg = (ImageView) view.findViewById(R.id.mark_img);
			if (position == selectPostion) {
				markImg.setVisibility(View.VISIBLE);
			}
			return view;
		}

	}
}
