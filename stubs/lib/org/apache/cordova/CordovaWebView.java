package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for Apache Cordova 3.x's CordovaWebView (not served by any registry): a WebView with
 * JavaScript and DOM storage turned on.
 */
public class CordovaWebView extends WebView {

	public CordovaWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}
}
