/*
 * Reads a response whose text is either a plain integer or a JSON error object. Plain text is
 * parsed into result, while text starting with '{' fills errorType and message. Any exception,
 * including one from a non-numeric string, is caught and logged, and the fields assigned so far
 * are kept. A null map only sets isResultNull.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：该类对返回的数据进行处理
 * 
 */
public class GetIntResult {
	private static final String TAG = "IntResult";
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Stays 0 when the text is a JSON object, cannot be parsed as an int, or is missing from the
	 * map, so a 0 alone does not show success.
	 */
	private int result = 0;
	private Boolean isResultNull = false;
	private Map<String, Object> resultMap;
	
	public GetIntResult(Map<String, Object> map) {
		try {
			if (map != null) {
				this.resultMap = map;
				if (map.containsKey("statusCode"))
					statusCode = ((Integer) map.get("statusCode")).intValue();
				if (map.containsKey("resultText")) {
					resultText = ((String) map.get("resultText"));
					// Example: resultText "42" gives result 42; a JSON error object leaves it 0.
					if (!resultText.startsWith("{"))
						result = Integer.parseInt((String)map.get("resultText"));
					// For text not starting with '{' this check is false, so only error objects
					// are parsed as JSON. For "", parseInt throws first, so substring(0, 1) is
					// never reached with an empty string.
					if (resultText.substring(0, 1).toCharArray()[0] == '{') {
						JSONObject jObject = new JSONObject(resultText);
						if (jObject.has("ErrorType")) {
							errorType = jObject.getString("ErrorType");
						}
						if (jObject.has("Message")) {
							message = jObject.getString("Message");
						}
					}
				}
			} else {
				this.isResultNull = true;
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}

	}
	/**
	 * 功能：判断是否能够得到数据
	 * @return 返回是否能够得到数据
	 */
	public Boolean getIsResultNull() {
		return isResultNull;
	}
	/**
	 * 功能：获取服务器传过来信息中的结果
	 * @return result
	 */
	public int getResult() {
		return result;
	}
	/**
	 * 功能：获取服务器回馈的状态码
	 * @return 返回返回的状态码
	 */
	public int getstatusCode() {
		return statusCode;
	}
	/**
	 * 功能：获取服务器返回的字符串
	 * @return resultText
	 */
	public String getresultText() {
		return resultText;
	}
	/**
	 * 功能：获取错误代码
	 * @return errorType
	 */
	public String getErrorType() {
		return errorType;
	}
	/**
	 * 功能：获取报错信息
	 * @return 返回错误信息
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * 功能：获取搜索结果的Map数据
	 * @return resultMap 返回数据结果
	 */
	public Map<String, Object> getResultMap() {
		return resultMap;
	}
}
