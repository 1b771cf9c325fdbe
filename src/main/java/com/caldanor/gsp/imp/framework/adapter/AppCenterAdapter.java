/*
 * Lists app-center apps, one row per App, each with a button that either opens an app already
 * marked as added or starts adding it. The added state lives in appid_config.xml (appID mapped to
 * "1"), and icons live in appicon_config.xml, both handled through PropertiesConfig. Each row
 * builds its own Handler, and worker threads post web service results to it. On success the
 * handler updates both configs, then notifies the home screen through the FunctionFrag or
 * IndexActivity handler and the host activity through AddAppNotifyInterface. For APK apps, a
 * package-added receiver links the system install back to the server registration.
 */
package com.caldanor.gsp.imp.framework.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.ui.FunctionFrag;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.utils.AddAppNotifyInterface;
import com.caldanor.gsp.imp.framework.utils.CheckIfFileExist;
import com.caldanor.gsp.imp.framework.utils.CheckIfInstalled;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.DownloadApkThread;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.HandleUri;
import com.caldanor.gsp.imp.framework.utils.OpenFunc;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppCenterAdapter extends BaseAdapter {
	private List<App> appList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private PropertiesConfig appIDConfig;
	private PropertiesConfig appIconConfig;
	private static final String ConfigAppID = "appid_config.xml";
	private static final String ConfigAppIcon = "appicon_config.xml";
	private DownloadApkThread downloadApkThread;
	private WebService webService;
	private Activity activity;
	private String serverIP;
	private String activityTitle;
	private BroadcastReceiver broadcastReceiver;
	private AddAppNotifyInterface transferInterface;
	
	/**
	 * These are the what codes understood by each row's Handler. DOWNLOAD, DOWNLOAD_FINISH and
	 * DOWNLOAD_FAIL have no case in it, so they fall to default.
	 */
	protected final static int ADD_APP_FAIL = 0; // 添加应用失败
	protected final static int ADD_APP_SUCCESS = 1; // 添加应用成功
	protected final static int HAND_ADD_APP = 2; // 处理添加应用服务响应
	protected final static int CHANGE_MY_FUNCTION = 3; // 改变首页功能
	protected final static int DOWNLOAD = 5; // 下载
	protected final static int DOWNLOAD_FINISH = 6; // 下载完成
	protected final static int DOWNLOAD_FAIL = 7; // 下载失败
	protected final static int NOTIFY_CHANGE_LIST = 9; //刷新界面数据
	protected final static int CONFIRM_IF_RIGHT = 10; //确认安装的应用
	protected final static int REGISTER_BROADCAST = 100; //注册广播
	
	/**
	 * Downloaded APKs are stored here, named appID + version + ".apk".
	 */
	protected final static String SPLASH_PATH = Environment
			.getExternalStorageDirectory() + "/GSPAppCenter/download/";
	public AppCenterAdapter(Activity activity, List<App> appList,String activityTitle) {
		super();
		this.appList = appList;
		this.activity = activity;
		this.activityTitle = activityTitle;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, activity);
		appIconConfig = PropertiesConfig.getInstance(ConfigAppIcon, activity);
		webService = new WebServiceImpl(activity);
		// Requires a selected server instance when the adapter is built; if getServerInstance()
		// returns null, this line throws NullPointerException.
		serverIP = ((NativeApplication)activity.getApplicationContext()).getServerInstance().getServerIP();
		//回调接口 用于通知添加或移除成功
		if(activity instanceof AddAppNotifyInterface)
			transferInterface = (AddAppNotifyInterface)activity;
	}
	/**
	 * A new row is inflated on every call and convertView is ignored. Each call therefore also
	 * gets a fresh Handler and click listener bound to this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.app_list_item, null);
		TextView appName = (TextView) v.findViewById(R.id.title);
		final TextView note = (TextView) v.findViewById(R.id.description);
		ImageView icon = (ImageView) v.findViewById(R.id.image);
		final Button downloadStateBt = (Button) v.findViewById(R.id.downstate);
		final ProgressBar bar = (ProgressBar) v.findViewById(R.id.downloadapp);
		final LinearLayout layout = (LinearLayout) v.findViewById(R.id.progress_layout);
		final TextView view = (TextView) v.findViewById(R.id.speed_text);
		
		final App app = appList.get(position);
		final String apptype = app.getAppType();
		final String packagename = app.getPackageName();
		if (appList.get(position) != null) {
			appName.setText(appList.get(position).getName());
			note.setText(appList.get(position).getNote());
			String imgUrl  = HandleUri.getUri(activity, appList.get(position).getIcon());
			if(!TextUtils.isEmpty(appList.get(position).getIcon()))
				imageLoader.displayImage(imgUrl,
						icon,options);
			else
				icon.setImageResource(R.drawable.icon_default);
			// The button reads "open" only when the config holds "1" for this appID. Any other
			// value, including the default "0", keeps the label from the layout.
			appIDConfig = PropertiesConfig.getInstance(ConfigAppID, activity);
			if (appIDConfig
					.getProperty(appList.get(position).getAppID(), "0")
					.equals("1")) {
				downloadStateBt.setText(activity.getString(R.string.open));
			}

			// The Handler is created on the UI thread during getView, so messages posted by worker
			// threads and by the receiver run where the button may be changed.
			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case ADD_APP_FAIL:
						downloadStateBt.setText(activity
								.getString(R.string.install));
						downloadStateBt.setClickable(true);
						break;
					case ADD_APP_SUCCESS:
						// obj holds the app that an install added, which may be another row's.
						App added = msg.obj != null ? (App) msg.obj : appList.get(position);
						Message notifyMsg = new Message();
						notifyMsg.what =NOTIFY_CHANGE_LIST;
						notifyMsg.obj = added;  
						// Only one screen is told: FunctionFrag's static handler if it is set,
						// otherwise IndexActivity's.
						if(FunctionFrag.handler!=null){
							FunctionFrag.handler.sendMessage(notifyMsg);  
						}else if(IndexActivity.handler!=null)
							IndexActivity.handler.sendMessage(notifyMsg); 
						// Writing "1" makes later clicks on this appID call OpenFunc.open, and the
						// icon entry records the app's icon under the same key.
						appIDConfig = PropertiesConfig.getInstance(ConfigAppID,activity);
						appIDConfig.setProperty(added.getAppID(), "1");
						appIconConfig = PropertiesConfig.getInstance(ConfigAppIcon, activity);
						appIconConfig.setProperty(added.getAppID(), added.getIcon());
						if(transferInterface!=null)
							transferInterface.transfermsg(true);
						downloadStateBt.setClickable(true);
						break;
					case HAND_ADD_APP:
						// obj holds the result of the worker thread that sent HAND_ADD_APP.
						HandWebServiceData.hand(activity,
								((BoolenResult) msg.obj).getResultMap(), this,
								ADD_APP_SUCCESS, ADD_APP_FAIL, null, null, null,
								null);
						break;
					// At most one receiver is registered per adapter, because
					// registerAppInstalledReciever does nothing while broadcastReceiver is set.
					case REGISTER_BROADCAST:
						//不论成功与否，都开启广播接受者，监听应用安装成功
						registerAppInstalledReciever(this,activity);
						break;
					case CONFIRM_IF_RIGHT:
						// The installed package name comes from the receiver, and the server is
						// called only when a listed app has that package. The receiver is
						// unregistered and cleared either way, so a later install can register a
						// new one.
						String packagename = msg.obj.toString();
						App tempapp = checkIfInApps(appList, packagename);
						if(tempapp!=null&&packagename.endsWith(tempapp.getPackageName())){
							//向服务器注册
							addNewApp(this, tempapp);
						}
						//注销广播
						if(broadcastReceiver!=null){
							activity.unregisterReceiver(broadcastReceiver);
							broadcastReceiver = null;
						}
						break;
					default:
						break;
					}
				};
			};
			downloadStateBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The config is read again on each click, so a success handled after the row
					// was drawn takes effect without redrawing.
					Boolean isInstalled = appIDConfig
							.getProperty(appList.get(position).getAppID(), "0")
							.equals("1");
					if (!isInstalled) {
						if (CheckNetStatus.isNetworkConnected(activity)) {
							downloadStateBt.setText(activity
									.getString(R.string.installing));
							downloadStateBt.setClickable(false);
							// Type "1" needs only the server call. Type "2" is an APK: if its
							// package is already on the device it goes straight to the server
							// call; otherwise the saved file is opened, or a download dialog is
							// shown if there is none. The button stays disabled with the
							// installing label until a handler case sets it clickable again.
							if(apptype.equals("1")){
								//直接执行添加应用事务
								new Thread(new Runnable() {
									public void run() {
										BoolenResult boolenResult = webService
												.addApp(appList.get(position)
														.getAppID(),
														appList.get(
																position)
																.getVersion());
										if (handler != null) {
											// obtainMessage tags the result with HAND_ADD_APP,
											// which is what lets that case cast obj to
											// BoolenResult.
											handler.sendMessage(handler.obtainMessage(HAND_ADD_APP, boolenResult));
										}
									}
								}).start();
							}else if(apptype.equals("2")){
								//先判断应用是否已安装，若未安装执行下载。
								//若已安装，则直接执行添加事务，
								if(CheckIfInstalled.isAvilible(activity, packagename)){
									new Thread(new Runnable() {
										public void run() {
											BoolenResult boolenResult = webService
													.addApp(appList.get(position)
															.getAppID(),
															appList.get(
																	position)
																	.getVersion());
											if (handler != null) {
												handler.sendMessage(handler.obtainMessage(HAND_ADD_APP, boolenResult));
											}
										}
									}).start();
								}else{
									//若应用未安装，则先安装应用，再执行添加事务。
									downloadApkThread = new DownloadApkThread(
											activity, appList.get(position),handler);
									App tempapp = appList.get(position); 
									// Example: appID "12" and version "3" give SPLASH_PATH +
									// "123.apk", a plain concatenation with no separator.
									String path = SPLASH_PATH + tempapp.getAppID()
											+ tempapp.getVersion() + ".apk";
									if (CheckIfFileExist.ifHadDownload(appList.get(position))) {
										downloadApkThread.openFile(path);
									} else {
										downloadApkThread.showDownloadDialog(path);
									}
								}
							}
						}
					} else {
						OpenFunc.open(activity, appList.get(position),activityTitle);
					}
				}
			});
		}
		return v;
	}
	
	/**
	 * 检测是否在应用集合中
	 * @param appList
	 * @param pck
	 * @return
	 */
	private App checkIfInApps( List<App> appList,String pck) {		
		// Scans the whole list and keeps the last app whose package name equals pck, or returns
		// null when none matches. pck must not be null.
		App tempApp = null;
		for (int i = 0; i < appList.size(); i++) {
			App app = appList.get(i);
			String packageName = app.getPackageName();
			if (pck.equals(packageName)) {
				tempApp = app;
			}
		}
		return tempApp;
	}
	public int getCount() {
		// A null list gives zero rows.
		return appList == null ? 0 : appList.size();
	}
	public Object getItem(int position) {
		return appList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id, so ids follow list order rather than the app.
		return position;
	}
	private void registerAppInstalledReciever(final Handler handler,Activity activity){
		if(broadcastReceiver == null){
			broadcastReceiver=new BroadcastReceiver() {
				@Override
				public void onReceive(Context context,Intent intent) {
					if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
						// The data string has the form "package:<name>", so dropping the 8
						// characters of "package:" leaves the bare name, e.g. "package:a.b"
						// becomes "a.b".
						String packageName = intent.getDataString().substring(8);
						Message msg = new Message();
						msg.what = CONFIRM_IF_RIGHT;
						msg.obj = packageName;
						handler.sendMessage(msg);
						
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			// Package broadcasts carry a package: URI, and the filter matches them only with this
			// scheme added.
			filter.addDataScheme("package");
			activity.registerReceiver(broadcastReceiver, filter);
		}
		
	}
	/**
	 * 向服务器注册
	 * @param handler
	 * @param app
	 */
	private void addNewApp( final Handler handler,final App app){
		new Thread(new Runnable() {
			public void run() {
				BoolenResult boolenResult = webService.addApp(app.getAppID(),
						app.getVersion());
				if (handler != null) {
					//返回成功不等于结果为空
					if(!boolenResult.getIsResultNull()){
						Message mesg = new Message();
						mesg.what = ADD_APP_SUCCESS;
						mesg.obj = app;
						handler.sendMessage(mesg);
					}else{
						Message mesg = new Message();
						mesg.what = ADD_APP_FAIL;
						handler.sendMessage(mesg);
					}
				}
			}
		}).start();
	}
}
