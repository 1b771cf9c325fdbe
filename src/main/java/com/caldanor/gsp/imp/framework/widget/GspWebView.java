package com.caldanor.gsp.imp.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.caldanor.gsp.imp.framework.plugin.ExternalJsInterface;

/**
 * WebView for the app's own pages (the home page): JavaScript on, loads handled by
 * GspWebViewClient, and with setFlag(true) the page's script reaches the app through
 * ExternalJsInterface as window.ExternalJsInterface.
 */
public class GspWebView extends WebView {
	// 页面脚本中ExternalJsInterface的名字
	private static final String JS_INTERFACE_NAME = "ExternalJsInterface";

	/** True once destroy() ran; GspWebViewClient then leaves the view alone. */
	public boolean destroyed;

	/** The page now loading, as GspWebViewClient saw it start; ExternalJsInterface checks its origin. */
	public volatile String pageUrl;

	public GspWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// GspWebViewClient syncs cookies when a page has loaded
		CookieSyncManager.createInstance(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new GspWebViewClient());
	}

	/**
	 * Whether pages loaded from now on may call the app through ExternalJsInterface.
	 */
	public void setFlag(boolean flag) {
		if (flag) {
			addJavascriptInterface(new ExternalJsInterface(getContext(), this), JS_INTERFACE_NAME);
		} else {
			removeJavascriptInterface(JS_INTERFACE_NAME);
		}
	}

	@Override
	public void destroy() {
		destroyed = true;
		super.destroy();
	}
}
