/*
 * Shows why a device is awaiting approval, reading "message" from a nested "bundle" extra, and
 * lets the user register the device or go back. The same bundle is forwarded unchanged to
 * DeviceRegisterActivity. Both the header back area and the hardware Back key open LoginActivity
 * rather than simply closing this screen.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

public class DeviceApprovalDetailsActivity extends SkinBaseActivity {
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_approval_details);
		((NativeApplication) getApplicationContext()).addActivity(this);
		// The incoming intent must carry a Bundle under "bundle". It is kept in a field so onClick
		// can forward it when registering.
		bundle = getIntent().getExtras().getBundle("bundle");
		String message = bundle.getString("message");
		TextView reasonText = (TextView) findViewById(R.id.reason_text);
		reasonText.setText(message);
		reload();

	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Back leads to a fresh LoginActivity rather than to whatever screen was below this one.
		case R.id.back_layout:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.register_btn:
			intent.setClass(getApplicationContext(), DeviceRegisterActivity.class);
			// The whole approval bundle is passed on, so the register screen gets the same data
			// this screen received.
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			finish();
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here by returning true, matching the header back button. Every other
		// key goes to the default handling.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void reload() {

		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		// A value equal to BLUE_SKIN, which is also the default when nothing is stored, selects
		// the light-on-colour header. Any other value selects header_footer_bg with black text.
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN ? true : false;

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
