/*
 * Shows a non-cancelable two-button dialog reporting an invalid context. OK starts a fresh login
 * through LoginUtil, and Exit calls NativeApplication.exit. Results arrive as messages on handler.
 * A login success goes straight to IndexActivity, or, when MDM is enabled, first runs
 * DeviceManageUtil.deviceCheck, whose outcome comes back to the same handler. Failure codes return
 * to LoginActivity, and both navigations replace the whole task. The loading dialog shown when
 * login starts is dismissed by every message.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.GetLoginResult;
import com.caldanor.gsp.imp.framework.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.LoginUtil;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

public class InvalidContextActivity extends Activity {

    /**
     * Values of msg.what that the handler branches on. Any value not listed falls to the default
     * branch, which only dismisses the loading dialog.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_FAIL_DLG_CLOSE = 2;
    private static final int GO_LOGIN = 3;
    private static final int RECOVER_LOGIN_SUCCESS = 16;
    private static final int RECOVER_LOGIN_FAIL_DLG_CLOSE = 17;
    private static final int CERT_ERROR = 22;
    private static final int DEVICE_STATUS_NORMAL = 27;
    private static final int DEVICE_STATUS_WARNING = 28;
    private static final int DEVICE_CHECK_FAIL = 29;
    private static final int HAND_DEVICE_CHECK = 30;
    private static final int DEVICE_CHECK_FAIL_DLG_DISMISS = 31;
	private LoadingDialog loadingDialog;
	private GetLoginResult getLoginResult;
	private MyDialog dialog;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invalid_context);
		((NativeApplication) getApplicationContext()).addActivity(this);
		// The handler is created first so that it is non-null when the OK button passes it to
		// LoginUtil.
		handMessage();
		loadingDialog = new LoadingDialog(this);
		dialog = new MyDialog(this, R.layout.dialog_two_buttons);
		// Back cannot dismiss the dialog, so the user has to choose between logging in again and
		// exiting.
		dialog.setCancelable(false);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(getString(R.string.invalid_context));
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The loading dialog stays up until a handler message arrives. On the MDM path it
				// remains visible through the device check as well.
				loadingDialog.show();
				LoginUtil loginMethod = new LoginUtil(InvalidContextActivity.this, handler); 
				loginMethod.login();
			}
		});
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		cancelBt.setText(R.string.exit);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((NativeApplication) getApplicationContext()).exit();
			}
		});
		dialog.show();
	}
	
	private void handMessage() {
		// The no-argument Handler binds to the looper of the creating thread, here the main
		// thread, so the dialog and activity calls below run on the UI thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOGIN_FAIL_DLG_CLOSE:
				case RECOVER_LOGIN_FAIL_DLG_CLOSE:
					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					goLoginPage();
					break;
				case GO_LOGIN://切换至登录界面重新登录
					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					goLoginPage();
					break;
				case CERT_ERROR:
					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					MyToast.showToast(getApplicationContext(),
							"\u8bc1\u4e66\u6587\u4ef6\u635f\u574f\u6216\u8bc1\u4e66\u5bc6\u7801\u4e0d\u6b63\u786e");
					goLoginPage();
					break;
					
				case RECOVER_LOGIN_SUCCESS:
				case LOGIN_SUCCESS:
					// Both success codes carry a GetLoginResult in msg.obj.
					getLoginResult = (GetLoginResult) msg.obj;
					// Without MDM the flow goes straight to the index. Otherwise the device check
					// is started with the cloud id, auth type and token, and the loading dialog is
					// left showing until the check's result message arrives.
					if (getLoginResult.getIsEnableMDM() == false) {
						if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
						goIndex();
					} else {
						DeviceManageUtil deviceManageUtil = new DeviceManageUtil(InvalidContextActivity.this, handler,
								getLoginResult.getImpCloudID(), getLoginResult.getMDMUserAuthType(),
								getLoginResult.getMDMUserToken());
						deviceManageUtil.deviceCheck();
					}
					break;
				case DEVICE_CHECK_FAIL_DLG_DISMISS:
					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					goLoginPage();
					break;
				case DEVICE_STATUS_NORMAL:
					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					goIndex();
					break;
				// These statuses only dismiss the loading dialog. The activity stays open with its
				// first dialog already dismissed, so no further navigation happens from here.
				case DEVICE_STATUS_WARNING:
				case DEVICE_CHECK_FAIL:
				case HAND_DEVICE_CHECK:
					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					break;
				default:
					if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
					break;
				}
			}
		};
	}

	private void goLoginPage() {
		Intent intent = new Intent();
		// CLEAR_TASK takes effect only together with NEW_TASK. Combined, they empty the current
		// task and make LoginActivity its new root, and finish then ends this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void goIndex() {
		Intent intent = new Intent();
		// Same task-clearing flags as goLoginPage, so IndexActivity becomes the only activity in
		// the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the handler reference during teardown.
		if (handler != null) {
            handler = null;
        }
		// Both dialogs are closed before the activity is destroyed so that no window is left
		// attached to a finished activity.
		if (dialog.isShowing()) dialog.dismiss();
		if (loadingDialog.isShowing()) loadingDialog.dismiss();
		super.onDestroy();
	}

}
