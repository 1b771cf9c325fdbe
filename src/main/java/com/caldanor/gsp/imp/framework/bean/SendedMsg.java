/*
 * Holds a sent message's ID, topic, send time and target list, built from explicit values or from
 * a JSON object whose Targets array becomes a string array.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendedMsg implements Serializable {

	private final static String TAG = "SendedMsg";
	private String msgID = "";
	private String topic = "";
	private String sendTime = "";
	/**
	 * Stays null when the Targets array is absent or empty. The getter returns this same array, so
	 * callers share it with the object.
	 */
	private String[] targetArray;

	public SendedMsg(String msgID, String topic, String sendTime,
			String[] targetArray) {
		this.msgID = msgID;
		this.topic = topic;
		this.sendTime = sendTime;
		this.targetArray = targetArray;
	}

	public SendedMsg(JSONObject obj) {
		try {
			if (obj.has("MESSAGEID")) {
				this.msgID = obj.getString("MESSAGEID");
			}
			if (obj.has("TOPIC")) {
				this.topic = obj.getString("TOPIC");
			}
			if (obj.has("SENDTIME")) {
				this.sendTime = obj.getString("SENDTIME");
			}
			if (obj.has("Targets")) {
				JSONArray tarArray = obj.getJSONArray("Targets");
				// For Targets ["a","b"] the loop builds the two-element array {"a","b"}. If a
				// getString fails midway, the array already exists and keeps null in the slots not
				// yet read.
				if (tarArray.length() > 0) {
					targetArray = new String[tarArray.length()];
					for (int i = 0; i < tarArray.length(); i++) {
						targetArray[i] = tarArray.getString(i);
					}
				}
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}

	public String getMsgID() {
		return msgID;
	}

	public String getTopic() {
		return topic;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String[] getTargetArray() {
		return targetArray;
	}
}
