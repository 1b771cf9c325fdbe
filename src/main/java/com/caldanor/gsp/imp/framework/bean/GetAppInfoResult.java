/*
 * Parses a response map whose text is one JSON object carrying an app's description, an optional
 * error, and a "Pictures" array of strings. The array's entries are appended to picList in order.
 * A null map only sets isResultNull.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppInfoResult {

    private static final String TAG = "GetAppInfoResult";
    private int statusCode = 0;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private String description = "";
    /**
     * Public and also returned by getPicList, so callers see and can change the same list.
     */
    public List<String> picList = new ArrayList<>();
    private Map<String, Object> resultMap;
    private Boolean isResultNull = false;

    public GetAppInfoResult(Map<String, Object> map) {
        try {
            if (map != null) {
                resultMap = map;
                if (map.containsKey("statusCode")) {
                    statusCode = (int) map.get("statusCode");
                }
                if (map.containsKey("resultText")) {
                    this.resultText = (String) map.get("resultText");
                }
                // Parsed even if "resultText" is absent. Empty or non-object text throws, the
                // exception is logged, and every field keeps its default.
                JSONObject jObject = new JSONObject(resultText);
                if (jObject.has("ErrorType")) {
                    this.errorType = jObject.getString("ErrorType");
                }
                if (jObject.has("Message")) {
                    this.message = jObject.getString("Message");
                }
                if (jObject.has("Description")) {
                    this.description = jObject.getString("Description");
                }
                if (jObject.has("Pictures")) {
                    // getJSONArray throws if "Pictures" is not an array, which leaves picList
                    // empty.
                    JSONArray array = jObject.getJSONArray("Pictures");
                    for (int i = 0; i < array.length(); i++) {
                        // A failure part way through keeps the entries already added.
                        picList.add(array.getString(i));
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

    public String getDescription() {
        return description;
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

    public List<String> getPicList() {
        return picList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
