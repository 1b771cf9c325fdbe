/*
 * Lets a user set a new password, using a token, user name and app code that arrive as intent
 * extras. The complete button checks that both fields are filled and match. A worker thread then
 * calls resetPassword, stores the reply in boolenResult and posts HAND_RESET_PW. The handler
 * passes the reply's result map to HandWebServiceData.hand with RESET_PW_SUCCESAS as the next
 * code, and that code sends the user to LoginActivity and closes this screen. The back key asks
 * for confirmation before leaving.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.annotation.SuppressLint;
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

public class ResetPwActivity extends SkinBaseActivity {
	
	/**
	 * Handler codes. HAND_RESET_PW means boolenResult holds a fresh reply, and RESET_PW_SUCCESAS
	 * is the code handed to HandWebServiceData.hand.
	 */
	protected static final int RESET_PW_FAIL = 0;

	protected static final int RESET_PW_SUCCESAS = 1;
	
	protected static final int HAND_RESET_PW = 2;
	
	private EditText newPwEdit;
	
	private EditText confirmPwEdit;
	
	private String token;
	
	private String userName;
	
	private String appCode;
	
	/**
	 * The confirmed password is kept in a field so the worker thread can send it.
	 */
	private String confirmPw;
	
	private LoadingDialog loadingDlg;
	
	private WebService webService;
	
	/**
	 * The worker writes this before it posts HAND_RESET_PW, so the handler reads the matching
	 * reply when that message arrives.
	 */
	private BoolenResult boolenResult;
	
	private Handler handler;
	
	private MyDialog pwNotMatchDlg;
	
	private TextView pwPolicyText;
	
	private GetPwPolicyResult getPwPolicyResult;
	
	private Button dlgOkBt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NativeApplication)getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_reset_pw);
		
		Intent intent = getIntent();
		token =  intent.getExtras().getString("token");
		userName =  intent.getExtras().getString("userName");
		appCode =  intent.getExtras().getString("appCode");
		
		newPwEdit = (EditText) findViewById(R.id.new_pw_edit);
		confirmPwEdit = (EditText) findViewById(R.id.confirm_pw_edit);
		loadingDlg = new LoadingDialog(this);
		
		// Built once and shown again on each mismatch.
		pwNotMatchDlg = new MyDialog(this, R.layout.dialog_one_button, R.style.dialog);
		TextView showText = (TextView) pwNotMatchDlg.findViewById(R.id.show_text);
		showText.setText(getString(R.string.pw_not_match));
		
		pwPolicyText = (TextView) findViewById(R.id.pw_policy_text);
		// The policy hint is a fixed string resource.
		pwPolicyText.setText(R.string.pw_complex);
		
		dlgOkBt = (Button) pwNotMatchDlg.findViewById(R.id.ok_bt);
		dlgOkBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwNotMatchDlg.dismiss();
			}
		});
		
		handMessage();
		reload();
	}
	
	@SuppressLint("HandlerLeak")
	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any reply dismisses the loading dialog first.
				if (loadingDlg.isShowing()) loadingDlg.dismiss();
				switch (msg.what) {
				case RESET_PW_SUCCESAS:
					MyToast.showToast(getApplicationContext(), getString(R.string.reset_pw_success));
					// A successful reset leads back to the login screen.
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
					break;
					
				case RESET_PW_FAIL:
					break;
					
				case HAND_RESET_PW:
					HandWebServiceData.hand(ResetPwActivity.this, boolenResult.getResultMap(), handler, RESET_PW_SUCCESAS);
					break;

				default:
					break;
				}
			}
		};
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.complete_bt:
			String newPw = newPwEdit.getText().toString();
			confirmPw = confirmPwEdit.getText().toString();
			// The checks run in order, so only the first problem is reported. When the device is
			// offline, nothing is shown.
			if (TextUtils.isEmpty(newPw)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.newpw_cannot_null));
			} else if (TextUtils.isEmpty(confirmPw)) {
				MyToast.showToast(getApplicationContext(), getString(R.string.confirmpw_cannot_null));
			} else if (!newPw.equals(confirmPw)) {
				pwNotMatchDlg.show();
			} else if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
				loadingDlg.show();
				new Thread(new Runnable() {
					public void run() {
						webService = new WebServiceImpl(ResetPwActivity.this);
						// Here confirmPw equals the new password, because the mismatch case was
						// handled above.
						boolenResult = webService.resetPassword(userName, appCode, confirmPw, token);
						Handler h = handler;
						if (h != null) {
							h.sendEmptyMessage(HAND_RESET_PW);
						}
					}
				}).start();
			}
			break;

		case R.id.back_layout:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the screen closes only through the
		// dialog's OK button.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			showBackNotifyDlg();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void showBackNotifyDlg() {
		final MyDialog dialog = new MyDialog(this, R.layout.dialog_two_buttons);
		TextView showText = (TextView) dialog.findViewById(R.id.text);
		showText.setText(getString(R.string.is_give_up_reset_pw));
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		// OK closes both the dialog and the screen. Cancel closes only the dialog.
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ResetPwActivity.this.finish();
			}
		});
		
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
    protected void reload() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        ImageView backImg =  (ImageView) findViewById(R.id.back_bt);
        TextView headerText =  (TextView) findViewById(R.id.header_text);
        
        // The skin defaults to blue when no preference was saved. Any other value picks the
        // alternate header resources.
        int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
        
        Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
        headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 :R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault? R.drawable.icon_left_arrow1_nor :R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white :R.color.text_black));
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector:getResources().getColor(R.color.none_color));
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker reads handler once before posting, so a reply arriving after destroy is ignored.
		if (handler != null) handler = null;
	}
}
