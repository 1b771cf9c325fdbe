/*
 * Shows a non-cancelable two-button dialog on an Activity. It lets the user either open the server
 * list or log in to a built-in demo server. Choosing setup starts ServerListActivity and finishes
 * the current Activity. Choosing demo runs loginDemo, which shows a loading dialog, stores a demo
 * ServerInstance on the NativeApplication and starts LoginUtil.login with the caller's Handler.
 * The dismiss methods close whichever dialogs the fields currently hold.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.ui.ServerListActivity;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

/**
 * Description:配置并初始化登录内容，弹出对话框 
 */
public class ConfigLogin {
	// 上下文
	private Activity context;
	// 配置服务器IPdialog
	private MyDialog configServerIPDlg;
	// 加载对话框
	private LoadingDialog loadingDialog;
	//主线程Handler
	private Handler handler;
	/**
	 * 
	 * @param context 上下文
	 * @param handler Activity主线程的handler
	 * @param loadingDialog 加载对话框
	 */
	public ConfigLogin(Activity context, Handler handler, LoadingDialog loadingDialog) {
		this.context = context;
		this.handler = handler;
		this.loadingDialog = loadingDialog;
	}

	// 显示对话框
	public void showDlg() {
		// Each call builds a new dialog and overwrites the field, so dimissDlg can only close the
		// latest one.
		configServerIPDlg = new MyDialog(context, R.layout.dialog_two_buttons);
		configServerIPDlg.setCancelable(false);// 不可取消对话框
		TextView showText = (TextView) configServerIPDlg.findViewById(R.id.text);
		showText.setText(context.getString(R.string.config_login_text));
		Button setingBt = (Button) configServerIPDlg.findViewById(R.id.ok_bt);
		Button demoBt = (Button) configServerIPDlg.findViewById(R.id.cancel_bt);
		setingBt.setText(context.getString(R.string.setting));
		demoBt.setText(context.getString(R.string.demo));
		setingBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//进行服务器端的设置
				configServerIPDlg.dismiss();
				Intent i = new Intent();
				i.setClass(context, ServerListActivity.class);
				context.startActivity(i);
				context.finish();
			}
		});
		demoBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//演示
				loginDemo();
			}
		});
		configServerIPDlg.show();
	}

	/**
	 * 关闭正在显示的配置对话框和加载对话框
	 */
	public void dimissDlg() {
		// Each dialog is checked for null and for showing before dismissal, so calling this before
		// showDlg, or twice, does nothing.
		if (configServerIPDlg != null && configServerIPDlg.isShowing()) {
			if(context != null){
				configServerIPDlg.dismiss();
			}
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if(context != null){
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * 关闭正在显示的加载对话框
	 */
	public void dimissLoadingDlg() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 设置Demo参数项，让用户直接通过演示版本体验和试用App,进行Demo方式登录
	 */
	public void loginDemo(){
		// When offline nothing else happens; the one-argument check shows the network toast
		// because an Activity, not a service, is passed.
		if(CheckNetStatus.isNetworkConnected(context)){
			// Replaces the dialog given to the constructor, so later dismiss calls close this new
			// one.
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
			String pwdstr = "";
			// If encryption throws, pwdstr stays empty and the ServerInstance is built with the
			// empty string.
			try {
				pwdstr = EncryptUtil.encrypt("DEMO_PASSWORD");
			} catch (Exception e) {
				e.printStackTrace();
			}
			ServerInstance demo = new ServerInstance("", "\u6f14\u793a\u670d\u52a1\u5668", "demo-server.example",
					"IMMS", "UserPassword", "", "", "demouser", pwdstr, "", "IMMS",
					"\u7528\u6237\u540d/\u5bc6\u7801", false, false, false, true);
			((NativeApplication) context.getApplicationContext()).setServerInstance(demo);
			// The demo ServerInstance is set on the application before login starts, and LoginUtil
			// receives the caller's Handler.
			new LoginUtil(context, handler).login("", "IMMS",
					"UserPassword", "", "demouser", "DEMO_PASSWORD", "", "");
		}
	}
}
