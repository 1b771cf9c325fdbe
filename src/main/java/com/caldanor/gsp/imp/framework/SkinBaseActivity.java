/*
 * Base screen that keeps the current skin colour resource in skinNum and calls the reload hook
 * when the saved skin has changed by the time the screen resumes.
 */
package com.caldanor.gsp.imp.framework;

import android.app.Activity;
import android.os.Bundle;

import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

public class SkinBaseActivity extends Activity {
	// 保存皮肤的颜色
	public int skinNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 首次创建时从配置读取皮肤颜色，否则从保存的状态恢复
		if (savedInstanceState == null) {
			// A recreated screen restores the value it saved rather than rereading preferences, so
			// onResume can still detect a change made in the meantime.
			skinNum = MySharedPreference.getIntInfo(this, "skinColor",
					R.color.header_background1);
		} else {
			skinNum = savedInstanceState.getInt("skinColor");
		}
		super.onCreate(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
		// 判断皮肤是否改变
		if (skinNum != MySharedPreference.getIntInfo(this, "skinColor",
				R.color.header_background1)) {
			skinNum = MySharedPreference.getIntInfo(this, "skinColor",
					R.color.header_background1);
			reload();
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存皮肤颜色数据
		outState.putInt("skinColor", skinNum);
	}

	/**
	 * Does nothing here; onResume calls it after updating skinNum.
	 */
	protected void reload() {
	}
}
