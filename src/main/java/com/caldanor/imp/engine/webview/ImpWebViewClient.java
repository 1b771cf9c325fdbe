/*
 * Cordova view client for ImpWebView pages. When a page whose url lacks "error" finishes, it
 * injects a script that runs window.init and attaches FastClick if the page defines them. It then
 * records the view's ImpWindow and schedules splash removal 100 ms later. For a window's main view
 * in a non-side window, it tells the window the page finished, then syncs cookies. Load errors
 * switch the view to the bundled error page and log the cause, and link clicks are loaded by this
 * client itself.
 */
package com.caldanor.imp.engine.webview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.api.iLog;
import com.caldanor.imp.engine.window.ImpWindow;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * web视图监听器
 * 
 * 
 */
public class ImpWebViewClient extends CordovaWebViewClient {
    /**
     * 注入js到页面，初始化js环境
     */
    private final String ON_PAGE_FINISHED = "javascript:"
            + "window.init && window.init(); "
            + "window.FastClick && window.FastClick.attach(document.body);";
    public ImpWebViewClient(CordovaInterface cordova) {
        super(cordova);
    }

    public ImpWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }

    /**
     * web窗口
     */
    private ImpWindow impwindow;

    private String errolUrl = "file:///android_asset/error/error.html";
    /**
     * 初始化Handler
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 如果是根窗口的话，页面加载完成，宣布 H5 已完成。消灭 Splash 控件
                case 0:
                    // Splash removal applies only to the window named root and only while a splash
                    // still exists.
                    if (impwindow.getName().equals("root") && ImpActivity.splash != null) {
                        ImpActivity.splash.setVisibility(View.GONE);
                        ImpActivity.instance.removeSplash();
                    }
                    break;
            }
        }
    };

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        ImpWebView view = (ImpWebView) webview;
        // The bundled error page url contains "error", so reaching it neither injects the script
        // nor schedules splash removal.
        if (!view.destroyed && !url.contains("error")) {
            view.loadUrl(ON_PAGE_FINISHED);
            impwindow = view.getImpWindow();
            // 稍后关闭启动动画
            handler.sendEmptyMessageDelayed(0, 100);
            // Only the window's own structure view notifies it; other views in it and side windows
            // do not.
            if(view.isStructureWindow() && !impwindow.isSideWindow())
            	impwindow.onPageFinished();
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String description,
                                String failingUrl) {
        final ImpWebView view = (ImpWebView) webview;
        view.loadUrl(errolUrl);
        view.setRelativeUrl(errolUrl);
        iLog.d("网络请求出错failingUrl是：", failingUrl+" ");
        iLog.d("网络请求出错description是：", description+" ");
    }

    /**
     * url的跳转处理
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        //如果重定向url中含有其他地址，将其他地址去掉 (only ahead of the query, which may carry one)
        String path = url.split("\\?")[0];
        // Only a url that does not start with "http" is cut, from its first "http" ahead of the
        // query onward.
        if (path.contains("http")) {
            final int index = path.indexOf("http");
            url = url.substring(index);
        }
        //判断当前url与即将加载url相同的话就回退，否则加载url (the view's own url, current after a back)
        if (url != null && url.equals(webview.getUrl())) {
            webview.goBack();
        } else {
            webview.loadUrl(url);
        }
        return true;
    }

}
