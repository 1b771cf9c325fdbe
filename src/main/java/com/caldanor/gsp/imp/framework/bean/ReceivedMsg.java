/*
 * Holds one received message's ID, topic, send time, sender and state as strings, built from
 * explicit values or from a JSON object. Only the state can change after construction, through
 * setState.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class ReceivedMsg implements Serializable {
	private final static String TAG = "ReceivedMsg";
	private String msgID = "";
	private String topic = "";
	private String sendTime = "";
	private String sender = "";
	private String state = "";

	public ReceivedMsg(String msgID, String topic, String sendTime,
			String sender, String state) {
		this.msgID = msgID;
		this.topic = topic;
		this.sendTime = sendTime;
		this.sender = sender;
		this.state = state;
	}

	/**
	 * Reads the upper-case keys MESSAGEID, TOPIC, SENDTIME, SENDER and STATE in that order. An
	 * absent key leaves its field as the empty string. If a read throws, the error is logged, and
	 * the fields after it stay empty.
	 */
	public ReceivedMsg(JSONObject obj) {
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
			if (obj.has("SENDER")) {
				this.sender = obj.getString("SENDER");
			}
			if (obj.has("STATE")) {
				this.state = obj.getString("STATE");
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

	public String getSender() {
		return sender;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
