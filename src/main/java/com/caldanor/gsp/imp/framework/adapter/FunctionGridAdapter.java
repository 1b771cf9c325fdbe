/*
 * Backs a grid of the user's apps. The last cell is an add button, and every other cell shows an
 * app's icon and name, plus a delete mark for apps that are not must-have while delete mode is on.
 * Tapping the mark asks for confirmation. A worker thread then either starts the system uninstall
 * for an installed app of type "2" and waits for its package-removed broadcast, or calls removeApp
 * on the server straight away. Both paths store the server answer in boolenResult and post
 * HAND_DELETE_APP, which the handler passes on with DELETE_APP_SUCCESS and DELETE_APP_FAIL as
 * reply codes. exchange, gonePosition and setMovingState support drag reordering.
 */
package com.caldanor.gsp.imp.framework.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.utils.CheckIfInstalled;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.HandleUri;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.caldanor.gsp.imp.framework.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FunctionGridAdapter extends BaseAdapter{
	private Activity context;
	private List<App> myAppList = new ArrayList<App>();
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	/**
	 * Delete mode flag. It is set through setIsShowDelete, and after a successful delete it is
	 * recomputed as whether any remaining app is not must-have.
	 */
	private boolean isShowDelete;
	private LoadingDialog loadingDlg;
	/**
	 * Values of Message.what that the handler switches on.
	 */
	protected static final int DELETE_APP_FAIL = 0;
	protected static final int DELETE_APP_SUCCESS = 1;
	protected static final int HAND_DELETE_APP = 2;
	/**
	 * Written by a worker thread just before it posts HAND_DELETE_APP, and read by the handler in
	 * that case.
	 */
	private BoolenResult boolenResult;
	private WebService webService;
	private Handler handler;
	private String serverIP;
	/**
	 * The single package-removed receiver currently registered on the activity, or null; it is
	 * unregistered when HAND_DELETE_APP arrives.
	 */
	private BroadcastReceiver broadcastReceiver;
	private static final String ConfigAppID = "appid_config.xml";
	/**
	 * Properties file keyed by app ID; a successful delete removes that app's key.
	 */
	private PropertiesConfig appIDConfig;
	/**
	 * Index of the cell that getView hides while isMoving is true; exchange sets it.
	 */
	public int gonePosition;
	private boolean isMoving;
	/**
	 * Set only by the second constructor; hidden once no deletable app is left.
	 */
	private Button cancelBt;
	
	/**
	 * The list is kept by reference, so removals and moves made here change the caller's list. The
	 * handler is created with no Looper argument, so it binds to the constructing thread; it
	 * touches views, so construct the adapter on the UI thread.
	 */
	public FunctionGridAdapter(Activity mContext, List<App> myAppList){
		context = mContext;
		this.myAppList = myAppList;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default)//加载中显示的图片
		.showImageForEmptyUri(R.drawable.icon_default) //空白的图片
		.showImageOnFail(R.drawable.icon_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		webService = new WebServiceImpl(mContext);
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, context);
		handMessage();
		serverIP = ((NativeApplication)mContext.getApplicationContext()).getServerInstance().getServerIP();
		loadingDlg = new LoadingDialog(mContext);
	}
	
	/**
	 * Same setup as the first constructor, plus the cancel button that is hidden when nothing is
	 * left to delete.
	 */
	public FunctionGridAdapter(Activity mContext, List<App> myAppList, Button cancelBt){
		context = mContext;
		this.myAppList = myAppList;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default)//加载中显示的图片
		.showImageForEmptyUri(R.drawable.icon_default) //空白的图片
		.showImageOnFail(R.drawable.icon_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		webService = new WebServiceImpl(mContext);
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, context);
		handMessage();
		this.cancelBt = cancelBt;
		serverIP = ((NativeApplication)context.getApplicationContext()).getServerInstance().getServerIP();
		loadingDlg = new LoadingDialog(mContext);
	}
	
	private void handMessage() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Any reply ends the loading dialog that was shown when the user confirmed the
				// delete.
				if(loadingDlg != null && loadingDlg.isShowing()){
					loadingDlg.dismiss();
				}
				switch (msg.what) {
				case DELETE_APP_FAIL:
					break;

				// msg.obj must be the app ID string. One pass removes the matching entry and sets
				// isShowDelete to true if any entry it visits is not must-have.
				case DELETE_APP_SUCCESS:
					String ID = (String) msg.obj;
					appIDConfig.remove(ID);
					isShowDelete = false;
					for (int i = 0; i < myAppList.size(); i++) {
						if (myAppList.get(i).getAppID().equals(ID)) {
							myAppList.remove(i);
						}
						if(!myAppList.get(i).getIsMustHave()){
							isShowDelete = true;
						}
					}
					if(!isShowDelete && cancelBt != null){
						cancelBt.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
					break;
				case HAND_DELETE_APP:
					
					// Dropping the receiver first means the next uninstall registers a fresh one
					// for its own app.
					if(broadcastReceiver != null){
						context.unregisterReceiver(broadcastReceiver);
						broadcastReceiver = null;
					}
					HandWebServiceData.hand(context, boolenResult.getResultMap(), handler, DELETE_APP_SUCCESS, DELETE_APP_FAIL, msg.arg1, msg.obj, null, null);
					break;
				}
				
			}
		};
	}
	
	

	/**
	 * Refreshes at once so every deletable cell shows or hides its mark.
	 */
	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return myAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return myAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position, so IDs shift after exchange or a removal.
		return position;
	}

	/**
	 * Moves the app at startPosition to endPosition. For example, [A,B,C,D] with start 0 and end 2
	 * becomes [A,B,C,A,D] after the add, then [B,C,A,D]. With start 3 and end 1 it becomes
	 * [A,D,B,C,D], then [A,D,B,C].
	 */
	public void exchange(int startPosition, int endPosition,
			int gonePosition) {

		this.gonePosition = gonePosition;
		App app = (App) getItem(startPosition);

		// The insert goes one past end because removing the earlier start index shifts it back by
		// one; in the other branch the insert comes before start, so start moves up by one.
		if (startPosition < endPosition) {
			myAppList.add(endPosition + 1, app);
			myAppList.remove(startPosition);
		} else {
			myAppList.add(endPosition, app);
			myAppList.remove(startPosition + 1);
		}
	}

	/**
	 * Only stored; it takes effect on the next getView, since no refresh is triggered here.
	 */
	public void setMovingState(boolean isMoving){
		this.isMoving = isMoving;
	}
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new view is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.myapp_item_view, null);
		final TextView appName = (TextView) view.findViewById(R.id.name_text);
		ImageView appIcon = (ImageView) view.findViewById(R.id.icon_image);
		ImageView deleteimage = (ImageView) view.findViewById(R.id.delete_markView);
		// The list's last entry is drawn as the add icon, whatever it holds, and gets no delete
		// listener.
		if(position != myAppList.size() - 1){
			String iconUrl = HandleUri.getUri(context, myAppList.get(position).getIcon());
			String name = myAppList.get(position).getName();
			if(!TextUtils.isEmpty(myAppList.get(position).getIcon())){
				imageLoader.displayImage(iconUrl, appIcon, options);
			}else{
				appIcon.setImageResource(R.drawable.icon_default);
			}
			appName.setText(name);
			// Must-have rows never change the mark's visibility, so they keep the layout's
			// default.
			if(!myAppList.get(position).getIsMustHave()){
				deleteimage.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
			}
			if (isMoving) {
				// Leaves an empty slot where the dragged cell would be.
				if (position == gonePosition) {
					view.setVisibility(View.INVISIBLE);
				}
			}
			deleteimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MyDialog dialog = new MyDialog(context, R.layout.dialog_two_buttons);
					dialog.setCancelable(false);
					Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
					TextView text = (TextView) dialog.findViewById(R.id.text);
					text.setText(appName.getText() + " 即将被卸载");
					okBt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Without a network connection the dialog just closes and nothing is
							// removed.
							if(CheckNetStatus.isNetworkConnected(context)){
								loadingDlg.show();
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The list is read by the captured position when the
										// thread runs, not when the row was drawn.
										final String ID = myAppList.get(position).getAppID();
										if(handler != null){
											if(myAppList.get(position).getAppType().equals("2") && CheckIfInstalled.isAvilible(context, myAppList.get(position).getPackageName())){
												Uri packageURI = Uri.parse("package:" + myAppList.get(position).getPackageName());
												Intent intent = new Intent(Intent.ACTION_DELETE,packageURI);
												context.startActivity(intent);
												// Server removal for this path waits for the
												// package-removed broadcast, with arg1 set to 2
												// there.
												registerAppUninstalledReciever(handler,context, ID, myAppList.get(position).getPackageName());
												if(loadingDlg != null && loadingDlg.isShowing()){
													loadingDlg.dismiss();
												}
											}else{
												// Direct path: the server call runs on this thread,
												// and arg1 = 1 marks it apart from the broadcast
												// path.
												boolenResult = webService.removeApp(ID);
												Message msg = new Message();
												msg.what = HAND_DELETE_APP;
												msg.arg1 = 1;
												msg.obj = ID;
												handler.sendMessage(msg);
											}
										}
									}
								}).start();
								
							}
							
						}
					});
					Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
					cancelBt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}else{
			appIcon.setImageResource(R.drawable.icon_add_app);
		}
		
		return view;
	}

	/**
	 * A receiver left from an uninstall that the user cancelled is replaced, so the receiver
	 * always carries the app being uninstalled now.
	 */
	private void registerAppUninstalledReciever(final Handler handler,final Activity activity, final String appID, final String packageName) {
		if (broadcastReceiver != null) {
			activity.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if (broadcastReceiver == null) {
		    broadcastReceiver = new BroadcastReceiver() {

		        @Override
		        public void onReceive(Context context, Intent intent) {
		            String action = intent.getAction();
		            // Only the removal of the app's own package triggers the server removal.
		            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)
		            		&& intent.getDataString().substring(8).equals(packageName)) {
		            	new Thread(new Runnable() {
							@Override
							public void run() {
								boolenResult = webService.removeApp(appID);
								if(handler != null){
									Message msg = new Message();
									msg.what = HAND_DELETE_APP;
									msg.obj = appID;
									msg.arg1 = 2;
									handler.sendMessage(msg);
								}
							}
						}).start();
		            	
		            }
		        }
		    };
		    // Package broadcasts carry a package: data URI, so the filter must name that scheme to
		    // match them.
		    IntentFilter filter = new IntentFilter();
		    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		    filter.addDataScheme("package");
		    activity.registerReceiver(broadcastReceiver, filter);
		}
	}

	
}
