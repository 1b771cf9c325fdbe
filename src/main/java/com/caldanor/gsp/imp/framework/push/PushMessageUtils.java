package com.caldanor.gsp.imp.framework.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.caldanor.gsp.imp.framework.utils.LogConfig;

/**
 * 推送工具
 */
public class PushMessageUtils {
    private static final String TAG = "PushMessageUtils";
    // 收到的推送内容的日志(时间: 内容)，由 BaiduPush.updateContent 追加
    public static String logStringCache = "";

    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data，如 api_key
     *
     * @return 值，没有时返回 null
     */
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                return metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }
        return null;
    }
}
