/*
 * Parses an initialisation response map. statusCode and resultText are copied from the map, and a
 * non-empty resultText is read as one JSON object. Its optional keys fill errorType, message,
 * homePageUri, defaultFragment, enableSecondPasswordAuthen and the App list taken from MobileApps.
 * Each key is checked with has() first, so a missing key keeps the field's default. A null map
 * only sets isResultNull. A JSONException is logged: fields assigned before the failure keep their
 * values and later ones stay at their defaults.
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
public class GetInitInformationResult {
	private static final String TAG = "GetInitInformationResult";
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	private String homePageUri = "";
	private String defaultFragment = "";
	/**
	 * Holds one App per element of the MobileApps array, in array order; it stays empty when the
	 * key is absent.
	 */
	private List<App> appList = new ArrayList<App>();
	private Boolean isResultNull = false;
	private Boolean enableSecondPasswordAuthen = false;
	private Map<String, Object> resultMap;

	/**
	 * 功能：初始化信息处理
	 * @param map  输入参数
	 */
	public GetInitInformationResult(Map<String, Object> map) {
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
				// This text is always parsed as an object, never as an array, so an array response
				// raises a JSONException that is logged.
				if(!TextUtils.isEmpty(resultText)){
					JSONObject jObject = new JSONObject(resultText);
					if (jObject.has("ErrorType")) {
						errorType = jObject.getString("ErrorType");
					}
					if (jObject.has("Message")) {
						message = jObject.getString("Message");
					}
					if (jObject.has("HomePageUri")) {
						homePageUri = jObject.getString("HomePageUri");
					}
					if (jObject.has("DefaultFragment")) {
						defaultFragment = jObject.getString("DefaultFragment");
					}
					// getBoolean accepts a JSON boolean or the text "true"/"false"; any other
					// value throws a JSONException, which also skips the MobileApps parsing that
					// follows.
					if (jObject.has("EnableSecondPasswordAuthen")) {
						enableSecondPasswordAuthen = jObject
								.getBoolean("EnableSecondPasswordAuthen");
					}

					// MobileApps is parsed last, so a failure on an earlier key leaves appList
					// empty. An element that is not an object stops the loop, and the Apps added
					// before it stay in the list.
					if (jObject.has("MobileApps")) {
						JSONArray array = jObject.getJSONArray("MobileApps");
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = array.getJSONObject(i);
							appList.add(new App(obj));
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
	 * 功能：获取是否启用二次认证
	 * @return enableSecondPasswordAuthen
	 */
	public Boolean getEnableSecondPasswordAuthen() {
		return enableSecondPasswordAuthen;
	}

	/**
	 * 功能：获取返回主页的uri地址
	 * @return homePageUri
	 */
	public String getHomePageUri() {
		return homePageUri;
	}

	/**
	 * 功能：获取默认片段
	 * @return defaultFragment
	 */
	public String getDefaultFragment() {
		return defaultFragment;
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
	 * 功能：获取App集合
	 * @return appList
	 */
	public List<App> getAppList() {
		return appList;
	}

	/**
	 * 功能：判断返回数据是不是空的
	 * @return 是否为空
	 */
	public Boolean getIsResultNull() {
		return isResultNull;
	}

	/**
	 * 功能：获取返回的Map数据
	 * @return resultMap
	 */
	public Map<String, Object> getResultMap() {
		return resultMap;
	}
}
