package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：该类对返回的数据进行处理
 * 
 */
public class GetModeResult {
	private static final String TAG = "GetModeResult";
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	private int mode = 0;
	/**
	 * Stays null when the map is null. This class has no null flag, so callers check this field or
	 * the defaults.
	 */
	private Map<String, Object> resultMap;

	/**
	 * 功能：传入数据进行初始化
	 * @param map 返回的数据集合
	 */
	public GetModeResult(Map<String, Object> map) {
		if (map != null) {
			// A ClassCastException from a wrongly typed map value is not caught here.
			try {
				this.resultMap = map;
				if (map.containsKey("statusCode"))
					this.statusCode = ((Integer) map.get("statusCode"))
							.intValue();
				if (map.containsKey("resultText")) {
					this.resultText = ((String) map.get("resultText"));
					// Example: "2" gives mode 2. A JSON error object is read below; other
					// non-numeric text throws NumberFormatException, which is logged, and mode stays 0.
					if (!resultText.startsWith("{"))
						this.mode = Integer.parseInt((String) map.get("resultText"));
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
			} catch (JSONException e) {
				LogConfig.exceptionDebug(TAG, e.toString());
			} catch (NumberFormatException e) {
				LogConfig.exceptionDebug(TAG, e.toString());
			}
		}
	}
	/**
	 * 功能：获取模式
	 * @return mode
	 */
	public int getMode() {
		return this.mode;
	}
	/**
	 * 功能：获取服务器的状态码
	 * @return statusCode
	 */
	public int getstatusCode() {
		return this.statusCode;
	}
	/**
	 * 功能：获取服务器返回的字符串
	 * @return resultText
	 */
	public String getresultText() {
		return this.resultText;
	}
	/**
	 * 功能：获取错误代码
	 * @return errorType
	 */
	public String getErrorType() {
		return this.errorType;
	}
	/**
	 * 功能：获取报错信息
	 * @return message
	 */
	public String getMessage() {
		return this.message;
	}
	/**
	 * 功能：获取Map类型的结果
	 * @return resultMap
	 */
	public Map<String, Object> getResultMap() {
		return this.resultMap;
	}
}
