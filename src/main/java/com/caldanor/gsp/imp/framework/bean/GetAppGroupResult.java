/*
 * Parses a response map whose text is either a JSON array of groups or a JSON error object. It
 * chooses between them by the first character of the text. Array elements become AppGroup
 * instances in groupList, while an object fills errorType and message. A null map only sets
 * isResultNull.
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

public class GetAppGroupResult {

    private static final String TAG = "GetAppGroupResult";
    private int statusCode = 0;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private List<AppGroup> groupList = new ArrayList<>();
    private Map<String, Object> resultMap;
    private Boolean isResultNull = false;

    public GetAppGroupResult(Map<String, Object> map) {
        try {
            if (map != null) {
                resultMap = map;
                if (map.containsKey("statusCode")) {
                    statusCode = (int) map.get("statusCode");
                }
                if (map.containsKey("resultText")) {
                    this.resultText = (String) map.get("resultText");
                }
                // Guards the substring call below, which would throw on an empty string.
                if (!TextUtils.isEmpty(resultText)) {
                    // Only the very first character is checked, with no trimming. Text with
                    // leading whitespace matches neither branch, so the list and error fields stay
                    // empty.
                    char firstChar = resultText.substring(0, 1).toCharArray()[0];
                    if (firstChar == '[') {
                        JSONArray array = new JSONArray(resultText);
                        int len = array.length();
                        // An element that is not an object throws and ends the loop. Groups
                        // already added stay in the list.
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            groupList.add(new AppGroup(obj));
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

    public List<AppGroup> getGroupList() {
        return groupList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

    /**
     * Being an inner class, it can only be created through a GetAppGroupResult instance, and it
     * logs under the outer TAG.
     */
    public class AppGroup {
        public String code = "";
        public String name = "";
        /**
         * Kept as the raw string from the JSON and not parsed into a number.
         */
        public String total = "";

        /**
         * Each key is optional. A failing read stops at that key, leaves the rest empty and is
         * only logged.
         */
        public AppGroup(JSONObject obj) {
            try {
                if (obj.has("Code")) {
                    this.code = obj.getString("Code");
                }
                if (obj.has("Name")) {
                    this.name = obj.getString("Name");
                }
                if (obj.has("Total")) {
                    this.total = obj.getString("Total");
                }
            } catch (JSONException e) {
                LogConfig.exceptionDebug(TAG, e.toString());
            }
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getTotal() {
            return total;
        }
    }
}
