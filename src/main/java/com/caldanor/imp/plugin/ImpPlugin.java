package com.caldanor.imp.plugin;

import android.app.Activity;
import android.content.Context;

import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.window.ImpWindow;

import org.json.JSONObject;

/**
 * 插件基类
 * 
 * Base of the web-app plug-ins. ImpActivity creates a plug-in the first time a page names its
 * service, hands it the activity and the page's view through init, and then passes each action
 * with its arguments to executeAndReturn.
 */
public abstract class ImpPlugin {
	// 插件所在的上下文(ImpActivity)
	protected Context context;
	// 调用插件的web视图
	protected WebViewRef webview;

	public void init(Context context, ImpWebView view) {
		this.context = context;
		this.webview = new WebViewRef(view);
	}

	/**
	 * 执行插件的action，并返回结果
	 */
	public abstract String executeAndReturn(String action, JSONObject paramsObject);

	/**
	 * 执行插件的action，无返回结果
	 */
	public abstract void execute(String action, JSONObject paramsObject);

	/**
	 * 所在的窗口销毁时调用
	 */
	public void onDestroy() {
	}

	/**
	 * The activity that holds the plug-in, or null when it was given another context.
	 */
	public Activity getActivity() {
		return context instanceof Activity ? (Activity) context : null;
	}

	/**
	 * The web view as a plug-in reaches it: getWindow() is the ImpWindow that holds it. ImpWebView
	 * cannot declare getWindow() itself, since android.view.View has a hidden getWindow() of
	 * another type that the compiler sees in the framework jar this builds against.
	 */
	public static class WebViewRef {
		private final ImpWebView view;

		WebViewRef(ImpWebView view) {
			this.view = view;
		}

		public ImpWindow getWindow() {
			return view.getImpWindow();
		}
	}
}
