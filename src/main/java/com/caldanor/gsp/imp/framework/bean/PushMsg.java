/*
 * Holds one push message read from a JSON object. ID, Uri, Title, Content and UserCode are each
 * copied when present and otherwise stay "". Any exception while reading is logged and stops the
 * reading, so later keys keep "". Four of the fields can be replaced afterwards through setters,
 * but userCode has only a getter and is fixed once built.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import org.json.JSONObject;

public class PushMsg
{
  private static final String TAG = "PushMsg";

  private String iD = "";
  private String uri = "";
  private String title = "";
  private String content = ""; 
  private String userCode = "";

  public PushMsg(JSONObject jObject)
  {
    try
    {
      if(jObject.has("ID")) this.iD = jObject.getString("ID");
      if(jObject.has("Uri")) this.uri = jObject.getString("Uri");
      if(jObject.has("Title")) this.title = jObject.getString("Title");
      if(jObject.has("Content")) this.content = jObject.getString("Content");
      if(jObject.has("UserCode")) this.userCode = jObject.getString("UserCode");
    } catch (Exception e) {
      LogConfig.exceptionDebug(TAG, e.toString());
    }
  }
  /**
   * The setters overwrite the parsed values directly with no checks, so a null argument is stored
   * as given.
   */
  public void setID(String ID){this.iD = ID;}
  public void setUri(String Uri){this.uri = Uri;}
  public void setTitle(String Title){this.title = Title;}
  public void setContent(String Content){this.content = Content;}
  
  public String getID(){return this.iD;}
  public String getUri(){return this.uri;}
  public String getTitle(){return this.title;}
  public String getContent(){return this.content;}
  public String getUserCode(){return this.userCode;}
}
