/*
 * Keeps the five most recent notification texts in the notify_info.xml properties file, each keyed
 * by the millisecond time it was saved; adding a sixth evicts the smallest, that is oldest, key.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;

import java.io.File;

/**
 *  保存通知的信息
 */
public class SaveNotificationInfo {
    private Context context;
    private static final String  savedNotifyFile="notify_info.xml";
    private PropertiesConfig notifyConfig;
    
    public SaveNotificationInfo(Context context){
        this.context=context;
        this.notifyConfig=PropertiesConfig.getInstance(savedNotifyFile, context);
    }
    public void clearInfo(){
        File sysFile = new File(context.getFilesDir(), savedNotifyFile);

        if (sysFile.exists()) {
            sysFile.delete();
        }
    }
    
    /**
     * Example: with keys t1 to t5 stored, saving at t6 gives six keys, so getOldNotifyKey returns
     * t1 and that entry is removed.
     */
    public void setNotifyInfo(String value){
        String key= String.valueOf(System.currentTimeMillis());
        notifyConfig.setProperty(key,value);
        Object[] objs=notifyConfig.keySet().toArray();
        if(objs.length>5){
          String minKey=getOldNotifyKey(objs);
            notifyConfig.remove(minKey);
        }   
    }
    
    /**
     * Every key must parse as a long; String.valueOf of the minimum matches the stored key because
     * millisecond strings carry no leading zeros.
     */
    private String getOldNotifyKey(Object[] objs){
        long[] keyArray=new long[objs.length];
        for(int i=0;i<objs.length;i++){
         keyArray[i]=Long.parseLong((String) objs[i]); 
        }
        int min=0;
        for(int x=1;x<keyArray.length;x++){
          if(keyArray[x]<keyArray[min]){
              min=x;
          }
        }
        return String.valueOf(keyArray[min]);
    }

    public int getNotifyInfo(String key) {
        // A missing key yields "" and Integer.parseInt then throws NumberFormatException, so
        // callers need a key that holds an integer.
        String times = notifyConfig.getProperty(key, "");
        return Integer.parseInt(times);
    }
    
    public String[] getAllNotifyInfo(){
        Object[] objs=notifyConfig.keySet().toArray();
        int lenth=objs.length;
        // Returns null rather than an empty array when nothing is stored; values come in keySet
        // order, not sorted by time.
        if(lenth>0){
        String[] ss= new String[objs.length];
        for(int i=0;i<ss.length;i++){
            ss[i]=notifyConfig.get(objs[i]).toString();
         }
        return ss;
        }
        else{
        return null;
        }
    }
    
    
}
