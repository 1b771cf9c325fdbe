/*
 * Hosts the main screen: four tabs in a FragmentTabHost, several started services, and an init
 * request whose results other screens read through static fields. onCreate keeps a fixed order:
 * the static handler exists before the request thread and the unread-count receiver can post to
 * it, and tab views exist before reload styles them. A worker thread fetches the init data and
 * posts HAND_GET_INITINFO. HandWebServiceData.hand then gets the handler with the success and
 * failure codes, and those cases fill homePageUri and myAppList and notify each attached
 * ActivityFragInterface. onDestroy nulls the statics, unregisters the receiver and stops the
 * message and location services.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.bean.GetInitInformationResult;
import com.caldanor.gsp.imp.framework.service.CoreService;
import com.caldanor.gsp.imp.framework.service.LocationService;
import com.caldanor.gsp.imp.framework.service.NewMsgService;
import com.caldanor.gsp.imp.framework.service.NotificationService;
import com.caldanor.gsp.imp.framework.utils.ActivityFragInterface;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.LogoutUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends FragmentActivity {

	private FragmentTabHost mTabHost;

	private LayoutInflater layoutInflater;

	public static boolean isBind = false;
	
	private LogoutUtil logoutUtil;

	private BroadcastReceiver screenLockReceiver;

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always toasts.
	 */
	private long lastBackTime;

	private WebService webService;

	private GetInitInformationResult getInitInfoResult;

	/**
	 * Static so HomePageFrag can read it. It is set from the init result, emptied on failure and
	 * nulled in onDestroy.
	 */
	public static String homePageUri;

	/**
	 * Apps from the init result; NOTIFY_CHANGE_LIST appends to it while it is non-null.
	 */
	public static List<App> myAppList;

	/**
	 * Filled in onAttachFragment and only ever added to; each entry learns the init outcome
	 * through transfermsg.
	 */
	private List<ActivityFragInterface> msgInterfaces = new ArrayList<ActivityFragInterface>();

	/**
	 * Unread badge inside the message tab's view, looked up in getTabItemView(2).
	 */
	private ImageView msgNotReadImg;

	/**
	 * Name of the start tab from the init result, mapped to a tab index by chooseFragment.
	 */
	private String defaultFragment;

	private int skinNum;

	private View tabView0, tabView1, tabView2, tabView3;

	private TextView tabText0, tabText1, tabText2, tabText3;

	private ImageView tabImg0, tabImg1, tabImg2, tabImg3;

	/**
	 * fragmentArray, both icon arrays and mTextviewArray run in parallel: index i of each belongs
	 * to the same tab, and chooseFragment's indices depend on this order.
	 */
	private Class fragmentArray[] = { HomePageFrag.class, FunctionFrag.class,
			MessageFrag.class, MoreFrag.class };

	private int mImageViewArray[] = { R.drawable.tab_home_btn,
			R.drawable.tab_selfinfo_btn, R.drawable.tab_message_btn,
			R.drawable.tab_more_btn };
	
	/**
	 * Icons used for the blue skin; mImageViewArray serves every other skin.
	 */
	private int mImageViewArray1[] = { R.drawable.tab_home_btn1,
			R.drawable.tab_selfinfo_btn1, R.drawable.tab_message_btn1,
			R.drawable.tab_more_btn1 };

	private int mTextviewArray[] = { R.string.homepage, R.string.my_function,
			R.string.message_center, R.string.more };

	/**
	 * what codes for handler; each case in handMessage matches one of these constants.
	 */
	protected static final int GET_INITINFO_FAIL = 0;
	protected static final int GET_INITINFO_SUCCESS = 1;
	protected static final int HAND_GET_INITINFO = 2;

	protected static final int SET_MARK_SEEN = 50;

	protected static final int SET_MARK_UNSEEN = 51;

	protected static final int NOERROR = 200;

	protected static final int ERROR_500 = 500;

	private static final String ConfigAppID = "appid_config.xml";

	private static final int LOGOUT = 8;

	protected static final int NOTIFY_CHANGE_LIST = 9;

	private static final String TAG = "IndexActivity";
	
	private Intent msgServiceIntent;
	
	private Intent locationServiceIntent;

	/**
	 * Set once the second back press starts logout, so later back presses go to the default
	 * handling.
	 */
	private boolean isExit = false;
	
	/**
	 * Static. It is created in handMessage and nulled on logout and in onDestroy; the receiver and
	 * the init thread check it for null before sending.
	 */
	public static Handler handler;
	
// 根据未读消息数显示或隐藏未读标记
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // count defaults to 0 when the extra is absent, which hides the badge; a count of 3
            // posts SET_MARK_SEEN instead.
            int count = intent.getIntExtra("count", 0);
            if(action.equals("NewMsgService")){
            	if(handler != null){
            		if(count > 0){
            			handler.sendEmptyMessage(SET_MARK_SEEN);
            		}else{
            			handler.sendEmptyMessage(SET_MARK_UNSEEN);
            		}
            	}
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		// A fresh start reads the skin preference (blue by default); a restore takes the saved
		// value.
		if (savedInstanceState == null) {
			skinNum = MySharedPreference.getIntInfo(IndexActivity.this,
					"skinColor", SkinColor.BLUE_SKIN);
		} else {
			skinNum = savedInstanceState.getInt("skinColor");
		}
		((NativeApplication) this.getApplicationContext()).addActivity(this);
		// 消息Tag映射
		handMessage();
		// 开启通知服务
		startService();
		//开启消息服务
		startMsgService();
		//开启定位服务
		startLocationServerice();
		// 整体界面初始化
		initView();
		
		// Runs after handMessage so the request thread finds a handler to post to.
		getInitInfo();
		
		// Registered after initView, so the badge that the receiver's messages toggle already
		// exists.
		registerBoradcastReceiver();
		
		startCoreService();
	}
	
	private void startCoreService(){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), CoreService.class);
		startService(intent);
	}
	
	private void startService() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), NotificationService.class);
		startService(intent);
	}
	
	private void startMsgService() {
		msgServiceIntent = new Intent();
		msgServiceIntent.setClass(getApplicationContext(), NewMsgService.class);
		startService(msgServiceIntent);
	}
	
	private void startLocationServerice(){
		// Location tracking starts only when the stored interval is a positive number: "60" starts
		// it, while "" or "0" does not. Non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		String gpsInterval = MySharedPreference.getStringInfo(this,
				"GPSInterval", "");
		if (!TextUtils.isEmpty(gpsInterval) &&
				Integer.valueOf(gpsInterval) > 0) {
			locationServiceIntent = new Intent();
			locationServiceIntent.setClass(getApplicationContext(), LocationService.class);
			startService(locationServiceIntent);
		}
	}
	
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("NewMsgService");
		// 注册广播        
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Tabs are restyled only when the stored skin differs from the one cached at creation or
		// at the last resume.
		if(skinNum != MySharedPreference.getIntInfo(IndexActivity.this,
				"skinColor", SkinColor.BLUE_SKIN)){
			skinNum = MySharedPreference.getIntInfo(IndexActivity.this,
					"skinColor", SkinColor.BLUE_SKIN);
			reload();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			// Every attached fragment that implements the interface receives the init result.
			if (fragment instanceof ActivityFragInterface) {
				msgInterfaces.add((ActivityFragInterface) fragment);
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		super.onAttachFragment(fragment);
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// realtabcontent is the container where the tab host places the selected fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		// Adds one tab per fragment class, tagged with its label string. getTabItemView builds
		// each indicator and fills the matching tabView, tabImg and tabText fields.
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.
					newTabSpec(getResources().getString(mTextviewArray[i]))
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}

		// Must come after the loop, because reload styles the tab views the loop created.
		reload();
		
	}

	private void handMessage() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				// homePageUri and myAppList are set before the fragments are notified, so
				// HomePageFrag's transfermsg loads the new address.
				case GET_INITINFO_SUCCESS:
					homePageUri = getInitInfoResult
							.getHomePageUri();
					myAppList = getInitInfoResult
							.getAppList();
					// App首页或工作页
					defaultFragment = getInitInfoResult
							.getDefaultFragment();
					// 二次认证
					Boolean isSecondAuthen = getInitInfoResult
							.getEnableSecondPasswordAuthen();
					MySharedPreference.saveInfo(IndexActivity.this,
							"isSecondAuthen", isSecondAuthen);
					// The flag is saved first, and the password check screen opens on top only
					// when the flag is true.
					if (isSecondAuthen) {
						startActivity(new Intent(IndexActivity.this, PasswordAuthenActivity.class));
					}

					// 根据index的配置开始页面
					chooseFragment();

					// A missing list becomes an empty one so the loop below and later
					// NOTIFY_CHANGE_LIST appends can run.
					if (myAppList == null) {
						myAppList = new ArrayList<App>();
					}
					for (ActivityFragInterface msgInterface : msgInterfaces) {
						msgInterface.transfermsg(true);
					}

					// 每次登录后初始化配置文件
					PropertiesConfig.getInstance(ConfigAppID,
							IndexActivity.this).clearProperty();
					String ConfigAppIcon = "appicon_config.xml";
					PropertiesConfig.getInstance(ConfigAppIcon,
							IndexActivity.this).clearProperty();
					PropertiesConfig config = PropertiesConfig.getInstance(
							ConfigAppID, IndexActivity.this);
					for (int i = 0; i < myAppList.size(); i++) {
						String key = myAppList.get(i)
								.getAppID();
						config.setProperty(key, "1");
					}
					break;
				case GET_INITINFO_FAIL:
					// On failure the list is emptied, the address cleared, and each fragment is
					// told false.
					myAppList = new ArrayList<App>();
					homePageUri = "";
					for (ActivityFragInterface msgInterface : msgInterfaces) {
						msgInterface.transfermsg(false);
					}
					break;
				case HAND_GET_INITINFO:
					// uploadInfo starts its own thread; hand then receives the result map together
					// with handler and the two outcome codes.
					uploadInfo();
					HandWebServiceData.hand(IndexActivity.this,
							getInitInfoResult.getResultMap(),
							handler, GET_INITINFO_SUCCESS,
							GET_INITINFO_FAIL, null, null, null, null);
					break;
				case NOTIFY_CHANGE_LIST:
					// msg.obj is cast to App and is dropped when no list exists yet.
					if (myAppList != null) {
						App app = (App) msg.obj;
						myAppList.add(app);
					}
					break;
				case SET_MARK_SEEN:
					// msgNotReadImg exists only after getTabItemView(2) has run, which happens in
					// initView.
					if(msgNotReadImg.getVisibility() == View.GONE){
						msgNotReadImg.setVisibility(View.VISIBLE);
					}
					break;
				case SET_MARK_UNSEEN:
					if(msgNotReadImg.getVisibility() == View.VISIBLE){
						msgNotReadImg.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	protected void chooseFragment() {
		// "HomePage" selects tab 0, "MyApp" tab 1 and "Message" tab 2; any other value selects the
		// last tab, 3.
		if (defaultFragment.equals("HomePage")) {
			mTabHost.setCurrentTab(0);
		} else if (defaultFragment.equals("MyApp")) {
			mTabHost.setCurrentTab(1);
		} else if (defaultFragment.equals("Message")) {
			mTabHost.setCurrentTab(2);
		} else {
			mTabHost.setCurrentTab(3);
		}
	}

	private void getInitInfo() {
		webService = new WebServiceImpl(this);
		// Without a network no request is made, neither outcome is posted, and no fragment's
		// transfermsg is called.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getInitInfoResult = webService.initialize();
					// The activity may be destroyed while the request runs. handler is then null
					// and the reply is dropped; it is read once, so it cannot turn null before the send.
					Handler h = handler;
					if(h != null){
						h.sendEmptyMessage(HAND_GET_INITINFO);
					}
				}
			}).start();
		}
	}

	/**
	 * Indices 0, 1 and 3 use tab_item_view; index 2 uses tab_item_msg_view, which adds the unread
	 * badge. Any index above 2 takes the last branch.
	 */
	private View getTabItemView(int index) {
		if (index == 0) {
			tabView0 = layoutInflater.inflate(R.layout.tab_item_view, null);

			tabImg0 = (ImageView) tabView0.findViewById(R.id.imageview);
			tabImg0.setImageResource(mImageViewArray[index]);

			tabText0 = (TextView) tabView0.findViewById(R.id.textview);
			tabText0.setText(mTextviewArray[index]);

			return tabView0;
		} else if (index == 1) {
			tabView1 = layoutInflater.inflate(R.layout.tab_item_view, null);

			tabImg1 = (ImageView) tabView1.findViewById(R.id.imageview);
			tabImg1.setImageResource(mImageViewArray[index]);

			tabText1 = (TextView) tabView1.findViewById(R.id.textview);
			tabText1.setText(mTextviewArray[index]);

			return tabView1;
		} else if (index == 2) {
			tabView2 = layoutInflater.inflate(R.layout.tab_item_msg_view, null);

			tabImg2 = (ImageView) tabView2.findViewById(R.id.imageview);
			msgNotReadImg = (ImageView) tabView2
					.findViewById(R.id.msg_not_read);
			tabImg2.setImageResource(mImageViewArray[index]);

			tabText2 = (TextView) tabView2.findViewById(R.id.textview);
			tabText2.setText(mTextviewArray[index]);

			return tabView2;
		} else {
			tabView3 = layoutInflater.inflate(R.layout.tab_item_view, null);

			tabImg3 = (ImageView) tabView3.findViewById(R.id.imageview);
			tabImg3.setImageResource(mImageViewArray[index]);

			tabText3 = (TextView) tabView3.findViewById(R.id.textview);
			tabText3.setText(mTextviewArray[index]);

			return tabView3;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && !isExit) {
				// Two presses within 2000 ms exit. A press at 10000 ms toasts and records 10000; a
				// press at 11500 ms comes 1500 ms later and starts logout. A second press at 12500
				// ms would instead toast again and restart the window.
				if (System.currentTimeMillis() - lastBackTime > 2000) {
					MyToast.showToast(IndexActivity.this,
							getString(R.string.reclick_to_desktop));
					lastBackTime = System.currentTimeMillis();
					return true;
				} else {
					logOutAndExit();
					isExit = true;
					return true;
				}
			}
		}
		// Other keys, key-up events and presses after exit go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void logOutAndExit() {
		// handler is cleared before LogoutUtil is built, so LogoutUtil receives null and a late
		// init reply finds no handler.
		if(handler != null){
			handler = null;
		}
		logoutUtil = new LogoutUtil(IndexActivity.this, handler);
		logoutUtil.logoutAndExit();
	} 

	private void uploadInfo() {
		// On a worker thread, uploads behaviour data and then exception data, both keyed by the
		// UUID from AppUtil.getMyUUID.
		if (CheckNetStatus.isNetworkConnected(IndexActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String uuid = AppUtil.getMyUUID(IndexActivity.this);
					webService.uploadUserBehavior(uuid);
					webService.uploadExceptionMsg(uuid);
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler = null;
		}

		// The statics are cleared so HomePageFrag and any later instance do not see this run's
		// data.
		myAppList = null;
		homePageUri = null;
		if (screenLockReceiver != null) {
			unregisterReceiver(screenLockReceiver);
			screenLockReceiver = null;
		}
		// The field is nulled after unregistering, so a repeated pass skips it.
		if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
		// Each service is stopped only if it is listed as running, matched by its full class name.
		if(isServiceRunning(getApplicationContext(), "com.caldanor.gsp.imp.framework.service.NewMsgService")){
			stopService(msgServiceIntent);
		}
		if(isServiceRunning(getApplicationContext(), "com.caldanor.gsp.imp.framework.service.LocationService")){
			stopService(locationServiceIntent);
		}
	}

	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 0X1E running services, so a service beyond that count is not seen.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(0X1E);
		// An empty list returns false at once.
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	

	private void reload() {
		// Reads the preference rather than the field, and needs every tab view field from initView
		// to be set.
		int skinNum = MySharedPreference.getIntInfo(IndexActivity.this,
				"skinColor", SkinColor.BLUE_SKIN);
		// Blue skin: icons from mImageViewArray1 and white labels. Any other skin: mImageViewArray
		// icons and labels coloured by the footer selector state list.
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;
		mTabHost.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		tabImg0.setImageResource(isDefault ? mImageViewArray1[0]
				: mImageViewArray[0]);
		tabImg1.setImageResource(isDefault ? mImageViewArray1[1]
				: mImageViewArray[1]);
		tabImg2.setImageResource(isDefault ? mImageViewArray1[2]
				: mImageViewArray[2]);
		tabImg3.setImageResource(isDefault ? mImageViewArray1[3]
				: mImageViewArray[3]);
		
		if(!isDefault){
			tabText0.setTextColor(getResources().getColorStateList(
					R.drawable.footer_textcolor_seclector));
			tabText1.setTextColor(getResources().getColorStateList(
					R.drawable.footer_textcolor_seclector));
			tabText2.setTextColor(getResources().getColorStateList(
					R.drawable.footer_textcolor_seclector));
			tabText3.setTextColor(getResources().getColorStateList(
					R.drawable.footer_textcolor_seclector));
		}else{
			tabText0.setTextColor(getResources().getColor(R.color.text_white));
			tabText1.setTextColor(getResources().getColor(R.color.text_white));
			tabText2.setTextColor(getResources().getColor(R.color.text_white));
			tabText3.setTextColor(getResources().getColor(R.color.text_white));
		}
		
		tabView0.setBackgroundResource(isDefault ? R.drawable.footer_tab_seclector : getResources().getColor(R.color.none_color));
		tabView1.setBackgroundResource(isDefault ? R.drawable.footer_tab_seclector : getResources().getColor(R.color.none_color));
		tabView2.setBackgroundResource(isDefault ? R.drawable.footer_tab_seclector : getResources().getColor(R.color.none_color));
		tabView3.setBackgroundResource(isDefault ? R.drawable.footer_tab_seclector : getResources().getColor(R.color.none_color));
	}
}
