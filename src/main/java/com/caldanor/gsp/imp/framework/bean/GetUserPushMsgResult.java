/*
 * Wraps a response map whose resultText is either a JSON array of push messages or a JSON error
 * object. The constructor copies statusCode and resultText. For text starting with '[', it builds
 * one UserPushMsg per element in array order; other non-empty text is read for ErrorType and
 * Message. UserPushMsg is an inner Serializable class that reads its own keys from one element. A
 * null map sets only the null flag, and a JSON error in the outer parsing is logged, keeping what
 * was built so far.
 */
package com.caldanor.gsp.imp.framework.bean;

import android.text.TextUtils;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserPushMsgResult implements Serializable
{
	private static final String TAG = "GetUserPushMsgResult";

	private Map<String,Object> resultMap;
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Stays empty unless resultText starts with '['; getUserPushMsgList returns this same
	 * instance.
	 */
	private List<UserPushMsg> userPushMsgList = new ArrayList<UserPushMsg>();
	private Boolean isResultNull = false;
	
	public GetUserPushMsgResult(Map<String,Object> result)
	{
	    try
	    {
	    	if(result != null)
	    	{
	    		resultMap = result;
	      		if (result.containsKey("statusCode"))
	      		{
	   	       		 statusCode = ((Integer)result.get("statusCode")).intValue();
	   	    	}
	      		if (result.containsKey("resultText"))
	   			{
	   	      	     resultText = (String) result.get("resultText");
	   	    		}
	      		
	      	// Missing or empty text skips parsing, leaving both the list and the error fields
	      	// empty.
	      	if(!TextUtils.isEmpty(resultText))
	    	{
	      	// "[{\"ID\":\"1\"},{\"ID\":\"2\"}]" yields two messages with IDs "1" and "2";
	      	// "{\"Message\":\"M\"}" sets message only.
	      	if(resultText.substring(0, 1).toCharArray()[0] == '[')
			  {
	      	  JSONArray jArray = new JSONArray(resultText);
	      	          
	      	  int len = jArray.length();
	      	  for (int i = 0; i < len; i++)
	      	  {
	      	        JSONObject aobj = jArray.getJSONObject(i);
	      	        userPushMsgList.add(new UserPushMsg(aobj));
	  	      }
	      	}else
	      	{
	   		JSONObject jObject = new JSONObject(resultText);
	   		if(jObject.has("ErrorType")) errorType = jObject.getString("ErrorType");
	   	        if(jObject.has("Message")) message = jObject.getString("Message");
	      	}
	    }
	     
	    	}else{
	    		
	    		isResultNull = true;
	    	}
	    } catch (JSONException e) {
	    
	    	LogConfig.exceptionDebug(TAG, e.toString());
	    	
	    }
	}
	
	/**
	 * @return 是否为空
	 * */
	public Boolean getIsResultNull()
    {
      return isResultNull;
    }
	public int getstatusCode()
	{
	    return this.statusCode;
	}

	public String getresultText()
	{
	    return this.resultText;
	}
	
	public String getErrorType()
	{
	    return this.errorType;
	}
	 
	public String getMessage()
    {
	  return this.message;
    }
	
    public Map<String,Object> getResultMap()
    {
      return resultMap;
    }

    public List<UserPushMsg> getUserPushMsgList()
    {
      return this.userPushMsgList;
    }
    /**
     * As an inner class, each message keeps a reference to its enclosing result. Every field
     * defaults to "" and is replaced only when its key is present.
     */
    public class UserPushMsg implements Serializable
    {
		private String receiver = "";
		private String iD = "";
		private String appID = "";
		private String title = "";
		private String content = ""; 
		private String uri = "";
		private String messageType = "";
		private String createTime = "";
		public UserPushMsg(JSONObject jObject)
		{
			// Any Exception, not only JSONException, is caught here. A failure on one key leaves
			// that key and the later ones at "", while the earlier ones keep their values, and the
			// element is still added to the list.
			try
		{
			if(jObject.has("Receiver")) this.receiver = jObject.getString("Receiver");
			if(jObject.has("ID")) this.iD = jObject.getString("ID");
			if(jObject.has("AppID")) this.appID = jObject.getString("AppID");
			if(jObject.has("Title")) this.title = jObject.getString("Title");
			if(jObject.has("Content")) this.content = jObject.getString("Content");
			if(jObject.has("Uri")) this.uri = jObject.getString("Uri");
			if(jObject.has("MessageType")) this.messageType = jObject.getString("MessageType");
			if(jObject.has("CreateTime")) this.createTime = jObject.getString("CreateTime");
		}
    	catch(Exception e)
    	{
		    LogConfig.exceptionDebug(TAG, e.toString());	
	    }
	 }
	 public String getReceiver(){
		 return receiver;
	 }
	 public String getID(){
		 return iD;
	 }
	 public String getAppID(){
		 return appID;
	 }
	 public String getTitle(){
		 return title;
	 }
	 public String getContent(){
		 return content;
	 }
	 public String getUri(){
		 return uri;
	 }
	 public String getMessageType(){
		 return messageType;
	 }
	 /**
	  * Returns the CreateTime text as received; no date parsing is done here.
	  */
	 public String getCreateTime(){
		 return createTime;
	 }
  }
}
