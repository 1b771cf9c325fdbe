/*
 * Parses the user's app-list response map, copying statusCode and resultText first. A resultText
 * starting with '[' becomes one App per element, one starting with '{' supplies ErrorType and
 * Message, and any other first character is ignored without error. A null map only sets
 * isResultNull. A JSONException is logged, and the Apps added before it are kept.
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
public class GetMyAppResult {
	private static final String TAG = "GetMyAppResult";
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Filled only from a top-level JSON array; it stays empty for error objects, other text or a
	 * null map.
	 */
	private List<App> myAppList = new ArrayList<App>();
	private Boolean isResultNull = false;
	private Map<String, Object> resultMap;

	/**
	 * 功能：初始化信息处理
	 * @param map 数据集合
	 */
	public GetMyAppResult(Map<String, Object> map) {
		try {
			if (map != null) {
				this.resultMap = map;
				if (map.containsKey("statusCode")) {
					this.statusCode = ((Integer) map.get("statusCode"))
							.intValue();
				}
				if (map.containsKey("resultText")) {
					this.resultText = ((String) map.get("resultText"));
				}
				
				// Empty or absent text skips parsing, which also keeps substring(0, 1) from
				// running on an empty string.
				if(!TextUtils.isEmpty(resultText)){
					char firstChar = resultText.substring(0, 1).toCharArray()[0];
				
					// Because the '{' branch has an explicit test, text such as "OK" leaves every
					// field at its default instead of throwing, unlike the two-way checks in
					// GetMsgResult and GetGSPUserSearchResult.
					if (firstChar == '[') {
						JSONArray array = new JSONArray(resultText);
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = array.getJSONObject(i);
							myAppList.add(new App(obj));
						}
					} else if (firstChar == '{') {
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
     * 功能：判断信息是否为空
     * @return isResultNull
     */
	public Boolean getIsResultNull() {
		return isResultNull;
	}
	/**
	 * 功能：获取错误类型
	 * @return errorType
	 */
	public String getErrorType() {
		return errorType;
	}
	/**
	 * 功能：获取错误信息
	 * @return message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * 功能：获取状态码
	 * @return statusCode
	 */
	public int getstatusCode() {
		return statusCode;
	}
	
	/**
	 * 功能：获取返回的字符串
	 * @return resultText
	 */
	public String getresultText() {
		return resultText;
	}
	/**
	 * 功能：获取APP集合
	 * @return myAppList
	 */
	public List<App> getMyAppList() {
		return myAppList;
	}
	/**
	 * 功能：获取Map集合
	 * @return resultMap
	 */
	public Map<String, Object> getResultMap() {
		return resultMap;
	}
}
