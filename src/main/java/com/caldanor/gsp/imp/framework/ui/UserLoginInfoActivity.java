/*
 * Displays the current login details (server IP, instance name and authentication type) and offers
 * buttons to switch servers or share the details as a QR code. onCreate fills the three text views
 * from the application's ServerInstance, then applies the skin through reload. The instance name
 * comes from GSPStateToMap unless the IP ends with the feedback host suffix. onClick branches on
 * view id to close the screen, open ServerListActivity or open ShareQrCodeActivity.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.utils.GSPStateToMap;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

/**
 * 登录信息
 */
public class UserLoginInfoActivity extends SkinBaseActivity {
	private RelativeLayout backLayout;//返回按钮
	private TextView textUserIP,textUserAuth,textUserInstance;
	private String userAuth,userInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
        ((NativeApplication) getApplication()).addActivity(this);
        // backLayout is assigned here, before reload, because reload styles it through the field.
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        textUserIP = (TextView) findViewById(R.id.user_ip);
        textUserInstance = (TextView) findViewById(R.id.user_example);
        textUserAuth = (TextView) findViewById(R.id.user_auth);
        Button shareBtn = (Button) findViewById(R.id.share_bt);

        String ipString = ((NativeApplication) getApplicationContext()).getServerInstance().getServerIP();
        // For IPs ending with this host suffix the instance name comes from the ServerInstance and
        // the share button is hidden; for any other IP the name is the "AppInstanceName" entry of
        // the GSPStateToMap map.
        if(ipString.endsWith("feedback.appcenter.example")){
			userInstance = ((NativeApplication) getApplication()).getServerInstance().getInstanceName();
			shareBtn.setVisibility(View.GONE);
		}else {
			userInstance = GSPStateToMap.getGSPStateMap(this).get("AppInstanceName");
		}
        userAuth = ((NativeApplication) getApplication()).getServerInstance().getAuthTypeName();
		// TextUtils.isEmpty is true for both null and "", so either case falls back to the auth
		// type code.
		if(TextUtils.isEmpty(userAuth)){
			userAuth = ((NativeApplication) getApplication()).getServerInstance().getAuthTypeCode();
		}

		textUserIP.setText(ipString);
		textUserInstance.setText(userInstance);
		textUserAuth.setText(userAuth);

        reload();
	}

	/**
	 * 点击事件
	 * @param v
     */
	public void onClick(View v) {
		// Nothing in this class registers onClick; its public single-View form is what a layout
		// onClick attribute needs.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_layout: //返回
			finish();
			break;
		case R.id.select_server_btn://切换服务器
			intent.setClass(getApplicationContext(), ServerListActivity.class);
			startActivity(intent);
			break;
		case R.id.share_bt://二维码分享连接信息
			intent.setClass(getApplicationContext(), ShareQrCodeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void reload() {
		// 头部背景
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		// 返回按钮
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		// 标题
		TextView headerText = (TextView) findViewById(R.id.header_text);
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault?R.color.text_white:R.color.text_black));
		// The share button below is styled for the skin even when onCreate hid it; reload does not
		// change its visibility.
		backLayout.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector: getResources().getColor(R.color.none_color));


		((Button) findViewById(R.id.share_bt)).setTextColor(isDefault ? getResources().getColorStateList(R.drawable.backlayout_text_seclector1): getResources().getColorStateList(R.drawable.backlayout_text_seclector));
		((Button) findViewById(R.id.share_bt)).setBackgroundResource(!isDefault ? getResources().getColor(R.color.none_color): R.drawable.header_layout_seclector);
	}
}
