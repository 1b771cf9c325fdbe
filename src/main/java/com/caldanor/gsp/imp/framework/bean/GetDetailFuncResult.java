/*
 * Parses a response map whose text is either a JSON array of function entries or a JSON error
 * object, chosen by the first character. Array elements become DetailApp instances, read from
 * optional keys. The list is returned by getDetailAppList. A null map only sets isResultNull.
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

public class GetDetailFuncResult {

    private static final String TAG = "GetDetailFuncResult";
    private int statusCode = 0;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private List<DetailApp> detatlAppList = new ArrayList<>();
    private Boolean isResultNull = false;
    private Map<String, Object> resultMap;

    public GetDetailFuncResult(Map<String, Object> map) {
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
                    // There is no trimming, so text with leading whitespace fills neither the list
                    // nor the error fields.
                    char firstChar = resultText.substring(0, 1).toCharArray()[0];
                    if (firstChar == '[') {
                        JSONArray array = new JSONArray(resultText);
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            // A non-object element throws and stops the loop, keeping the entries
                            // already added.
                            JSONObject obj = array.getJSONObject(i);
                            // DetailApp catches its own JSON errors, so an element with a bad
                            // field is still added with the later fields left empty.
                            detatlAppList.add(new DetailApp(obj));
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

    public List<DetailApp> getDetailAppList() {
        return detatlAppList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

    /**
     * An inner class, created only through a GetDetailFuncResult instance, and it logs under the
     * outer TAG.
     */
    public class DetailApp {
        private String name = "";
        private String icon = "";
        private String url = "";
        private String bizObjID = "";
        private String bizOpID = "";
        private String appID = "";
        /**
         * Kept as a string, so ordering by it compares text. For example, "10" sorts before "9".
         */
        private String sortOrder = "";
        private String lastModifyTime = "";

        /**
         * JSON keys map onto fields with some renames: "Ico" goes to icon and "ID" goes to appID.
         * Every key is optional and keeps an empty-string default.
         */
        public DetailApp(JSONObject obj) {
            try {
                if (obj.has("Name")) {
                    this.name = obj.getString("Name");
                }
                if (obj.has("Ico")) {
                    this.icon = obj.getString("Ico");
                }
                if (obj.has("Url")) {
                    this.url = obj.getString("Url");
                }
                if (obj.has("BizObjID")) {
                    this.bizObjID = obj.getString("BizObjID");
                }
                if (obj.has("BizOpID")) {
                    this.bizOpID = obj.getString("BizOpID");
                }
                if (obj.has("ID")) {
                    this.appID = obj.getString("ID");
                }
                if (obj.has("SortOrder")) {
                    this.sortOrder = obj.getString("SortOrder");
                }
                if (obj.has("LastModifyTime")) {
                    this.lastModifyTime = obj.getString("LastModifyTime");
                }

            } catch (JSONException e) {
                LogConfig.exceptionDebug(TAG, e.toString());
            }
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public String getBizObjID() {
            return bizObjID;
        }

        public String getBizOpID() {
            return bizOpID;
        }

        public String getAppID() {
            return appID;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public String getLastModifyTime() {
            return lastModifyTime;
        }
    }
}
