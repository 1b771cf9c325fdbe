/*
 * Parses a push-channel response map. Text starting with '[' is read as an array, and each element
 * goes to the PushMsg constructor. Any other non-empty text is read as an object, from which only
 * "ErrorType" is kept. A null map only sets isResultNull.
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

public class GetBindPushChannelResult {

    private static final String TAG = "GetBindPushChannelResult";
    private int statusCode = 0;
    private String resultText = "";
    private List<PushMsg> msgList = new ArrayList<>();
    private String errorType = "";
    private Boolean isResultNull = false;
    private Map<String, Object> resultMap;

    public GetBindPushChannelResult(Map<String, Object> map) {
        try {
            if (map != null) {
                resultMap = map;
                if (map.containsKey("statusCode")) {
                    statusCode = (int) map.get("statusCode");
                }
                if (map.containsKey("resultText")) {
                    this.resultText = (String) map.get("resultText");
                }
                if (!TextUtils.isEmpty(resultText)) {
                    // There is no check for '{'. Anything that is not an array is parsed as an
                    // object, and text that is neither throws and is logged.
                    if (resultText.substring(0, 1).toCharArray()[0] == '[') {
                        JSONArray array = new JSONArray(resultText);
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            // An element that is not an object throws and stops the loop, keeping
                            // the messages already added.
                            JSONObject obj = array.getJSONObject(i);
                            msgList.add(new PushMsg(obj));
                        }
                    } else {
                        JSONObject jObject = new JSONObject(resultText);
                        if (jObject.has("ErrorType")) {
                            this.errorType = jObject.getString("ErrorType");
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

    public List<PushMsg> getMsgList() {
        return msgList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
