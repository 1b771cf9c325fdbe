/*
 * Turns an update-check response map into typed fields. resultText is always parsed as a JSON
 * object. Top-level keys are read first, and then a nested "versionCheckResult" object, when
 * present, overrides any of the same five values. Any JSON failure is logged and leaves the
 * remaining fields at their defaults. A null map only sets isResultNull.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateInfoResult {

    private static final String TAG = "CheckUpdateInfo";
    private int statusCode = 0;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    /**
     * Stays 0 when neither level supplies "UpdateOpinion".
     */
    private int updateOpinion = 0;
    private String updateDescription = "";
    private String updateUrl = "";
    private String licenseOrg = "";
    private String serverVersion = "";
    /**
     * Defaults to true, so it becomes false only if the response carries "canAutoLogin": false.
     */
    private boolean canAutoLogin = true;
    private Map<String, Object> resultMap;
    private Boolean isResultNull = false;

    public CheckUpdateInfoResult(Map<String, Object> map) {
        try {
            if (map != null) {
                resultMap = map;
                if (map.containsKey("statusCode")) {
                    statusCode = (int) map.get("statusCode");
                }
                if (map.containsKey("resultText")) {
                    this.resultText = (String) map.get("resultText");
                }
                // Runs even when "resultText" is absent. An empty string fails to parse, and the
                // JSONException is caught, so every field keeps its default.
                JSONObject jObject = new JSONObject(resultText);
                if (jObject.has("ErrorType")) {
                    this.errorType = jObject.getString("ErrorType");
                }
                if (jObject.has("Message")) {
                    this.message = jObject.getString("Message");
                }
                if (jObject.has("UpdateOpinion")) {
                    this.updateOpinion = jObject.getInt("UpdateOpinion");
                }
                if (jObject.has("UpdateDescription")) {
                    this.updateDescription = jObject.getString("UpdateDescription");
                }
                if (jObject.has("UpdateUrl")) {
                    this.updateUrl = jObject.getString("UpdateUrl");
                }
                if (jObject.has("LicenseOrg")) {
                    this.licenseOrg = jObject.getString("LicenseOrg");
                }
                if (jObject.has("ServerVersion")) {
                    this.serverVersion = jObject.getString("ServerVersion");
                }
                // The nested values win because they are read second. For example, a top-level
                // UpdateOpinion of 1 with a nested value of 2 ends as 2.
                if (jObject.has("versionCheckResult")) {
                    // If this key holds something other than an object, getJSONObject throws. The
                    // catch then skips the nested reads and the canAutoLogin read that follows.
                    JSONObject versionCheckObj = jObject.getJSONObject("versionCheckResult");
                    if (versionCheckObj.has("UpdateOpinion")) {
                        this.updateOpinion = versionCheckObj.getInt("UpdateOpinion");
                    }
                    if (versionCheckObj.has("UpdateDescription")) {
                        this.updateDescription = versionCheckObj.getString("UpdateDescription");
                    }
                    if (versionCheckObj.has("UpdateUrl")) {
                        this.updateUrl = versionCheckObj.getString("UpdateUrl");
                    }
                    if (versionCheckObj.has("LicenseOrg")) {
                        this.licenseOrg = versionCheckObj.getString("LicenseOrg");
                    }
                    if (versionCheckObj.has("ServerVersion")) {
                        this.serverVersion = versionCheckObj.getString("ServerVersion");
                    }

                }
                // Read last, so any earlier JSON failure leaves it at true.
                if (jObject.has("canAutoLogin")) {
                    this.canAutoLogin = jObject.getBoolean("canAutoLogin");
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

    public int getUpdateOpinion() {
        return updateOpinion;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public String getUpdateUrl() {
        return updateUrl;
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

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

    public String getLicenseOrg() {
        return licenseOrg;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public boolean getCanAutoLogin() {
        return canAutoLogin;
    }
}
