/*
 * Turns a search response map into typed fields. The constructor copies "statusCode" and
 * "resultText" from the map, then reads the text in one of two ways: as a JSON array, where each
 * element becomes a Receiver, or as a JSON object that carries ErrorType and Message. The getters
 * only return what the constructor stored. A null map sets isResultNull and leaves every other
 * field at its default. A JSONException is logged, and any values parsed before it stay in place.
 */
package com.caldanor.gsp.imp.framework.bean;

import android.text.TextUtils;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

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
public class GetGSPUserSearchResult {
	private static final String TAG = "GetGSPUserSearchResult";
	private int statusCode = 0;
	private String resultText = "";
	/**
	 * Filled only when resultText starts with '['; it stays empty for an error object, empty text
	 * or a null map.
	 */
	private List<Receiver> ReceiverList = new ArrayList<Receiver>();
	private String errorType = "";
	private String message = "";
	private Boolean isResultNull = false;
	/**
	 * Holds the caller's map reference, not a copy, so getResultMap returns that same map object.
	 */
	private Map<String, Object> resultMap;
	
	/**
	 * 功能：对搜索后得到的信息进一步处理
	 * @param map
	 */
	public GetGSPUserSearchResult(Map<String, Object> map) {
		try {
			if (map != null) {
				this.resultMap = map;
				if (map.containsKey("statusCode"))
					this.statusCode = ((Integer) map.get("statusCode"))
							.intValue();
				if (map.containsKey("resultText")) {
					this.resultText = ((String) map.get("resultText"));
				}
				// Empty or missing text skips parsing, so an absent resultText leaves the list
				// empty and errorType and message unchanged instead of throwing.
				if (!TextUtils.isEmpty(resultText)) {
					// The first character picks the shape: '[' means a list of receivers and
					// anything else is read as a JSON object. Text such as "abc" therefore raises
					// a JSONException, which is logged.
					if (resultText.substring(0, 1).toCharArray()[0] == '[') {
						JSONArray array = new JSONArray(resultText);
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = array.getJSONObject(i);
							ReceiverList.add(new Receiver(obj));
						}
					} else {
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
		} catch (JSONException e) {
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
	 * 功能：获取Receiver(接收者)的集合
	 * @return ReceiverList 返回接收者集合
	 */
	public List<Receiver> getReceiverList() {
		return ReceiverList;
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
