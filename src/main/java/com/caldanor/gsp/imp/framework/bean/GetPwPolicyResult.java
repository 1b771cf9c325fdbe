/*
 * Parses a password-policy response map. statusCode and resultText are copied, then resultText is
 * read as one JSON object that supplies ErrorType, Message and a lower-case description key. A
 * null map only sets isResultNull. A JSONException is logged, and the fields assigned before it
 * are kept.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：该类对返回的数据进行处理
 * 
 */
public class GetPwPolicyResult {
	private static final String TAG = "getPwPolicyResult";
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	private String description = "";
	private Boolean isResultNull = false;
	private Map<String, Object> resultMap;
	/**
	 * 功能：初始化数据
	 * @param map 需要被分解的map数据
	 */
	public GetPwPolicyResult(Map<String, Object> map) {
		try {
			if (map != null) {
				this.resultMap = map;
				if (map.containsKey("statusCode"))
					this.statusCode = ((Integer) map.get("statusCode"))
							.intValue();
				if (map.containsKey("resultText"))
					this.resultText = ((String) map.get("resultText"));
				// No empty check comes before this parse, so a map without resultText throws a
				// JSONException here, and errorType, message and description keep their defaults.
				JSONObject jObject = new JSONObject(resultText);
				if (jObject.has("ErrorType")) {
					errorType = jObject.getString("ErrorType");
				}
				if (jObject.has("Message")) {
					message = jObject.getString("Message");
				}
				// The key is lower-case "description", unlike the capitalised ErrorType and
				// Message; JSON keys are case-sensitive, so "Description" would not match.
				if (jObject.has("description")) {
					description = jObject.getString("description");
				}
			} else {
				this.isResultNull = true;
			}
		} catch (JSONException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}
	/**
	 * 功能：判断返回数据是否为空
	 * @return isResultNull
	 */
	public Boolean getIsResultNull() {
		return isResultNull;
	}
	/**
	 * 功能：获取description
	 * @return description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * 功能：获取服务器返回的状态码
	 * @return statusCode
	 */
	public int getstatusCode() {
		return statusCode;
	}
	/**
	 * 功能：获取服务器返回的数据字符串
	 * @return resultText
	 */
	public String getResultText() {
		// This getter is named getResultText with a capital R, while the other result classes in
		// this package use getresultText.
		return resultText;
	}
	/**
	 * 功能：获取服务器错误信息
	 * @return errorType
	 */
	public String getErrorType() {
		return errorType;
	}
	/**
	 * 功能：获取服务器返回的报错信息
	 * @return message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * 功能：获取服务器返回的数据集合
	 * @return resultMap
	 */
	public Map<String, Object> getResultMap() {
		return resultMap;
	}
}
