/*
 * Wraps a response map holding "statusCode" and "resultText" and turns the text into either a list
 * of ReceivedMsg objects or an error type and message. The constructor does all the work. A text
 * starting with '[' is read as a JSON array, with one ReceivedMsg built per element, and any other
 * non-empty text is read as a JSON object carrying ErrorType and Message. A null map only sets the
 * null flag. A JSON parse failure is logged, and the fields keep whatever was parsed before it.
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

public class GetReceivedMsgsResult
{
  private static final String TAG = "GetReceivedMsgsResult";
  private Map<String,Object> resultMap;
  private int statusCode = 0;
  private String resultText = "";
  private List<ReceivedMsg> receivedMsgList = new ArrayList<ReceivedMsg>();
  private String errorType = "";
  private String message = "";
  
  /**
   * Set only when the constructor gets a null map; callers can check it first, since every other
   * field then keeps its default.
   */
  private Boolean isResultNull = false;
  public GetReceivedMsgsResult(Map<String,Object> result)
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
    	
    	// An empty or missing resultText skips parsing entirely, leaving an empty list and empty
    	// error fields.
    	if(!TextUtils.isEmpty(resultText))
    	{
    	  // Only the first character picks the branch: "[{...},{...}]" yields two ReceivedMsg
    	  // entries, while "{\"ErrorType\":\"X\"}" fills errorType and leaves the list empty.
    	  if(resultText.substring(0, 1).toCharArray()[0] == '[')
		  {
    	    JSONArray jArray = new JSONArray(resultText);
		          
		    int len = jArray.length();
		    for (int i = 0; i < len; i++)
		    {
		      JSONObject aobj = jArray.getJSONObject(i);
		      receivedMsgList.add(new ReceivedMsg(aobj));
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

  public List<ReceivedMsg> getReceivedMsgList()
  {
    return this.receivedMsgList;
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
