/*
 * Signs the user in against the web service. Credentials come either from the saved server
 * settings in NativeApplication or from the caller. The blocking webService call runs on a new
 * thread, and its result is posted to methodHandler. methodHandler hands the raw result map to
 * HandWebServiceData.hand. On its LOGIN_SUCCESS case it then either opens a dialog for an expired
 * password or an already-logged-in account, or forwards the result to the caller's handler and
 * stores the GPS settings. getLoginResult, userName and the certificate fields are shared by the
 * worker threads and methodHandler, so each login overwrites the previous result.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.GetLoginResult;
import com.caldanor.gsp.imp.framework.ui.LoginActivity;
import com.caldanor.gsp.imp.framework.ui.ModifyPwForExpiredActivity;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class LoginUtil {
	private WebService webService;
	private Handler handler;
	private GetLoginResult getLoginResult;
	private BoolenResult boolenResult;

	/**
	 * Codes posted to methodHandler or to the caller's handler. The caller receives LOGIN_SUCCESS
	 * with the GetLoginResult as obj, LOGIN_FAIL_DLG_CLOSE, GO_LOGIN, CERT_ERROR with the error
	 * text as obj, LOGIN_DEMO_FAIL and NEED_CONFIG_LOGIN. The RECOVER codes are handed to
	 * HandWebServiceData together with the caller's handler.
	 */
	protected static final int HAND_LOGIN_RESULT = 7;
	protected static final int LOGIN_SUCCESS = 1;
	protected static final int LOGIN_FAIL_DLG_CLOSE = 2;
	protected static final int GO_LOGIN = 3;

	protected static final int RECOVER_LOGIN_SUCCESS = 16;
	protected static final int RECOVER_LOGIN_FAIL_DLG_CLOSE = 17;

	protected static final int LOGIN_DEMO_FAIL = 21;
	protected final static int CERT_ERROR = 22;
	protected static final int NEED_CONFIG_LOGIN = 26;

	private Activity context;
	private String userName;
	private String password;
	private String domainName;
	private String certPath;
	private String certPassword;
	private String signedMsg;
	private String serialNumber;
	private String certBase64String;
	private String exception;

	private String uuid;
	private String appCode;
	private String typeCode;
	/**
	 * Challenge text that setCertData signs and toLogin sends next to the signature, so both calls
	 * must read the same value.
	 */
	private String randomMsg;

	private boolean rememberStatus;
	private Handler methodHandler;

	private MyDialog repeatLoginDlg;

	protected static final int NOERROR = 200;

	protected static final int HAND_RECOVER_LOGIN = 25;

	public LoginUtil(Activity context, Handler handler) {
		randomMsg = "123456";
		this.context = context;
		this.handler = handler;
		webService = new WebServiceImpl(context);
		uuid = AppUtil.getMyUUID(context);
		handMessage();
	}

	private void handMessage() {
		// A Handler built with no arguments binds to the Looper of the thread running the
		// constructor, so LoginUtil must be created on a thread with a Looper; the worker threads
		// then hand their results back to that thread.
		methodHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HAND_LOGIN_RESULT:
					// arg1 is 1 only for results posted by ssoLogin, which pick the hand overload
					// that takes the extra true argument.
					if (msg.arg1 == 1)
						HandWebServiceData.hand(context, getLoginResult
								.getResultMap(), this, LOGIN_SUCCESS, null,
								null, null, null, true, LOGIN_FAIL_DLG_CLOSE);
					else
						HandWebServiceData.hand(context, getLoginResult
								.getResultMap(), this, LOGIN_SUCCESS, null,
								null, null, null, LOGIN_FAIL_DLG_CLOSE);
					break;
				case LOGIN_SUCCESS:
					if (handler != null) {
						// A null login result is reported to the caller as a failure, with a
						// network-error toast, and nothing is stored.
						if (getLoginResult.getLoginResult() == null) {
							handler.sendEmptyMessage(LOGIN_FAIL_DLG_CLOSE);
							MyToast.showToast(context, context
									.getString(R.string.login_fail_for_net));
							return;
						}
						// NeedModifyPassword returns before the settings below are saved;
						// UserLogined shows its dialog but falls through, so the settings are
						// still stored.
						if (getLoginResult.getLoginResult().equals(
								"NeedModifyPassword")) {
							showNeedModifyPWDlog();
							return;
						} else if (getLoginResult.getLoginResult().equals(
								"UserLogined"))
							showRepeatLoginDlg();
						else {
							Message loginSuccessMsg = new Message();
							loginSuccessMsg.what = LOGIN_SUCCESS;
							loginSuccessMsg.obj = getLoginResult;
							handler.sendMessage(loginSuccessMsg);
						}

						// 返回 日志开关GPS设置
						MySharedPreference.saveInfo(context, "GSPState",
								getLoginResult.getGspState());
						((NativeApplication) context.getApplicationContext())
								.setGSPState(getLoginResult.getGspState());
						// Records who logged in under tempUser; userName holds whichever login
						// entry point ran last.
						MySharedPreference.saveInfo(context, "tempUser",
								userName);
						String GSPInterval = getLoginResult.getGPSInterval();
						MySharedPreference.saveInfo(context, "GPSInterval",
								GSPInterval);

					}
					break;
				case LOGIN_FAIL_DLG_CLOSE:
					if (handler != null) {
						// On the demo server a failure resets the server data and is reported as
						// LOGIN_DEMO_FAIL instead of a plain failure.
						if (((NativeApplication) context
								.getApplicationContext()).getServerInstance()
								.getServerIP()
								.equals("demo-server.example")) {
							((NativeApplication) context
									.getApplicationContext()).initServerData();
							handler.sendEmptyMessage(LOGIN_DEMO_FAIL);
						} else {
							Message loginFailMsg = new Message();
							loginFailMsg.what = LOGIN_FAIL_DLG_CLOSE;
							handler.sendMessage(loginFailMsg);
						}
					}
					break;
				case HAND_RECOVER_LOGIN:
					// The recover result goes straight to the caller's handler, with
					// getLoginResult from the earlier login passed along.
					BoolenResult boolenResult = (BoolenResult) msg.obj;
					HandWebServiceData.hand(context,
							boolenResult.getResultMap(), handler,
							RECOVER_LOGIN_SUCCESS, null, null,
							getLoginResult, null, RECOVER_LOGIN_FAIL_DLG_CLOSE);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Auto-login from saved settings, typically at startup. The saved password and cert password
	 * are decrypted first. Without the remember flag or usable credentials it asks the caller for
	 * GO_LOGIN, and without an app and auth type code it asks for NEED_CONFIG_LOGIN.
	 */
	public void login() {
		rememberStatus = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getIsAutoLogin();
		domainName = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getDomainName();
		userName = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getUserName();
		password = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getPassword();
		// If decryption throws, password keeps the stored text and that text is what gets sent.
		try {
			if (!TextUtils.isEmpty(password)) {
				password = EncryptUtil.decrypt(password);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		appCode = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getInstanceCode();
		typeCode = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getAuthTypeCode();
		certPath = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getCertificatePath();
		certPassword = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getCertPassword();
		try {
			if (!TextUtils.isEmpty(certPassword)) {
				certPassword = EncryptUtil.decrypt(certPassword);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// && binds tighter than ||, so this reads (both codes present) or (no caller handler).
		if (!TextUtils.isEmpty(appCode) && !TextUtils.isEmpty(typeCode)
				|| handler == null) {

			Boolean isFitCALogin = typeCode.equals("Certificate")
					&& !TextUtils.isEmpty(certPath)
					&& !TextUtils.isEmpty(certPassword);

			Boolean isFitDomainLogin = typeCode.equals("Windows")
					&& !TextUtils.isEmpty(domainName)
					&& !TextUtils.isEmpty(userName)
					&& !TextUtils.isEmpty(password);

			// Any type passes with a user name and password. For example, typeCode "Windows" with
			// an empty domain fails isFitDomainLogin, but it still auto-logs in through this
			// check.
			Boolean isFitUserPwLogin = !TextUtils.isEmpty(userName)
					&& !TextUtils.isEmpty(password);

			if (rememberStatus
					&& (isFitCALogin || isFitDomainLogin || isFitUserPwLogin)) {
				// When offline no thread is started; the failure path runs through methodHandler,
				// including the demo-server reset.
				if (CheckNetStatus.isNetworkConnected(context)) {
					new Thread(new Runnable() {
						public void run() {
							((NativeApplication) context
									.getApplicationContext()).getGSPState();
							// The empty date makes toLogin use GetDate.get().
							toLogin("", appCode, typeCode, domainName,
									userName, password, certPath, certPassword);
						}
					}).start();
				} else
					methodHandler.sendEmptyMessage(LOGIN_FAIL_DLG_CLOSE);

			} else {
				if (handler != null)
					handler.sendEmptyMessage(GO_LOGIN);
			}

		} else
			handler.sendEmptyMessage(NEED_CONFIG_LOGIN);
	}

	/**
	 * Manual login with caller-supplied values. userName is set on the calling thread so the
	 * dialogs and tempUser see it before the worker finishes.
	 */
	public void login(final String date, final String appCode,
			final String typeCode, final String domainName,
			final String userName, final String password,
			final String certPath, final String certPassword) {
		this.userName = userName;
		new Thread(new Runnable() {
			public void run() {
				toLogin(date, appCode, typeCode, domainName, userName, password,
						certPath, certPassword);
			}
		}).start();
	}

	public void ssoLogin(final String appCode, final String authTypeValue,
			final String loginString) {
		try {
			// The user id comes from the decrypted JSON payload; if decryption or parsing fails,
			// userName keeps its previous value.
			userName = new JSONObject(EncryptUtil.decrypt(loginString)).optString("UserID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			public void run() {
				getLoginResult = webService.ssoLogin(appCode, authTypeValue, 3,
						loginString);
				Message msg = new Message();
				msg.what = HAND_LOGIN_RESULT;
				msg.arg1 = 1;
				methodHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on a worker thread because webService.login blocks. It fills getLoginResult and then
	 * posts HAND_LOGIN_RESULT, except on a certificate error.
	 */
	public void toLogin(String date, String appCode, String typeCode,
			String domainName, String userName, String password,
			String certPath, String certPassword) {
		this.userName = userName;
		if (TextUtils.isEmpty(date))
			date = GetDate.get();
		if (typeCode.equals("Certificate")) {
			setCertData(certPath, certPassword);
			// Certificate data that failed to load ends the login here with CERT_ERROR carrying
			// setCertData's exception text; methodHandler is never told.
			if (TextUtils.isEmpty(signedMsg)
					|| TextUtils.isEmpty(certBase64String)
					|| TextUtils.isEmpty(serialNumber)) {
				if (handler != null) {
					Message msg = new Message();
					msg.obj = exception;
					msg.what = CERT_ERROR;
					handler.sendMessage(msg);
				}
				return;
			}
			// Certificate login sends blank domain, user and password and relies on the signed
			// challenge. Windows adds the domain. Every other type sends only the user name and
			// password.
			getLoginResult = webService.login(date, appCode, typeCode, "", "",
					"", uuid, randomMsg, signedMsg, certBase64String,
					serialNumber);
		} else if (typeCode.equals("Windows"))
			getLoginResult = webService.login(date, appCode, typeCode,
					domainName, userName, password, uuid, "", "", "", "");
		else
			getLoginResult = webService.login(date, appCode, typeCode, "",
					userName, password, uuid, "", "", "", "");
		methodHandler.sendEmptyMessage(HAND_LOGIN_RESULT);
	}

	/**
	 * Shown when the server reports the account as already logged in. OK asks the server to
	 * recover the session. Cancel clears the GSP state and then returns to the login screen.
	 */
	private void showRepeatLoginDlg() {
		repeatLoginDlg = new MyDialog(context, R.layout.dialog_two_buttons);
		repeatLoginDlg.setCancelable(false);
		Button okBt = (Button) repeatLoginDlg.findViewById(R.id.ok_bt);
		TextView text = (TextView) repeatLoginDlg.findViewById(R.id.text);
		text.setText(context.getString(R.string.is_hedge_account));
		okBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				repeatLogin();
			}
		});
		Button cancelBt = (Button) repeatLoginDlg.findViewById(R.id.cancel_bt);
		cancelBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				repeatLoginDlg.dismiss();
				MySharedPreference.saveInfo(context, "GSPState", "");
				((NativeApplication) context.getApplicationContext())
						.clearGSPState();
				String serverIP = ((NativeApplication) context
						.getApplicationContext()).getServerInstance()
						.getServerIP();
				// Inside LoginActivity, or on the demo server, the caller's handler decides what
				// to do; elsewhere LoginActivity is started and this activity finished.
				if ((context instanceof LoginActivity)
						|| serverIP
								.equals("demo-server.example")) {

					handler.sendEmptyMessage(100);

				} else
					goLogin();
			}
		});
		repeatLoginDlg.show();
	}

	/**
	 * OK opens the expired-password screen with the user name and closes this activity. Cancel
	 * goes to LoginActivity, or, when already there, reports a failure to the caller.
	 */
	private void showNeedModifyPWDlog() {
		final MyDialog dialog = new MyDialog(context,
				R.layout.dialog_two_buttons);
		dialog.setCancelable(false);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(context.getString(R.string.your_password_expiration));
		okBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, ModifyPwForExpiredActivity.class);
				intent.putExtra("userName", userName);
				context.startActivity(intent);
				context.finish();

			}
		});
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		cancelBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (!(context instanceof LoginActivity)) {
					goLogin();
				} else {
					handler.sendEmptyMessage(LOGIN_FAIL_DLG_CLOSE);
				}
			}
		});
		dialog.show();
	}

	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
		context.finish();
	}

	/**
	 * While offline the click does nothing and the dialog stays open, so the user can retry.
	 */
	private void repeatLogin() {
		if (CheckNetStatus.isNetworkConnected(context)) {
			repeatLoginDlg.dismiss();
			new Thread(new Runnable() {
				public void run() {
					BoolenResult repeatResult = webService.recoverLogin();
					Message msg = new Message();
					msg.what = HAND_RECOVER_LOGIN;
					msg.obj = repeatResult;
					methodHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Reads a PKCS12 file relative to external storage and fills serialNumber, certBase64String
	 * and signedMsg for toLogin. certPassword unlocks both the store and the key.
	 */
	protected void setCertData(String certPath, String certPassword) {
		exception = "";
		FileInputStream pfxIn = null;
		try {
			String pfxPath = Environment.getExternalStorageDirectory() + "/"
					+ certPath;
			pfxIn = new FileInputStream(pfxPath);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(pfxIn, certPassword.toCharArray());
			pfxIn.close();
			PrivateKey priKey = null;
			String alias = "";
			// Uses the first key entry with a non-null key. If none is found, alias is left at the
			// last alias listed and priKey stays null.
			for (Enumeration<String> enum1 = keyStore.aliases(); enum1
					.hasMoreElements();) {
				alias = enum1.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					priKey = (PrivateKey) keyStore.getKey(alias,
							certPassword.toCharArray());
					if (priKey != null) {
						break;
					}
				}
			}
			X509Certificate cert = (X509Certificate) keyStore
					.getCertificate(alias);
			// The serial is sent as lowercase hex without padding; for example, serial 255 becomes
			// "ff".
			serialNumber = cert.getSerialNumber().toString(16);
			certBase64String = Base64.encodeToString(cert.getEncoded(),
					Base64.NO_WRAP);
			// Signs with the same algorithm name that signed the certificate, for example
			// SHA256withRSA.
			Signature signature = Signature.getInstance(cert.getSigAlgName());
			signature.initSign(priKey);
			signature.update(randomMsg.getBytes());
			signedMsg = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			exception = e.toString();
		} finally {
			if (pfxIn != null) {
				try {
					pfxIn.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
