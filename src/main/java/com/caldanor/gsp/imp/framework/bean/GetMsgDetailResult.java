/*
 * Parses one message's detail response. statusCode and resultText come from the map, and
 * resultText is read as a JSON object. It supplies the error details, topic, send time, content,
 * ID, a Sender built from the nested Sender object, and one Receiver per element of Receivers.
 * getReceiversText then joins the receivers' user names into one string. A null map only sets
 * isResultNull. A JSONException is logged, and whatever was assigned before it is kept.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：该类对返回的数据进行处理
 * 
 */
public class GetMsgDetailResult implements Serializable {
	private static final String TAG = "GetMsgDetailResult";
	private int statusCode = 0;
	private String resultText = "";
	private List<Receiver> receiverList = new ArrayList<Receiver>();
	private String errorType = "";
	private String message = "";
	private String topic = "";
	private String sendTime = "";
	private String content = "";
	/**
	 * Stays null unless a Sender key is present, so callers of getSender must handle null.
	 */
	private Sender sender = null;
	private String msgID = "";
	private Boolean isResultNull = false;
	private Map<String, Object> resultMap;

	/**
	 * 功能：传入Map类型数据进行初始化
	 * @param map 传入的数据集合
	 */
	public GetMsgDetailResult(Map<String, Object> map) {
		try {
			if (map != null) {
				this.resultMap = map;
				if (map.containsKey("statusCode"))
					this.statusCode = ((Integer) map.get("statusCode"))
							.intValue();
				if (map.containsKey("resultText")){
					this.resultText = ((String) map.get("resultText"));
				}
				// Parsed without an empty check, so a map without resultText throws here and
				// leaves every JSON-derived field at its default.
				JSONObject jObject = new JSONObject(resultText);
				if (jObject.has("ErrorType")) {
					errorType = jObject.getString("ErrorType");
				}
				if (jObject.has("Message")) {
					message = jObject.getString("Message");
				}
				if (jObject.has("Content")) {
					content = jObject.getString("Content");
				}
				if (jObject.has("Topic")) {
					topic = jObject.getString("Topic");
				}
				if (jObject.has("SendTime")) {
					sendTime = jObject.getString("SendTime");
				}
				// getJSONObject needs an object value. A non-object under Sender throws, which
				// skips ID and Receivers because they are read afterwards.
				if (jObject.has("Sender")) {
					JSONObject obj = jObject.getJSONObject("Sender");
					sender = new Sender(obj);
				}
				if (jObject.has("ID")) {
					msgID = jObject.getString("ID");
				}
				// Receivers is read last, so any earlier failure leaves receiverList empty, while
				// a bad element keeps the receivers added before it.
				if (jObject.has("Receivers")) {
					JSONArray array = jObject.getJSONArray("Receivers");
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						receiverList.add(new Receiver(obj));
					}
				}
			} else {
				this.isResultNull = true;
			}
		} catch (JSONException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}
	/**
	 * 功能：获取数据是否为空
	 * @return isResultNull
	 */
	public Boolean getIsResultNull() {
		return isResultNull;
	}
	/**
	 * 功能：获取状态码
	 * @return statusCode
	 */
	public int getstatusCode() {
		return statusCode;
	}
	/**
	 * 功能：获取服务器返回的字符串结果
	 * @return resultText
	 */
	public String getresultText() {
		return resultText;
	}
	/**
	 * 功能：获取错误类型
	 * @return errorType
	 */
	public String getErrorType() {
		return errorType;
	}
	/**
	 * 功能：获取回馈信息
	 * @return message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * 功能：获取msgID
	 * @return msgID
	 */
	public String getMsgID() {
		return msgID;
	}
	/**
	 * 功能：获取Sender类型的数据
	 * @return sender
	 */
	public Sender getSender() {
		return sender;
	}
	/**
	 * 功能：获取消息主题
	 * @return topic
	 */
	public String getTopic() {
		return topic;
	}
	/**
	 * 功能：获取发送时间
	 * @return sendTime
	 */
	public String getSendTime() {
		return sendTime;
	}
	/**
	 * 功能：获取内容信息
	 * @return content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * 功能：获取接受对象
	 * @return receiverList
	 */
	public List<Receiver> getReceivers() {
		return receiverList;
	}
	/**
	 * 功能：将接收者名称以逗号连接成字符串
	 * @return 返回接收者字符串
	 */
	public String getReceiversText() {
		// The size check keeps deleteCharAt away from an empty buffer. Example: receivers named A
		// and B build "A,B,", and removing the last character gives "A,B"; with no receivers the
		// method returns "".
		if (receiverList.size() >= 1) {
			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < receiverList.size(); i++) {
				strBuffer.append(receiverList.get(i).getUserName()).append(",");
			}
			strBuffer.deleteCharAt(strBuffer.length() - 1);
			return strBuffer.toString();
		}
		return "";
	}
	/**
	 * 功能：获取数据集
	 * @return resultMap
	 */
	public Map<String, Object> getResultMap() {
		return resultMap;
	}

	/**
	 * A non-static inner class, so each Sender keeps a reference to its enclosing result and logs
	 * with the outer TAG. Java serialization of a Sender therefore also writes that enclosing
	 * object. Missing UserCode or UserName keys leave those fields empty, and errors are logged
	 * rather than thrown.
	 */
	public class Sender implements Serializable {
		private String userCode = "";
		private String userName = "";

		public Sender(JSONObject obj) {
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
		/**
		 * 功能：获取用户代码
		 * @return userCode
		 */
		public String getUserCode() {
			return userCode;
		}
		/**
		 * 功能：获取用户名称
		 * @return userName
		 */
		public String getUserName() {
			return userName;
		}
	}
}
