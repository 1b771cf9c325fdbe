/*
 * Turns a raw response string, expected to be a JSON array, into a list of its elements as
 * strings. It takes the text directly instead of a map and sets no status or error fields.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 描述：该类对返回的数据进行处理
 * 
 */
public class GetPushMsgResult {
	private static final String TAG = "GetPushMsgResult";
	private int statusCode = 0;
	private String resultText = "";
	private List<String> msgContentList = new ArrayList<String>();

    /**
     * 功能：对传过来的数据进行处理
     * @param responseStr 数据字符串
     */
	public GetPushMsgResult(String responseStr) {
		try {
			// A string that is not a JSON array throws a JSONException, which is logged and leaves
			// the list empty; a failure partway through keeps the elements already added.
			JSONArray array = new JSONArray(responseStr);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String msgContent = array.getString(i);
				msgContentList.add(msgContent);
			}
		} catch (JSONException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}
    
	/**
	 * 功能：获取信息集合
	 * @return msgContentList
	 */
	public List<String> getMsgContentList() {
		return msgContentList;
	}
}
