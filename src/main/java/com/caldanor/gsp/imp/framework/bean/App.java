/*
 * Holds one app entry as plain string fields plus a must-have flag. It is built either from
 * explicit values or from one JSON object, where each field is read only if its key is present and
 * otherwise keeps its empty-string or false default. After construction only the package name can
 * be changed. The class is Serializable, so instances can be passed through Java serialization.
 */
package com.caldanor.gsp.imp.framework.bean;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class App implements Serializable {
    private static final String TAG = "App";
    private String appID = "";//唯一标识符
    private String icon = "";
    private String name = "";
    private String size = "";
    private String appType = "";//应用类型
    private String version = "";
    private String note = "";
    private String lastModifyTime = "";
    private String uri = "";
    private String group = "";
    private boolean isMustHave = false;
    private String packageName = "";

    /**
     * The isMustHave argument is a Boolean that is unboxed into a primitive field, so passing null
     * throws a NullPointerException here.
     */
    public App(String appID, String icon, String name, String size, String appType, String version, String note,
               String lastModifyTime, String uri, String group, Boolean isMustHave, String packageName) {
        this.appID = appID;
        this.icon = icon;
        this.name = name;
        this.size = size;
        this.appType = appType;
        this.version = version;
        this.note = note;
        this.lastModifyTime = lastModifyTime;
        this.uri = uri;
        this.group = group;
        this.isMustHave = isMustHave;
        this.packageName = packageName;

    }

    /**
     * Fills fields from a JSON object whose keys differ from the field names: "ID" goes to appID,
     * "Ico" to icon and "Identifiers" to packageName. All reads share one try, so the first
     * failing read stops parsing. Fields set before it keep their values, later ones keep their
     * defaults, and the error is only logged.
     */
    public App(JSONObject obj) {
        try {
            if (obj.has("ID")) {
                this.appID = obj.getString("ID");
            }
            if (obj.has("Ico")) {
                this.icon = obj.getString("Ico");
            }
            if (obj.has("Name")) {
                this.name = obj.getString("Name");
            }
            if (obj.has("Size")) {
                this.size = obj.getString("Size");
            }
            if (obj.has("AppType")) {
                this.appType = obj.getString("AppType");
            }
            if (obj.has("Version")) {
                this.version = obj.getString("Version");
            }
            if (obj.has("Note")) {
                this.note = obj.getString("Note");
            }
            if (obj.has("LastModifyTime")) {
                this.lastModifyTime = obj.getString("LastModifyTime");
            }
            if (obj.has("Uri")) {
                this.uri = obj.getString("Uri");
            }
            if (obj.has("Group")) {
                this.group = obj.getString("Group");
            }
            if (obj.has("IsMustHave")) {
                // org.json's getBoolean accepts a JSON boolean or the strings "true"/"false" in
                // any case; any other value throws and is caught below.
                this.isMustHave = obj.getBoolean("IsMustHave");
            }
            if (obj.has("Identifiers")) {
                this.packageName = obj.getString("Identifiers");
            }

        } catch (Exception err) {
            LogConfig.exceptionDebug(TAG, err.toString());
        }
    }

    public String getAppID() {
        return appID;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getAppType() {
        return appType;
    }

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getUri() {
        return uri;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean getIsMustHave() {
        return isMustHave;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * This is the only setter, so packageName is the one field that can change after construction.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
