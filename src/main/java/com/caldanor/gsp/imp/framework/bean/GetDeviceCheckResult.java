package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：设备管理服务器对设备检测和设备注册的返回结果
 * 
 */
public class GetDeviceCheckResult {
	private static final String TAG = "GetDeviceCheckResult";
	private String error = "";
	private int state = 0;
	private String[] requiredFields = new String[0];
	private String message = "";

	public GetDeviceCheckResult(String resultText) {
		try {
			JSONObject jObject = new JSONObject(resultText);
			error = jObject.optString("error", "");
			state = jObject.optInt("state", 0);
			message = jObject.optString("message", "");
			JSONArray fields = jObject.optJSONArray("required_fields");
			if (fields != null) {
				requiredFields = new String[fields.length()];
				for (int i = 0; i < fields.length(); i++) {
					requiredFields[i] = fields.getString(i);
				}
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}

	public String getError() {
		return error;
	}

	public int getState() {
		return state;
	}

	public String[] getRequiredFields() {
		return requiredFields;
	}

	public String getMessage() {
		return message;
	}
}
