/*
 * Shows the terms-of-use screen; a click opens GuideActivity with fromClass set to
 * "ServiceTermActivity", passes the "loginPrms" extra through unchanged, and closes this screen.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;

// 使用协议
public class ServiceTermActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_term);
		((NativeApplication) getApplicationContext()).addActivity(this);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), GuideActivity.class);
		intent.putExtra("fromClass", "ServiceTermActivity");
		intent.putExtra("loginPrms", getIntent().getStringExtra("loginPrms"));
		startActivity(intent);
		finish();
	}
}
