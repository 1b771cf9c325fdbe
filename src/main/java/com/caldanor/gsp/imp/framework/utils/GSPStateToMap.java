/*
 * Parses the application's GSP state string, "&"-separated "key:value" pairs, into a new map.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;

import com.caldanor.gsp.imp.framework.NativeApplication;

import java.util.HashMap;
import java.util.Map;

public class GSPStateToMap {
	public static Map<String,String> getGSPStateMap(Context context) {
		Map<String,String> map= new HashMap<String, String>();

		String gspstatestr = ((NativeApplication) context.
				getApplicationContext()).getGSPState();
		String[] gspstateArr = gspstatestr.split("&");
		for (int i = 0; i < gspstateArr.length; i++) {
			String key = gspstateArr[i].split(":")[0];
			String value="";
			// Limit 2 keeps later colons in the value: "a:b:c&d" gives a→"b:c" and d→"". A
			// repeated key keeps its last value.
			if (gspstateArr[i].split(":", 2).length==2) {
				value = gspstateArr[i].split(":", 2)[1];
			}
			map.put(key, value);
		}
		return map;
	}

}
