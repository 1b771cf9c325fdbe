/*
 * Parses a user-information response map. statusCode and resultText are copied out, then
 * resultText is read as one JSON object for error fields, picture and directory-user flags, email,
 * name and telephone number. Absent keys leave empty strings or false. A null map sets only the
 * null flag, and a JSON error is logged, with the keys read before it kept. The class is
 * Serializable, and email and phone can be overwritten afterwards through setters.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoResult implements Serializable
{
	private static final String TAG = "GetUserInfoResult";
	private Map<String,Object> resultMap;
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Public, and also returned boxed by getHasPic; it is set from the HasPic key.
	 */
	public boolean isHasPic = false;
	/**
	 * Set from IsADUser; false when the key is absent or parsing stops earlier.
	 */
	public boolean isADUser = false;
	private String userEmail = "";
	private String userName = "";
	private String userTelNumber = "";
	private Boolean isResultNull = false;
	
	public GetUserInfoResult(Map<String,Object> result)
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
		  
	        // Empty or non-object text throws here and is caught below, so all user fields keep
	        // their defaults.
	        JSONObject jObject = new JSONObject(resultText);

	        if(jObject.has("ErrorType")) errorType = jObject.getString("ErrorType");
	  	    if(jObject.has("Message")) message = jObject.getString("Message");
	  	    // getBoolean throws on a value other than a boolean or "true"/"false", which stops
	  	    // parsing and leaves IsADUser, email, name and phone at their defaults.
	  	    if(jObject.has("HasPic")) isHasPic = jObject.getBoolean("HasPic");
	  	    if(jObject.has("IsADUser")) isADUser = jObject.getBoolean("IsADUser");
	  	    if(jObject.has("UserEmail")) userEmail = jObject.getString("UserEmail");
	  	    if(jObject.has("UserName")) userName = jObject.getString("UserName");
	  	    if(jObject.has("UserTelNumber")) userTelNumber = jObject.getString("UserTelNumber");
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
	public Boolean getHasPic()
	{
	    return this.isHasPic;
	}
	public Boolean getIsADUser()
	{
	    return this.isADUser;
	}
	public String getUserName()
	{
	    return this.userName;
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
    public String getUserTelNumber()
    {
      return this.userTelNumber;
    }
    public String getUserEmail()
    {
      return this.userEmail;
    }
    public Map<String,Object> getResultMap()
    {
      return this.resultMap;
    }
    /**
     * The setters change only the stored fields; resultMap and resultText still hold what the
     * server sent.
     */
    public void setUserTelNumber(String userTelNumber)
    {
    	this.userTelNumber = userTelNumber;
    }
  
 
    public void setUserEmail(String userEmail)
    {
    	this.userEmail = userEmail;
    }
}
