/*
 * Implements a form for adding or editing a server address, with an optional display name and an
 * SSL flag. When the intent carries a `serverInstance` extra, the form is prefilled and `isModify`
 * is set. The next button validates the IP, then creates or updates a `ServerInstance` and calls
 * `getServerInfo`. `getServerInfo` queries the server on a worker thread and posts
 * `HAND_GET_SERVER_INFO`. The handler hands the result map to `HandWebServiceData.hand` with
 * `GET_SERVER_INFO_SUCCESS`, and the success branch opens `LoginConfigActivity` with the instance,
 * the server info and `isModify`.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.GetServerInfoResult;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.utils.CheckFormat;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.EditTextUtils;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.ClearEditText;

public class ServerConfigActivity extends SkinBaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private ClearEditText serverIPEdit;
	private ClearEditText serverNameEdit;
	private CheckBox sslCheck;
	/**
	 * Mirrors the checkbox state through `onCheckedChanged`; the worker thread reads it when
	 * querying the server.
	 */
	private Boolean isSSL = false;
	/**
	 * True only when the activity was opened with a `serverInstance` extra; it is forwarded so the
	 * next screen knows it is editing.
	 */
	private Boolean isModify = false;
	private ServerInstance serverInstance;
	private LoadingDialog loadingDlg;
	/**
	 * These codes select which result extras `onActivityResult` copies back into the form.
	 */
	private static final int EDIT_SERVER_IP = 1;
	private static final int EDIT_SERVER_NAME = 2;
	private static final int HAND_GET_SERVER_INFO = 3;
	private static final int GET_SERVER_INFO_SUCCESS = 4;
	private String serverIP;
	private String serverName;
	private GetServerInfoResult getServerInfoResult;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_config);
		((NativeApplication) getApplicationContext()).addActivity(this);
		serverIPEdit = (ClearEditText) findViewById(R.id.server_ip_edit);
		serverNameEdit = (ClearEditText) findViewById(R.id.server_name_edit);
		sslCheck = (CheckBox) findViewById(R.id.ssl_check);
		loadingDlg = new LoadingDialog(this);
		// The listener is attached before the prefill's `setChecked`, so an existing instance's
		// SSL flag also reaches `isSSL`.
		sslCheck.setOnCheckedChangeListener(this);
		isModify = getIntent().hasExtra("serverInstance");

		if (isModify) {
			TextView header = (TextView) findViewById(R.id.header_text);
			header.setText("编辑服务器");
			serverInstance = (ServerInstance) getIntent().getExtras().get(
					"serverInstance");
			EditTextUtils.setText(serverIPEdit, serverInstance.getServerIP());
			EditTextUtils.setText(serverNameEdit,
					serverInstance.getServerName());
			sslCheck.setChecked(serverInstance.getIsSSL());
		}
		reload();
		// The handler is created at the end of `onCreate`, before any click can start a request
		// that posts to it.
		handMessage();
	}

	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HAND_GET_SERVER_INFO:
					if (loadingDlg != null && loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
					HandWebServiceData.hand(ServerConfigActivity.this,
							getServerInfoResult.getResultMap(),
							handler, GET_SERVER_INFO_SUCCESS);
					break;
				case GET_SERVER_INFO_SUCCESS:
					Intent intent = new Intent();
					if (TextUtils.isEmpty(serverName)) {
						serverName = serverIP;
					}
					intent.setClass(getApplicationContext(),
							LoginConfigActivity.class);
					// In edit mode this is the original instance with its fields updated in place,
					// so its id is kept.
					intent.putExtra("serverInstance", serverInstance);
					intent.putExtra("serverInfo", getServerInfoResult);
					intent.putExtra("isModify", isModify);
					startActivity(intent);
					break;
				}
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			this.finish();
			break;
		case R.id.next_btn:
			serverIP = serverIPEdit.getText().toString();
			serverName = serverNameEdit.getText().toString();
			// The empty check runs first, so `CheckFormat.isIPAddress` only sees non-empty text.
			if (TextUtils.isEmpty(serverIP)) {
				MyToast.showToast(getApplicationContext(), "服务器地址不能为空");
			} else if (!CheckFormat.isIPAddress(serverIP)) {
				MyToast.showToast(getApplicationContext(), "服务器地址格式不正确");
			} else {
				if (TextUtils.isEmpty(serverName)) {
					serverName = serverIP;
				}
				// A new instance takes the current time in milliseconds, as a decimal string, as
				// its id. Its other string fields start empty.
				if (serverInstance == null) {
					serverInstance = new ServerInstance(System
							.currentTimeMillis() + "", serverName, serverIP,
							"", "", "", "", "", "", "", "", "", false, false,
							isSSL, true);
				} else {
					// This branch covers edit mode and a repeated click after a first attempt,
					// both of which reuse the same object.
					serverInstance.setServerIP(serverIP);
					serverInstance.setServerName(serverName);
					serverInstance.setIsSSL(isSSL);
				}
				getServerInfo();
			}

			break;
		}
	}

	private void getServerInfo() {
		// Without a network connection nothing happens: no dialog and no feedback.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			loadingDlg.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A new service client is created for each request, inside the worker thread.
					WebService webService = new WebServiceImpl(
							ServerConfigActivity.this);
					Log.d("debug", "isSSL=" + String.valueOf(isSSL));
					getServerInfoResult = webService.getServerInfo(serverIP,
							isSSL);
					// The post is skipped if the handler field is null at this point.
					if (handler != null) {
						handler.sendEmptyMessage(HAND_GET_SERVER_INFO);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only `RESULT_OK` results are applied; a `EDIT_SERVER_IP` result also replaces the stored
		// server info along with the IP text.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EDIT_SERVER_IP:
				getServerInfoResult = (GetServerInfoResult) data.getExtras()
						.get("serverInfo");
				serverIPEdit.setText(data.getExtras().getString("serverIP"));
				break;
			case EDIT_SERVER_NAME:
				serverNameEdit.setText(data.getExtras().getString("serverName"));
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			isSSL = true;
		} else {
			isSSL = false;
		}
	}

	@Override
	protected void reload() {
		// As on the other skinned screens, a missing preference means `BLUE_SKIN`, which picks the
		// white-text default header.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		boolean isDefault = skinNum == SkinColor.BLUE_SKIN ? true : false;
		((RelativeLayout) findViewById(R.id.header_layout)).setBackgroundResource	(isDefault ? R.color.header_background1: R.drawable.header_footer_bg);
		((TextView) findViewById(R.id.header_text)).setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		((ImageView) findViewById(R.id.back_bt)).setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor: R.drawable.backlayout_image_seclector);
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector: getResources().getColor(R.color.none_color));
	}
}
