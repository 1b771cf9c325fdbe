/*
 * Parses a captcha response map whose text is one JSON object. It records whether a "GSPException"
 * key exists and reads "Message". Parse failures are logged and leave the defaults. A null map
 * only sets isResultNull.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCaptchaResult {

    private static final String TAG = "getCaptchaResult";
    private int statusCode = 0;
    private String resultText = "";
    private String gspException = "";
    private String message = "";
    private Map<String, Object> resultMap;
    private Boolean isResultNull = false;

    public GetCaptchaResult(Map<String, Object> map) {
        try {
            if (map != null) {
                resultMap = map;
                if (map.containsKey("statusCode")) {
                    statusCode = (int) map.get("statusCode");
                }
                if (map.containsKey("resultText")) {
                    this.resultText = (String) map.get("resultText");
                }
                // Parsed even if "resultText" is missing. Empty text throws and is caught, so both
                // fields stay empty.
                JSONObject jObject = new JSONObject(resultText);
                if (jObject.has("GSPException")) {
                    // Stores the key name itself, not its value. A non-empty getGSPException()
                    // therefore only means the key was present.
                    this.gspException = "GSPException";
                }
                if (jObject.has("Message")) {
                    this.message = jObject.getString("Message");
                }

            } else {
                this.isResultNull = true;
            }
        } catch (JSONException e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }
    }

    public Boolean getIsResultNull() {
        return isResultNull;
    }

    public int getstatusCode() {
        return statusCode;
    }

    public String getresultText() {
        return resultText;
    }

    public String getGSPException() {
        return gspException;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
