/*
 * Reads a whole file into a UTF-8 string, and deletes a file or a folder tree depth-first.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Description:读取和删除存储卡上的文件
 */
public class ResourceUtil {
	private static final String TAG = "ResourceUtil";

	/**
	 * 读取文件内容
	 * 
	 * @param fileName 文件的完整路径
	 * @return 文件内容(UTF-8)；文件不存在或读取失败时返回 null
	 */
	public static String geFileFromSDCard(Context context, String fileName) {
		File file = new File(fileName);
		// A missing path or a folder returns null before any stream is opened.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// All bytes are collected first and decoded at the end, so a multi-byte character
			// split across two 4096-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 删除文件；是文件夹时连同其中的内容一起删除
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// Children are deleted first because File.delete fails on a folder that is not empty;
			// failures are not reported, so entries that cannot be deleted simply remain.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
