/*
 * Lets a user whose password has expired set a new one. The user name row is made visible and
 * prefilled from the launching intent. Like the regular change screen, it fetches the policy and
 * submits the change on background threads. Those threads store their results in fields and post
 * codes to a main-thread handler, which passes each result to HandWebServiceData. Here both
 * requests also carry the instance code of the server instance. After a successful reset, and on
 * back, it opens LoginActivity and finishes.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.GetPwPolicyResult;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

/**
 * 密码过期时修改密码的界面
 * 
 */
public class ModifyPwForExpiredActivity extends SkinBaseActivity {

	private EditText oldPwEdit;// 当前用户登陆的密码
	private EditText newPwEdit;// 用户第一次输入的密码
	private EditText confirmPwEdit;// 用户修改密码时第二次输入的密码
	private EditText userNameEdit;

	private LoadingDialog loadingDialog;

	private GetPwPolicyResult getPwPolicyResult;
	private BoolenResult boolenResult;

	/**
	 * Created once in onCreate and shared by the policy thread and the reset thread.
	 */
	private WebService webService;
	/**
	 * Instance code of the server instance; it is sent with both the policy request and the reset
	 * request.
	 */
	private String appCode;

	/**
	 * Codes 0 to 3 travel as messages. PW_NOT_MATCH and PW_OLD_EQUAL_NEW only choose the dialog
	 * text.
	 */
	private final static int HAND_GET_PW_POLICY = 0;
	private final static int PW_NOT_MATCH = 4;
	private final static int PW_OLD_EQUAL_NEW = 5;
	protected static final int GET_PW_POLICY_SUCCESS = 1;
	protected static final int RESET_PW_SUCCESS = 3;
	protected static final int HAND_RESET_PW = 2;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NativeApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_modify_pw);
		// initView creates loadingDialog, and webService and appCode are set next. All of them
		// must be ready before getPwPolicy shows the dialog and starts its thread.
		initView();
		webService = new WebServiceImpl(ModifyPwForExpiredActivity.this);
		appCode = ((NativeApplication) getApplicationContext())
				.getServerInstance().getInstanceCode();
		handMessage();
		getPwPolicy();
		reload();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Expects the launching intent to carry a "userName" string in its extras.
		Bundle bundle = getIntent().getExtras();
		String userName = bundle.getString("userName");
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.user_name_layout);
		rl.setVisibility(View.VISIBLE);
		View line = findViewById(R.id.user_name_line);
		line.setVisibility(View.VISIBLE);
		loadingDialog = new LoadingDialog(ModifyPwForExpiredActivity.this);
		userNameEdit = (EditText) findViewById(R.id.user_name_edit);
		oldPwEdit = (EditText) findViewById(R.id.old_pw_edit);
		newPwEdit = (EditText) findViewById(R.id.new_pw_edit);
		confirmPwEdit = (EditText) findViewById(R.id.confirm_pw_edit);
		userNameEdit.setText(userName);
		Editable editable = userNameEdit.getText();
		// Puts the cursor after the prefilled name; for "alice" the selection is set to position
		// 5.
		Selection.setSelection(editable, userName.length());

	}

	/**
	 * 处理消息
	 */
	private void handMessage() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				switch (msg.what) {
				case HAND_GET_PW_POLICY:
					HandWebServiceData.hand(ModifyPwForExpiredActivity.this,
							getPwPolicyResult.getResultMap(), handler,
							GET_PW_POLICY_SUCCESS);
					break;
				case GET_PW_POLICY_SUCCESS:
					// Unlike the regular change screen, the policy text is shown even when the
					// description is empty.
					TextView pwPolicyText = (TextView) findViewById(R.id.pw_policy_text);
					pwPolicyText.setVisibility(View.VISIBLE);
					pwPolicyText.setText(getPwPolicyResult.getDescription());
					break;
				case HAND_RESET_PW:
					HandWebServiceData.hand(ModifyPwForExpiredActivity.this,
							boolenResult.getResultMap(), this, RESET_PW_SUCCESS);
					break;
				case RESET_PW_SUCCESS:
					MyToast.showToast(ModifyPwForExpiredActivity.this,
							R.string.reset_pw_success);
					// A successful reset leads back to the login screen rather than to the
					// previous one.
					Intent intent = new Intent();
					intent.setClass(ModifyPwForExpiredActivity.this,
							LoginActivity.class);
					startActivity(intent);
					ModifyPwForExpiredActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Back also opens LoginActivity instead of only finishing.
		case R.id.back_layout:
			Intent intent = new Intent();
			intent.setClass(ModifyPwForExpiredActivity.this, LoginActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.complete_bt:
			// The user name is read from the editable field, so an edited name is the one that
			// gets sent.
			String userName = userNameEdit.getText().toString();
			String oldPW = oldPwEdit.getText().toString();
			String newPW = newPwEdit.getText().toString();
			String confirmPW = confirmPwEdit.getText().toString();

			// 验证输入框
			if (TextUtils.isEmpty(userName)) {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.username_cannot_null));
				return;
			}
			if (TextUtils.isEmpty(oldPW)) {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.oldpw_cannot_null));
				return;
			}
			if (TextUtils.isEmpty(newPW)) {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.newpw_cannot_null));
				return;
			}
			if (TextUtils.isEmpty(confirmPW)) {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.confirmpw_cannot_null));
				return;
			}
			if (newPW.length() < 6) {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.newpw_is_illegal));
				return;
			}
			if (confirmPW.length() < 6) {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.confirmpw_is_illegal));
				return;
			}

			// 校验新密码是否一致
			if (!newPW.equals(confirmPW)) {
				showWarningDlg(PW_NOT_MATCH);
				return;
			}
			// 旧密码是否与新密码一致
			if (oldPW.equals(confirmPW)) {
				showWarningDlg(PW_OLD_EQUAL_NEW);
				return;
			}

			// The values are passed as final parameters, so the worker thread uses this tap's
			// values rather than shared fields.
			resetPassword(userName, oldPW, newPW);
			break;
		}
	}

	/**
	 * 新密码不一致或旧密码等于新密码时的提示dialog
	 */
	private void showWarningDlg(int state) {
		// Any state other than PW_NOT_MATCH shows the old-equals-new message.
		final MyDialog dialog = new MyDialog(this,
				R.layout.dialog_one_button, R.style.dialog);
		TextView showText = (TextView) dialog.findViewById(R.id.show_text);
		if (state == PW_NOT_MATCH) {
			showText.setText(getString(R.string.newpw_not_match));
		} else {
			showText.setText(getString(R.string.pw_old_cannot_equal_new));
		}
		Button dlgOkBt = (Button) dialog.findViewById(R.id.ok_bt);
		dlgOkBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 获取密码策略
	 */
	private void getPwPolicy() {
		// Without a network no request is made and the policy text is never shown.
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					getPwPolicyResult = webService
							.getPassWordComplexity(appCode);
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_PW_POLICY);
					}
				}
			}).start();
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPassword(final String userName, final String oldPW,
			final String newPW) {
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends user name, app code, old and new password, in that order.
					boolenResult = webService.resetPW(userName, appCode, oldPW,
							newPW);
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_RESET_PW);
					}
				}
			}).start();

		}
	}

	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout) this
				.findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) this.findViewById(R.id.back_bt);
		TextView headerText = (TextView) this.findViewById(R.id.header_text);

		// BLUE_SKIN is the fallback when no skin has been saved, giving the default header
		// colours.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;

		headerLayout
				.setBackgroundResource(isDefault ? R.color.header_background1
						: R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor
				: R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(
				isDefault ? R.color.text_white : R.color.text_black));
		((RelativeLayout) this.findViewById(R.id.back_layout))
				.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector
						: getResources().getColor(R.color.none_color));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, the background threads find handler null and post nothing. Each reads it
		// once, so it cannot turn null between check and send.
		if (handler != null) {
			handler = null;
		}
	}

}
