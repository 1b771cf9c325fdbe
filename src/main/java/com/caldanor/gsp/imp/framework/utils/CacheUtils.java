/*
 * Stores objects as JSON strings under keys in the PropertiesConfig file server_instance.xml and
 * reads them back. saveObj serializes any object with Gson. getObject parses the stored string as
 * a List of ServerInstance, so it only suits values saved from such lists.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;

import java.lang.reflect.Type;
import java.util.List;

/** 
 * Description:用来缓存服务器实例列表
 */
public class CacheUtils {
	public static final String cacheFile = "server_instance.xml";

	// 写缓存
	public static void saveObj(Context context, String key, Object obj) {
		PropertiesConfig pc = PropertiesConfig.getInstance(cacheFile, context);
		Gson gson = new Gson();
		String objStr = gson.toJson(obj);
		pc.setProperty(key, objStr);
	}

	// 读缓存
	public static Object getObject(Context context, String key) {
		// Stays null when the key is absent, so callers must handle a null return.
		Object obj = null;
		PropertiesConfig pc = PropertiesConfig.getInstance(cacheFile, context);
		if (pc.containsKey(key)) {// 判断是否含有key
			String objStr = pc.getProperty(key);// 获取key对应的缓存
			Gson gson = new Gson();
			Type category = new TypeToken<List<ServerInstance>>() {
			}.getType();
			obj = gson.fromJson(objStr, category);
		}
		return obj;
	}
}
