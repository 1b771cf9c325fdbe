/*
 * Runs the password-recovery step for the app named by the launching Intent's "appCode": the user
 * requests a captcha for a user name, enters it, and on verification the returned token is handed
 * on to ResetPwActivity. Both network calls run on plain background threads that store their
 * result in a field and then post a HAND_* code to the UI-thread handler, which forwards the
 * result map to HandWebServiceData together with the matching success and failure codes. A Timer
 * drives a 60-second countdown on the captcha button through the same handler. onDestroy cancels
 * the timer and nulls the handler, and every sender checks for that null before posting.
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
import com.caldanor.gsp.imp.framework.bean.GetCaptchaResult;
import com.caldanor.gsp.imp.framework.bean.GetStringResult;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码页面
 */
public class ForgotPwActivity extends SkinBaseActivity {
	/**
	 * Message codes for the single handler switch. HAND_* codes are posted by worker threads, the
	 * success/fail pairs are the follow-up codes passed to HandWebServiceData, and
	 * UPDATE_COUNT/COUNT_TO_ZERO come from the timer.
	 */
	protected static final int GET_CAPTCHA_FAIL = 0;
	protected static final int GET_CAPTCHA_SUCCESS= 1;
	protected static final int COUNT_TO_ZERO = 3;//倒计时结束，改成重新获取
	protected static final int UPDATE_COUNT = 2;//更新时间
	protected static final int GET_TOKEN_FAIL = 5;//两个获取token接口的返回分状态
	protected static final int GET_TOKEN_SUCCESS = 4;
	protected static final int ERROR_500 = 500;
	protected static final int HAND_GET_CAPTCHA = 6;//处理获取验证码后的hand
	protected static final int HAND_GET_TOKEN = 7;
	private LoadingDialog loadingDlg;
	private EditText userNameEdit;
	private EditText captchaEdit;
	private Button getCaptchaBt;
	private Handler handler;
	/**
	 * Seconds left in the countdown. It is reset on the UI thread and decremented on the Timer
	 * thread.
	 */
	private int count;
	private WebService webService;
	private String appCode;
	/**
	 * Set to null whenever it is cancelled, because a cancelled Timer cannot schedule again.
	 * startCount builds a new one when it finds null.
	 */
	private Timer timer = new Timer();
	private TimerTask timerTask;
	private MyDialog captchaInputErrorDlg;
	private String captchaInputErrorText;
	/**
	 * Written by a worker thread just before it posts its HAND_* code, then read by the handler on
	 * the UI thread.
	 */
	private GetCaptchaResult getCaptchaResult;
	private GetStringResult stringResult;
	private String userName;
	private String captcha;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pw);
		((NativeApplication) getApplicationContext()).addActivity(this); 
		// Precondition: the launching Intent must carry extras with "appCode" and "modeStr", or
		// getExtras() returns null and this line throws.
		appCode = this.getIntent().getExtras().getString("appCode");
		userNameEdit = (EditText) findViewById(R.id.username_edit);
		captchaEdit = (EditText) findViewById(R.id.captcha_edit);
		loadingDlg = new LoadingDialog(this);
		getCaptchaBt = (Button) findViewById(R.id.get_captcha_bt);
		getCaptchaBt.setText(getResources().getString(R.string.get_captcha));
		String modeStr = this.getIntent().getExtras().getString("modeStr");
		TextView modeText = (TextView) findViewById(R.id.mode_text);
		modeText.setText(getString(R.string.find_password_text1) + modeStr 
                + getString(R.string.find_password_text2));
		// The handler has to exist before any click can start a worker that posts to it.
		handMessage();
		reload();
	}
	/**
	 * 返回结果处理
	 */
	private void handMessage() {
		// Created on the UI thread without a Looper argument, so it is bound to the main looper
		// and may touch views directly.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// The loading dialog is dismissed on every message, timer ticks included, so it
				// closes on whichever reply arrives first.
				if(loadingDlg.isShowing()){
					loadingDlg.dismiss();
				}
				switch (msg.what) {
				case GET_CAPTCHA_FAIL:
					getCaptchaBt.setEnabled(true);
					break;
				case GET_CAPTCHA_SUCCESS:
					MyToast.showToast (getApplicationContext(), getString(R.string.get_captcha_success));
					// The button stays disabled for the whole countdown and is re-enabled only by
					// COUNT_TO_ZERO.
					getCaptchaBt.setEnabled(false);
					startCount();
					break;
				case COUNT_TO_ZERO:
					getCaptchaBt.setText(getString(R.string.reget));
					getCaptchaBt.setEnabled(true);					
					break;
				case UPDATE_COUNT:
					// msg.obj is the boxed remaining seconds, e.g. 45 becomes "45" followed by the
					// time_to_reget text.
					getCaptchaBt.setText(msg.obj + getString(R.string.time_to_reget));
					break;
				case GET_TOKEN_FAIL:
					break;
				case GET_TOKEN_SUCCESS:
					token = stringResult.getresultText();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ResetPwActivity.class);
					intent.putExtra("token", token);
					intent.putExtra("userName", userName);
					intent.putExtra("appCode", appCode);
					startActivity(intent);
					// The countdown is stopped before finish() so no tick reaches the handler
					// after this screen is gone.
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					if(timerTask != null){
						timerTask.cancel();
						timerTask = null;
					}
					getCaptchaBt.setText(getResources().getString(R.string.get_captcha));
			        getCaptchaBt.setEnabled(true);
					finish();
					break;
				case HAND_GET_CAPTCHA:
					HandWebServiceData.hand(ForgotPwActivity.this, getCaptchaResult.getResultMap(), 
							handler, GET_CAPTCHA_SUCCESS, GET_CAPTCHA_FAIL, null, null, null, null);
					break;
				case HAND_GET_TOKEN:
					HandWebServiceData.hand(ForgotPwActivity.this, stringResult.getResultMap(), 
							handler, GET_TOKEN_SUCCESS, GET_TOKEN_FAIL, null, null, null, null);
					break;
				}
			}
		};
	}
	/**
	 * 启动倒计时
	 */
	protected void startCount() {
		// Tick trace: 60 down to 1 post UPDATE_COUNT and 0 posts COUNT_TO_ZERO. At -1 the task
		// cancels itself and posts nothing, which gives 61 visible ticks.
		count = 60;	
		if(timer == null){
			timer = new Timer();
		}
		// If a task is already scheduled, only count is reset and that same task keeps running.
		if(timerTask == null){
			timerTask = new TimerTask(){
	            public void run() {
	                Message msg = new Message();
	                if(count > 0){
	                	msg.what = UPDATE_COUNT;
	                }else if(count == 0){
	                	msg.what = COUNT_TO_ZERO;
	                }else{
	                	// Clearing the field lets the next startCount schedule a fresh task on the
	                	// still-running Timer.
	                	timerTask.cancel();
	                	timerTask = null;
	                	return;
	                }
                	// A tick that runs while onDestroy cancels the timer finds the handler null
                	// and is dropped.
                	Handler h = handler;
                	if(h != null){
	                	msg.obj = count;
	                	h.sendMessage(msg);
                	}
                	count--;
	            }
	        };  
	        // No initial delay, so "60" shows at once, then one tick per 1000 ms.
	        timer.schedule(timerTask, 0, 1000); 
		}
	}
	/**
	 * 根据点击的控件分别执行相关操作
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.get_captcha_bt:
			// The name is read on the UI thread into a field, which the worker thread started by
			// getCaptcha then reads.
			userName = userNameEdit.getText().toString();
			if(!TextUtils.isEmpty(userName.trim())){
				getCaptcha();
			}else{
				MyToast.showToast (getApplicationContext(), getString(R.string.username_cannot_null));
			}
			break;
		case R.id.next_step_bt:
			userName = userNameEdit.getText().toString();
			captcha = captchaEdit.getText().toString();
			if(TextUtils.isEmpty(userName.trim())){
				MyToast.showToast (getApplicationContext(), getString(R.string.username_cannot_null));
			}else if(TextUtils.isEmpty(captcha.trim())){
				MyToast.showToast (getApplicationContext(), getString(R.string.captcha_cannot_null));
			}else{				
				// When there is no network, nothing is shown and no request is made.
				if(CheckNetStatus.isNetworkConnected(getApplicationContext())){
					loadingDlg.show();
					new Thread(new Runnable(){
						@Override
						public void run() {
							webService = new WebServiceImpl(ForgotPwActivity.this);
							stringResult = webService.verifyCaptcha(userName, appCode, captcha);
							// The handler is read once into a local so a concurrent onDestroy
							// cannot null it between the check and the send.
							Handler h = handler;
							if (null != h) {
								h.sendEmptyMessage(HAND_GET_TOKEN);
							}
						}
					}).start();
				}
			}
			break;
		}
	}
	/**
	 * 刷新皮肤
	 */
	@Override
	protected void reload(){
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		//蓝色皮肤
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);  
		// Only the blue skin counts as default. Any other stored value selects the alternate
		// resources.
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault ?  R.color.text_white : R.color.text_black));
		backLayout.setBackgroundResource((isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color)));
	}
	/**
	 * 显示验证码输入错误提示框
	 */
	@SuppressWarnings("unused")
	private void showCaptchaInputErrorDlg() {
		// The dialog shows whatever captchaInputErrorText holds, so that field must be set before
		// this is called.
		captchaInputErrorDlg = new MyDialog(ForgotPwActivity.this, R.layout.dialog_one_button,R.style.dialog);
		Button dlgOkBt = (Button) captchaInputErrorDlg.findViewById(R.id.ok_bt);
		TextView textView = (TextView) captchaInputErrorDlg.findViewById(R.id.show_text);
		textView.setText(captchaInputErrorText);
		dlgOkBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				captchaInputErrorDlg.dismiss();
			}
		});
		captchaInputErrorDlg.show();
	}
	/**
	 * 获取验证码
	 */
	private void getCaptcha() {
		if(CheckNetStatus.isNetworkConnected(getApplicationContext())){
			loadingDlg.show();
			// Disabled until a reply arrives: GET_CAPTCHA_FAIL re-enables it, while success keeps
			// it off through the countdown.
			getCaptchaBt.setEnabled(false);
			new Thread(new Runnable(){
					public void run() {
						webService = new WebServiceImpl(ForgotPwActivity.this);
						getCaptchaResult = webService.getCaptcha(userName, appCode);
						Handler h = handler;
						if (null != h) {
							h.sendEmptyMessage(HAND_GET_CAPTCHA);
						}
					}
				}).start();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling handler last makes the null checks in the timer task and worker threads drop any
		// reply that arrives late.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		if(handler != null){
			handler = null;
		}
	}
}
