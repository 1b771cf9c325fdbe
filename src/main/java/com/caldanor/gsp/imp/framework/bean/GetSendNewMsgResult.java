/*
 * Wraps the response map of a send call, keeping the status code and the raw result text.
 * ErrorType and Message are pulled out of the text only when it begins with '{'. Any other text is
 * kept unparsed in both resultText and result. A null map sets the null flag instead, and a JSON
 * parse error is logged, with the fields keeping what was parsed so far.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSendNewMsgResult
{
	private static final String TAG = "SendNewMsgResult";
	private Map<String,Object> resultMap;
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Holds the same string as resultText; getResult returns it as the raw outcome of the send.
	 */
	private String result = "";
	private Boolean isResultNull = false;
	
	public GetSendNewMsgResult(Map<String,Object> result)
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
	      	       this.result = (String) result.get("resultText");
	      	       
	      	       // Text like "{\"ErrorType\":\"E\",\"Message\":\"M\"}" fills both error fields;
	      	       // a value such as "abc" skips parsing and leaves them as empty strings.
	      	       if(resultText.substring(0, 1).toCharArray()[0] == '{')
	      		    {
	      		      JSONObject jObject = new JSONObject(resultText);
	      		      if(jObject.has("ErrorType")) errorType =  jObject.getString("ErrorType");
	      		      if(jObject.has("Message")) message =  jObject.getString("Message");
	      		    }
	      	 }
	      }
	      else{
	     	 isResultNull = true; 	  
	      }
	    } catch (JSONException e) {
	      LogConfig.exceptionDebug(TAG, e.toString());
	    }
	}
	public Boolean getIsResultNull()
    {
      return isResultNull;
    }
	public String getResult()
	{
	    return this.result;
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
}
