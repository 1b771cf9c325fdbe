/*
 * Holds a user code and user name for one message receiver, given directly or read from a JSON
 * object.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class Receiver implements Serializable {
	private final static String TAG = "Receiver";
	private String userCode = "";
	private String userName = "";

	public Receiver(String userCode, String userName) {
		this.userCode = userCode;
		this.userName = userName;
	}

	/**
	 * These keys are mixed-case, UserCode and UserName. A missing key leaves the empty string, and
	 * a failing read is logged rather than thrown.
	 */
	public Receiver(JSONObject obj) {
		try {
			if (obj.has("UserCode")) {
				userCode = obj.getString("UserCode");
			}
			if (obj.has("UserName")) {
				userName = obj.getString("UserName");
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}

	public String getUserCode() {
		return userCode;
	}

	public String getUserName() {
		return userName;
	}
}
