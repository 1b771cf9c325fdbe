/*
 * Parses a login response map. statusCode and resultText come from the map, and resultText is
 * always read as one JSON object. Its optional keys fill the error details, GSP state, login
 * result, MDM settings, the cloud ID and the GPS interval. Each key is checked with has(), so
 * absent keys keep their defaults. A null map only sets isResultNull. Text that is not a JSON
 * object makes the JSONObject constructor throw; the exception is logged and every JSON-derived
 * field stays at its default.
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
public class GetLoginResult {
	private static final String TAG = "LoginResult";
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	private String gspState = "";
	private Boolean isResultNull = false;
	/**
	 * Unlike the other string fields this one has no initial value, so getLoginResult returns null
	 * when the LoginResult key is absent or parsing failed.
	 */
	private String loginResult;
	/**
	 * Set through Boolean.valueOf on the string form, so only "true" in any letter case gives
	 * true; "yes", "1" or any other text gives false without an error.
	 */
	private Boolean isEnableMDM = false;
	private String impCloudID = "";
	private String MDMUserAuthType ="";
	private String MDMUserToken ="";
	/**
	 * Kept as the raw string from the response; no numeric parsing or range check is done here.
	 */
	private String GPSInterval = "";
	private Map<String, Object> resultMap;

	/**
	 * 功能：登陆信息处理
	 * @param map 输入参数
	 */
	public GetLoginResult(Map<String, Object> map) {
		try {
			if (map != null) {
				this.resultMap = map;
				if (map.containsKey("statusCode"))
					this.statusCode = ((Integer) map.get("statusCode"))
							.intValue();
				if (map.containsKey("resultText")){
					this.resultText = ((String) map.get("resultText"));
				}
				// No empty check comes before this line. If the map had no resultText, the text is
				// still empty and the constructor throws a JSONException.
				JSONObject jObject = new JSONObject(resultText);
				if (jObject.has("ErrorType")) {
					errorType = jObject.getString("ErrorType");
				}
				if (jObject.has("Message")) {
					message = jObject.getString("Message");
				}
				if (jObject.has("GSPState")) {
					gspState = jObject.getString("GSPState");
				}
				if (jObject.has("LoginResult")) {
					loginResult = jObject.getString("LoginResult");
				}
				if(jObject.has("IsEnableMDM")){
					isEnableMDM = Boolean.valueOf(jObject.getString("IsEnableMDM"));
				}
				if(jObject.has("ImpCloudID")){
					impCloudID = jObject.getString("ImpCloudID");
				}
				if(jObject.has("MDMUserAuthType")){
					MDMUserAuthType = jObject.getString("MDMUserAuthType");
				}
				if(jObject.has("MDMUserToken")){
					MDMUserToken = jObject.getString("MDMUserToken");
				}
				if(jObject.has("GPSInterval")){
					GPSInterval = jObject.getString("GPSInterval");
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
	 * 功能：获取登陆结果
	 * @return loginResult
	 */
	public String getLoginResult() {
		return loginResult;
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
	 * 功能：获取GSP状态
	 * @return gspState
	 */
	public String getGspState() {
		return gspState;
	}
	/**
	 * 功能：获取Map类型的数据
	 * @return resultMap
	 */
	public Map<String, Object> getResultMap() {
		return resultMap;
	}
	/**
	 * 功能：获取是否启用MDM
	 * @return isEnableMDM
	 */
	public Boolean getIsEnableMDM() {
		return isEnableMDM;
	}
	/**
	 * 功能：获取ImpCloudID
	 * @return impCloudID
	 */
	public String getImpCloudID() {
		return impCloudID;
	}
	/**
	 * 功能：获取MDM用户认证类型
	 * @return MDMUserAuthType
	 */
	public String getMDMUserAuthType() {
		return MDMUserAuthType;
	}
	/**
	 * 功能：获取MDM用户Token
	 * @return MDMUserToken
	 */
	public String getMDMUserToken() {
		return MDMUserToken;
	}
	/**
	 * 功能：获取GPS采集点间隔
	 * @return GPSInterval
	 */
	public String getGPSInterval() {
		return GPSInterval;
	}
}
