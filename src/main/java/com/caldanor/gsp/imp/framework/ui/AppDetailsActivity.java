/*
 * Shows one app's details, taken from the launching intent's "appData" extra, and lets the user
 * add or open that app. Web calls run on plain background threads that store their result in a
 * field and post a message code to the handler. The handler runs on the main thread, updates the
 * views, and passes server results to HandWebServiceData together with follow-up codes. The added
 * state is kept per app ID in the "appid_config.xml" properties, where "1" means added. For type
 * "2" apps, a package-added receiver checks the installed package before the add call, and
 * onDestroy nulls the handler and unregisters the receiver.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.adapter.MyPagerAdapter;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.GetAppInfoResult;
import com.caldanor.gsp.imp.framework.utils.CheckIfFileExist;
import com.caldanor.gsp.imp.framework.utils.CheckIfInstalled;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.DownloadApkThread;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.HandleUri;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.OpenFunc;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看应用详情
 * 
 */
public class AppDetailsActivity extends SkinBaseActivity {
	/**
	 * Width, height and left/right margin of each page indicator dot; LinearLayout.LayoutParams
	 * takes these as pixels.
	 */
	protected static final int POINTSIZE = 15;
	/**
	 * Message codes dispatched by the single switch in handMessage, so each value must stay
	 * distinct; NOTIFY_CHANGE_LIST is sent to other screens' handlers, not this one.
	 */
	protected static final int ADD_APP_FAIL = 0;
	protected static final int ADD_APP_SUCCESS = 1;
	protected static final int HAND_ADD_APP = 2;
	protected static final int CHANGE_MY_FUNCTION = 3;
	protected static final int GET_APPINFO_SUCCESS = 4;
	protected static final int GET_APPINFO_FAIL = 5;
	protected static final int NOTIFY_CHANGE_LIST = 9;
	protected static final int HAND_GET_APPINFO = 10;
	protected static final int CONFIRM_IF_RIGHT = 20;
	protected static final int REGISTER_BROADCAST = 100;

	private ImageView iconImg;
	private TextView nameText, noteText;
	private Button statusBt;
	private WebService webService;
	/**
	 * Written by a background thread before it posts HAND_ADD_APP, then read on the main thread
	 * when that message is handled.
	 */
	private BoolenResult boolenResult;
	/**
	 * Set by the thread in getAppExtendedInfo before HAND_GET_APPINFO is posted; the handler reads
	 * it only after that message.
	 */
	private GetAppInfoResult getAppInfoResult;
	private App app;
	/**
	 * Created in handMessage and handed to DownloadApkThread; onDestroy sets it to null, which
	 * background threads check before posting.
	 */
	private Handler handler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ViewPager viewPager;
	private List<View> detailList = new ArrayList<View>();
	private LayoutInflater layoutInflater;
	private TextView introText;
	private ViewGroup pointGroup;
	private ImageView[] pointImgs;
	public List<String> picList = new ArrayList<String>();
	private PropertiesConfig appIDConfig;
	/**
	 * Folder for downloaded packages; a file is named app ID + version + ".apk", e.g. ID "12" and
	 * version "3" give ".../download/123.apk".
	 */
	protected static final String SPLASH_PATH = Environment
			.getExternalStorageDirectory() + "/GSPAppCenter/download/";
	private BroadcastReceiver broadcastReceiver;
	private DownloadApkThread downloadApkThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_details);
		((NativeApplication) getApplicationContext()).addActivity(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Must run before DownloadApkThread is built below, which otherwise would receive a null
		// handler.
		handMessage();
		Intent intent = getIntent();
		// app must be set here because initData, onResume and the download thread all read it.
		app = (App) intent.getExtras().getSerializable("appData");
		iconImg = (ImageView) findViewById(R.id.image);
		nameText = (TextView) findViewById(R.id.title);
		noteText = (TextView) findViewById(R.id.note_text);
		statusBt = (Button) findViewById(R.id.downstate);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pointGroup = (ViewGroup) findViewById(R.id.viewgroup);
		introText = (TextView) findViewById(R.id.intro_text);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		downloadApkThread = new DownloadApkThread(AppDetailsActivity.this, app, handler);
		initData();
		reload();
	}

	/**
	 * Re-reads the added flag every time the screen returns, e.g. after the installer or an opened
	 * app, and unlike initData also resets the button to "install".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String ConfigAppID = "appid_config.xml";
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID,this);
		// 判断是否已安装
		if (appIDConfig.getProperty(app.getAppID(), "0").equals("1")) {
			statusBt.setText(getString(R.string.open));
			
		}else{
			statusBt.setText(getString(R.string.install));
		}
	}

	private void handMessage() {
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// The server reply is checked by HandWebServiceData, given ADD_APP_SUCCESS and
				// ADD_APP_FAIL as the codes to post back.
				case HAND_ADD_APP:
					HandWebServiceData.hand(AppDetailsActivity.this,
							boolenResult.getResultMap(), handler, ADD_APP_SUCCESS, ADD_APP_FAIL, null,
							null, null, null);
					break;
				// Only one list screen is told of the new app: FunctionFrag if its handler exists,
				// otherwise IndexActivity; then the flag is stored as "1" so later clicks open the
				// app.
				case ADD_APP_SUCCESS:
					android.os.Message notifyMsg = new android.os.Message();
					notifyMsg.what = NOTIFY_CHANGE_LIST;
					notifyMsg.obj = AppDetailsActivity.this.app;
					if (FunctionFrag.handler != null) {
						FunctionFrag.handler.sendMessage(notifyMsg);
					} else if (IndexActivity.handler != null) {
						IndexActivity.handler.sendMessage(notifyMsg);
					}
					statusBt.setText(getString(R.string.open));
					appIDConfig.setProperty(AppDetailsActivity.this.app.getAppID(), "1");
					break;
				case ADD_APP_FAIL:
					statusBt.setText(getString(R.string.install));
					break;	
				case GET_APPINFO_SUCCESS:
					// An empty description shows the "has_no" text; an empty picture list hides
					// both the pager and its dots.
					String description = getAppInfoResult.getDescription();
					if (!TextUtils.isEmpty(description)) {
						introText.setText(description);
					} else {
						introText.setText(getString(R.string.has_no));
					}
					picList = getAppInfoResult.getPicList();
					if (picList.size() > 0) {
						setViewPager();
					} else {
						viewPager.setVisibility(View.GONE);
						pointGroup.setVisibility(View.GONE);
					}
					break;
				case HAND_GET_APPINFO:
					HandWebServiceData.hand(AppDetailsActivity.this,
							getAppInfoResult.getResultMap(), handler,
							GET_APPINFO_SUCCESS);
					break;
					// 第三方应用安装完成后，确认包名一致再添加应用
				case CONFIRM_IF_RIGHT:
					// The receiver has already stripped the "package:" prefix, so this is a bare
					// package name compared by suffix with the app's own.
					String packagename = msg.obj.toString();
					if (packagename.endsWith(app.getPackageName())) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								boolenResult = webService.addApp(app.getAppID(), app
										.getVersion());
								// onDestroy sets the handler to null, so a reply that arrives
								// after the screen closes is dropped here; it is read once, so it
								// cannot turn null before the send.
								Handler h = handler;
								if (h != null) {
									if (!boolenResult.getIsResultNull()) {
										android.os.Message mesg = new android.os.Message();
										mesg.what = ADD_APP_SUCCESS;
										mesg.obj = app;
										h.sendMessage(mesg);
									} else {
										android.os.Message mesg = new android.os.Message();
										mesg.what = ADD_APP_FAIL;
										mesg.obj = app;
										h.sendMessage(mesg);
									}
								}

							}
						}).start();
						// The receiver is dropped only after a matching install; installs of other
						// packages leave it listening.
						if (broadcastReceiver != null) {
							unregisterReceiver(broadcastReceiver);
							broadcastReceiver = null;
						}
					}
					break;
				case REGISTER_BROADCAST:
					// Registration is guarded inside, so repeated REGISTER_BROADCAST messages add
					// only one receiver.
					registerAppInstalledReciever();
					break;
				default:
					break;
				}
			}

		};

	}

	/**
	 * Builds one page per picture URI, then creates the dots, which need detailList to be complete
	 * to size their array.
	 */
	protected void setViewPager() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		for (int i = 0; i < picList.size(); i++) {
			View view = layoutInflater.inflate(R.layout.app_detail_view, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.detail_img);
			String uri = HandleUri.getUri(AppDetailsActivity.this, picList.get(i));
			imageLoader.displayImage(uri, imageView, options);
			detailList.add(view);
		}
		viewPager.setAdapter(new MyPagerAdapter(detailList));
		viewPager.setOnPageChangeListener(pageChangeListener);
		initViewGroup();
	}

	/**
	 * Starts the info request first so it runs while the rest of the views are filled in.
	 */
	private void initData() {
		webService = new WebServiceImpl(this);
		getAppExtendedInfo();
		//判断是否已安装
		String ConfigAppID = "appid_config.xml";
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID,this);
		// Sets only the "open" text; a not-added app keeps the layout's text until onResume sets
		// it.
		if (appIDConfig.getProperty(app.getAppID(), "0").equals("1")) {
			statusBt.setText(getString(R.string.open));
			}
		statusBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read at click time so a change made by ADD_APP_SUCCESS is seen
				// without reopening the screen.
				Boolean isInstalled = appIDConfig.getProperty(app.getAppID(), "0").equals("1");
				if(!isInstalled){
					// Without a network the click does nothing and sends no message.
					if (CheckNetStatus.isNetworkConnected(AppDetailsActivity.this)) {//联网才能操作
						statusBt.setText(getString(R.string.installing));
						// Type "1" is added by server call alone; type "2" is added directly only
						// if its package is on the device, otherwise a saved apk is opened or the
						// download dialog is shown.
						if (app.getAppType().equals("1")) {
							addApp();
						} else if (app.getAppType().equals("2")) {
							if(CheckIfInstalled.isAvilible(AppDetailsActivity.this, app.getPackageName())){
								addApp();
							}else{
								String filePath = SPLASH_PATH
					            		+ app.getAppID() + app.getVersion() + ".apk";
								if(CheckIfFileExist.ifHadDownload(app)){
									downloadApkThread.openFile(filePath);
								}else{
									downloadApkThread.showDownloadDialog(filePath);
								}
							}
						}
					}
				}else if(isInstalled){//已安装则打开应用
					OpenFunc.open(AppDetailsActivity.this,
							app, getString(R.string.app_detail));
				}
			}
		});
		String uri = HandleUri.getUri(AppDetailsActivity.this, app.getIcon());
		imageLoader.displayImage(uri, iconImg, options);
		nameText.setText(app.getName());
		noteText.setText(app.getNote());

	}

	//注册安装应用广播监听
	private void  registerAppInstalledReciever() {
		// Guard keeps one receiver at a time; CONFIRM_IF_RIGHT and onDestroy reset the field to
		// null after unregistering.
		if(broadcastReceiver==null){
			broadcastReceiver=new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
				     if(action.equals("android.intent.action.PACKAGE_ADDED")){
				         String packageName = intent.getDataString();
				         // The data string has the form "package:com.example.app"; dropping its
				         // 8-character prefix leaves "com.example.app".
				         packageName = packageName.substring(8);
				         Log.d("appdetail", "应用" + packageName + "安装成功");
				         android.os.Message mesg = new android.os.Message();
						 mesg.what = CONFIRM_IF_RIGHT;
						 mesg.obj = packageName;
						 handler.sendMessage(mesg);
				       }
				}
			};
			IntentFilter intentFilter = new IntentFilter();
		    intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		    intentFilter.addDataScheme("package");   //必须要有此行，否则无法收到广播
		    registerReceiver(broadcastReceiver, intentFilter);
		}
}

	//实时改变指示点
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// pointImgs has one entry per page, so exactly the selected dot is focused and the
			// rest unfocused.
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

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int pos) {

		}
	};

	/**
	 * Dot 0 starts focused to match the pager's initial page; later changes come from
	 * pageChangeListener.
	 */
	private void initViewGroup() {
		pointImgs = new ImageView[detailList.size()];
		for (int i = 0; i < detailList.size(); i++) {
			ImageView imageView = new ImageView(AppDetailsActivity.this);

			LinearLayout.LayoutParams params = new LayoutParams(
					POINTSIZE, POINTSIZE);
			params.setMargins(POINTSIZE, 0, POINTSIZE, 0);
			imageView.setLayoutParams(params);
			if (i == 0) {
				imageView
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageView
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			pointImgs[i] = imageView;

			pointGroup.addView(pointImgs[i]);
		}
	}

	/**
	 * 返回事件
	 */
	public void backClick(View v) {
		finish();
	}

	@Override
	protected void reload() {
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;
		header.setBackgroundResource(isDefault ? R.color.header_background1
				: R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor
				: R.drawable.backlayout_image_seclector);
		headerText.setTextColor((isDefault ? getResources().getColor(
				R.color.text_white) : getResources()
				.getColor(R.color.text_black)));
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout
				.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector
						: getResources().getColor(R.color.none_color));

	}

	// 获取应用详细信息
	private void getAppExtendedInfo() {
		// Offline, no request is made and the intro text and pager keep their layout state.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getAppInfoResult = webService.getAppExtendedInfo(app
							.getAppID());
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_APPINFO);
					}
				}
			}).start();
		}
	}

	// 添加应用
	private void addApp() {
		// The network call runs off the main thread; the result field is written before
		// HAND_ADD_APP is posted so the handler can read it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolenResult = webService.addApp(app.getAppID(), app
						.getVersion());
				Handler h = handler;
				if (h != null) {
					h.sendEmptyMessage(HAND_ADD_APP);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Background threads read the handler once and skip posting when it is null, so
			// replies after this point are dropped.
			handler = null;
		}
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
}
