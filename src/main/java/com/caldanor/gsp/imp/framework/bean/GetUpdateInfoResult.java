/*
 * Parses an update-check response map. statusCode and resultText are copied out, then resultText
 * is read as one JSON object for the client version, minimum client version, splash image URL and
 * version, client download URL, and error fields. All values are kept as raw strings and are not
 * compared here. A null map sets only the null flag, and a JSON error is logged, leaving the
 * remaining fields empty.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdateInfoResult 
{
	private static final String TAG = "UpdateInfo";
	private Map<String,Object> resultMap;
	private int statusCode = 0;
	/**
	 * Filled from the ClientVersion key, not from a key matching the field name.
	 */
	private String apkVersion = "";
	private String splashVersion = "";
	private String splashUrl = "";
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Filled from MinClientVersion as a plain string; no version ordering is applied in this
	 * class.
	 */
	private String minApkVersion ="";
	private String clientUrl = "";
	private Boolean isResultNull = false;
	public GetUpdateInfoResult(Map<String,Object> result)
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
	    	
	      	// The text is parsed without a first-character check, so empty or non-object text
	      	// throws JSONException, caught below, and every version and URL field stays "".
	      	JSONObject jObject = new JSONObject(resultText);
	      	if(jObject.has("ErrorType")) errorType = jObject.getString("ErrorType");
	    	if(jObject.has("Message")) message = jObject.getString("Message");
	    	if(jObject.has("ClientVersion")) apkVersion = jObject.getString("ClientVersion");
	    	if(jObject.has("MinClientVersion")) minApkVersion = jObject.getString("MinClientVersion");
	    	if(jObject.has("SplashUrl")) splashUrl = jObject.getString("SplashUrl");
	    	if(jObject.has("SplashVersion")) splashVersion = jObject.getString("SplashVersion");
	    	if(jObject.has("ClientUrl")) clientUrl = jObject.getString("ClientUrl");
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
	public String getClientUrl(){
		return this.clientUrl;
	}
	public String getMinApkVersion(){
		return this.minApkVersion;
	}
	public String getResultText(){
		return this.resultText;
	}
	public int getstatusCode()
    {
      return this.statusCode;
    }
	public String getApkVersion()
    {
      return this.apkVersion;
    }
	public String getSplashVersion()
    {
      return this.splashVersion;
    }
	public String getSplashUrl()
    {
      return this.splashUrl;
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
