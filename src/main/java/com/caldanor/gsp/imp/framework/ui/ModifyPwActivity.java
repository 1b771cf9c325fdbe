/*
 * Lets a logged-in user change their password. On create it fetches the password policy on a
 * background thread and, once the reply is handled, shows the policy description under the fields.
 * Pressing complete checks the three fields locally, then sends the old and new passwords on
 * another thread. Each thread stores its result in a field and posts a code to the handler. The
 * handler runs on the main thread, dismisses the loading dialog and passes each result to
 * HandWebServiceData together with the next code. The header colours follow the saved skin
 * setting.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 用户修改密码界面
 */
public class ModifyPwActivity extends SkinBaseActivity {
	private EditText oldPwEdit;// 当前用户登陆的密码
	private EditText newPwEdit;// 用户第一次输入的密码
	private EditText confirmPwEdit;// 用户修改密码时第二次输入的密码
	/**
	 * The three strings are filled on each complete tap; the request thread reads the old and new
	 * values.
	 */
	private String oldPsw;// 当前用户登陆的密码
	private String newPsw;// 用户第一次输入的密码
	private String confirmPsw;// 用户修改密码时第二次输入的密码
	private TextView pwPolicyText;// 密码策略文本框
	
	/**
	 * Shown before each request and dismissed by the handler on any message, including the success
	 * codes.
	 */
	private LoadingDialog loadingDlg;
	/**
	 * HAND_* codes are posted by the worker threads, and *_SUCCESS codes are handed to
	 * HandWebServiceData. PW_NOT_MATCH and PW_OLD_EQUAL_NEW never travel as messages; they only
	 * choose the text in showWarningDlg.
	 */
	private final static int HAND_GET_PWPOLICY = 2;
	private final static int GET_PWPOLICY_SUCCESS = 3;
	private final static int GET_PWPOLICY_FAIL = 4;
	private final static int HAND_RESET_PW = 5;
	private final static int PW_NOT_MATCH = 6;//两次输入的新密码不匹配
	private final static int PW_OLD_EQUAL_NEW = 7;//修改密码原密码不能等于新密码
	private final static int RESET_PW_SUCCESAS = 1;
	private final static int RESET_PW_FAIL = 0;

	/**
	 * Written on a worker thread before it posts its message, so the handler reads a finished
	 * result.
	 */
	private GetPwPolicyResult getPwPolicyResult;
	private BoolenResult boolenResult;
	
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NativeApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_modify_pw);
		
		
		oldPwEdit = (EditText) findViewById(R.id.old_pw_edit);
		newPwEdit = (EditText) findViewById(R.id.new_pw_edit);
		confirmPwEdit = (EditText) findViewById(R.id.confirm_pw_edit);
		
		loadingDlg = new LoadingDialog(ModifyPwActivity.this);
		
		TextView titleText = (TextView)findViewById(R.id.header_text);
		pwPolicyText = (TextView)findViewById(R.id.pw_policy_text);
		titleText.setText(getString(R.string.modify_password));
		
		// The handler must exist before getPwPolicy starts its thread. If it did not, the thread
		// would find it null, post nothing, and leave the loading dialog showing.
		handMessage();
		getPwPolicy();
		reload();
	}
	
	  private String token;
	    private void getPwPolicy(){
	    	// With no network, no request is made, no dialog is shown and the policy text stays as
	    	// laid out.
	    	if(CheckNetStatus.isNetworkConnected(getApplicationContext())){
	    		loadingDlg.show();
	    		new Thread(new Runnable() {
					@Override
					public void run() {
	                    WebService webService = new WebServiceImpl(
ModifyPwActivity.this);
						getPwPolicyResult = webService.getPassWordComplexity();
						// onDestroy sets handler to null, so a request that finishes after the
						// screen is gone posts nothing. It is read once, so it cannot turn null
						// between check and send.
						Handler h = handler;
						if(h != null){
							h.sendEmptyMessage(HAND_GET_PWPOLICY);
						}
					}
				}).start();
	    	}
	    	
	    }
	    
	private void handMessage() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (loadingDlg.isShowing()) {
					loadingDlg.dismiss();
				}
				switch (msg.what) {
				case HAND_GET_PWPOLICY:
					// hand receives the result map, this handler and GET_PWPOLICY_SUCCESS. The
					// success branch below runs only when a message with that code reaches this
					// handler.
					HandWebServiceData.hand(ModifyPwActivity.this, getPwPolicyResult.getResultMap(), handler, GET_PWPOLICY_SUCCESS);
					break;
				case GET_PWPOLICY_SUCCESS:
					// An empty or missing description leaves the policy view untouched.
					if(!TextUtils.isEmpty(getPwPolicyResult.getDescription())){
						pwPolicyText.setVisibility(View.VISIBLE);
						pwPolicyText.setText(getPwPolicyResult.getDescription());
					}
					break;
				case HAND_RESET_PW:
					HandWebServiceData.hand(ModifyPwActivity.this, boolenResult.getResultMap(), handler, RESET_PW_SUCCESAS);
					break;
				// Returns to PersonalSettingActivity, which opened this screen.
				case RESET_PW_SUCCESAS:
					MyToast.showToast(getApplicationContext(), getString(R.string.modify_password_success));
					finish();
					break;
				default:
					break;
				}	
			}
		};
	}
	
	/**
	 * Only back and complete are handled; any other id falls through with no effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			this.finish();
			break;
		case R.id.complete_bt:
			oldPsw = oldPwEdit.getText().toString();
			newPsw = newPwEdit.getText().toString();
			confirmPsw = confirmPwEdit.getText().toString();
			// Checks run in order and stop at the first failure with a toast. Example: new
			// password "abc12" has length 5, so newpw_is_illegal is shown and nothing is sent.
			if (TextUtils.isEmpty(oldPsw)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.oldpw_cannot_null));
				return;
			}
			if (TextUtils.isEmpty(newPsw)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.newpw_cannot_null));
				return;
			}
			if (TextUtils.isEmpty(confirmPsw)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.confirmpw_cannot_null));
				return;
			}
			if(newPsw.length() < 6){
				MyToast.showToast(getApplicationContext(), getString(R.string.newpw_is_illegal));
				return;
			}
			if(confirmPsw.length() < 6){
				MyToast.showToast(getApplicationContext(), getString(R.string.confirmpw_is_illegal));
				return;
			}
			
			if(!newPsw.equals(confirmPsw)){
				showWarningDlg(PW_NOT_MATCH);
				return;
			}
			
			// newPsw already equals confirmPsw here, so this compares old against new. Example:
			// old "secret1" with new and confirm "secret1" opens the old-equals-new dialog.
			if(oldPsw.equals(confirmPsw)){
				showWarningDlg(PW_OLD_EQUAL_NEW);
				return;
			}
			
			// Without a network the tap does nothing further and shows no message.
			if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
				loadingDlg.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						WebService webService = new WebServiceImpl(ModifyPwActivity.this);
				        boolenResult = webService.modifyPassword(oldPsw, newPsw);
				        Handler h = handler;
				        if (h != null) {
							h.sendEmptyMessage(HAND_RESET_PW);
						}
					}
				}).start();
			}
			break;
		}
	}
	
	/**
	 * Any state other than PW_NOT_MATCH shows the old-equals-new text.
	 */
	private void showWarningDlg(int state){
		final MyDialog dialog = new MyDialog(ModifyPwActivity.this, R.layout.dialog_one_button, R.style.dialog);
		TextView showText = (TextView)dialog.findViewById(R.id.show_text);
		if(state == PW_NOT_MATCH){
			showText.setText(getString(R.string.newpw_not_match));
		}else{
			showText.setText(getString(R.string.pw_old_cannot_equal_new));
		}
		Button dlgOkBt = (Button)dialog.findViewById(R.id.ok_bt);
		dlgOkBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout)this.findViewById(R.id.header_layout);
		ImageView backImg = (ImageView)this.findViewById(R.id.back_bt);
		TextView headerText = (TextView)this.findViewById(R.id.header_text);
		
		// BLUE_SKIN is the fallback when no skin has been saved; only that value uses the default
		// header look.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;
		
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		((RelativeLayout) this.findViewById(R.id.back_layout)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, worker threads that finish later find handler null and post nothing.
		if(handler != null){
			handler=null;
		}
	}
}
