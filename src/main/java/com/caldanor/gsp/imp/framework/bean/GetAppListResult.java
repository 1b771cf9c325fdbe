/*
 * Parses a response map whose text is either a JSON array of apps or a JSON error object, chosen
 * by the first character. Each array element is handed to the App JSON constructor and collected
 * in appList. A null map only sets isResultNull.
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

public class GetAppListResult {

    private static final String TAG = "GetAppListResult";
    private int statusCode = 0;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private List<App> appList = new ArrayList<>();
    private Map<String, Object> resultMap;
    private Boolean isResultNull = false;


    public GetAppListResult(Map<String, Object> map) {
        try {
            if (map != null) {
                resultMap = map;
                if (map.containsKey("statusCode")) {
                    statusCode = (int) map.get("statusCode");
                }
                if (map.containsKey("resultText")) {
                    this.resultText = (String) map.get("resultText");
                }
                // Prevents substring from throwing on an empty text.
                if (!TextUtils.isEmpty(resultText)) {
                    // There is no trimming, so text starting with whitespace fills neither the
                    // list nor the error fields.
                    char firstChar = resultText.substring(0, 1).toCharArray()[0];
                    if (firstChar == '[') {
                        JSONArray array = new JSONArray(resultText);
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            // Throws if an element is not an object, which stops the loop and
                            // keeps the apps added so far.
                            JSONObject obj = array.getJSONObject(i);
                            // App catches its own field errors, so an element with a bad field is
                            // still added with some fields left at their defaults.
                            appList.add(new App(obj));
                        }
                    } else if (firstChar == '{') {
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
        } catch (JSONException e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }


    }

    public Boolean getIsResultNull() {
        return isResultNull;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    public int getstatusCode() {
        return statusCode;
    }

    public String getresultText() {
        return resultText;
    }

    public List<App> getAppList() {
        return appList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
