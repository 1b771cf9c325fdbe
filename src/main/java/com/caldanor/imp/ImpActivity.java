package com.caldanor.imp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.plugin.GloSessionService;
import com.caldanor.imp.api.iLog;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.webview.ImpWebViewClient;
import com.caldanor.imp.engine.window.ImpWindow;
import com.caldanor.imp.plugin.ImpPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;

/**
 * web应用容器
 * 
 * Shows the page of extra "indexPage" in the root ImpWindow, under the splash while extra
 * "splashImg" is "splash" and the root page has not loaded yet (ImpWebViewClient hides it).
 * A page reaches a plug-in through the script object "imp":
 * imp.exec(service, action, jsonArgs) returns the plug-in's executeAndReturn result.
 */
public class ImpActivity extends Activity implements CordovaInterface {
	private static final String TAG = "ImpActivity";
	// 页面可调用的插件：服务名 -> 插件类
	private static final Map<String, Class<? extends ImpPlugin>> SERVICES = new HashMap<String, Class<? extends ImpPlugin>>();

	static {
		SERVICES.put("GloSessionService", GloSessionService.class);
	}

	// 启动画面，根页面加载完成后隐藏
	public static View splash;
	public static ImpActivity instance;

	private ImpWindow rootWindow;
	// 已创建的插件
	private Map<String, ImpPlugin> plugins = new HashMap<String, ImpPlugin>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imp_activity_main);
		((NativeApplication) getApplicationContext()).addActivity(this);
		instance = this;
		// ImpWebViewClient syncs cookies when a page has loaded
		CookieSyncManager.createInstance(this);

		View splashView = findViewById(R.id.splash_image);
		if ("splash".equals(getIntent().getStringExtra("splashImg"))) {
			splash = splashView;
		} else {
			splashView.setVisibility(View.GONE);
			splash = null;
		}

		rootWindow = new ImpWindow(this, "root", false);
		((FrameLayout) findViewById(R.id.content)).addView(rootWindow);
		ImpWebView webView = rootWindow.getWebView();
		webView.setWebViewClient(new ImpWebViewClient(this, webView));
		webView.addJavascriptInterface(new ImpBridge(), "imp");
		String indexPage = getIntent().getStringExtra("indexPage");
		if (!TextUtils.isEmpty(indexPage)) {
			webView.loadUrl(indexPage);
		}
	}

	/**
	 * 移除已隐藏的启动画面
	 */
	public void removeSplash() {
		if (splash != null && splash.getParent() != null) {
			((ViewGroup) splash.getParent()).removeView(splash);
		}
		splash = null;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Back, and a plug-in's getClose (which passes no event), close the window.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		for (ImpPlugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
		rootWindow.getWebView().destroy();
		if (instance == this) {
			instance = null;
			splash = null;
		}
		super.onDestroy();
	}

	/**
	 * 找到服务名对应的插件(首次调用时创建)，执行action
	 */
	private String execPlugin(String service, String action, String jsonArgs) throws Exception {
		ImpPlugin plugin = plugins.get(service);
		if (plugin == null) {
			Class<? extends ImpPlugin> type = SERVICES.get(service);
			if (type == null) {
				iLog.d(TAG, "no plug-in for service " + service);
				return "error";
			}
			plugin = type.newInstance();
			plugin.init(this, rootWindow.getWebView());
			plugins.put(service, plugin);
		}
		JSONObject args = TextUtils.isEmpty(jsonArgs) ? new JSONObject() : new JSONObject(jsonArgs);
		return plugin.executeAndReturn(action, args);
	}

	/**
	 * 页面调用插件的入口，在页面中名为 imp
	 */
	public class ImpBridge {
		/**
		 * Runs on the UI thread, as plug-ins show dialogs and close the window, and waits for the
		 * result. Returns "error" for an unknown service or arguments that are not a JSON object.
		 */
		@JavascriptInterface
		public String exec(final String service, final String action, final String jsonArgs) {
			FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
				@Override
				public String call() throws Exception {
					return execPlugin(service, action, jsonArgs);
				}
			});
			if (Looper.myLooper() == Looper.getMainLooper()) {
				task.run();
			} else {
				runOnUiThread(task);
			}
			try {
				return task.get();
			} catch (Exception e) {
				iLog.d(TAG, service + "." + action + ": " + e);
				return "error";
			}
		}
	}
}
