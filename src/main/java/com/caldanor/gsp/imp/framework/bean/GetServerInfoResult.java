/*
 * Parses a server-information response map. statusCode and resultText are copied out first. When
 * the map is non-null, resultText is then parsed as one JSON object, from which error fields, the
 * license organisation, the server version, a display flag and two arrays are read. Each
 * AppInstances element becomes an AppInstances object and each ClientAuthTypes element becomes a
 * ClientAuthTypes object; both are inner classes that read their own keys. A JSON error is logged
 * and ends parsing at that point, so fields read later keep their defaults. A null map only sets
 * the null flag.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerInfoResult implements Serializable
{
  private static final String TAG = "ServerInfo";
  private Map<String,Object> resultMap;
  private int statusCode = 0;
  private String resultText = "";
  private String errorType = "";
  private String message = "";
  private String licenseOrg = "";
  private String serverVersion = "";
  private List<AppInstances> appInstancesList = new ArrayList<AppInstances>();
  private List<ClientAuthTypes> clientAuthTypesList = new ArrayList<ClientAuthTypes>();
  /**
   * Defaults to false when the IsShowBizTime key is absent.
   */
  private Boolean isShowBizTime = false;
  private Boolean isResultNull  = false;
  
  public GetServerInfoResult(Map<String,Object> result)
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
	  
	    // There is no first-character check here: text that is empty or not a JSON object throws
	    // JSONException, which is caught below, so every field after this point keeps its default.
	    JSONObject jObject =  new JSONObject(resultText);
	    if(jObject.has("ErrorType")) errorType = jObject.getString("ErrorType");
	    if(jObject.has("Message")) message = jObject.getString("Message");
	    if(jObject.has("LicenseOrg")) licenseOrg = jObject.getString("LicenseOrg");
	    if(jObject.has("ServerVersion")) serverVersion = jObject.getString("ServerVersion");
	    // Elements are appended in array order; an AppInstances array of three objects gives a
	    // list of size 3.
	    if(jObject.has("AppInstances"))
	    {
	      JSONArray jArray = jObject.getJSONArray("AppInstances");
	          
	      int len = jArray.length();
	      for (int i = 0; i < len; i++)
	      {
	        JSONObject aobj = jArray.getJSONObject(i);
	        appInstancesList.add(new AppInstances(aobj));
	      }
	    }
	    if(jObject.has("ClientAuthTypes"))
	    {
	      JSONArray jArray = jObject.getJSONArray("ClientAuthTypes");
	          
	      int len = jArray.length();
	      for (int i = 0; i < len; i++)
	      {
	        JSONObject aobj = jArray.getJSONObject(i);
	        clientAuthTypesList.add(new ClientAuthTypes(aobj));
	      }
	    }

	    // getBoolean also accepts the strings "true" or "false" in the JSON; any other value
	    // throws, which is logged and leaves isShowBizTime false.
	    if(jObject.has("IsShowBizTime"))
	    {
	      isShowBizTime = jObject.getBoolean("IsShowBizTime");
	    }
	    
      }else
      {
    	isResultNull = true;
      }
    }
    catch (JSONException e) {
      LogConfig.exceptionDebug(TAG, e.toString());
    }
  }
  public Boolean getIsResultNull()
  {
	return isResultNull;  
	  
  }
  
  public int getstatusCode()
  {
    return statusCode;
  }
  public String getLicenseOrg()
  {
    return this.licenseOrg;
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
  public String getServerVersion()
  {
    return this.serverVersion;
  }
  public List<AppInstances> getAppInstancesList()
  {
    return this.appInstancesList;
  }
  public List<ClientAuthTypes> getClientAuthTypesList()
  {
    return this.clientAuthTypesList;
  }
  public Boolean getIsShowBizTime()
  {
    return this.isShowBizTime;
  }
  public Map<String,Object> getResultMap()
  {
    return resultMap;
  }
  
  /**
   * As an inner, non-static class, each instance keeps a reference to its enclosing
   * GetServerInfoResult. It reads Code, Name and IsDefault from one array element. A JSON error is
   * logged, and the keys read before it keep their values.
   */
  public class AppInstances implements Serializable
  {
    private String Code = "";
    private String Name = "";
    private Boolean IsDefault = false;
    public AppInstances(JSONObject jObject)
    {
      try
      {
       if(jObject.has("Code")) Code = jObject.getString("Code");
       if(jObject.has("Name")) Name = jObject.getString("Name");
       if(jObject.has("IsDefault")) IsDefault = jObject.getBoolean("IsDefault");
      } catch (JSONException e) {
        LogConfig.exceptionDebug(TAG, e.toString());
      }
    }
    public String getCode(){
      return this.Code;
    }
    public String getName(){
      return this.Name;
    }
    /**
     * Unboxes the Boolean field, which starts false and is replaced only by the JSON value.
     */
    public boolean getIsDefault(){
      return this.IsDefault;
    }
  }
  
  /**
   * Reads opText, opValue and IsDefault from one ClientAuthTypes element; its fields are public as
   * well as exposed through getters.
   */
  public class ClientAuthTypes implements Serializable
  {
    public String opText = "";
    public String opValue = "";
    public Boolean IsDefault = false;
    public ClientAuthTypes(JSONObject jObject)
    {
      try
      {
       if(jObject.has("opText")) opText = jObject.getString("opText");
       if(jObject.has("opValue")) opValue = jObject.getString("opValue");
       if(jObject.has("IsDefault")) IsDefault = jObject.getBoolean("IsDefault");
      } catch (JSONException e) {
        LogConfig.exceptionDebug(TAG, e.toString());
      }
    }
    public String getOpText(){
      return this.opText;
    }
    public String getOpValue(){
      return this.opValue;
    }
    public boolean getIsDefault(){
      return this.IsDefault;
    }
  }
}
