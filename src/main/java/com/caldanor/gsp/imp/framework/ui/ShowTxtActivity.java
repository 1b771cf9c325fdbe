/*
 * Shows the string passed in the launching Intent's "text" extra in content_text; onClick closes
 * the screen.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;

public class ShowTxtActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NativeApplication)getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_show_txt);
		Intent intent = getIntent();
		// getExtras() is used directly, so the starter must supply extras; a missing "text" key
		// yields null here.
		String content = intent.getExtras().getString("text");
		TextView contentText = (TextView) findViewById(R.id.content_text);
		contentText.setText(content);
	}

	/**
	 * 返回
	 * @param v
	 */
	public void onClick(View v) {
		finish();
	}
}
