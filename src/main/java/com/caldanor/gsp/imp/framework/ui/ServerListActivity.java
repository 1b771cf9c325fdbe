/*
 * Lists the saved server instances in a swipe list and lets the user open, add, edit or delete
 * one, or try the demo server. Behaviour depends on IndexActivity.handler. When it is non-null,
 * switching servers first shows a logout prompt. The logout web call then runs on a worker thread
 * and posts LOGOUT to handler, setLogoutData clears local state, and loginNewServer uses
 * clickPosition to open the chosen entry or the demo. When it is null, the choice is stored under
 * the "serverID" preference and MainActivity is started directly. The list is reloaded from
 * ServerInstanceUtils on every onResume, and entries are added by QR scan through onActivityResult
 * or through ServerConfigActivity.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.MainActivity;
import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.ConfigLogin;
import com.caldanor.gsp.imp.framework.utils.GetFile;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils;
import com.caldanor.gsp.imp.framework.widget.MyDialog;
import com.caldanor.gsp.imp.framework.widget.NoHorScrollView;
import com.caldanor.gsp.imp.framework.widget.SwipeMenu;
import com.caldanor.gsp.imp.framework.widget.SwipeMenuCreator;
import com.caldanor.gsp.imp.framework.widget.SwipeMenuItem;
import com.caldanor.gsp.imp.framework.widget.SwipeMenuListView;
import com.caldanor.imp.plugin.barcode.scan.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerListActivity extends SkinBaseActivity {
	/**
	 * Index into serverList of the last tapped row, or CLICK_DEMO. loginNewServer reads it only
	 * after the logout prompt and round trip, so it must still name the same entry by then.
	 */
	private int clickPosition;
	/**
	 * Message codes dispatched in handMessage. LOGOUT is posted by logout's worker thread; handler
	 * is also passed to every ConfigLogin built here.
	 */
	private final static int LOGIN_SUCCESS = 1;
	private final static int RECOVER_LOGIN_SUCCESS = 16;
	private final static int LOGOUT = 2;
	private final static int LOGIN_DEMO_FAIL = 21;
	/**
	 * Marker stored in clickPosition when the demo entry is chosen.
	 */
	private final static int CLICK_DEMO = -1;
	private List<ServerInstance> serverList = new ArrayList<ServerInstance>();
	private Button editBtn;
	private SwipeMenuListView serverListView;
	private RelativeLayout addServerLayout;
	private NoHorScrollView scrollView;
	private ConfigLogin configLogin;
	private LoadingDialog loadingDialog;
	/**
	 * While true, row taps are ignored and every row shows its delete and modify icons. It is
	 * toggled only by enterEditStutus and exitEditStatus.
	 */
	private Boolean isEditStatus = false;
	private Handler handler;
	/**
	 * True when the saved skin is the blue one; reload uses it to choose header colours and
	 * selectors.
	 */
	private boolean isDefault;
	/**
	 * Replaced by a fresh Adapter on every notifyAdapterChanged call.
	 */
	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_list);
		((NativeApplication) getApplicationContext()).addActivity(this);
		editBtn = (Button) findViewById(R.id.edit_bt);
		serverListView = (SwipeMenuListView) findViewById(R.id.server_list);
		addServerLayout = (RelativeLayout) findViewById(R.id.add_server_layout);
		scrollView = (NoHorScrollView) findViewById(R.id.content_layout);
		// Starts the content at the top.
		scrollView.scrollTo(0, 0);
		isDefault = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN) == SkinColor.BLUE_SKIN;
		// The demo entry is hidden whenever IndexActivity.handler is set.
		if (IndexActivity.handler != null) {
			((LinearLayout) findViewById(R.id.demo_layout)).setVisibility(View.GONE);
		}
		// handler must exist before any ConfigLogin or logout thread can post to it.
		handMessage();
		initSwipeList();
		// Skin styling is applied once, after the views are looked up.
		reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		((Button) findViewById(R.id.blank_btn)).setVisibility(View.INVISIBLE);
		addServerLayout.setVisibility(View.GONE);
		// The list is replaced from storage on each resume, so servers saved by
		// ServerConfigActivity or creatInstance appear without further work.
		serverList = ServerInstanceUtils.getServerInstanceList(getApplicationContext());
		initListView();
		initText();
		notifyAdapterChanged();
	}

	/**
	 * With at least one server, shows the grey select prompt and the edit button. With an empty or
	 * null list, shows red text and hides the edit button; the text offers the demo only when the
	 * demo entry is visible.
	 */
	private void initText() {
		if (serverList != null && serverList.size() > 0) {
			((TextView) findViewById(R.id.select_server_text)).setTextColor(getResources().getColor(R.color.server_text_grey));
			((TextView) findViewById(R.id.select_server_text)).setText(getResources().getString(R.string.select_a_server));
			editBtn.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.select_server_text)).setTextColor(getResources().getColor(R.color.red));
			if (IndexActivity.handler != null) {
				((TextView) findViewById(R.id.select_server_text)).setText(getResources().getString(R.string.add_server));
			} else {
				((TextView) findViewById(R.id.select_server_text)).setText(getResources().getString(R.string.add_or_use_demo));
			}
			editBtn.setVisibility(View.INVISIBLE);
		}
	}

	private void initListView() {
		notifyAdapterChanged();
		serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing while in edit mode; rows are changed through their icons
				// instead.
				if (isEditStatus) {
					return;
				}
				ServerInstance current = ((NativeApplication) getApplicationContext()).getServerInstance();
				// With no current server the ID becomes "", so a tapped row only matches the
				// current one when a current server exists.
				String serverID = current == null ? "" : current.getServerID();
				clickPosition = position;
				if (!serverList.get(position).getServerID().equals(serverID)) {
					// A switch with IndexActivity.handler set goes through the logout prompt, and
					// clickPosition carries the choice to loginNewServer.
					if (IndexActivity.handler != null) {
						showLogoutWarning();
					} else {
						// Otherwise the switch is immediate: the ID is persisted, the instance is
						// set on the application, MainActivity starts and this screen closes.
						ServerInstance serverInstance = serverList.get(clickPosition);
						MySharedPreference.saveInfo(getApplicationContext(), "serverID", serverInstance.getServerID());
						notifyAdapterChanged();
						((NativeApplication) getApplicationContext()).setServerInstance(serverInstance);
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					// Tapping the server already in use reopens it only when IndexActivity.handler
					// is null; otherwise the tap has no effect.
					if (IndexActivity.handler == null) {
						((NativeApplication) getApplicationContext()).initServerData();// 初始化相关数据
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}
				}

			}
		});
	}

	private void handMessage() {
		// The handler is built in onCreate, so it is bound to the main thread's looper and its
		// cases may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOGIN_SUCCESS:
					if (configLogin != null) {
						configLogin.dimissDlg();
					}
					goIndex();
					break;
				case LOGOUT:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					setLogoutData();
					break;
				case LOGIN_DEMO_FAIL:
					configLogin.dimissDlg();
					((NativeApplication) getApplicationContext()).initServerData();
					notifyAdapterChanged();
					break;
				case RECOVER_LOGIN_SUCCESS:
					goIndex();
					break;
				// Code 100 closes only ConfigLogin's loading dialog, resets server data and
				// redraws the list, without leaving this screen.
				case 100:
					configLogin.dimissLoadingDlg();
					((NativeApplication) getApplicationContext()).initServerData();// 初始化相关数据
					notifyAdapterChanged();
					break;
				}
			}
		};
	}

	/**
	 * Dispatches clicks by view id; the intent created first is used only by the scan case.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_layout:
			onBack();
			break;
		case R.id.edit_bt:
			// The edit button's label doubles as the mode flag: the "edit" text means the list is
			// not in edit mode yet.
			if (editBtn.getText().equals(getString(R.string.edit))) {
				enterEditStutus();
			} else {
				exitEditStatus();
			}
			notifyAdapterChanged();
			break;
		case R.id.display_add_server_layout:
			// Opens the add-server panel together with blank_btn, and drops out of edit mode.
			if (addServerLayout.getVisibility() != View.VISIBLE) {
				addServerLayout.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.blank_btn)).setVisibility(View.VISIBLE);
			}
			exitEditStatus();
			notifyAdapterChanged();
			break;
		case R.id.demo_text:
			exitEditStatus();
			clickPosition = CLICK_DEMO;
			if (IndexActivity.handler != null) {
				// With IndexActivity.handler set, choosing the demo while the current server's IP
				// is already the demo host does nothing.
				if (!((NativeApplication) getApplicationContext()).getServerInstance().getServerIP().equals("demo-server.example")) {
					showLogoutWarning();
				}
			} else {
				// This local dialog is handed to ConfigLogin; the loadingDialog field is used only
				// by logout.
				LoadingDialog loadingDialog = new LoadingDialog(this);
				configLogin = new ConfigLogin(this, handler, loadingDialog);
				configLogin.loginDemo();
				notifyAdapterChanged();
			}
			break;
		case R.id.close_img:
			addServerLayout.setVisibility(View.GONE);
			((Button) findViewById(R.id.blank_btn)).setVisibility(View.GONE);
			break;
		case R.id.scan_add_layout:
			intent.setClass(this, CaptureActivity.class);
			// Request code 2 is the case onActivityResult handles.
			startActivityForResult(intent, 2);
			break;
		case R.id.manual_add_layout:
			Intent manualIntent = new Intent();
			manualIntent.setClass(this, ServerConfigActivity.class);
			startActivity(manualIntent);
			break;
		}
	}

	/**
	 * OK dismisses the dialog and starts logout. Cancel only dismisses it, leaving clickPosition
	 * set but unused until the next choice.
	 */
	private void showLogoutWarning() {
		final MyDialog myDialog = new MyDialog(this, R.layout.dialog_two_buttons);
		TextView showText = (TextView) myDialog.findViewById(R.id.text);
		showText.setText(getString(R.string.is_logout_inter_new));
		((Button) myDialog.findViewById(R.id.ok_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				logout();
			}
		});

		((Button) myDialog.findViewById(R.id.cancel_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();

			}
		});
		myDialog.show();
	}

	/**
	 * Online, shows the loading dialog and calls logOut off the main thread with the stored
	 * channelId and userId, then posts LOGOUT. Offline, the server call is skipped and local state
	 * is reset at once.
	 */
	private void logout() {
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					String userId = MySharedPreference.getStringInfo(ServerListActivity.this, "userId", "");
					String channelId = MySharedPreference.getStringInfo(ServerListActivity.this, "channelId", "");
					WebService webService = new WebServiceImpl(ServerListActivity.this);
					webService.logOut(channelId, userId);
					// onDestroy sets handler to null, so a finished activity gets no LOGOUT post.
					if (handler != null) {
						handler.sendEmptyMessage(LOGOUT);
					}
				}
			}).start();
		} else {
			setLogoutData();
		}
	}

	/**
	 * 重置数据
	 */
	private void setLogoutData() {
		// Cancels every notification, blanks the GSPState preference, clears application state and
		// closes the other activities, then switches to the chosen server.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		MySharedPreference.saveInfo(this, "GSPState", "");
		((NativeApplication) getApplicationContext()).clearGSPState();
		((NativeApplication) getApplicationContext()).clearOtherActivity(this);
		loginNewServer();
	}

	/**
	 * 登陆新服务器
	 */
	private void loginNewServer() {
		// CLICK_DEMO logs in to the demo through ConfigLogin; any other value indexes serverList
		// as it stood when the row was tapped.
		if (clickPosition == CLICK_DEMO) {
			LoadingDialog loadingDialog = new LoadingDialog(this);
			configLogin = new ConfigLogin(this, handler, loadingDialog);
			configLogin.loginDemo();
			notifyAdapterChanged();
		} else {
			ServerInstance serverInstance = serverList.get(clickPosition);
			MySharedPreference.saveInfo(getApplicationContext(), "serverID", serverInstance.getServerID());
			notifyAdapterChanged();
			((NativeApplication) getApplicationContext()).setServerInstance(serverInstance);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * With IndexActivity.handler set, this only closes. Otherwise a non-empty list closes the
	 * screen, first opening LoginActivity unless the intent carries a "fromClass" extra. An empty
	 * list shows the exit warning instead.
	 */
	private void onBack() {
		if (IndexActivity.handler != null) {
			finish();
		} else {
			if (serverList != null && serverList.size() > 0) {
				if (getIntent().hasExtra("fromClass")) {
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
				finish();
			} else {
				showWarningDlg();
			}
		}

	}

	/**
	 * Confirming resets server data and exits the application; cancelling keeps the user on this
	 * screen.
	 */
	private void showWarningDlg() {
		final MyDialog myDialog = new MyDialog(this, R.layout.dialog_two_buttons);
		TextView showText = (TextView) myDialog.findViewById(R.id.text);
		showText.setText(getString(R.string.no_add_server_warning));
		Button okBtn = ((Button) myDialog.findViewById(R.id.ok_bt));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				((NativeApplication) getApplicationContext()).initServerData();
				((NativeApplication) getApplicationContext()).exit();
			}
		});

		Button cancelBtn = ((Button) myDialog.findViewById(R.id.cancel_bt));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();

	}

	@Override
	// 解析扫描二维码的数据返回
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			// The scanner can return without an Intent, for example when cancelled.
			if (data == null) {
				return;
			}
			// A missing "isDecodeSuccess" flag reads as false and shows the not-recognized toast.
			Boolean isDecodeSuccess = data.getExtras().getBoolean("isDecodeSuccess");
			if (isDecodeSuccess) {
				creatInstance(data);
			} else {
				MyToast.showToast(getApplicationContext(), R.string.not_recognize);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a server from the scanned JSON in the "msg" extra. serverIP, instanceCode and
	 * authTypeCode are required, because getString throws for a missing key, which ends in the
	 * format toast with nothing saved. If serverName is absent, the name is the serverIP value
	 * itself. instanceName and authTypeName default to "", and isSSL and isShowDate default to
	 * false.
	 */
	private void creatInstance(Intent data) {
		String result = data.getExtras().getString("msg");
		boolean isSSL = false;
		String instanceCode;
		String authTypeCode;
		String serverName;
		String serverIP;
		String instanceName = "";
		String authTypeName = "";
		boolean isShowDate = false;
		try {
			JSONObject object = new JSONObject(result);
			serverIP = object.getString("serverIP");
			instanceCode = object.getString("instanceCode");
			authTypeCode = object.getString("authTypeCode");
			if (object.has("serverName")) {
				serverName = object.getString("serverName");
			} else {
				serverName = serverIP;
			}
			if (object.has("instanceName")) {
				instanceName = object.getString("instanceName");
			}
			if (object.has("authTypeName")) {
				authTypeName = object.getString("authTypeName");
			}
			if (object.has("isSSL")) {
				isSSL = object.getBoolean("isSSL");
			}
			if (object.has("isShowDate")) {
				isShowDate = object.getBoolean("isShowDate");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MyToast.showToast(getApplicationContext(), R.string.format_not_correct);
			return;
		}
		// Certificate auth is accepted only when GetFile finds a certificate file; otherwise
		// nothing is saved.
		if (authTypeCode.equals("Certificate") && !GetFile.ifHasCertFile()) {
			MyToast.showToast(this, R.string.cannot_find_cert_file);
		} else {
			// The current time in milliseconds, as a string, becomes the new server's ID.
			ServerInstance serverInstance = new ServerInstance("" + System.currentTimeMillis(), serverName, serverIP, instanceCode, authTypeCode, "", "", "", "", "", instanceName,
					authTypeName, false, isShowDate, isSSL, true);
			ServerInstanceUtils.saveServerInstance(getApplicationContext(), serverInstance);
			// The scanned server becomes current only when no server is current yet.
			if (((NativeApplication) getApplicationContext()).getServerInstance() == null) {
				((NativeApplication) getApplicationContext()).setServerInstance(serverInstance);
				// 保存当前使用的服务器Id
				MySharedPreference.saveInfo(getApplicationContext(), "serverID", serverInstance.getServerID());
			}
			// onResume is called directly to reread the stored list and refresh the text and rows.
			this.onResume();
		}
	}

	/**
	 * Gives every row two swipe buttons: index 0 is edit and index 1 is delete, matching the
	 * switch in onMenuItemClick.
	 */
	private void initSwipeList() {

		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				// set item width
				openItem.setWidth(dp2px(60));
				// set item title
				openItem.setTitle(R.string.edit);
				// set item title fontsize
				openItem.setTitleSize(16);

				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(60));
				deleteItem.setTitle(R.string.delete_msg);
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		serverListView.setMenuCreator(creator);
		// listener item click event
		serverListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Leaves edit mode before acting, so the redrawn rows hide their icons.
				exitEditStatus();
				switch (index) {
				case 0:
					modifyServer(position);
					break;
				case 1:
					deleteServer(position);
					break;
				}
			}
		});
	}

	/**
	 * With IndexActivity.handler set, the server in use cannot be edited. Any other row opens
	 * ServerConfigActivity with the instance under the "serverInstance" extra.
	 */
	private void modifyServer(int position) {

		if (IndexActivity.handler != null && serverList.get(position).getServerID().equals(((NativeApplication) getApplication()).getServerInstance().getServerID())) {
			MyToast.showToast(getApplicationContext(), R.string.cannot_edit_server_inuse);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ServerConfigActivity.class);
			intent.putExtra("serverInstance", serverList.get(position));
			startActivity(intent);
		}

	}

	/**
	 * Removes the row and saves the shortened list, unless it is the server in use while
	 * IndexActivity.handler is set. If the deleted ID equals the stored "serverID", the
	 * application's instance is cleared and the first remaining entry becomes default. Example:
	 * deleting default A from [A, B, C] leaves [B, C] with serverID B. An empty result switches to
	 * the empty-list text.
	 */
	private void deleteServer(int position) {
		String delServerID = serverList.get(position).getServerID();
		if (IndexActivity.handler != null && delServerID.equals(((NativeApplication) getApplication()).getServerInstance().getServerID())) {
			MyToast.showToast(getApplicationContext(), R.string.cannot_delete_server_inuse);
		} else {
			serverList.remove(position);
			ServerInstanceUtils.saveServerInstanceList(this, serverList);
			String defaultServerID = MySharedPreference.getStringInfo(this, "serverID", "");
			if (defaultServerID.equals(delServerID)) {
				((NativeApplication) getApplication()).clearServerInstance();
			}
			if (serverList.size() == 0) {
				initText();
				exitEditStatus();
			} else {
				if (defaultServerID.equals(delServerID)) {
					MySharedPreference.saveInfo(getApplicationContext(), "serverID", serverList.get(0).getServerID());
					((NativeApplication) getApplication()).setServerInstance(serverList.get(0));
				}
			}
			notifyAdapterChanged();
		}
	}

	/**
	 * Sets a new adapter instead of notifying the old one, so every row is rebuilt from the
	 * current serverList, isEditStatus and current server.
	 */
	private void notifyAdapterChanged() {
		if (serverList != null) {
			adapter = new Adapter();
			serverListView.setAdapter(adapter);
		}
	}

	/**
	 * Binds serverList by position; each getView inflates a new row.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {

			return serverList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.server_item_view, null);
			TextView serverNameText = (TextView) view.findViewById(R.id.text);
			serverNameText.setText(serverList.get(position).getServerName());
			ImageView markImg = (ImageView) view.findViewById(R.id.mark_img);
			ImageView deleteImg = (ImageView) view.findViewById(R.id.delete_img);
			ImageView modifyImg = (ImageView) view.findViewById(R.id.modify_img);
			// The check mark appears on the row whose ID matches the application's current server;
			// with no current server, no row is marked.
			String defaultServerID = "";
			if (((NativeApplication) getApplicationContext()).getServerInstance() != null) {
				defaultServerID = ((NativeApplication) getApplicationContext()).getServerInstance().getServerID();
			}
			if (defaultServerID.equals(serverList.get(position).getServerID())) {
				markImg.setVisibility(View.VISIBLE);
			}
			if (isEditStatus) {
				deleteImg.setVisibility(View.VISIBLE);
				modifyImg.setVisibility(View.VISIBLE);
			}
			// The row icons call the same delete and modify paths as the swipe menu, using the
			// position captured when the row was built.
			deleteImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitEditStatus();
					deleteServer(position);
				}
			});

			modifyImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitEditStatus();
					modifyServer(position);
				}
			});
			return view;
		}
	}

	/**
	 * Only switches the label and the flag; callers redraw the list afterwards.
	 */
	private void enterEditStutus() {
		editBtn.setText(getString(R.string.complete));
		isEditStatus = true;
	}

	private void exitEditStatus() {
		isEditStatus = false;
		editBtn.setText(getString(R.string.edit));
		notifyAdapterChanged();
	}

	/**
	 * Applies the blue skin when isDefault is true and the alternate header drawables otherwise.
	 */
	@Override
	protected void reload() {
		((RelativeLayout) findViewById(R.id.header_layout)).setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		((TextView) findViewById(R.id.header_text)).setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		((ImageView) findViewById(R.id.back_bt)).setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color));
		editBtn.setTextColor(isDefault ? getResources().getColorStateList(R.drawable.backlayout_text_seclector1) : getResources().getColorStateList(R.drawable.backlayout_text_seclector));
		editBtn.setBackgroundResource(!isDefault ? getResources().getColor(R.color.none_color) : R.drawable.header_layout_seclector);
	}

	/**
	 * Converts dp to pixels with the display density and truncates. Example: 60 dp at density 2.0
	 * gives 120 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn;
		switch (keyCode) {
		// Back is routed through onBack and reported as handled, so the default finish does not
		// run.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			isReturn = true;
			break;
		default:
			isReturn = super.onKeyDown(keyCode, event);
			break;
		}
		return isReturn;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing handler stops the logout thread from posting to this activity after it is
		// destroyed.
		if (handler != null) {
			handler = null;
		}

	}

	/**
	 * Opens IndexActivity and closes this screen; used for both login success codes.
	 */
	private void goIndex() {
		Intent intent = new Intent();
		intent.setClass(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

}
