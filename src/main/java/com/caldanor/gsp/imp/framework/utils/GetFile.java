/*
 * Collects the paths of files whose names end with an extension, compared case-insensitively, and
 * optionally walks subfolders. ifHasCertFile uses it for .pfx files that sit directly in the
 * storage root.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description:查找文件(如登录用的 .pfx 证书)
 */
public class GetFile {

	/**
	 * 查找文件夹下指定扩展名的文件
	 * 
	 * @param path        文件夹
	 * @param extension   扩展名，如 ".pfx"(不区分大小写)
	 * @param isIterative 是否进入子文件夹
	 * @return 文件的完整路径
	 */
	public static List<String> getFiles(String path, String extension, boolean isIterative) {
		List<String> files = new ArrayList<String>();
		// The extension is lowercased once here, and addFiles lowercases each name, so "CERT.PFX"
		// matches ".pfx".
		addFiles(new File(path), extension.toLowerCase(Locale.US), isIterative, files);
		return files;
	}

	private static void addFiles(File dir, String extension, boolean isIterative, List<String> files) {
		File[] children = dir.listFiles();
		// listFiles gives null for a missing or unreadable path or for a plain file, so such a
		// path yields an empty list instead of an error.
		if (children == null) {
			return;
		}
		for (File file : children) {
			if (file.isFile()) {
				if (file.getName().toLowerCase(Locale.US).endsWith(extension)) {
					files.add(file.getPath());
				}
			} else if (isIterative && file.isDirectory()) {
				addFiles(file, extension, isIterative, files);
			}
		}
	}

	/**
	 * 存储卡根目录下是否有证书(.pfx)文件，与登录界面列出证书的位置相同
	 */
	public static boolean ifHasCertFile() {
		return !getFiles(Environment.getExternalStorageDirectory() + "/", ".pfx", false).isEmpty();
	}
}
