/*
 * Reports whether an app's APK is already in the download folder on external storage, returning
 * false on any exception.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.os.Environment;

import com.caldanor.gsp.imp.framework.bean.App;

import java.io.File;

/**
 * Description:判断是否下载过
 */
public class CheckIfFileExist {
	// 下载路径
	protected static final String DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory() + "/GSPAppCenter/download/";

	/**
	 * 判断是否下载过
	 */
	public static boolean ifHadDownload(App app) {
		boolean temp = false;
		try {
			// The name joins ID and version with no separator; for example ID 12 and version 1.0.3
			// give 121.0.3.apk.
			File file = new File(DOWNLOAD_PATH + app.getAppID()
					+ app.getVersion() + ".apk");
			if (file.exists()) {
				temp = true;
			}
		} catch (Exception e) {
		}
		return temp;
	}
}
