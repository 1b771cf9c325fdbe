package com.caldanor.imp.engine.window;

import android.content.Context;
import android.widget.FrameLayout;

import com.caldanor.imp.engine.webview.ImpWebView;

/**
 * web窗口
 * 
 * A window of a web app: a FrameLayout holding the window's structure page in an ImpWebView.
 * ImpActivity's main window is named "root".
 */
public class ImpWindow extends FrameLayout {
	private String name;
	private boolean sideWindow;
	private ImpWebView webView;

	public ImpWindow(Context context, String name, boolean sideWindow) {
		super(context);
		this.name = name;
		this.sideWindow = sideWindow;
		webView = new ImpWebView(context, this);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public String getName() {
		return name;
	}

	/**
	 * 是否侧边窗口
	 */
	public boolean isSideWindow() {
		return sideWindow;
	}

	public ImpWebView getWebView() {
		return webView;
	}

	/**
	 * 结构页面加载完成：the page takes the focus, so that keys and input go to it.
	 */
	public void onPageFinished() {
		webView.requestFocus();
	}
}
