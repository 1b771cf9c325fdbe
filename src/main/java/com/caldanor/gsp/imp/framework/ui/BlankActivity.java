/*
 * Routes an outside request to open one of this app's pages. The "indexPage" extra is copied into
 * a shared intent, which ends at either the login screen or ImpActivity. If the main screen is not
 * running and auto-login is on, a login runs first. Its result comes back as messages on the
 * handler built by handMessage, and that handler may also chain a device check before the page
 * opens.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.GetLoginResult;
import com.caldanor.gsp.imp.framework.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.LoginUtil;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.imp.ImpActivity;

/**
 * 外部调用本应用界面时跳转至此，若已登录则跳转至相应界面，否则跳转至登录界面
 */
public class BlankActivity extends Activity {
	/**
	 * These are the msg.what values the handler switches on. Codes without a case, such as
	 * DEVICE_STATUS_WARNING or DEVICE_CHECK_FAIL, fall to default and are ignored.
	 */
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAIL_DLG_CLOSE = 2;
	private static final int GO_LOGIN = 3;
	private static final int CERT_ERROR = 22;

	private static final int RECOVER_LOGIN_SUCCESS = 16;
	private static final int RECOVER_LOGIN_FAIL_DLG_CLOSE = 17;
	private static final int DEVICE_STATUS_NORMAL = 27;
	private static final int DEVICE_STATUS_WARNING = 28;
	private static final int DEVICE_CHECK_FAIL = 29;
	private static final int HAND_DEVICE_CHECK = 30;
	private static final int DEVICE_CHECK_FAIL_DLG_DISMISS = 31;

	/**
	 * Built once in onCreate and reused by both goLoginPage and openUri, so the requested page
	 * travels as "indexPage" whichever screen is opened.
	 */
	private Intent intent;
	private LoadingDialog loadingDialog;
	private GetLoginResult getLoginResult;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NativeApplication) getApplicationContext()).addActivity(this);
		loadingDialog = new LoadingDialog(this);
		Intent getIntent = getIntent(); // 接收传过来的值
		String uri = getIntent.getExtras().getString("indexPage"); // 获取需要打开的主界面
		intent = new Intent();
		intent.putExtra("indexPage", uri);

		// A null static handler on IndexActivity is taken to mean the main screen is not open, so
		// a login must happen before the page can be shown.
		if (IndexActivity.handler == null) { // 若主界面没打开
			Boolean isRememberStatus = ((NativeApplication) getApplicationContext()).getServerInstance()
					.getIsAutoLogin();
			if (isRememberStatus) { // 判断是否前边已经选择记住了用户名密码
				setContentView(R.layout.activity_main);
				// 处理自动登录返回结果
				handMessage();
				LoginUtil loginMethod = new LoginUtil(this, handler);
				loginMethod.login();
			} else {
				goLoginPage();
			}
		} else { // 若主页面已打开，直接进入指定页面
			openUri();
		}
	}

	private void goLoginPage() {
		intent.setClass(this, LoginActivity.class);
		// 此Flag可使栈中位于目标Activity之上的activity出栈
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing keeps this blank screen out of the back stack, so Back from the next screen
		// does not return here.
		finish();
	}

	private void openUri() {
		// ImpActivity receives both the "indexPage" value and this splash marker.
		intent.putExtra("splashImg", "splash");
		// 跳转到uri指定的界面
		intent.setClass(this, ImpActivity.class);

		startActivity(intent);
		finish();
	}

	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case LOGIN_SUCCESS:
				case RECOVER_LOGIN_SUCCESS:
					// With MDM off, the page opens at once. With MDM on, the same handler is given
					// to DeviceManageUtil so its result returns here, and only
					// DEVICE_STATUS_NORMAL then opens the page.
					getLoginResult = (GetLoginResult) msg.obj;
					if (!getLoginResult.getIsEnableMDM()) {
						openUri();
					} else {
						// 设备检测
						DeviceManageUtil deviceManageUtil = new DeviceManageUtil(BlankActivity.this, handler,
								getLoginResult.getImpCloudID(), getLoginResult.getMDMUserAuthType(),
								getLoginResult.getMDMUserToken());
						deviceManageUtil.deviceCheck();
					}
					break;

				// Each of these failure codes, including a dismissed device-check failure dialog,
				// leads to the login screen with the requested page still in the intent.
				case LOGIN_FAIL_DLG_CLOSE:
				case RECOVER_LOGIN_FAIL_DLG_CLOSE:
				case GO_LOGIN:
				case DEVICE_CHECK_FAIL_DLG_DISMISS:
					goLoginPage();
					break;

				case CERT_ERROR:
					MyToast.showToast(getApplicationContext(), "证书文件损坏或证书密码不正确");
					goLoginPage();
					break;
				case DEVICE_STATUS_NORMAL:
					openUri();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler = null;
		}
		super.onDestroy();
	}
}
