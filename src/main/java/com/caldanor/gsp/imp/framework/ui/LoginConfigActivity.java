/*
 * Lets the user choose an application instance, an authentication type and a show-schedule flag
 * for one server entry, then saves that entry. onCreate reads the entry and the server's option
 * lists from the intent extras. initData works out the starting list positions, and onCreate
 * copies the chosen codes and names onto the shared serverInstance. Each picker screen returns a
 * new position through onActivityResult, which updates both the label and serverInstance. The
 * complete button checks the choices, may make this entry the app's current one, saves it and
 * opens the server list.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.GetServerInfoResult;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.utils.GetFile;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.ServerInstanceUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @fileName LoginConfigActivity.java
 */
public class LoginConfigActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * which picker has returned.
	 */
	private static final int SELECT_INSTANCE = 1;
	private static final int SELECT_AUTHTYPE = 2;
	private ServerInstance serverInstance;
	private TextView instanceText;
	private TextView authTypeText;
	/**
	 * Index into instancesList of the chosen instance. It stays -1 until initData sets it to 0 or
	 * higher, and onCreate indexes the list with it, so the list must not be empty.
	 */
	private int instancePostion = -1;
	private int authTypePositon = -1;
	private List<GetServerInfoResult.AppInstances> instancesList;
	private List<GetServerInfoResult.ClientAuthTypes> authTypeList;
	/**
	 * Only changes the header title; adding and editing otherwise follow the same path.
	 */
	private boolean isModify;
	private CheckBox showDateCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_config);
		((NativeApplication) getApplicationContext()).addActivity(this);
		instanceText = (TextView) findViewById(R.id.instance_text);
		authTypeText = (TextView) findViewById(R.id.authtype_text);
		// The launching intent must carry extras; getBoolean returns false when the key is absent.
		isModify = getIntent().getExtras().getBoolean("isModify");
		if (isModify) {
			((TextView) findViewById(R.id.header_text))
					.setText(getString(R.string.edit_server));
		}
		// This object is edited in place: its codes, names and show-date flag are overwritten
		// here, by the pickers and by the checkbox.
		serverInstance = (ServerInstance) getIntent().getExtras()
				.getSerializable("serverInstance");
		GetServerInfoResult serverInfo = (GetServerInfoResult) getIntent()
				.getExtras().getSerializable("serverInfo");
		instancesList = serverInfo.getAppInstancesList();
		authTypeList = serverInfo.getClientAuthTypesList();
		// Must run before the lookups below, because both positions start at -1 and get(-1) would
		// throw.
		initData();
		instanceText.setText(instancesList.get(instancePostion).getName());
		authTypeText.setText(authTypeList.get(authTypePositon).getOpText());
		// Writing the resolved values back means a new entry with no saved codes leaves this
		// screen already holding the default instance and auth type.
		serverInstance
				.setInstanceCode(instancesList.get(instancePostion).getCode());
		serverInstance.setAuthTypeCode(authTypeList.get(authTypePositon)
				.getOpValue());
		serverInstance
				.setInstanceName(instancesList.get(instancePostion).getName());
		serverInstance.setAuthTypeName(authTypeList.get(authTypePositon)
				.getOpText());
		// 首页日程
		showDateCheck = (CheckBox) findViewById(R.id.show_date_check);
		// The listener is attached before setChecked, so the initial state goes through
		// onCheckedChanged and writes the same value back.
		showDateCheck.setOnCheckedChangeListener(this);
		showDateCheck.setChecked(serverInstance.getIsShowDate());
		reload();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Resolution order: first match the saved code, then fall back to the first entry marked
		// default, otherwise use index 0. Example: codes A, B, C with saved code B gives 1; no
		// saved code with B and C both default gives 1; no default at all gives 0.
		String instanceCode = serverInstance.getInstanceCode();
		if (!TextUtils.isEmpty(instanceCode)) {
			for (int i = 0; i < instancesList.size(); i++) {
				if (instanceCode.equals(instancesList.get(i).getCode())) {
					instancePostion = i;
					break;
				}
			}
		}

		// 如果是新增默认为服务器配置的默认实例
		if (instancePostion < 0) {
			instancePostion = 0;
			for (int i = 0; i < instancesList.size(); i++) {
				if (instancesList.get(i).getIsDefault()) {
					instancePostion = i;
					break;
				}
			}
		}

		// Same three-step resolution for auth types, matched on opValue rather than code.
		String authTypeCode = serverInstance.getAuthTypeCode();
		if (!TextUtils.isEmpty(authTypeCode)) {
			for (int i = 0; i < authTypeList.size(); i++) {
				if (authTypeCode.equals(authTypeList.get(i).getOpValue())) {
					authTypePositon = i;
					break;
				}
			}
		}

		// 如果是新增默认为服务器配置的默认认证方式
		if (authTypePositon < 0) {
			authTypePositon = 0;
			for (int i = 0; i < authTypeList.size(); i++) {
				if (authTypeList.get(i).getIsDefault()) {
					authTypePositon = i;
					break;
				}
			}
		}
	}

	/**
	 * A single Intent is built up front and filled in only by the branches that open another
	 * screen.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.complete_bt:
			// 实例为空
			if (TextUtils.isEmpty(instanceText.getText())) {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.please_select_instance));
				break;
			}
			// 认证方式为空
			if (TextUtils.isEmpty(authTypeText.getText())) {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.please_select_authtype));
				break;
			}
			// Only the Certificate auth type needs a certificate file to be present before the
			// entry can be saved.
			if (serverInstance.getAuthTypeCode().equals("Certificate")) {
				if (!GetFile.ifHasCertFile()) {
					MyToast.showToast(this, R.string.cannot_find_cert_file);
					break;
				}
			}
			// 判断是否添加第一个实例
			if (ServerInstanceUtils.getServerInstanceList(
					getApplicationContext()) == null
					|| ServerInstanceUtils.getServerInstanceList(
							getApplicationContext()).size() == 0) {
				// An empty or missing saved list means this is the first entry, so its server ID
				// is stored under "serverID".
				MySharedPreference.saveInfo(getApplicationContext(), "serverID",
						serverInstance.getServerID());
			} else if (((NativeApplication) getApplicationContext()).getServerInstance() != null
					&& serverInstance.getServerID().equals(
					((NativeApplication) getApplicationContext())
							.getServerInstance().getServerID())) {
				// 如果编辑当前实例更新当前实例信息
				((NativeApplication) getApplicationContext())
						.setServerInstance(serverInstance);
			}
			// 第一次默认设置第一个实例为当前实例
			if (((NativeApplication) getApplicationContext())
					.getServerInstance() == null) {
				((NativeApplication) getApplicationContext())
						.setServerInstance(serverInstance);
			}
			ServerInstanceUtils.getServerInstanceList(this);
			// The entry is saved after the current-instance updates above. This screen is not
			// finished, so it stays on the back stack under the server list.
			ServerInstanceUtils.saveServerInstance(this, serverInstance);
			intent.setClass(getApplicationContext(), ServerListActivity.class);
			startActivity(intent);
			break;
		case R.id.instance_layout:
			intent.setClass(getApplicationContext(),
					InstanceSelectActivity.class);
			// The position is passed along so the picker can mark the current choice.
			intent.putExtra("instanceList", (Serializable) instancesList);
			intent.putExtra("position", instancePostion);
			startActivityForResult(intent, SELECT_INSTANCE);
			break;
		case R.id.authtype_layout:
			intent.setClass(getApplicationContext(),
					AuthTypeSelectActivity.class);
			intent.putExtra("authTypeList", (Serializable) authTypeList);
			intent.putExtra("position", authTypePositon);
			startActivityForResult(intent, SELECT_AUTHTYPE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK changes anything; a cancelled picker keeps the previous choice.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 如果是实例选择
			case SELECT_INSTANCE:
				instancePostion = data.getExtras().getInt("postion");
				instanceText.setText(instancesList.get(instancePostion)
						.getName());
				// Label and serverInstance are updated together, so the complete-button checks and
				// the saved entry agree.
				serverInstance.setInstanceCode(instancesList
						.get(instancePostion).getCode());
				serverInstance.setInstanceName(instancesList
						.get(instancePostion).getName());
				break;
			case SELECT_AUTHTYPE:
				authTypePositon = data.getExtras().getInt("position");
				authTypeText.setText(authTypeList.get(authTypePositon)
						.getOpText());
				serverInstance.setAuthTypeCode(authTypeList.get(
						authTypePositon).getOpValue());
				serverInstance.setAuthTypeName(authTypeList.get(
						authTypePositon).getOpText());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only changes the in-memory entry; it is saved when the complete button is pressed.
		serverInstance.setIsShowDate(isChecked);
	}

	/**
	 * 重新加载页面
	 */
	private void reload() {
		int resource = R.drawable.header_layout_seclector;
		// isDefault is true when the stored skin is blue or no skin is stored, since BLUE_SKIN is
		// the default. Each header view then gets one of two looks.
		Boolean isDefault = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN) == SkinColor.BLUE_SKIN;
		((RelativeLayout) findViewById(R.id.header_layout))
				.setBackgroundResource(isDefault ? R.color.header_background1
						: R.drawable.header_footer_bg);
		((TextView) findViewById(R.id.header_text)).setTextColor(getResources()
				.getColor(isDefault ? R.color.text_white : R.color.text_black));
		((ImageView) findViewById(R.id.back_bt))
				.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor
						: R.drawable.backlayout_image_seclector);
		((RelativeLayout) findViewById(R.id.back_layout))
				.setBackgroundResource(isDefault ? resource : getResources()
						.getColor(R.color.none_color));
		((Button) findViewById(R.id.complete_bt))
				.setTextColor(isDefault ? getResources().getColorStateList(
						R.drawable.backlayout_text_seclector1) : getResources()
						.getColorStateList(R.drawable.backlayout_text_seclector));
		((Button) findViewById(R.id.complete_bt))
				.setBackgroundResource(isDefault ? resource : getResources()
						.getColor(R.color.none_color));
	}
}
