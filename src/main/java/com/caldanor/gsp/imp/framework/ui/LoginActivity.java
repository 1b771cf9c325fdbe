/*
 * Runs the login screen: each time it resumes it rebuilds the form from the current server
 * instance, showing the certificate, domain, user-name and business-date fields that its auth type
 * and settings call for, and prefilling saved values. The login button checks the visible fields
 * and hands them to LoginUtil together with this activity's handler. Results come back as handler
 * messages that save the credentials, optionally run a device check through DeviceManageUtil, and
 * then move on to the main screen. Forgot-password runs GetModeTask on a worker thread, which
 * stores its result in a field and posts a message that ends in ForgotPwActivity. The click
 * handler fills the shared fields, and saveLoginInfo later reads them.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.GetLoginResult;
import com.caldanor.gsp.imp.framework.bean.GetModeResult;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.framework.utils.EncryptUtil;
import com.caldanor.gsp.imp.framework.utils.GetFile;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.LoginUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils;
import com.caldanor.gsp.imp.framework.widget.MyDialog;
import com.caldanor.imp.ImpActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class LoginActivity extends SkinBaseActivity {
	private EditText userNameEdit;// 用户名
	private EditText certEdit;// 证书
	private EditText passwordEdit;// 密码
	private EditText dominNameEdit;// 域名

	private Button loginBt = null;// 登陆按钮
	private EditText dateEdit;// 日期按钮
	private LinearLayout serverSettingBt;// 服务配置选项
	private RelativeLayout datePickerLayout;// 日期选择
	private RelativeLayout domainNameLayout;// AD域账号
	private RelativeLayout certLayout;// 证书设置
	/**
	 * Created again on every init; shown when a login or get-mode request starts and dismissed by
	 * the handler branches.
	 */
	private LoadingDialog loadingDlg;// 加载窗体
	private String userName;// 用户名
	private String password;// 密码
	private LinearLayout forgetPwLayout;// 忘记密码布局
	private String typeCode;// 服务器类型
	private String appCode;// 服务器code
	private String dominName;// 域名
	private String date;// 时间
	private CheckBox statusCBox;// 记住密码
	/**
	 * Starts from the saved auto-login flag, is forced false when auto-login is not allowed, and
	 * follows the checkbox; saveLoginInfo stores an encrypted password only when it is true.
	 */
	private boolean isRememberStatus;// 记住状态
	/**
	 * Rebuilt by handMessage on each init and passed to LoginUtil and DeviceManageUtil so they can
	 * report back; onDestroy sets it to null.
	 */
	private Handler handler; // 消息通知对象
	private BoolenResult boolenResult;
	private MyDialog dialog;
	private GetModeResult getModeResult;// 获取修改密码方式返回结果
	private GetLoginResult serverResult;// 登陆成功返回bean
	private RelativeLayout userNameLayout;//用户名
	private boolean isBackClick=false;//是否按了返回键
	/**
	 * Message "what" codes for the handler's switch. RECOVER_LOGIN_FAIL, LOGIN_FAIL_DLG_CLOSE,
	 * GET_MODE_FAIL, DEVICE_STATUS_WARNING, DEVICE_CHECK_FAIL and DEVICE_CHECK_FAIL_DLG_DISMISS
	 * have no case of their own, so they reach the default branch, which only dismisses the
	 * loading dialog.
	 */
	private static final int LOGIN_SUCCESS = 1;// 登陆成功
	private static final int RECOVER_LOGIN_SUCCESS = 16;// 登陆成功
	private static final int RECOVER_LOGIN_FAIL = 17;// 登陆失败
	private static final int LOGIN_FAIL_DLG_CLOSE = 2;// 登陆失败,关闭对话框
	private static final int HAND_GET_MODE = 3;// 获取修改密码方式
	private static final int GET_MODE_SUCCESS = 7;
	private static final int GET_MODE_FAIL = 8;
	private static final int CERT_ERROR = 22;// 证书错误
	private static final int DEVICE_STATUS_NORMAL = 27;// 设备状态正常
	private static final int DEVICE_STATUS_WARNING = 28;// 设备状态异常
	private static final int DEVICE_CHECK_FAIL = 29;// 设备检测异常
	private static final int HAND_DEVICE_CHECK = 30;// 检测设备
	private static final int DEVICE_CHECK_FAIL_DLG_DISMISS = 31;// 设备校验失败窗体消失,退出程序
	/**
	 * Business date: it starts as now, the date picker changes it, and updateDate copies it into
	 * dateEdit; being a field, a picked date outlives later resumes.
	 */
	private Calendar cal = Calendar.getInstance();
	private String savedTypeCode;//服务器类型
	private String certPath;//证书地址
	private String certPassword;//证书密码
	/**
	 * Full paths of .pfx files; null until getCertFiles runs, which happens only for certificate
	 * auth.
	 */
	private List<String> certFiles;//证书
	/**
	 * Index into certFileArray; it starts at 0 and keeps its value across resumes unless a saved
	 * path matches another entry.
	 */
	private int certSelectPositon;//证书选择
	protected static final int SERVER_NOT_SUPPORT =60;//服务器不支持
	private String[] certFileArray;//证书列表
	private Boolean isShowBizTime;// 业务时点显隐
	/**
	 * Dialog theme shared by the certificate picker and the date picker.
	 */
	private int theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration with the application object happens once per instance, while the form setup
		// in init repeats on every resume.
		setContentView(R.layout.activity_login);
		((NativeApplication) getApplicationContext()).addActivity(LoginActivity.this);
	}

	/**
	 * 重载父类的onResume方法，在方法中进行初始化
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Doing setup here, not in onCreate, means that coming back from ServerListActivity
		// re-reads the server instance, so a changed auth type takes effect.
		init();
	}

	/**
	 * 登录界面所有控件和监听器初始化
	 */
	private void init()
	{
		isRememberStatus=((NativeApplication) getApplicationContext()).getServerInstance().getIsAutoLogin();
		userName=((NativeApplication) getApplicationContext()).getServerInstance().getUserName();
		password=((NativeApplication) getApplicationContext()).getServerInstance().getPassword();
		// The saved password is kept encrypted and is decrypted here before initServerData may
		// place it in the field.
		try {
			if(!TextUtils.isEmpty(password)){
				password=EncryptUtil.decrypt(password);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		loginBt = (Button) findViewById(R.id.login_bt);
		dominNameEdit=(EditText) findViewById(R.id.domainname_edit);
		userNameEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		dateEdit = (EditText) findViewById(R.id.datepicker);
		domainNameLayout=(RelativeLayout) findViewById(R.id.rl_domainname);
		serverSettingBt = (LinearLayout) findViewById(R.id.server_config_layout);
		loadingDlg = new LoadingDialog(this, getString(R.string.logining));
		datePickerLayout = (RelativeLayout) findViewById(R.id.datepickerly);
		statusCBox = (CheckBox) findViewById(R.id.checkBox_two);
		forgetPwLayout = (LinearLayout) findViewById(R.id.foget_pwd_layout);
		certLayout = (RelativeLayout) findViewById(R.id.cert_layout);
		certEdit=(EditText) findViewById(R.id.cert_edit);
		userNameLayout= (RelativeLayout) findViewById(R.id.username_layout);
		certEdit.setOnClickListener(onClickListener);
		// Must be read before initServerData, which branches on it.
		savedTypeCode=((NativeApplication) getApplicationContext()).getServerInstance().getAuthTypeCode();
		// Hide every optional section first; initServerData then reveals only those the current
		// auth type and settings need, so nothing stays visible from an earlier resume.
		datePickerLayout.setVisibility(View.GONE);
		certLayout.setVisibility(View.GONE);
		domainNameLayout.setVisibility(View.GONE);
		
		initServerData();
		// Builds the handler before any click can start a request that reports to it.
		handMessage();
		
		// When the server forbids auto-login, the checkbox disappears and remembering is forced
		// off, so saveLoginInfo will not store the password.
		boolean canAutoLogin = ((NativeApplication) getApplicationContext()).getServerInstance().getCanAutoLogin();
		if (!canAutoLogin) {
			statusCBox.setVisibility(View.GONE);
			isRememberStatus = false;
		}
		statusCBox.setChecked(isRememberStatus);
		loginBt.setOnClickListener(onClickListener);
		dateEdit.setOnClickListener(onClickListener);
		forgetPwLayout.setOnClickListener(onClickListener);
		// Shows cal in the date field; login later sends this text as the date.
		updateDate();
		serverSettingBt.setOnClickListener(onClickListener);
		statusCBox.setOnCheckedChangeListener(checkedChangeListener);
		reload();
	}

	/**
	 * 消息队列消息处理
	 */
	private void handMessage() {
		// The no-argument Handler binds to the looper of the creating thread, the main thread
		// here, so messages sent from GetModeTask's worker thread are handled on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages are acted on only while isBackClick is false.
				if(!isBackClick){
				switch (msg.what) {
				case LOGIN_SUCCESS:
					// msg.obj carries the GetLoginResult. Credentials are saved before the MDM
					// branch; with MDM enabled the loading dialog stays up while DeviceManageUtil
					// reports through this same handler, and DEVICE_STATUS_NORMAL then navigates.
					serverResult = (GetLoginResult) msg.obj;
					// 保存用户信息
					saveLoginInfo();
					if(!serverResult.getIsEnableMDM()){
						if (loadingDlg != null && loadingDlg.isShowing()) {
							loadingDlg.dismiss();
						}
						goIndex();
					}else{
						DeviceManageUtil deviceManageUtil = new DeviceManageUtil(
								LoginActivity.this, handler,
								serverResult.getImpCloudID(),
								serverResult.getMDMUserAuthType(),
								serverResult.getMDMUserToken());
						deviceManageUtil.deviceCheck();
					}
					
					break;
				case RECOVER_LOGIN_SUCCESS:
					// Unlike LOGIN_SUCCESS, credentials are saved only when MDM is off, and the
					// loading dialog is shown here before the device check begins.
					serverResult = (GetLoginResult) msg.obj;
					if(!serverResult.getIsEnableMDM()){
						// 保存用户信息
						saveLoginInfo();
						goIndex();
					}else{
						loadingDlg.show();
						DeviceManageUtil deviceManageUtil = new DeviceManageUtil(
								LoginActivity.this, handler,
								serverResult.getImpCloudID(),
								serverResult.getMDMUserAuthType(),
								serverResult.getMDMUserToken());
						deviceManageUtil.deviceCheck();
					}

					break;
				case CERT_ERROR:
					if (loadingDlg != null && loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
					MyToast.showToast(getApplicationContext(), "证书文件损坏或证书密码不正确");
					break;

				case GET_MODE_SUCCESS:
					// Reads getModeResult, which GetModeTask set before posting; mode 0 or 1
					// becomes a label, anything else an empty string.
					int mode = getModeResult.getMode();
					String modeStr = getModeStr(mode);
					String appCode = ((NativeApplication) getApplicationContext())
							.getServerInstance().getInstanceCode();
					Intent forgotPwIntent = new Intent();
					forgotPwIntent.putExtra("appCode", appCode);
					forgotPwIntent.putExtra("modeStr", modeStr);
					forgotPwIntent.putExtra("fromClass", "LoginActivity");
					forgotPwIntent.setClass(LoginActivity.this,
							ForgotPwActivity.class);
					startActivity(forgotPwIntent);
					break;

				case SERVER_NOT_SUPPORT:
					if (loadingDlg != null && loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
					break;

				case DEVICE_STATUS_NORMAL:
					goIndex();
					break;

				// Only dismisses the loading dialog; it does not navigate.
				case HAND_DEVICE_CHECK:// 校验设备
					if (loadingDlg != null && loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}

					break;

				/**
				 * 接收GetModeTask返回的数据
				 */
				case HAND_GET_MODE:
					// Posted by GetModeTask; HandWebServiceData.hand receives this handler and
					// GET_MODE_SUCCESS, the code handled by the branch above.
					if (loadingDlg != null && loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
					HandWebServiceData.hand(LoginActivity.this, getModeResult.getResultMap(),
							handler, GET_MODE_SUCCESS);
					break;
				default:
					if (loadingDlg != null && loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
					break;
				}
			}
			}
		};
	}

	/**
	 * 弹出证书选择框
	 */
	private void showSelectCertDlg() {
		// Single-choice list with the current selection pre-checked; picking an entry closes the
		// dialog, records the index and shows that name in certEdit. The positive button, labelled
		// cancel, only closes.
		AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this,theme)
		.setTitle("请选择证书文件")
		.setSingleChoiceItems(certFileArray,certSelectPositon, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				certSelectPositon=which;
				certEdit.setText(certFileArray[which]);
			}
		})
		.setPositiveButton(getString(R.string.cancel), null)
		.create();
		// An empty BitmapDrawable replaces the default window background of the dialog.
		alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		alertDialog.show();
		
	}
	
	/**
	 * 获取证书路径深度集合
	 */
	private void getCertFiles() {
		// Searches from the external storage root for the .pfx extension; the full paths returned
		// are cut to root-relative names in initServerData.
		certFiles=GetFile.getFiles(Environment.getExternalStorageDirectory()+"/", ".pfx", false);
	}

	/**
	 * The web call runs on a worker thread because Android forbids network access on the main
	 * thread; the result goes into a field first, and the message sent afterwards tells the main
	 * thread to read it.
	 */
	private class GetModeTask implements Runnable {

		@Override
		public void run() {
			String appCode = ((NativeApplication) getApplicationContext())
					.getServerInstance().getInstanceCode();
			WebService webService = new WebServiceImpl(LoginActivity.this);
			getModeResult = webService.getMode(appCode);
			// onDestroy sets handler to null, so a task that finishes after the activity is gone
			// posts nothing. It is read once, so it cannot turn null between check and send.
			Handler h = handler;
			if (h != null) {
				h.sendEmptyMessage(HAND_GET_MODE);
			}
		}
	}

	/**
	 * 控件的监听事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.login_bt:
				
				// Order here: clear the stored GSP state, read the current server's codes and the
				// form, record the remember flag on the instance, then validate; each failed check
				// shows a toast and breaks out without sending a request.
				LoginUtil loginMethod=new LoginUtil(LoginActivity.this, handler);
				((NativeApplication)getApplicationContext()).clearGSPState();
				MySharedPreference.saveInfo(LoginActivity.this, "GSPState",
						"");
				appCode = ((NativeApplication) getApplicationContext())
						.getServerInstance().getInstanceCode();// 当前服务器实例appcode
				typeCode = ((NativeApplication) getApplicationContext())
						.getServerInstance().getAuthTypeCode();// 当前服务器实例TypeCode
				userName = userNameEdit.getText().toString();
				password = passwordEdit.getText().toString();
				dominName = dominNameEdit.getText().toString();
				date = dateEdit.getText().toString();
				certPath=certEdit.getText().toString();
				((NativeApplication) getApplicationContext()).getServerInstance().setIsAutoLogin(isRememberStatus);
				if(certLayout.getVisibility()==View.VISIBLE){//证书验证
					if(TextUtils.isEmpty(certPath.trim())){
						MyToast.showToast(getApplicationContext(), R.string.cert_cannot_null);
						break;
					}else{
						// In certificate mode the password field doubles as the certificate
						// password; on other paths certPassword keeps whatever it last held.
						certPassword=password;
					}
				}
				if(domainNameLayout.getVisibility()==View.VISIBLE){//ad域验证
					if(TextUtils.isEmpty(dominName.trim())){
						MyToast.showToast(getApplicationContext(), getString(R.string.domainname_cannot_null));
						break;
					}
				}
				// In certificate mode the user-name section is hidden, so an empty user name
				// passes; the password is required in every mode.
				if(userNameLayout.getVisibility()==View.VISIBLE){//用户名验证
					if(TextUtils.isEmpty(userName.trim())){
						MyToast.showToast(getApplicationContext(), getString(R.string.username_cannot_null));
						break;
					}
				}
				if (TextUtils.isEmpty(password)) {
					MyToast.showToast(getApplicationContext(), getString(R.string.password_cannot_null));
					break;
				}
				// 当前网络状态正常则开始登陆
				if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
					loadingDlg.show();
					loginMethod.login(date, appCode, typeCode,dominName,userName, password, certPath,certPassword);
				}
				break;
			case R.id.datepicker:
				// Opens on the date currently in cal; dateLister writes the choice back.
				DatePickerDialog dateDlg=new DatePickerDialog(LoginActivity.this, 
						theme, 
						dateLister, 
	                    cal.get(Calendar.YEAR), 
	                    cal.get(Calendar.MONTH), 
	                    cal.get(Calendar.DAY_OF_MONTH));
				dateDlg.getWindow().setBackgroundDrawable(new BitmapDrawable());  
				dateDlg.setTitle(getString(R.string.please_check_date));
				dateDlg.show();
				break;
			case R.id.foget_pwd_layout:
				getMode();
				break;
			case R.id.cert_edit:
				// With one or no certificate the field already holds the only possible value, so
				// the picker is shown only when there are at least two.
				if(certFiles.size()>1){
				showSelectCertDlg();
				}
				break;

			/**
			 * 服务配置
			 */
			case R.id.server_config_layout:
				// fromClass tells ServerListActivity which screen opened it.
				Intent intent = new Intent();
				intent.putExtra("fromClass", "LoginActivity");
				intent.setClass(LoginActivity.this, ServerListActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 获取修改密码方式
	 */
	private void getMode() {
		// 当前网络状态正常则开始获取密码修改方式
		if (CheckNetStatus.isNetworkConnected(LoginActivity.this)) {
			loadingDlg.show();
			new Thread(new GetModeTask()).start();
		}
	}

	/**
	 * 获取密码为方式
	 */
	private String getModeStr(int mode) {
		String text = "";
		switch (mode) {
		case 0:
			text = getString(R.string.mobile);
			break;
		case 1:
			text = getString(R.string.mail_box);
			break;
		}
		return text;
	}

	/**
	 * 记住密码功能
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps isRememberStatus equal to the checkbox; other views fall to default and change
			// nothing.
			switch (buttonView.getId()) {
			case R.id.checkBox_two:
				if (isChecked) {
					isRememberStatus = true;
				} else {
					isRememberStatus = false;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 当用户选择记住密码且登陆成功后返回数据，将用户信息保存至SharedPreference 并且保存于在内存中
	 */
	protected void saveLoginInfo() {
		// Certificate mode saves the certificate path and, if remembering, the encrypted password
		// field as the certificate password; the user name is not saved. Other modes save the
		// domain when visible, the user name and, if remembering, the encrypted password. If
		// encryption throws, an empty string is stored. With remembering off, an earlier stored
		// password is not cleared here. The instance is then persisted.
		if(certLayout.getVisibility()==View.VISIBLE){//证书验证
			((NativeApplication) getApplicationContext()).getServerInstance().setCertificatePath(certEdit.getText().toString());
			if(isRememberStatus){
				String encryptPassword="";
				try {
					encryptPassword=EncryptUtil.encrypt(passwordEdit.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				((NativeApplication) getApplicationContext()).getServerInstance().setCertPassword(encryptPassword);
			}
		}else{
			if(domainNameLayout.getVisibility()==View.VISIBLE){
				((NativeApplication) getApplicationContext()).getServerInstance().setDomainName(dominNameEdit.getText().toString());
			}
			((NativeApplication) getApplicationContext()).getServerInstance().setUserName(userName);
			if(isRememberStatus){
				String encryptPassword="";
				try {
					encryptPassword=EncryptUtil.encrypt(password);
				} catch (Exception e) {
					e.printStackTrace();
				}
				((NativeApplication) getApplicationContext()).getServerInstance().setPassword(encryptPassword);
			}
		}
		
		ServerInstanceUtils
				.saveCurrentServerInstance(LoginActivity.this);
	}

	/**
	 * 切换至主界面
	 */
	protected void goIndex() {

		// 获取外界启动Imp通道的意图
		Intent getIntent = getIntent();
		Intent intent = new Intent();
		// 如果从外界启动Imp的Intent中包含了界面跳转信息，则跳转到指定的界面
		if (getIntent.hasExtra("indexPage")) {
			String uri = getIntent.getExtras().getString("indexPage");
			intent.putExtra("indexPage", uri);
			intent.setClass(this, ImpActivity.class);
		}else{
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(LoginActivity.this, IndexActivity.class);
		}
		startActivity(intent);
		finish();

	}

	/**
	 * 初始化服务器信息
	 */
	private void initServerData() {
		// Uses the saved flag directly, not isRememberStatus after the auto-login override.
		Boolean rememberStatus=((NativeApplication) getApplicationContext()).getServerInstance().getIsAutoLogin();
		isShowBizTime=((NativeApplication) getApplicationContext()).getServerInstance().getIsShowDate();//日期显隐
		String certPassword=((NativeApplication) getApplicationContext()).getServerInstance().getCertPassword();
		try {
			if(!TextUtils.isEmpty(certPassword)){
				certPassword=EncryptUtil.decrypt(certPassword);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String certPath=((NativeApplication) getApplicationContext()).getServerInstance().getCertificatePath();
		//初始化日期
		if(isShowBizTime){
			datePickerLayout.setVisibility(View.VISIBLE);
		}
		
		// 证书登录
		if(savedTypeCode.equals("Certificate")){
			certLayout.setVisibility(View.VISIBLE);
			userNameLayout.setVisibility(View.GONE);
			if(rememberStatus){
				passwordEdit.setText(certPassword);
			}
			getCertFiles();
			// Splitting a full path on the root plus slash yields an empty part and the relative
			// name; for a root of /mnt/sdcard, /mnt/sdcard/keys/a.pfx gives "keys/a.pfx" at index
			// 1.
			certFileArray=new String[certFiles.size()];
			for(int i=0;i<certFiles.size();i++){
				certFileArray[i]=certFiles.get(i).split(Environment.getExternalStorageDirectory()+"/")[1];
			}
			// Restores the saved choice; if nothing matches, certSelectPositon keeps its earlier
			// value.
			if(!TextUtils.isEmpty(certPath)){
				for(int i=0;i<certFileArray.length;i++){
					if(certPath.equals(certFileArray[i])){
						certSelectPositon=i;
						break;
					}
				}
			}
			// 没有证书文件时证书框保持为空
			if(certSelectPositon<certFileArray.length){
				certEdit.setText(certFileArray[certSelectPositon]);
			}
		}else{
			certLayout.setVisibility(View.GONE);
			userNameLayout.setVisibility(View.VISIBLE);
			// Windows auth also needs a domain, which is prefilled from the instance.
			if(savedTypeCode.equals("Windows")){//windows登陆
				domainNameLayout.setVisibility(View.VISIBLE);
				String dominNameStr=((NativeApplication) getApplicationContext()).getServerInstance().getDomainName();
				dominNameEdit.setText(dominNameStr);
			}
			userNameEdit.setText(userName);
			Editable etext = userNameEdit.getText();
			// Puts the cursor after the last character of the prefilled user name.
			int position = userName.length();
			Selection.setSelection(etext, position);
			if(rememberStatus){
				passwordEdit.setText(password);
			}
			// Added after the prefill so setting the saved user name does not trigger a password
			// clear.
			userNameEdit.addTextChangedListener(ediTextWatcher);
		}
	}

	/**
	 * 用户名修改时清空密码
	 */
	private TextWatcher ediTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String password = passwordEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(password)) {
				passwordEdit.setText("");
			}

		}
	};

	/**
	 * 设置日期
	 */
	private DatePickerDialog.OnDateSetListener dateLister = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, as Calendar.MONTH expects, so they are stored
			// unchanged.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};

	/**
	 * 更新日期方法
	 */
	private void updateDate() {
		// Writes a zero-padded year-month-day string into the date field.
		SimpleDateFormat df =   
	     new SimpleDateFormat("yyyy-MM-dd");   
		dateEdit.setText(df.format(cal.getTime()));		
	}

	/*
	 * 换肤
	 * 
	 * @see
	 * com.caldanor.gsp.imp.framework.SkinBaseActivity#reload()
	 */
	@Override
	protected void reload() {
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// Without a stored skin the default is BLUE_SKIN: a plain colour background with white
		// text; any other skin uses the drawable and black text.
		int skinNum= MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
		headerText
				.setBackgroundResource(isDefault ? R.color.header_background1
						: R.drawable.header_footer_bg);
		
		headerText.setTextColor(getResources().getColor(isDefault?R.color.text_white:R.color.text_black));
	}
	/*
	 * 捕捉返回事件按钮
	 * 因为此处为登陆界面，不能直接按返回键返回。需要点击退出方可退出
	 * 不能直接按返回键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	       // Back on this screen exits the whole application through NativeApplication.exit, and
	       // returning true consumes the key.
	       if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
	           ((NativeApplication) getApplicationContext()).exit();
	           return true;
	       } else { 
	           return super.onKeyDown(keyCode, event); 
	       }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the field null, GetModeTask finishing later posts nothing.
		if(handler!=null){
			handler=null;
		}
	}

}
