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
	/** True once destroy() ran; the view client then leaves the view alone. */
	public boolean destroyed;
	private ImpWindow window;
	private String relativeUrl;

	/**
	 * Builds the view for the given ImpWindow.
	 */
	public ImpWebView(Context context, ImpWindow webwindow) {
		super(context);
		window = webwindow;
	}

	/**
	 * Builds the view with no ImpWindow.
	 */
	public ImpWebView(Context context) {
		super(context);
	}

	/** The window that holds this view; null for a view built with no ImpWindow. */
	public ImpWindow getImpWindow() {
		return window;
	}

	/** Whether this view is the structure (main) page of its window. */
	public boolean isStructureWindow() {
		return window != null && window.getWebView() == this;
	}

	public void setRelativeUrl(String url) {
		relativeUrl = url;
	}

	@Override
	public void destroy() {
		destroyed = true;
		super.destroy();
	}
}
