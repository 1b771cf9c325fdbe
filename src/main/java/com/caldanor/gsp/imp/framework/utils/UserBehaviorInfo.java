/*
 * Counts user clicks in two property files, sys_click.xml and app_click.xml, one counter per key,
 * stored as decimal strings. Getters return 0 for unknown keys. OpenFunc increments the app
 * counter by reading it and writing back the value plus one. clearInfo deletes both files from the
 * app's files directory.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * 用户行为
 */
public class UserBehaviorInfo {
    private Context context;
    private static final String sysClickNumFile = "sys_click.xml";
    private static final String appClickNumFile = "app_click.xml";
    private PropertiesConfig sysConfig;
    private PropertiesConfig appConfig;

    public UserBehaviorInfo(Context context) {
        this.context = context;
        this.sysConfig = PropertiesConfig
                .getInstance(sysClickNumFile, context);
        this.appConfig = PropertiesConfig
                .getInstance(appClickNumFile, context);
    }

    public void setSysConfigInfo(String key, String value) {
        sysConfig.setProperty(key, value);
    }

    public void setAppConfigInfo(String key, String value) {
        appConfig.setProperty(key, value);
    }

    public void clearInfo() {
        File sysFile = new File(context.getFilesDir(), sysClickNumFile);
        File appFile = new File(context.getFilesDir(), appClickNumFile);

        if (sysFile.exists()) {
            sysFile.delete();
        }

        if (appFile.exists()) {
            appFile.delete();
        }
    }

    public int getsysConfigInfo(String key) {
        // Missing keys default to "0"; a stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        String times = sysConfig.getProperty(key, "0");
        return Integer.parseInt(times);
    }

    public int getappConfigInfo(String key) {
        String times = appConfig.getProperty(key, "0");
        return Integer.parseInt(times);
    }

    public HashMap<String, Object> getAllSysConfigInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Object[] objs = sysConfig.keySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            // Each value is converted to an Integer, so every stored value must be an integer
            // string for this to succeed.
            map.put((String) objs[i],
                    Integer.parseInt(sysConfig.get(objs[i]).toString()));
        }
        return map;
    }

    public HashMap<String, Object> getAllAppConfigInfo() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Object[] objs = appConfig.keySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            // Same conversion as the system counters, applied to the per-app click counts that
            // OpenFunc writes.
            map.put((String) objs[i],
                    Integer.parseInt(appConfig.get(objs[i]).toString()));
        }
        return map;
    }
}
