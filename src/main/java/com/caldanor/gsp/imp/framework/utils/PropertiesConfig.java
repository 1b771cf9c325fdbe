/*
 * Keeps key-value settings in Properties XML files under getFilesDir(). Each factory creates a new
 * instance and loads it once. getAssetsInstance always reads its starting values from assets, so a
 * saved copy in the files folder is not read by later getAssetsInstance calls. Each set, remove
 * and clear writes the whole map at once, while reads come only from memory, so two instances for
 * one file do not see each other's changes. A failed load is logged and leaves the map empty.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;

/**
 * Description:属性文件读写(Properties 的 XML 格式)。getInstance 读写 getFilesDir() 下的文件；
 * getAssetsInstance 读 assets 中的文件，assets 不可写，它的修改保存到 getFilesDir() 下的同名文件。
 * 每次修改立即保存；每个实例创建时读一次文件。
 */
public class PropertiesConfig {
	private static final String TAG = "PropertiesConfig";
	private Properties properties = new Properties();
	// 保存修改的文件
	private File file;

	private PropertiesConfig(File file) {
		this.file = file;
	}

	/**
	 * @param fileName getFilesDir() 下的文件名，如 "appid_config.xml"；文件不存在时为空
	 */
	public static PropertiesConfig getInstance(String fileName, Context context) {
		PropertiesConfig config = new PropertiesConfig(new File(context.getFilesDir(), fileName));
		if (config.file.exists()) {
			try {
				// load closes the stream in its finally block, even when parsing fails.
				config.load(new FileInputStream(config.file));
			} catch (Exception e) {
				LogConfig.exceptionDebug(TAG, fileName + ": " + e.toString());
			}
		}
		return config;
	}

	/**
	 * @param fileName assets 中的文件名，如 "gsp_config.xml"；文件不存在时为空
	 */
	public static PropertiesConfig getAssetsInstance(String fileName, Context context) {
		PropertiesConfig config = new PropertiesConfig(new File(context.getFilesDir(), fileName));
		try {
			config.load(context.getAssets().open(fileName));
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, fileName + ": " + e.toString());
		}
		return config;
	}

	private void load(InputStream in) throws Exception {
		try {
			properties.loadFromXML(in);
		} finally {
			in.close();
		}
	}

	private synchronized void save() {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The whole map replaces the file's contents in UTF-8 XML; synchronized stops two
			// saves on one instance from interleaving.
			properties.storeToXML(out, null, "UTF-8");
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, file.getName() + ": " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * 设置并保存
	 */
	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
		save();
	}

	/**
	 * 删除并保存
	 */
	public void remove(Object key) {
		properties.remove(key);
		save();
	}

	/**
	 * 清空并保存
	 */
	public void clearProperty() {
		properties.clear();
		save();
	}

	public boolean containsKey(Object key) {
		return properties.containsKey(key);
	}

	public Set<Object> keySet() {
		return properties.keySet();
	}

	public Object get(Object key) {
		return properties.get(key);
	}
}
