/*
 * Empties cache folders but keeps the folders themselves. cleanApplicationData clears the internal
 * cache, then the external cache when storage is mounted, then each extra path, and
 * ResourceUtil.deleteFile removes each child, recursing into subfolders.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Description:清除缓存。只清除缓存文件夹的内容；服务器列表、设置(SharedPreferences、属性文件)和会话都保留
 */
public class DataCleanManager {

	/**
	 * 清除本应用内部缓存(/data/data/包名/cache)、外部缓存(/Android/data/包名/cache)和给出的文件夹
	 * 
	 * @param filepath 其他要清空的文件夹
	 */
	public static void cleanApplicationData(Context context, String... filepath) {
		cleanCustomCache(context.getCacheDir());
		// When storage is not mounted the external cache is skipped; a null or non-folder File is
		// ignored by the private overload in any case.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cleanCustomCache(context.getExternalCacheDir());
		}
		if (filepath != null) {
			for (String path : filepath) {
				cleanCustomCache(path);
			}
		}
	}

	/**
	 * 清空文件夹的内容，文件夹本身保留
	 */
	public static void cleanCustomCache(String filePath) {
		if (filePath != null) {
			cleanCustomCache(new File(filePath));
		}
	}

	private static void cleanCustomCache(File directory) {
		if (directory != null && directory.isDirectory()) {
			File[] children = directory.listFiles();
			if (children != null) {
				for (File child : children) {
					ResourceUtil.deleteFile(child);
				}
			}
		}
	}
}
