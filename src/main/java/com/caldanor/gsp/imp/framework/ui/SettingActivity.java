/*
 * Settings screen offering a message-notification switch, a link to notification settings, a skin
 * picker, cache clearing and a back button. onCreate registers the activity with the application,
 * opens a DbDao and calls initView. initView restores the stored "isMsgReceive" flag into the
 * switch, shows or hides the notification-settings row to match, attaches listeners and styles the
 * header through reload. Row clicks go through one listener that branches on view id. Switch
 * changes arrive in onCheckedChange, which writes the flag back and updates the row.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.database.DbDao;
import com.caldanor.gsp.imp.framework.utils.DataCleanManager;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.SwitchButton;

/**
 * 设置
 *
 */
public class SettingActivity extends SkinBaseActivity implements
		SwitchButton.OnCheckedChangeListener {
	private RelativeLayout messageSettingLayout;// 消息提醒设置
	private RelativeLayout clearCacheLayout;// 清理缓存
	private RelativeLayout backLayout;// 返回layout
	private SwitchButton msgSwitch;// 消息提醒switch
	private Boolean isMsgReceiveFlag;// 是否接收推送的消息
	private RelativeLayout skinLayout;// 皮肤设置
	private DbDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((NativeApplication)getApplicationContext()).addActivity(this);
		// The DbDao is created before initView because initView reads the stored notification flag
		// from it.
		dao = new DbDao(this);

		initView();
	}

	/**
	 * 初始化view,并添加监听事件
	 */
	private void initView() {
		messageSettingLayout = (RelativeLayout) findViewById(R.id.get_message_setting);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache_layout);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		msgSwitch = (SwitchButton) findViewById(R.id.message_check);
		skinLayout = (RelativeLayout) findViewById(R.id.skin_layout);

		// The stored text goes through Boolean.parseBoolean, so "true" in any letter case gives
		// true and anything else, such as "false" or "yes", gives false.
		isMsgReceiveFlag = Boolean.parseBoolean(dao.find("isMsgReceive","true"));
		msgSwitch.setChecked(isMsgReceiveFlag);

		// The notification-settings row is only visible while messages are being received.
		initLayoutStatus(isMsgReceiveFlag);

		messageSettingLayout.setOnClickListener(onClickListener);
		clearCacheLayout.setOnClickListener(onClickListener);
		backLayout.setOnClickListener(onClickListener);
		// The switch listener is attached after setChecked, so restoring the saved state does not
		// pass through onCheckedChange and store the flag again.
		msgSwitch.setOnCheckedChangeListener(this);
		skinLayout.setOnClickListener(onClickListener);

		reload();
	}
	/**
	 * 根据不同状态初始化不同layout显示状态
	 * @param isMsgReceive
	 */
	private void initLayoutStatus(boolean isMsgReceive){
		if(isMsgReceive){
			messageSettingLayout.setVisibility(View.VISIBLE);
		}else {
			messageSettingLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 重新加载
	 */
	protected void reload() {
		// 头部背景
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		// 返回按钮
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		// 标题
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// A missing value counts as BLUE_SKIN. Any other stored value gets the white-skin styling.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault?R.color.text_white:R.color.text_black));
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector: getResources().getColor(R.color.none_color));
	}

	/**
	 * Created when the activity object is constructed, before onCreate, so it already exists when
	 * initView hands it to the four clickable rows.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.back_layout:// 返回
				finish();
				break;
			case R.id.get_message_setting: // 消息提醒设置
				intent.setClass(SettingActivity.this,MsgNotifySettingActivity.class);
				startActivity(intent);
				break;
			case R.id.skin_layout: // 皮肤设置
				intent.setClass(SettingActivity.this, SkinActivity.class);
				startActivity(intent);
				break;
			case R.id.clear_cache_layout: // 清理缓存
				// Passes the GSPAppCenter/cache folder under external storage to DataCleanManager,
				// then shows the success toast.
				DataCleanManager.cleanApplicationData(SettingActivity.this, Environment.getExternalStorageDirectory() + "/GSPAppCenter/cache");
				MyToast.showToast(getApplicationContext(),getResources().getString(R.string.clean_cache_success));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCheckedChange(SwitchButton switchButton, boolean isChecked) {
		// The flag is stored as the text "true" or "false", the form initView parses back on the
		// next start; the row visibility is then updated to match.
		dao.add("isMsgReceive",isChecked+"");
		initLayoutStatus(isChecked);
	}
}
