/*
 * Wraps a response map holding "statusCode" and "resultText" and turns the text into either a list
 * of SendedMsg objects or an error type and message. The constructor does all the parsing. Text
 * beginning with '[' is walked as a JSON array, building one SendedMsg per element in order. Other
 * non-empty text is read as a JSON object with ErrorType and Message keys. A null map sets only
 * the null flag, and a JSON failure is logged, with the fields keeping what was filled before it.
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

public class GetSendedMsgsResult
{
	private static final String TAG = "GetSendedMsgsResult";
	private Map<String,Object> resultMap;
	private int statusCode = 0;
	private String resultText = "";
	/**
	 * Stays empty unless resultText starts with '['; getSendedMsgList hands back this same list
	 * instance, not a copy.
	 */
	private List<SendedMsg> sendedMsgList= new ArrayList<SendedMsg>();
	private String errorType = "";
	private String message = "";
	/**
	 * True only when the constructor was given a null map; the other fields then keep their
	 * defaults.
	 */
	private Boolean isResultNull = false;
	  public GetSendedMsgsResult(Map<String,Object> result)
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
		    	// Missing or empty resultText means nothing is parsed, so both the list and the
		    	// error fields stay empty.
		    	if(!TextUtils.isEmpty(resultText))
		    	{
		    	  // For example, "[{...}]" adds one SendedMsg, while "{\"Message\":\"M\"}" sets
		    	  // message and leaves the list empty.
		    	  if(resultText.substring(0, 1).toCharArray()[0] == '[')
				  {
		    	    JSONArray jArray = new JSONArray(resultText);
				          
				    int len = jArray.length();
				    for (int i = 0; i < len; i++)
				    {
				      JSONObject aobj = jArray.getJSONObject(i);
				      sendedMsgList.add(new SendedMsg(aobj));
				    }
		    	  }
				  else
				  {
				    JSONObject jObject = new JSONObject(resultText);
				    if(jObject.has("ErrorType")) errorType = jObject.getString("ErrorType");
				    if(jObject.has("Message")) message = jObject.getString("Message");
				  }
		    	}
		      }
		      else
		      {
		    	 isResultNull =  true;
		    	 
		      }
	     
	    } catch (JSONException e) {
	      LogConfig.exceptionDebug(TAG, e.toString());
	    }
	  }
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

	  public List<SendedMsg> getSendedMsgList()
	  {
	    return this.sendedMsgList;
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
