package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Description:屏幕参数，由 init 从当前界面读出
 */
public class Configure {
	// 屏幕宽度(像素)
	public static int screenWidth = 0;
	// 屏幕高度(像素)
	public static int screenHeight = 0;
	// 屏幕密度
	public static float screenDensity = 0;

	public static void init(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
	}
}
