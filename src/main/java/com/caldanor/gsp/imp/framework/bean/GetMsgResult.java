/*
 * Parses a message-list response map. A resultText starting with '[' becomes one Msg per array
 * element, and any other non-empty text is read as a JSON object from which only ErrorType is
 * kept. Msg is an inner class whose constructor copies optional string keys and whose setters let
 * callers change those values later. A null map only sets isResultNull. A JSONException is logged,
 * and the Msg objects added before the failure stay in the list.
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

/**
 * 描述：该类对返回的数据进行处理
 * 
 */
public class GetMsgResult {
	private static final String TAG = "GetMsgResult";
	private int statusCode = 0;
	private String resultText = "";
	/**
	 * Keeps the order of the JSON array; it stays empty for error objects, empty text or a null
	 * map.
	 */
	private List<Msg> msgList = new ArrayList<Msg>();
	private String errorType = "";
	private Boolean isResultNull = false;
	private Map<String, Object> resultMap;

	/**
	 * 功能：初始化信息
	 * @param map 数据集合
	 */
	public GetMsgResult(Map<String, Object> map) {
		try {
			if (map != null) {
				this.resultMap = map;
				if (map.containsKey("statusCode"))
					this.statusCode = ((Integer) map.get("statusCode"))
							.intValue();
				if (map.containsKey("resultText")) {
					this.resultText = ((String) map.get("resultText"));
				}
				if(!TextUtils.isEmpty(resultText)){
					// The first character picks the shape. Text such as "abc" goes to the object
					// branch and throws a JSONException, which is logged.
					if (resultText.substring(0, 1).toCharArray()[0] == '[') {
						JSONArray array = new JSONArray(resultText);
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = array.getJSONObject(i);
							msgList.add(new Msg(obj));
						}
					} else {
						JSONObject jObject = new JSONObject(resultText);
						if (jObject.has("ErrorType")) {
							errorType = jObject.getString("ErrorType");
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
	
	/**
	 * 功能：获取是否能够获取信息
	 * @return isResultNull
	 */
	public Boolean getIsResultNull() {
		return isResultNull;
	}
	
	/**
	 * 功能：获取状态码
	 * @return statusCode
	 */
	public int getstatusCode() {
		return statusCode;
	}
	
	/**
	 * 功能：获取服务器发送的文本
	 * @return resultText
	 */
	public String getresultText() {
		return resultText;
	}
	
	/**
	 * 功能：获取错误代码
	 * @return errorType
	 */
	public String getErrorType() {
		return errorType;
	}
	
	/**
	 * 功能：获取信息集合
	 * @return msgList
	 */
	public List<Msg> getMsgList() {
		return msgList;
	}

	/**
	 * A non-static inner class, so every Msg keeps a reference to the GetMsgResult that created
	 * it; getResultMap below uses that reference to reach the outer resultMap.
	 */
	public class Msg {
		private String iD = "";// ID
		private String appID = "";// AppID
		/**
		 * Read from the JSON key "Ico"; setIconUrl and getIcon both work on this same field.
		 */
		private String icon = "";// Ico
		private String uri = "";// Uri
		private String title = "";// Title
		private String content = "";// Content

		
		/**
		 * Each key is optional and missing ones keep their defaults. Exceptions are caught and
		 * logged with the outer TAG, so keys read before a failure keep their values and later
		 * ones stay at their defaults.
		 */
		public Msg(JSONObject obj) {
			try {
				if (obj.has("ID"))
					iD = obj.getString("ID");
				if (obj.has("AppID"))
					appID = obj.getString("AppID");
				if (obj.has("Ico"))
					icon = obj.getString("Ico");
				if (obj.has("Uri"))
					uri = obj.getString("Uri");
				if (obj.has("Title"))
					title = obj.getString("Title");
				if (obj.has("Content"))
					content = obj.getString("Content");
			} catch (Exception e) {
				LogConfig.exceptionDebug(TAG, e.toString());
			}

		}
		/**
		 * 功能：设置ID
		 * @param ID 需要设置的ID
		 */
		public void setID(String ID) {
			// The setters change only this Msg; the outer resultText and resultMap are not
			// updated.
			this.iD = ID;
		}
		
		/**
		 * 功能：设置ICON
		 * @param Icon 需要设置的icon
		 */
		public void setIconUrl(String Icon) {
			this.icon = Icon;
		}
		
		/**
		 * 功能：设置Uri
		 * @param Uri 需要设置的Uri
		 */
		public void setUri(String Uri) {
			this.uri = Uri;
		}
		
		/**
		 * 功能：设置标题
		 * @param Title 需要设置的title
		 */
		public void setTitle(String Title) {
			this.title = Title;
		}
		
		/**
		 * 功能：设置内容
		 * @param Content 需要设置的content
		 */
		public void setContent(String Content) {
			this.content = Content;
		}
		
		/**
		 * 功能：设置应用ID
		 * @param AppID 需要设置的AppID
		 */
		public void setAppID(String AppID) {
			this.appID = AppID;
		}
		
		/**
		 * 功能：获取ID
		 * @return iD
		 */
		public String getID() {
			return this.iD;
		}
		
		/**
		 * 功能：获取Uri
		 * @return uri
		 */
		public String getUri() {
			return this.uri;
		}
		
		/**
		 * 功能：获取标题
		 * @return title
		 */
		public String getTitle() {
			return this.title;
		}
		
		/**
		 * 功能：获取内容
		 * @return content
		 */
		public String getContent() {
			return this.content;
		}
		
		/**
		 * 功能：获取应用ID
		 * @return appID
		 */
		public String getAppID() {
			return this.appID;
		}
		
		/**
		 * 功能：获取icon
		 * @return icon
		 */
		public String getIcon() {
			return this.icon;
		}
		
		/**
		 * 功能：获取数据集合
		 * @return resultMap
		 */
		public Map<String, Object> getResultMap() {
			// Returns the enclosing GetMsgResult's map, so every Msg from the same response
			// returns the same map instance.
			return resultMap;
		}
		
	}

}
