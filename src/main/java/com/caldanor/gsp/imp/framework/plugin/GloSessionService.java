/*
 * Serves plugin calls from the web page by action name: it returns the global session, simulates a
 * back key press, shows the expired-session screen, downloads the file named by the "key"
 * parameter, or reports the skin colour. executeAndReturn first reads "key" from the parameters,
 * then picks a handler by the ending of action and returns the result field. execute and onDestroy
 * do nothing. Because result is a field, actions that do not set it hand back whatever the
 * previous call left there.
 */
package com.caldanor.gsp.imp.framework.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.ui.InvalidContextActivity;
import com.caldanor.gsp.imp.framework.ui.SkinColor;
import com.caldanor.gsp.imp.framework.utils.FileDownload;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.imp.plugin.ImpPlugin;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GloSessionService extends ImpPlugin {
    private static final String TAG = "GloSessionService";
    private String result;
    private String key;

    @Override
    public String executeAndReturn(String action, JSONObject paramsObject) {

        // 获取属性值的key; a call without one has none, not the last call's
        key = null;
        try {
            if (!paramsObject.isNull("key")) {
                key = paramsObject.getString("key");
            }
        } catch (JSONException e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }

        // Matching by endsWith lets action carry any prefix, e.g. "x.getGloSession" still maps
        // here; an action matching none of the names returns "error".
        if (action.endsWith("getGloSession")) {
            result = getGloSession();
        } else if (action.endsWith("getClose")) {
            getClose();
        } else if (action.endsWith("showInvalidContextDlg")) {
            showInvalidContextDlg();
        } else if (action.endsWith("downloadFile")) {
            downloadFile(key);
        } else if (action.endsWith("getSkinConfig")) {
            result = getSkinConfig();
        } else {
            result = "error";
        }
        // getClose, showInvalidContextDlg and downloadFile leave result unchanged, so those
        // actions return the previous call's value, or null if there was none.
        return result;

    }

    @Override
    public void execute(String action, JSONObject paramsObject) {

    }

    /**
     * 获取globalSession
     */
    public String getGloSession() {
        return ((NativeApplication) super.getActivity()
                .getApplicationContext()).getGSPState();
    }

    /**
     * 下载文件(参数为下载文件的uri)
     */
    public void downloadFile(String uri) {
        Activity context = super.getActivity();
        final FileDownload fileDownload = new FileDownload(context, uri);
        fileDownload.showDownloadDialog();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Activity getActivity() {
        return super.getActivity();
    }

    public void getClose() {
        Log.d("jason", "000000000000");
        Activity activity = (Activity) webview.getWindow().getContext();
        // Sending KEYCODE_BACK to onKeyUp lets the activity run its own back handling; the event
        // argument is null, so that handling must not read it.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
    }

    public String getSkinConfig() {
        String currentSkin = "";

        // The stored skin id defaults to SkinColor.BLUE_SKIN; id 1 maps to "blueSkin", 2 to
        // "whiteSkin", and any other id returns "".
        int skinConfig = MySharedPreference.getIntInfo(context, "skinColor", SkinColor.BLUE_SKIN);
        switch (skinConfig) {
            case 1:
                currentSkin = "blueSkin";// 主题颜色蓝色
                break;
            case 2:
                currentSkin = "whiteSkin"; // 主题颜色白色
                break;
            default:
                break;
        }
        return currentSkin;

    }

    /**
     * 获取验证状态为过期时的提示
     */
    public void showInvalidContextDlg() {
        Activity context = super.getActivity();
        if (context != null) {
            // This is the same check as in ExternalJsInterface: the screen opens only when this
            // activity is on top of the most recent task.
            if (isTopApp(context)) {
                Intent intent = new Intent();
                intent.setClass(context, InvalidContextActivity.class);
                context.startActivity(intent);
            }
        }
    }


    private boolean isTopApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is fetched; its top activity's component name must equal this
        // activity's.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null) {
            String activityName = runningTaskInfos.get(0).topActivity.toString();
            if (activityName.equals(((Activity) context).getComponentName().toString())) {
                return true;
            }
        }
        return false;
    }
}
