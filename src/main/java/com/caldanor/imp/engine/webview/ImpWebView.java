package com.caldanor.imp.engine.webview;

import android.annotation.SuppressLint;
import android.content.Context;

import com.caldanor.imp.engine.window.ImpWindow;

import org.apache.cordova.CordovaWebView;

/**
 * 系统内核
 * 
 */
@SuppressLint("NewApi")
public class ImpWebView extends CordovaWebView {

	/**
	 * Builds the view for the given ImpWindow.
	 */
	public ImpWebView(Context context, ImpWindow webwindow) {
		super(context, webwindow);
	}

	/**
	 * Builds the view with no ImpWindow.
	 */
	public ImpWebView(Context context) {
		super(context);
	}
}
