package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Description:判断应用是否已安装
 */
public class CheckIfInstalled {

	/**
	 * @param packageName 应用包名
	 * @return 已安装返回 true
	 */
	public static boolean isAvilible(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
