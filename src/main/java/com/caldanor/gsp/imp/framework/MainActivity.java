/*
 * Runs the launch screen and decides which screen comes next. onCreate shows a downloaded splash
 * image if one is present and builds the message handler. It then checks the screen resolution and
 * the network before calling initEnvironment. That method moves old single-server settings into a
 * server list, encrypts stored passwords once, and then either shows the guide, opens the server
 * setup dialog, starts single sign-on with passed-in login parameters, or runs a version check.
 * The login, update and device helpers all receive the one handler, whose switch turns each
 * message code into a further step or a delayed TimerTask that starts the next activity and
 * finishes this one.
 */
package com.caldanor.gsp.imp.framework;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.CheckUpdateInfoResult;
import com.caldanor.gsp.imp.framework.bean.GetLoginResult;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.ui.GuideActivity;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.LoginActivity;
import com.caldanor.gsp.imp.framework.ui.ServerListActivity;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.CheckFormat;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.CompareVersion;
import com.caldanor.gsp.imp.framework.utils.ConfigLogin;
import com.caldanor.gsp.imp.framework.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.framework.utils.EncryptUtil;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.LoginUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.SSOLogin;
import com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils;
import com.caldanor.gsp.imp.framework.utils.VersionUpdate;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	/**
	 * Built once when the class loads; initSplash reads splash.png from this folder.
	 */
	private static final String SPLASH_PATH = Environment
			.getExternalStorageDirectory() + "/GSPAppCenter/";
	// 返回码展示
	protected static final int NOERROR = 200;

	protected static final int COMMAND_DONOTNEED = 0;// 不需要更新
	protected static final int COMMAND_OPTIONAL = 1;// 可选更新
	protected static final int COMMAND_MUST = 2;// 强制更新
	protected static final int COMMAND_APPNOTMATCH = 3;// AppCode不匹配
	protected static final String TAG = "MainActivity";

	/**
	 * These and the other codes are Message.what values for the handler in handMessage; each case
	 * label in that switch must be distinct or the switch does not compile.
	 */
	protected static final int LOGIN_SUCCESS = 1;
	protected static final int LOGIN_FAIL_DLG_CLOSE = 2;//登录失败，且关闭登录失败对话框
	protected static final int GO_LOGIN = 3;

	protected static final int SETTING_NET = 4;

	/**
	 * Sent by the checkUpdate worker thread once checkUpdateInfo is filled; the handler then maps
	 * the raw result to GET_UPDATEINFO_SUCCESS or GET_UPDATEINFO_FAIL_DLOG_CLOSE.
	 */
	protected static final int HAND_GET_UPDATEINFO = 10;
	protected static final int GET_UPDATEINFO_SUCCESS = 5;
	protected static final int GET_UPDATEINFO_FAIL_DLOG_CLOSE = 6;

	protected static final int DOWNLOAD = 7;
	protected static final int DOWNLOAD_FINISH = 8;
	protected static final int DOWNLOAD_FAIL = 9;

	/**
	 * The switch has no case for these three, so if they arrive they reach the default branch and
	 * do nothing.
	 */
	protected static final int SELECT_UPDATE = 13;
	protected static final int FORCE_UPDATE = 14;
	protected static final int LOGIN_EFFECTIVE = 15;
	protected static final int RECOVER_LOGIN_SUCCESS = 16;

	protected static final int RECOVER_LOGIN_FAIL_DLG_CLOSE = 17;

	protected static final int OPTIONAL_UPDATE_CANCEL = 20;
	protected static final int NEED_CONFIG_LOGIN = 26;
	protected static final int LOGIN_DEMO_FAIL = 21;
	protected static final int CERT_ERROR = 22;// 证书下载失败

	private static final int DEVICE_STATUS_NORMAL = 27;// 设备状态正常
	private static final int DEVICE_STATUS_WARNING = 28;// 设备状态异常
	private static final int DEVICE_CHECK_FAIL = 29;// 设备检测失败

	protected static final int LOGIN_FROM_OUTSIDE = 49;

	private static final int HAND_DEVICE_CHECK = 30;
	private static final int DEVICE_CHECK_FAIL_DLG_DISMISS = 31;
	/**
	 * Shared by every navigation task. Timer rejects a second schedule of the same TimerTask and
	 * any schedule after cancel, which onDestroy calls.
	 */
	private Timer timer;

	/**
	 * Reused by the resolution, network and shortcut dialogs; each click listener dismisses
	 * whichever dialog this field holds at that moment.
	 */
	private MyDialog dialog;

	private String savedVersionCode;
	private String currentVersionCode;
	
	private VersionUpdate versionUpdate;
	private ConfigLogin configLogin;
	
	/**
	 * Created in handMessage on the main thread, so handleMessage runs on the UI thread; onDestroy
	 * sets it to null.
	 */
	private Handler handler;

	/**
	 * Written by the worker thread in checkUpdate before it sends HAND_GET_UPDATEINFO, and read
	 * only in the handler after that message.
	 */
	private CheckUpdateInfoResult checkUpdateInfo;
	private LoadingDialog loadingDialog;
	
	private GetLoginResult getLoginResult;
	/**
	 * Taken from the "loginPrms" extra. A non-null value selects the single sign-on path and is
	 * passed on to GuideActivity.
	 */
	private String loginPrms;
	private WebService webService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an existing task is only brought to the front, this new instance closes at once and
		// runs none of the startup flow.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			((NativeApplication) getApplicationContext()).addActivity(this);
			setContentView(R.layout.activity_main);
			initSplash();//初始化启动页
			// Must come before initEnvironment, because ConfigLogin, SSOLogin and VersionUpdate
			// are handed the handler when they are built.
			handMessage();
			loginPrms = getIntent().getStringExtra("loginPrms");
			// A failed resolution check ends at a dialog whose only button finishes the activity;
			// the network check is never reached.
			if (!CheckFormat.checkResolution(this)) {
				showResolutionDialog();
			} else {
				if(!CheckNetStatus.isNetworkConnected(this)){
					showNetDialog();
				} else {
					initEnvironment();
				}
			}
		}
	}
	
	/**
	 * 描 述：环境初始化，检查服务地址，修正密码,判断是否升级，直接免登录，更新
	 */
	private void initEnvironment(){
		// A non-empty "ServerIP" marks settings in the old format. creatServerList always clears
		// that key, so this branch runs at most once.
		String serverIP = MySharedPreference.getStringInfo(getApplicationContext(), "ServerIP", "");
		if (!TextUtils.isEmpty(serverIP)) {//涵盖1.6升级到2.0版本问题
			creatServerList(serverIP);
		}
		// This runs once, until isEntryptPW is saved. Each stored server instance is saved back one at
		// a time, and an exception from one password is printed without stopping the loop.
		if (!MySharedPreference.getBooleanInfo(getApplicationContext(), "isEntryptPW", false))
			entryptPW();
		// The timer and loadingDialog must exist before ConfigLogin, which takes the loading
		// dialog, and before any path below schedules a task.
		timer = new Timer();
		loadingDialog = new LoadingDialog(this);
		configLogin = new ConfigLogin(this,handler,loadingDialog);//登录前的配置
		
		loginPrms = getIntent().getStringExtra("loginPrms");
		// An upgrade goes to the guide screen after 800 ms, whether or not a server is configured.
		if (checkIfUpgraded()) {//版本升级了
			timer.schedule(goGuideTask, 800);
		} else {//版本未升级。给不配置ip的老用户，免登录，到首页的跳转。
			if (((NativeApplication) getApplication()).getServerInstance() == null) {
				// 还未配置登录ip（包含1.6升级到2.0版本问题）
				setNoIpPageJump();
			} else {
				// Offline, SSOLogin.showNetDialog is used instead of logging in directly;
				// loginPrms is still passed along.
				if (loginPrms != null) {// 跳转登录
					// 免登录进入
					if (CheckNetStatus.isNetworkConnected(this)) {
						SSOLogin.login(this, loginPrms, handler);
					} else {
						SSOLogin.showNetDialog(MainActivity.this, loginPrms,
								handler);
					}
				} else {
					// 版本检查更新
					versionUpdate = new VersionUpdate(this, handler);
					// versionUpdate is built only on this path, the only one that calls
					// checkUpdate, because GET_UPDATEINFO_SUCCESS calls its dialog methods.
					checkUpdate(((NativeApplication) getApplication())
							.getServerInstance().getServerIP());
				}
			}
		}
	}
	
	/**
	 * 描 述：对密码进行加密处理
	 */
	private void entryptPW() {
		List<ServerInstance> serverList = ServerInstanceUtils
				.getServerInstanceList(getApplicationContext());
		// A null or empty list skips straight to saving the flag, so the flag is stored even when
		// there is nothing to encrypt.
		if (serverList != null && serverList.size() > 0) {
			for (int i = 0; i < serverList.size(); i++) {
				ServerInstance serverInstance = serverList.get(i);
				String password = serverInstance.getPassword();
				try {
					if (!TextUtils.isEmpty(password)) {
						serverInstance.setPassword(EncryptUtil.encrypt(password));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String certPassword = serverInstance.getCertPassword();
				try {
					if (!TextUtils.isEmpty(certPassword)) {
						serverInstance.setCertPassword(EncryptUtil.encrypt(certPassword));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The instance is saved even if encrypt threw; a field whose encryption failed
				// keeps its previous value.
				ServerInstanceUtils.saveServerInstance(
						getApplicationContext(), serverInstance);
			}
		}
		MySharedPreference.saveInfo(getApplicationContext(), "isEntryptPW",
				true);
		// The current server is read again, so it holds the encrypted passwords too.
		((NativeApplication) getApplication()).initServerData();
	}
	
	/**
	 * 描 述：把1.6版本的服务信息填入2.0
	 */
	private void creatServerList(String serverIP){
		// The current time in milliseconds as decimal text; it is also stored under "serverID"
		// further down.
		String serverID = System.currentTimeMillis()+"";
		String instanceCode = MySharedPreference.getStringInfo(getApplicationContext(), "appCode", "");
		String authTypeCode = MySharedPreference.getStringInfo(getApplicationContext(), "typeCode", "");
		// If either appCode or typeCode is empty, no server instance is built. The old "ServerIP"
		// key is still cleared at the end.
		if (!TextUtils.isEmpty(instanceCode) && !TextUtils.isEmpty(authTypeCode)) {//至少有一个为空，就不生成
			String domainName = MySharedPreference.getStringInfo(getApplicationContext(), "domainNameLyStr", "");
			String certificatePath = MySharedPreference.getStringInfo(getApplicationContext(), "certPath", "");
			String userName = MySharedPreference.getStringInfo(getApplicationContext(), "userName", "");
			String password = MySharedPreference.getStringInfo(getApplicationContext(), "password", "");
			String certPassword = MySharedPreference.getStringInfo(getApplicationContext(), "certPassword", "");
			boolean isAutoLogin = MySharedPreference.getBooleanInfo(getApplicationContext(), "isRememberStatus", false);
			boolean isShowDate = MySharedPreference.getBooleanInfo(getApplicationContext(), "isShowBizDate", false);
			boolean isSSL = MySharedPreference.getBooleanInfo(getApplicationContext(), "isSSLused", false);
			// 声明服务器实例对象
			ServerInstance serverInstance = new ServerInstance(serverID, serverIP, serverIP,
					instanceCode, authTypeCode, domainName, certificatePath,
					userName, password, certPassword, "", "", isAutoLogin,
					isShowDate, isSSL, true);
			((NativeApplication) getApplication())
					.setServerInstance(serverInstance);
			List<ServerInstance> serverInstanceList = new ArrayList<ServerInstance>();
			serverInstanceList.add(serverInstance);
			// The migrated server is stored as a one-item list.
			ServerInstanceUtils.saveServerInstanceList(this, serverInstanceList);
			MySharedPreference.saveInfo(getApplicationContext(), "serverID",serverID);
		}
		
        MySharedPreference.saveInfo(getApplicationContext(), 
        		"ServerIP", "");//清空旧版保存的服务地址
	}
	
	/**
	 * 描 述：初始化启动页
	 */
	private void initSplash(){
		File file = new File(SPLASH_PATH, "splash.png");
		Boolean ifDownloadSplash = MySharedPreference.getBooleanInfo(this, "ifDownloadSplashSuccess", false);
		ImageView splashImg = (ImageView) findViewById(R.id.splash_image);
		// The image is shown only when the file exists and the download flag is set; otherwise the
		// layout's own image stays.
		if (file.exists() && ifDownloadSplash) {
			Bitmap bm = BitmapFactory.decodeFile(SPLASH_PATH + "splash.png");
			splashImg.setImageBitmap(bm);
		}
	}

	/**
　　　　* 描 述：版本比较低的分辨率提醒
　　　　*/
	private void showResolutionDialog() {
		dialog = new MyDialog(this, R.layout.dialog_one_button);
		// Cannot be dismissed with back; OK closes the dialog and finishes the activity.
		dialog.setCancelable(false);
		TextView showText = (TextView) dialog.findViewById(R.id.show_text);
		showText.setText(this.getString(R.string.resolution_warning));
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		okBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * 描 述：如果没网络提示打开网络对话框
	 */
	private void showNetDialog() {
		dialog = new MyDialog(this, R.layout.dialog_net_notify);
		dialog.setCancelable(false);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		Button retryBt = (Button) dialog.findViewById(R.id.retry_bt);
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				// onActivityResult only calls super, so returning from Settings leaves this dialog
				// open until Retry or Cancel is pressed.
				startActivityForResult(intent, SETTING_NET);
			}
		});
		retryBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While still offline, Retry does nothing and the dialog stays open.
				if (CheckNetStatus.isNetworkConnected(MainActivity.this)) {
					dialog.dismiss();
					 initEnvironment();
				}
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 描 述：配置登录信息
	 */
	private void setNoIpPageJump() {
		// "isFirst" reads as true when it has never been stored, which sends a fresh install to
		// the first-run branch below.
		Boolean isFirst = MySharedPreference.getBooleanInfo(this, "isFirst",
				true);
		if (!isFirst) {
			if (loginPrms != null) {// 跳转登录
				if (CheckNetStatus.isNetworkConnected(this)) {
					SSOLogin.login(this, loginPrms, handler);
				} else {
					SSOLogin.showNetDialog(MainActivity.this, loginPrms,
							handler);
				}
			} else {
				// A returning user with no configured server gets the ConfigLogin dialog.
				configLogin.showDlg();
			}
		} else {// 第一次登陆
			MySharedPreference.saveInfo(this, "currentSplashVersionCode",
					"1.0.0");
			// If the launcher query fails or finds nothing, the user is asked whether to add a
			// shortcut; either answer goes on to the guide after 1000 ms.
			if (!isAddShortCut()) {// 如果没有创建快捷方式
				addShortCut();
			} else {
				timer.schedule(goGuideTask, 1000);
			}

		}
	}

	/**
	 * 描 述：是否添加快捷方式
	 * @return
	 */
	private boolean isAddShortCut() {
		boolean isInstallShortcut = false;
		try {
			ContentResolver cr = getContentResolver();
			// Looks in the launcher2 settings provider for a favorites row titled with the app
			// name. A count above zero means a shortcut exists. Any exception, such as a missing
			// provider, leaves the result false.
			String AUTHORITY = "com.android.launcher2.settings";
			Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
					+ "/favorites?notify=true");
			Cursor c = cr
					.query(CONTENT_URI, new String[] { "title", "iconResource" },
							"title=?",
							new String[] { getString(R.string.app_name) }, null);
			if (c != null && c.getCount() > 0) {
				isInstallShortcut = true;
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInstallShortcut;
	}

	/**
	 * 描 述：添加快捷方式
	 */
	private void addShortCut() {
		dialog = new MyDialog(this, R.layout.dialog_two_buttons);
		dialog.setCancelable(false);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		okBt.setText(R.string.yes);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(this.getString(R.string.is_shortcut));
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent shortcut = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");
				// "duplicate" set to false asks the launcher not to add a second copy of the same
				// shortcut.
				shortcut.putExtra("duplicate", false);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						MainActivity.this.getString(R.string.app_name));
				Parcelable icon = Intent.ShortcutIconResource
						.fromContext(MainActivity.this, R.drawable.ic_launcher);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				// The shortcut targets this activity with MAIN/LAUNCHER, so starting the app from
				// it runs the same startup flow.
				Intent intent = new Intent(MainActivity.this,
						MainActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				sendBroadcast(shortcut);
				timer.schedule(goGuideTask, 1000);
			}
		});
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		cancelBt.setText(R.string.no);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				timer.schedule(goGuideTask, 1000);
			}
		});
		dialog.show();
	}
	
	private void handMessage(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every message first closes the loading dialog; RECOVER_LOGIN_SUCCESS opens it
				// again for the device check.
				if(loadingDialog!=null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				switch (msg.what) {
				case LOGIN_SUCCESS:
					getLoginResult = (GetLoginResult)msg.obj;
					// For the demo server, the ConfigLogin dialog is closed before moving on.
					if(((NativeApplication) getApplicationContext()).getServerInstance().getServerIP().equals("demo-server.example")){
						configLogin.dimissDlg();
					}
					boolean isEnableMDM=getLoginResult.getIsEnableMDM();
					// Without MDM the index opens after 100 ms. With MDM, DeviceManageUtil runs
					// the check, and the DEVICE_STATUS_NORMAL and DEVICE_CHECK_FAIL_DLG_DISMISS
					// cases lead on to the index or the login screen.
					if(!isEnableMDM){
						timer.schedule(goIndexTask, 100);
					}else{
						DeviceManageUtil deviceManageUtil=new DeviceManageUtil(MainActivity.this, handler, getLoginResult.getImpCloudID(), getLoginResult.getMDMUserAuthType(), getLoginResult.getMDMUserToken());
						deviceManageUtil.deviceCheck();
					}
					break;
				case RECOVER_LOGIN_SUCCESS:
					getLoginResult = (GetLoginResult)msg.obj;
					if(!getLoginResult.getIsEnableMDM()){
						timer.schedule(goIndexTask, 0);
					}else{
						loadingDialog.show();
						DeviceManageUtil deviceManageUtil=new DeviceManageUtil(MainActivity.this, handler, getLoginResult.getImpCloudID(), getLoginResult.getMDMUserAuthType(), getLoginResult.getMDMUserToken());
						deviceManageUtil.deviceCheck();
					}
					break;
					
				case RECOVER_LOGIN_FAIL_DLG_CLOSE:
					MyToast.showToast(MainActivity.this, getString(R.string.hedge_account_fail));
					timer.schedule(goLoginTask, 0);
					break;
				case GET_UPDATEINFO_FAIL_DLOG_CLOSE:
					// Failing to get update info leads to the server list after 800 ms.
					timer.schedule(goConfigServerTask, 800);
				    break;
				// 返回结果转化为json字符串
				case HAND_GET_UPDATEINFO:
					// Passes the raw result map along with the two codes this switch handles next,
					// success and failure after its dialog closes.
					HandWebServiceData.hand(MainActivity.this, checkUpdateInfo.getResultMap(), handler, 
							GET_UPDATEINFO_SUCCESS, null, null, null, null, GET_UPDATEINFO_FAIL_DLOG_CLOSE);
					break;
				case OPTIONAL_UPDATE_CANCEL:
					LoginUtil loginUtil = new LoginUtil(MainActivity.this,	handler);
					loginUtil.login();
					break;
				case GO_LOGIN:
					timer.schedule(goLoginTask, 800);
					break;
				case LOGIN_FAIL_DLG_CLOSE:
					// On the single sign-on path a failed login shows an error dialog and does not
					// go to the login screen.
					if (loginPrms != null) {
						SSOLogin.showErrDialog(MainActivity.this, getString(R.string.login_fail));
					} else {
						timer.schedule(goLoginTask, 800);
					}
					break;
				case GET_UPDATEINFO_SUCCESS:
					String clientUrl = checkUpdateInfo.getUpdateUrl(); 
					int updateCommand = checkUpdateInfo.getUpdateOpinion(); 
					String licenseOrg = checkUpdateInfo.getLicenseOrg();
					String serverVersion = checkUpdateInfo.getServerVersion();
					boolean canAutoLogin = checkUpdateInfo.getCanAutoLogin();
					//版本保存(只有涵盖密码（1.6手动退出登录），内容不涵盖密码（1.6自动登录情况下），换终端，更新app，策略修改都可以再次获取内容)
					ServerInstance serverInstance = ((NativeApplication) getApplicationContext()).getServerInstance();
					serverInstance.setLicenseOrg(licenseOrg);
					serverInstance.setServerVersion(serverVersion);
					serverInstance.setCanAutoLogin(canAutoLogin);
					if(!canAutoLogin){
						serverInstance.setIsAutoLogin(false);//后台配置密码不最存时，保存用户不维护自动登录
					}
					//不影响本身服务器顺序
					ServerInstanceUtils.saveCurrentServerInstance(MainActivity.this);
					String updateDescription = checkUpdateInfo.getUpdateDescription();
					LoginUtil loginMethod = null;
					// updateOpinion picks the step: 2 force dialog, 1 optional dialog, 0 direct
					// login, 3 mismatch dialog. For example, 1 shows the optional dialog, whose
					// cancel sends OPTIONAL_UPDATE_CANCEL to log in. Any other value does nothing
					// and leaves the splash screen up.
					switch (updateCommand) {
					
					case COMMAND_MUST:// 强制更新
						versionUpdate.showForceUpdateDlg(clientUrl, updateDescription);
						break;
					case COMMAND_OPTIONAL:// 选择更新
						versionUpdate.showSelectUpdateDlg(clientUrl, updateDescription);
						break;
					case COMMAND_DONOTNEED:// 不用更新
						loginMethod = new LoginUtil(MainActivity.this, handler);
						loginMethod.login();
						break;
					case COMMAND_APPNOTMATCH:// AppCode不匹配
						versionUpdate.showAppNotMatchDlg(clientUrl, updateDescription);
						break;
					default:
						break;
					}
					break;
				case NEED_CONFIG_LOGIN:
					timer.schedule(goConfigServerTask, 800);
					break;
				case LOGIN_DEMO_FAIL:
					configLogin.dimissLoadingDlg();
					break;
				case CERT_ERROR:
					timer.schedule(goLoginTask, 800);
					break;
				case DEVICE_STATUS_NORMAL:
					timer.schedule(goIndexTask, 100);
					break;
				case DEVICE_CHECK_FAIL_DLG_DISMISS:
					timer.schedule(goLoginTask, 100);
					break;
				default:
					break;
				// Placed after default but still matched first, since default is only taken when
				// no case label equals msg.what.
				case 100:// 配置Ip获取版本信息失败，关闭loadingdialog,并清除serverinstance,第二次进行时会显示配置ip页面
					configLogin.dimissLoadingDlg();
					((NativeApplication) getApplicationContext())
							.clearServerInstance();
					break;
				}
			}
		};
	}
	
	/**
	 * 判断是否升级了
	 */
	private boolean checkIfUpgraded() {
		// 上次的版本号
		savedVersionCode = MySharedPreference.getStringInfo(this,
				"previousVersionCode", "");
		// 当前版本号
		currentVersionCode = AppUtil.getVersionName(this);
		LogConfig.exceptionDebug("MainActivity", "savedVersionCode="
				+ savedVersionCode + "\ncurrentVersionCode="
				+ currentVersionCode);
		boolean ifUpgraded = false;
		// An empty saved version, as on a fresh install, counts as not upgraded, so first runs go
		// through setNoIpPageJump rather than straight to the guide.
		if (TextUtils.isEmpty(savedVersionCode)) {
			ifUpgraded = false;
		} else {
			ifUpgraded = CompareVersion.isSplashHasUpdate(savedVersionCode,
					currentVersionCode);
		}
		return ifUpgraded;
	}
	
	/**
	 * Runs on the Timer thread. It reads the version name again and passes it and any loginPrms to
	 * GuideActivity, then finishes this screen.
	 */
	TimerTask goGuideTask = new TimerTask() {

		@Override
		public void run() {
			currentVersionCode = AppUtil.getVersionName(MainActivity.this);
			Intent intent = new Intent(MainActivity.this, GuideActivity.class);
			intent.putExtra("currentVersionCode", currentVersionCode);
			if (loginPrms != null) {
				intent.putExtra("loginPrms", loginPrms);
			}
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * This and the two tasks below each start one target screen and finish this one, so back from
	 * there does not return to the splash screen.
	 */
	TimerTask goConfigServerTask = new TimerTask() {

		@Override
		public void run() {
			Intent intent = new Intent(MainActivity.this, ServerListActivity.class);
			startActivity(intent);
			finish();
		}
	};
	//登陆
	TimerTask goLoginTask = new TimerTask() {

		@Override
		public void run() {
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();

		}
	};
	
	//index
	TimerTask goIndexTask = new TimerTask() {
		@Override
		public void run() {

			Intent intent = new Intent(MainActivity.this, IndexActivity.class);
			startActivity(intent);
			finish();

		}
	};
	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the whole process. Returning true also consumes every other key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
		}
		return true;
	}

	/**
	 * 获取版本信息
	 */
	private void checkUpdate(final String serverIP) {

		// When offline no request is made and no message is sent, so the screen stays as it is.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The service is built and called on the worker thread; checkUpdateInfo is
					// assigned before the message is sent, which the handler relies on.
					webService = new WebServiceImpl(MainActivity.this);
					checkUpdateInfo = webService.checkUpdate(serverIP);
					// The handler is nulled in onDestroy. A request that finishes after that point
					// sends nothing; it is read once, so it cannot turn null between check and send.
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_UPDATEINFO);
					}

				}
			}).start();

		}
	}
	
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler = null;
		}
		// Tasks not yet run go with the screen, and the timer's thread ends.
		if (timer != null) {
			timer.cancel();
		}
		// Cleanup runs before super.onDestroy, so no pending task can start a screen after this
		// point.
		super.onDestroy();
	}

}
