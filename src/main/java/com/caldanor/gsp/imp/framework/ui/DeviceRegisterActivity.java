/*
 * Collects a device name, phone number, email and remark to register this device with the server,
 * driven by a nested "bundle" intent extra that supplies the user name, the required-field list
 * and the MDM auth values. onCreate binds the views, then initUI prefills and marks required
 * fields, handMessage builds the shared Handler and reload applies the header skin. A click on the
 * register button validates the input and sends the request through APIService. The answer arrives
 * in the inner WebService, which passes it together with the Handler to DeviceManageUtil or
 * HandWebErrorData. Handler code 5 returns to LoginActivity, and code 27 shows a success dialog
 * that leads to IndexActivity.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.APIInterfaceInstance;
import com.caldanor.gsp.imp.framework.api.APIService;
import com.caldanor.gsp.imp.framework.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.CheckFormat;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.framework.utils.EditTextUtils;
import com.caldanor.gsp.imp.framework.utils.HandWebErrorData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

/**
 * 设备注册界面
 */
public class DeviceRegisterActivity extends SkinBaseActivity {
	/**
	 * The Handler below acts only on code 5 (DEVICE_REGISTER_FAIL_DLG_DIMISS) and code 27
	 * (DEVICE_STATUS_NORMAL); any other value falls to its default branch and is ignored.
	 */
	private static final int DEVICE_REGISTER_FAIL_DLG_DIMISS = 5;
	private static final int DEVICE_REGISTER_SUCCESS = 4;
	private Handler handler;
	/**
	 * Nested extra taken from the launching intent in initUI; it is read again on submit and in
	 * both WebService callbacks for the MDM values.
	 */
	private Bundle bundle;
	private static final int DEVICE_STATUS_NORMAL = 27;
	private static final int DEVICE_STATUS_WARNING = 28;
	private LoadingDialog loadingDlg;
	private GetDeviceCheckResult getDeviceCheckResult;
	private EditText deviceNameEdit;
	private EditText phoneNumEdit;
	private EditText remarkEdit;
	private EditText mailEdit;
	/**
	 * Required-field flags, set only in initUI from the "requireFields" array; they default to
	 * false, so every field is optional unless it is listed.
	 */
	private boolean isDeviceNameNeed;
	private boolean isPhoneNumNeed;
	private boolean isRemarkNeed;
	private boolean isEmailNeed;
	/**
	 * Marker images, made visible beside each field that initUI finds in the required list.
	 */
	private ImageView deviceNameImg;
	private ImageView phoneNumImg;
	private ImageView remarkImg;
	private ImageView mailImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_register);
		((NativeApplication) getApplicationContext()).addActivity(this);
		deviceNameEdit = (EditText) findViewById(R.id.device_name_edit);
		phoneNumEdit = (EditText) findViewById(R.id.phone_num_edit);
		mailEdit = (EditText) findViewById(R.id.mail_edit);
		remarkEdit = (EditText) findViewById(R.id.remark_edit);
		loadingDlg = new LoadingDialog(this);
		deviceNameImg = (ImageView) findViewById(R.id.device_name_img);
		phoneNumImg = (ImageView) findViewById(R.id.phone_num_img);
		mailImg = (ImageView) findViewById(R.id.mail_img);
		remarkImg = (ImageView) findViewById(R.id.remark_img);
		// initUI needs the views bound above, and handMessage must create the handler before any
		// request can hand it to the callbacks.
		initUI();
		handMessage();
		reload();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		String phoneNum = AppUtil.getPhoneNum(this);
		if (phoneNum != null) {
			phoneNumEdit.setText(phoneNum);
		}
		// Replaces the dialog built in onCreate; deviceRegister and both callbacks use this
		// instance.
		loadingDlg = new LoadingDialog(this);
		// getExtras() and the nested "bundle" must both be present; if either is missing, this
		// chain throws a NullPointerException.
		bundle = getIntent().getExtras().getBundle("bundle");
		String userName = bundle.getString("userName");
		if (userName != null) {
			// The name is cut to 17 characters before the _mobile string is appended, so a
			// 20-character name keeps only its first 17 characters plus that suffix.
			if (userName.length() > 17) {
				userName = userName.substring(0, 17);
			}
			EditTextUtils.setText(deviceNameEdit, userName + getString(R.string._mobile));
		}
		// Entries are matched exactly and case-sensitively, and unknown entries are ignored. A
		// duplicate just sets the same flag again, and an empty array leaves every field optional.
		if (bundle.containsKey("requireFields")) {
			String[] requireFields = bundle.getStringArray("requireFields");
			if (requireFields.length != 0) {
				for (int i = 0; i < requireFields.length; i++) {
					if (requireFields[i].equals("device_name")) {
						isDeviceNameNeed = true;
						deviceNameImg.setVisibility(View.VISIBLE);
					}
					if (requireFields[i].equals("phone_number")) {
						isPhoneNumNeed = true;
						phoneNumImg.setVisibility(View.VISIBLE);
					}
					if (requireFields[i].equals("email")) {
						isEmailNeed = true;
						mailImg.setVisibility(View.VISIBLE);
					}
					if (requireFields[i].equals("remark")) {
						isRemarkNeed = true;
						remarkImg.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 处理msg
	 */
	private void handMessage() {

		// A Handler made without an explicit Looper binds to the calling thread's looper, which is
		// the main thread here, so handleMessage can touch views and start activities.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent();
				switch (msg.what) {
				// This code is passed to HandWebErrorData by the failure callback; the user is
				// returned to login and this screen closes.
				case DEVICE_REGISTER_FAIL_DLG_DIMISS:
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				// Reached when the handler receives code 27; it shows the success dialog instead
				// of navigating directly.
				case DEVICE_STATUS_NORMAL:
					showRegisterSuccessDlg();
					break;
				default:
					break;
				}

			}

		};

	}

	/**
	 * 跳转登录界面
	 */
	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 显示注册成功的弹出框
	 */
	private void showRegisterSuccessDlg() {
		// Because the dialog cannot be cancelled, the OK button is the only way out, and it opens
		// IndexActivity and closes this screen.
		final MyDialog myDialog = new MyDialog(this, R.layout.dialog_one_button);
		myDialog.setCancelable(false);
		TextView showText = (TextView) myDialog.findViewById(R.id.show_text);
		showText.setText("注册成功");
		Button okBtn = (Button) myDialog.findViewById(R.id.ok_bt);
		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				myDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), IndexActivity.class);
				startActivity(intent);
				finish();
			}
		});
		myDialog.show();
	}

	/**
	 * 监听事件
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		// The method is public and takes a single View, the signature required by a layout's
		// android:onClick attribute; only the register button is handled.
		switch (v.getId()) {
		case R.id.regesiter_btn:
			String phoneNum = phoneNumEdit.getText().toString();
			String mail = mailEdit.getText().toString();
			String remark = remarkEdit.getText().toString();
			String deviceName = deviceNameEdit.getText().toString();
			// Required checks run in this fixed order and stop at the first failure. For example,
			// if phone and email are both required and empty, only the phone toast appears.
			if (isDeviceNameNeed && TextUtils.isEmpty(deviceName)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.device_name_cannot_null));
				return;
			} else if (isPhoneNumNeed && TextUtils.isEmpty(phoneNum)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.phone_num_cannot_null));
				return;
			} else if (isEmailNeed && TextUtils.isEmpty(mail)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.mail_cannot_null));
				return;
			} else if (isRemarkNeed && TextUtils.isEmpty(remark)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.remark_cannot_null));
				return;
			}
			// Format checks apply to any non-empty value, required or not; an empty optional field
			// skips them.
			if (!TextUtils.isEmpty(phoneNum) && !CheckFormat.isMobileNum(phoneNum)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.telephone_input_illegal));
				return;
			}
			if (!TextUtils.isEmpty(mail) && !CheckFormat.isEmail(mail)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.email_input_illegal));
				return;
			}
			// The bundle values are passed through unchanged. APIService.deviceRegister takes its
			// arguments in a different order: the device UUID comes first and the auth type last.
			String MDMUserAuthType = bundle.getString("MDMUserAuthType");
			String MDMUserToken = bundle.getString("MDMUserToken");
			String impCloudID = bundle.getString("impCloudID");
			deviceRegister(MDMUserAuthType, MDMUserToken, phoneNum, mail, remark, deviceName, impCloudID);
			break;
		}

	}

	/**
	 * 提交设备注册请求
	 */
	private void deviceRegister(String MDMUserAuthType, String MDMUserToken, String phoneNum, String mail,
			String remark, String deviceName, String impCloudID) {
		// The loading dialog is shown only when a request is actually sent.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			loadingDlg.show();
			APIService apiService = new APIService(this);
			// Results come back to the inner WebService, which dismisses the loading dialog on
			// both paths.
			apiService.setAPIInterface(new WebService());
			apiService.deviceRegister(AppUtil.getMyUUID(this), MDMUserToken, phoneNum, mail, remark, deviceName,
					impCloudID, MDMUserAuthType);
		}
	}

	/**
	 * 监听系统按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back exits the whole application through NativeApplication.exit instead of returning to
		// the previous screen, and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((NativeApplication) getApplicationContext()).exit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void reload() {
		// The skin falls back to BLUE_SKIN when nothing is stored. Blue gives a colour header with
		// white text; any other skin gives the drawable header with black text.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);

		((RelativeLayout) findViewById(R.id.header_layout)).setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		((TextView) findViewById(R.id.header_text)).setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destroy the field holds null, so a callback arriving later passes a null handler
		// to DeviceManageUtil or HandWebErrorData.
		if (handler != null) {
			handler = null;
		}
	}

	/**
	 * APIService calls back into this class, which holds the result handling for the register
	 * request.
	 */
	private class WebService extends APIInterfaceInstance {

		/**
		 * 设备注册成功，显示返回结果状态
		 */
		@Override
		public void returnDeviceRegisterSuccess(GetDeviceCheckResult getDeviceCheckResult) {
			if (loadingDlg != null && loadingDlg.isShowing()) {
				loadingDlg.dismiss();
			}
			DeviceManageUtil deviceManageUtil = new DeviceManageUtil(DeviceRegisterActivity.this, handler, bundle.getString("impCloudID"),
					bundle.getString("MDMUserAuthType"), bundle.getString("MDMUserToken"), getDeviceCheckResult);
			// A non-empty error string takes precedence; only without one is the returned state
			// handed to DeviceManageUtil.
			if (!TextUtils.isEmpty(getDeviceCheckResult.getError())) {
				deviceManageUtil.showRegisterFailDlg(getDeviceCheckResult.getError());
			} else {
				deviceManageUtil.handCheckResult(getDeviceCheckResult.getState());
			}
		}

		/**
		 * 设备注册失败
		 */
		@Override
		public void returnDeviceRegisterFail(String error) {
			if (loadingDlg != null && loadingDlg.isShowing()) {
				loadingDlg.dismiss();
			}
			// Passing DEVICE_REGISTER_FAIL_DLG_DIMISS lets the handler's code 5 branch route the
			// user back to login.
			HandWebErrorData.hand(DeviceRegisterActivity.this, error, handler, null, null, null, null, DEVICE_REGISTER_FAIL_DLG_DIMISS);
		}
	}


}
