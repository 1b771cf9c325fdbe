/*
 * Wraps a response map holding "statusCode" and "resultText". It reads the text as a boolean
 * result. When the text starts with '{', it also pulls out "ErrorType" and "Message". A null map
 * only sets isResultNull and leaves every other field at its default.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.Map;

import org.json.JSONObject;

public class BoolenResult {

    private static final String TAG = "BoolenResult";
    private int statusCode = 0;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private Boolean result = false;
    private Map<String, Object> resultMap;
    private Boolean isResultNull = false;

    public BoolenResult(Map<String, Object> map) {
        try {
            if (map != null) {
                resultMap = map;
                if (map.containsKey("statusCode")) {
                    // The cast unboxes an Integer, so statusCode must be stored as an Integer in
                    // the map.
                    statusCode = (int) map.get("statusCode");
                }
                if (map.containsKey("resultText")) {
                    this.resultText = (String) map.get("resultText");
                    // parseBoolean is true only for "true" in any case. For example, "True" gives
                    // true, while "1" or a JSON error body gives false.
                    result = Boolean.parseBoolean((String) map.get("resultText"));
                    // An empty resultText makes substring throw. The broad catch below logs it,
                    // and result stays false.
                    if (resultText.substring(0, 1).toCharArray()[0] == '{') {
                        JSONObject jObject = new JSONObject(resultText);
                        if (jObject.has("ErrorType")) {
                            this.errorType = jObject.getString("ErrorType");
                        }
                        if (jObject.has("Message")) {
                            this.message = jObject.getString("Message");
                        }
                    }
                }
            } else {
                this.isResultNull = true;
            }
        } catch (Exception err) {
            LogConfig.exceptionDebug(TAG, err.toString());
        }

    }

    public Boolean getIsResultNull() {
        return isResultNull;
    }

    public Boolean getResult() {
        return result;
    }

    public int getstatusCode() {
        return statusCode;
    }

    public String getresultText() {
        return resultText;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
