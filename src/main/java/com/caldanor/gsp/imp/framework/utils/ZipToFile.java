/*
 * Extracts a zip file into a directory and reports success as a boolean. A missing or empty
 * archive returns false; an archive that cannot be read, or a write error, is logged and rethrown
 * as a RuntimeException. The archive is first opened as a ZipFile to check that it is a valid zip,
 * then streamed entry by entry with ZipInputStream. resolveEntry checks each entry path against
 * the target directory before anything is written.
 */
package com.caldanor.gsp.imp.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipToFile {
	/**
	 * A 20 KiB copy buffer, allocated once per call and reused for every entry.
	 */
	private static final int FILE_BUFFER_SIZE = 20 * 1024;
	private static final String TAG = "ZipToFile";

	/**
	 * 解压zip到指定的路径
	 * 
	 * @param zipFilePath
	 *            zip文件的路径
	 * @param zipFileName
	 *            zip文件的名字
	 * @param targetFileDir
	 *            要解压缩到的文件夹
	 * @return true说明解压成功，false则不然
	 */
	public static boolean unzip(String zipFilePath, String zipFileName,
			String targetFileDir) {
		// Missing and zero-length archives return false without throwing.
		boolean flag = false;
		File targetFile = new File(zipFilePath + "/" + zipFileName);
		if (!targetFile.exists()) {
			return flag;
		}

		long fileLength = targetFile.length();
		if (0 == fileLength) {
			return flag;
		}

		byte[] buf = new byte[FILE_BUFFER_SIZE];
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			// Opening a ZipFile parses the archive and throws ZipException for an invalid file; it
			// is closed at once because extraction only uses the stream.
			ZipFile zipFile = new ZipFile(targetFile);
			zipFile.close();

			// 如果目标文件夹不存在，则创建
			File newdir = new File(targetFileDir);
			if (!newdir.exists()) {
				newdir.mkdirs();
			}

			zis = new ZipInputStream(new FileInputStream(targetFile));
			ZipEntry zipEntry;
			String entryName;
			zipEntry = zis.getNextEntry();
			while (zipEntry != null) {
				entryName = zipEntry.getName();
				// Backslash separators are turned into '/' so that such entries map to
				// subdirectories.
				entryName = entryName.replace('\\', '/');
				if (zipEntry.isDirectory()) {
					// For a directory entry such as "assets/img/", the last '/' is at index 10, so
					// "assets/img" is created.
					int indexNumber = entryName.lastIndexOf('/');
					resolveEntry(targetFileDir,
							entryName.substring(0, indexNumber)).mkdirs();
				} else {
					try {
						File entryFile = resolveEntry(targetFileDir, entryName);
						// 压缩包中可能没有单独的文件夹条目，先创建上级文件夹
						entryFile.getParentFile().mkdirs();
						fos = new FileOutputStream(entryFile);
						int readSize;
						// read returns -1 at the end of the current entry, not the whole archive,
						// so each file gets only its own bytes.
						while ((readSize = zis.read(buf, 0, FILE_BUFFER_SIZE)) != -1) {
							fos.write(buf, 0, readSize);
						}
					} catch (Exception e) {
						LogConfig.exceptionDebug(TAG, e.toString());
						throw new RuntimeException(e.getCause());
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException ioe) {
								LogConfig.exceptionDebug(TAG, ioe.toString());
								throw new RuntimeException(ioe.getCause());
							}
						}
					}

				}
				zipEntry = zis.getNextEntry();
			}
			// Set only after every entry has been written without an exception.
			flag = true;
		} catch (ZipException zipExc) {
			LogConfig.exceptionDebug(TAG, zipExc.toString());
			throw new RuntimeException(zipExc.getCause());
		} catch (IOException ioExc) {
			LogConfig.exceptionDebug(TAG, ioExc.toString());
			throw new RuntimeException(ioExc.getCause());
		} finally {
			try {
				if (zis != null) {
					zis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioExc) {
				LogConfig.exceptionDebug(TAG, ioExc.toString());
				throw new RuntimeException(ioExc.getCause());
			}
		}

		return flag;
	}

	private static File resolveEntry(String targetFileDir, String entryName)
			throws IOException {
		// Both paths are canonicalised, so ".." segments and links are resolved before the
		// comparison. Example: target "/data/app" and entry "../x" resolve to "/data/x", which
		// lacks the prefix "/data/app/", so a ZipException is thrown. The separator on the prefix
		// keeps "/data/appx" from matching.
		String base = new File(targetFileDir + "/").getCanonicalPath();
		File file = new File(targetFileDir + "/" + entryName);
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new ZipException("Invalid zip entry: " + entryName);
		}
		return file;
	}

}
