/*
 * Shows a three-page introduction and then logs in, moving on to the index, login or server-list
 * screen depending on the outcome. onCreate records the version and builds the handler before
 * ConfigLogin so that both share it. On a first run it jumps to ServiceTermActivity unless it was
 * opened from there. Tapping any page's skip button starts SSO login when a "loginPrms" extra is
 * present, and otherwise opens a server-config dialog or runs a normal login. These flows report
 * back as messages to one handler, which closes the loading dialog and chooses the next screen.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.adapter.MyPagerAdapter;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.GetLoginResult;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.ConfigLogin;
import com.caldanor.gsp.imp.framework.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.LoginUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.SSOLogin;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends SkinBaseActivity {
	private ViewPager viewPager;
	private List<View> intrList;
	private View intrFirst;
	private View intrSecond;
	private View intrThird;
	private ImageView[] pointImgs;
	private ImageView pointImg;
	private ViewGroup pointGroup;
	private LayoutInflater layoutInflater;
	private LoadingDialog loadingDialog;
	private ConfigLogin conLogin;
	private LoginUtil loginMethod;
	private GetLoginResult loginResult;
	private String loginPrms;
	private Intent nextIntent;
	private String currentVersionCode;
	private Handler handler;
	private WebService webService;
	private BoolenResult boolenResult;
	private MyDialog protocolDlg;
	private boolean isFirst;

	/**
	 * Device-check codes: only NORMAL and FAIL_DLG_DISMISS have handler cases, so the other three
	 * only close the loading dialog.
	 */
	private static final int DEVICE_STATUS_NORMAL = 27;
	private static final int DEVICE_STATUS_WARNING = 28;
	private static final int DEVICE_CHECK_FAIL = 29;
	private static final int HAND_DEVICE_CHECK = 30;
	private static final int DEVICE_CHECK_FAIL_DLG_DISMISS = 31;

	/**
	 * Side length of each indicator dot and its left and right margin, in pixels.
	 */
	protected static final int POINTSIZE = 15;
	protected static final int LOGIN_SUCCESS = 1;
	protected static final int LOGIN_FAIL_DLG_CLOSE = 2;
	protected static final int GO_LOGIN = 3;
	protected static final int RECOVER_LOGIN_SUCCESS = 16;
	protected static final int RECOVER_LOGIN_FAIL_DLG_CLOSE = 17;
	protected static final int LOGIN_DEMO_FAIL = 21;
	protected static final int CERT_ERROR = 22;
	protected static final int NEED_CONFIG_LOGIN = 26;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		((NativeApplication) getApplicationContext()).addActivity(this);

		// 取本地配置，isFirst是否第一次启动
		isFirst = MySharedPreference.getBooleanInfo(getApplicationContext(),
				"isFirst", true);
		nextIntent = new Intent();
		// 将当前版本号记录为上一版本号
		currentVersionCode = this.getIntent().getStringExtra("currentVersionCode");
		// The version is saved before any redirect, so it is recorded even when this screen
		// finishes at once.
		MySharedPreference.saveInfo(getApplicationContext(),
				"previousVersionCode", currentVersionCode);
		loadingDialog = new LoadingDialog(GuideActivity.this);
		webService = new WebServiceImpl(this);
		// This must run before ConfigLogin is built, because ConfigLogin takes the handler field;
		// reversing the two steps would hand it null.
		handMessage();
		conLogin = new ConfigLogin(GuideActivity.this, handler, loadingDialog);
		// This is true only when a "fromClass" extra equals "ServiceTermActivity". With that
		// marker the pager is shown even on a first run, since isFirst stays true until a skip
		// button is tapped.
		Boolean isFromServiceTerm = (getIntent().hasExtra("fromClass") && (getIntent()
				.getExtras().getString("fromClass")
				.equals("ServiceTermActivity")));
		if (isFirst && !isFromServiceTerm) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ServiceTermActivity.class);
			// loginPrms is forwarded so the SSO parameters are kept through the terms screen.
			intent.putExtra("loginPrms", getIntent().getStringExtra("loginPrms"));
			this.startActivity(intent);
			finish();
		} else {
			initView();
			viewPager.setAdapter(new MyPagerAdapter(intrList));
			viewPager.setOnPageChangeListener(pageChangeListener);
		}
	}

	private void initView() {
		intrList = new ArrayList<View>();
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pointGroup = (ViewGroup) findViewById(R.id.viewgroup);
		intrFirst = layoutInflater.inflate(R.layout.guide_page1, null);
		intrSecond = layoutInflater.inflate(R.layout.guide_page2, null);
		intrThird = layoutInflater.inflate(R.layout.guide_page3, null);
		Button firstSkipBt = (Button) intrFirst.findViewById(R.id.skipBt1);
		Button secondSkipBt = (Button) intrSecond.findViewById(R.id.skipBt2);
		Button thirdSkipBt = (Button) intrThird.findViewById(R.id.skipBt3);
		firstSkipBt.setOnClickListener(onClickListener);
		secondSkipBt.setOnClickListener(onClickListener);
		thirdSkipBt.setOnClickListener(onClickListener);
		intrList.add(intrFirst);
		intrList.add(intrSecond);
		intrList.add(intrThird);

		// There is one dot per page: three pages with 15 px dots and 15 px side margins take 45 px
		// of width each.
		pointImgs = new ImageView[intrList.size()];
		for (int i = 0; i < intrList.size(); i++) {
			pointImg = new ImageView(GuideActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(POINTSIZE, POINTSIZE);
			// 设置圆点边距
			lp.setMargins(POINTSIZE, 0, POINTSIZE, 0);
			pointImg.setLayoutParams(lp);
			if (i == 0) {
				pointImg
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				pointImg
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			pointImgs[i] = pointImg;
			pointGroup.addView(pointImgs[i]);
		}

		reload();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Clearing isFirst means the next launch skips the terms redirect in onCreate.
			if (isFirst) {
				MySharedPreference.saveInfo(getApplicationContext(), "isFirst",
						false);
			}

			// 携带登录参数时走SSO登录
			loginPrms = getIntent().getStringExtra("loginPrms");
			// loginPrms is kept in the field because the handler reads it later to choose between
			// an SSO error dialog and the login screen.
			if (loginPrms != null) {
				if (CheckNetStatus.isNetworkConnected(GuideActivity.this)) {
					loadingDialog.show();
					SSOLogin.login(GuideActivity.this, loginPrms, handler);
				} else {
					SSOLogin.showNetDialog(GuideActivity.this, loginPrms, handler);
				}
			} else {
				// 未配置服务器时弹出配置对话框
				if (((NativeApplication) getApplicationContext())
						.getServerInstance() == null) {

					// No loading dialog is shown on this branch; ConfigLogin received
					// loadingDialog in its constructor.
					conLogin.showDlg();
				} else {
					loadingDialog.show();
					// 登录
					loginMethod = new LoginUtil(GuideActivity.this, handler);
					loginMethod.login();
				}
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Exactly the selected dot is focused: for position 2, dots 0 and 1 become unfocused
			// and dot 2 becomes focused.
			for (int i = 0; i < pointImgs.length; i++) {
				if (i == position) {
					pointImgs[i]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					pointImgs[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	};

	private void handMessage() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message closes the loading dialog first; cases that start more work open
				// it again.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				switch (msg.what) {
				case LOGIN_SUCCESS:
				case RECOVER_LOGIN_SUCCESS:
					// Only a plain login against the server whose IP equals the fixed host string
					// closes the config dialog; a recovered login skips this check.
					if (msg.what == LOGIN_SUCCESS
							&& ((NativeApplication) getApplicationContext())
							.getServerInstance().getServerIP()
							.equals("demo-server.example")) {
						conLogin.dimissDlg();
					}
					// msg.obj must be a GetLoginResult for both success codes.
					loginResult = (GetLoginResult) msg.obj;
					// When MDM is enabled, the handler is passed to a device check, and
					// DEVICE_STATUS_NORMAL and DEVICE_CHECK_FAIL_DLG_DISMISS below are the cases
					// that continue from it.
					if (loginResult.getIsEnableMDM()) {
						loadingDialog.show();
						DeviceManageUtil deviceManageUtil = new DeviceManageUtil(
								GuideActivity.this, handler, loginResult.getImpCloudID(),
								loginResult.getMDMUserAuthType(), loginResult.getMDMUserToken());
						deviceManageUtil.deviceCheck();
					} else {
						goIndex();
					}
					break;
				case LOGIN_FAIL_DLG_CLOSE:
					// On the SSO path a failure stays on this screen behind an error dialog;
					// otherwise it falls back to the login screen.
					if (loginPrms != null) {
						SSOLogin.showErrDialog(GuideActivity.this, "登录失败！");
					} else {
						goLogin();
					}
					break;
				case RECOVER_LOGIN_FAIL_DLG_CLOSE:
				case GO_LOGIN:
					goLogin();
					break;
				case DEVICE_CHECK_FAIL_DLG_DISMISS:
					goLogin();
				break;
				case NEED_CONFIG_LOGIN:
					goConfigServer();
					break;
				case LOGIN_DEMO_FAIL:
					conLogin.dimissLoadingDlg();
					break;
				case 100:
					// Closes the config loading dialog and clears the stored server instance.
					conLogin.dimissLoadingDlg();
					((NativeApplication) getApplicationContext())
							.clearServerInstance();
					break;
				case CERT_ERROR:
					// Shows the certificate message and then still goes to the login screen.
					MyToast
							.showToast(getApplicationContext(), "证书文件损坏或证书密码不正确");
					goLogin();
					break;
				case DEVICE_STATUS_NORMAL:
					goIndex();
					break;
				}
			}
		};
	}

	// 进入前台页面
	private void goIndex() {
		// nextIntent is the field created in onCreate, not the local in the redirect branch, and it
		// carries no extras.
		nextIntent.setClass(GuideActivity.this, IndexActivity.class);
		startActivity(nextIntent);
		GuideActivity.this.finish();
	}

	// 进入登录页面
	private void goLogin() {
		// Reuses the same intent field as goIndex; only the target class changes.
		nextIntent.setClass(GuideActivity.this, LoginActivity.class);
		startActivity(nextIntent);
		GuideActivity.this.finish();
	}

	// 进入服务器列表页面
	private void goConfigServer() {
		Intent intent = new Intent(GuideActivity.this, ServerListActivity.class);
		// Unlike the other two exits, this uses a fresh intent that carries a "fromClass" marker.
		intent.putExtra("fromClass", "GuideActivity");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {

		if (handler != null) {
			handler = null;
		}
		super.onDestroy();
	}

}
