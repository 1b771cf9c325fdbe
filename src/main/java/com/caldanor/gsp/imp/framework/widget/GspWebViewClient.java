/*
 * Handles page events for GspWebView views. Each page start records the view and its url. Each
 * finished page whose url lacks "error" runs the page's window.init hook and syncs cookies. A load
 * failure clears cache, history and the session cookie before showing the bundled error page. Link
 * clicks are loaded by this client itself, and any certificate error cancels the load.
 */
package com.caldanor.gsp.imp.framework.widget;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GspWebViewClient extends WebViewClient {

    /**
     * Last view sent to the error page; a later error on that same view loads nothing, so a
     * failing error page cannot send itself there again.
     */
    private GspWebView errorView;
    /**
     * Set by onPageStarted; the handler's progress check reads it, so a page must have started
     * first.
     */
    private GspWebView myWebView;

    /**
     * Calls window.init only when the page defines one.
     */
    private final String ON_PAGE_FINISHED = "javascript:if(window.init){window.init();}";
    /**
     * Bundled error page; its url contains "error", so onPageFinished injects nothing into it.
     */
    private String errolUrl = "file:///android_asset/error/error.html";

    // Message 1: if the page has not finished loading, stop it and show the error page
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A progress below 100 means the page never finished, so the load is stopped
                    // and handled like a connection failure.
                    if (myWebView.getProgress() < 100) {
                        myWebView.stopLoading();
                        onReceivedError(myWebView, ERROR_CONNECT,
                                "The connection to the server was unsuccessful.", errolUrl);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        myWebView = (GspWebView) view;
        myWebView.pageUrl = url;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        GspWebView webview = (GspWebView) view;
        if (!webview.destroyed) {
            if (url.contains("error")){
                // nothing is injected into the error page
            }else{
                webview.loadUrl(ON_PAGE_FINISHED);
                CookieSyncManager.getInstance().sync();
            }
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        GspWebView webview = (GspWebView) view;
        // Every error drops cache, history and session cookies, even when the error page itself
        // failed.
        webview.clearCache(true);
        webview.clearHistory();
        android.webkit.CookieManager.getInstance().removeSessionCookie();
        if (errorView!=null&&webview!=null&&webview==errorView){

        }else{
            errorView = webview;
            webview.loadUrl(errolUrl);
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //如果重定向url中含有其他地址，将其他地址去掉 (only ahead of the query, which may carry one)
        String path = url.split("\\?")[0];
        if (path.contains("http")){
            final int index = path.indexOf("http");
            url = url.substring(index);
        }
        //判断当前url与即将加载url相同的话就回退，否则加载url (the view's own url, current after a back)
        if (url!=null&&url.equals(view.getUrl())){
            view.goBack();
        }else{
            view.loadUrl(url);
        }
        // Returning true tells the WebView that this client has handled the navigation.
        return true;
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslerror) {
        // Cancelling refuses the page on any certificate error.
        handler.cancel();
    }
}
