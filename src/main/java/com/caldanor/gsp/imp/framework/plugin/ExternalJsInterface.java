/*
 * Exposes methods to JavaScript in a GspWebView so a page can open the app list, open another page
 * in a new ImpActivity, close its activity, start a native download or show the expired-session
 * screen. closeCurrentWindow, downloadFile and isTopApp cast the context to Activity, so the
 * context passed in must be one. getGSPState hands the global session only to pages whose scheme
 * and authority match the home page address. The no-argument constructor leaves context and
 * webView null; only showInvalidContextDlg checks for that.
 */
package com.caldanor.gsp.imp.framework.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.ui.AppCenterActivity;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.InvalidContextActivity;
import com.caldanor.gsp.imp.framework.utils.FileDownload;
import com.caldanor.gsp.imp.framework.utils.HandleUri;
import com.caldanor.gsp.imp.framework.widget.GspWebView;
import com.caldanor.imp.ImpActivity;

import java.util.List;

/**
 * 外部js调延给任意的html使用，跳转到Imp应用平台的列表页面以及以原生的方式实现下载等功能，
 * ExternalJsInterface类实现了JavascriptInterface(js远程调用接口),需要通过addJavascriptInterface方式调用，
 * 对于需要调用JavascriptInterface接口的网页，在需要调用的方法上加上注释@JavascriptInterface。
 */
public class ExternalJsInterface {

    private Context context;
    private GspWebView webView;

    public ExternalJsInterface() {

    }

    public ExternalJsInterface(Context dataContext, GspWebView view) {
        context = dataContext;
        webView = view;
    }

    /**
     * 跳转到应用列表
     */

    @JavascriptInterface
    public void jump() {
        Intent intent = new Intent();
        intent.setClass(context, AppCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取globalSession; only a page from the home page's own server (scheme, host and port)
     * gets it, others get ""
     *
     */

    @JavascriptInterface
    public String getGSPState() {
        // String.valueOf turns a null pageUrl into "null", which parses with no scheme and is
        // therefore refused below.
        Uri page = Uri.parse(String.valueOf(webView.pageUrl));
        Uri home = Uri.parse(HandleUri.getUri(context, String.valueOf(IndexActivity.homePageUri)));
        if (!String.valueOf(home.getScheme()).equals(page.getScheme())
                || !String.valueOf(home.getAuthority()).equals(page.getAuthority())) {
            return "";
        }
        return ((NativeApplication) context.getApplicationContext()).getGSPState();
    }

    /**
     * 某一个页面链接url
     *
     * @param uri
     */

    @JavascriptInterface
    public void openWindow(String uri) {

        Intent intent = new Intent();
        // The new activity's indexPage extra is the value HandleUri.getUri returns for uri, not
        // uri as the page passed it.
        String uri1 = HandleUri.getUri(context, uri);
        intent.putExtra("splashImg", "splash");
        intent.putExtra("indexPage", uri1);
        intent.setClass(context, ImpActivity.class);
        context.startActivity(intent);
    }

    /**
     * 关闭窗口
     */

    @JavascriptInterface
    public void closeCurrentWindow() {
        ((Activity) context).finish();
    }

    /**
     * 下载文件(参数为下载文件的uri)
     *
     * @param uri 下载文件的uri
     */
    @JavascriptInterface
    public void downloadFile(String uri) {
        Log.d("GSP", "执行了下载进程");
        final FileDownload fileDownload = new FileDownload(
                ((Activity) context), uri);
        fileDownload.showDownloadDialog();
    }


    /***
     * 获取验证状态为过期时的提示
     */
    @JavascriptInterface
    public void showInvalidContextDlg() {
        if (context != null) {
            // The expired-session screen opens only when this activity is the top activity of the
            // most recent task, so a page in the background does not bring it up.
            if (isTopApp(context)) {
                Intent intent = new Intent();
                intent.setClass(context, InvalidContextActivity.class);
                context.startActivity(intent);
            }
        }
    }


    private boolean isTopApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested; its top activity's component name is compared
        // with this context's.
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
