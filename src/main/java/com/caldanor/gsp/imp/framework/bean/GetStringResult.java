/*
 * Wraps a response map whose resultText is read as a boolean outcome. When the text begins with
 * '{', it is also parsed as a JSON object for ErrorType and Message. The raw text stays available
 * through getresultText. A null map sets only the null flag, and a JSON error is logged, with the
 * fields keeping what was parsed so far.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStringResult 
{
	private static final String TAG = "BoolenResult";
	private Map<String,Object> resultMap;
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so "True" gives true,
	 * while "1", "yes" or a JSON error object give false.
	 */
	private Boolean result = false;
	private Boolean isResultNull = false;
	
	public GetStringResult(Map<String,Object> resultMap)
	{
	    try
	    {
	      
	      if(resultMap != null)
	      {
	    	this.resultMap = resultMap;
	      	if (resultMap.containsKey("statusCode"))
	      	 {
	      	      this.statusCode = ((Integer)resultMap.get("statusCode")).intValue();
	      	 }
	      	if (resultMap.containsKey("resultText"))
	      	 {
	      	       this.resultText = (String) resultMap.get("resultText");
	      	       this.result = Boolean.parseBoolean((String) resultMap.get("resultText"));
	      	       
	      	       // An error body such as "{\"ErrorType\":\"E\"}" leaves result false and fills
	      	       // errorType; a plain "true" skips this block.
	      	       if(resultText.substring(0, 1).toCharArray()[0] == '{')
	      		   {
	      		      JSONObject jObject = new JSONObject(resultText);
	      		      if(jObject.has("ErrorType")) errorType =  jObject.getString("ErrorType");
	      		      if(jObject.has("Message")) message =  jObject.getString("Message");
	      		   }
	      	 }
	      }
	      else
	      {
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
	public Boolean getResult()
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
