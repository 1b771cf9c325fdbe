package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.GetUpdateInfoResult;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.CompareVersion;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.VersionUpdate;

/**
 * 关于：版本号、检查更新、产品介绍、用户协议
 */
public class AboutActivity extends SkinBaseActivity {
	// CompareVersion.isHasUpdate的返回值
	private static final int SELECT_UPDATE = 13;
	private static final int FORCE_UPDATE = 14;
	private static final int DOWNLOAD_NEW_APP = 20;
	// 处理获取到的版本信息
	private static final int HAND_UPDATE_INFO = 30;
	// 获取版本信息成功
	private static final int GET_UPDATE_INFO_SUCCESS = 31;

	private RelativeLayout backLayout;// 返回按钮
	private LoadingDialog loadingDialog;
	private GetUpdateInfoResult updateInfo;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((NativeApplication) getApplicationContext()).addActivity(this);
		handMessage();

		TextView versionText = (TextView) findViewById(R.id.version_text);
		versionText.setText(AppUtil.getVersionName(this));
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(onClickListener);
		findViewById(R.id.version_update_layout).setOnClickListener(onClickListener);
		findViewById(R.id.feature_layout).setOnClickListener(onClickListener);
		findViewById(R.id.user_protocol_layout).setOnClickListener(onClickListener);
		// Called last, after backLayout is set.
		reload();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.back_layout:// 返回
				finish();
				break;
			case R.id.version_update_layout:// 检查更新
				checkUpdate();
				break;
			case R.id.feature_layout:// 产品介绍
				intent.setClass(AboutActivity.this, FeatureActivity.class);
				startActivity(intent);
				break;
			case R.id.user_protocol_layout:// 用户协议
				intent.setClass(AboutActivity.this, UserAgreementActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 从服务器获取最新版本信息
	 */
	private void checkUpdate() {
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			final String serverIP = ((NativeApplication) getApplicationContext()).getServerInstance().getServerIP();
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebService webService = new WebServiceImpl(AboutActivity.this);
					updateInfo = webService.getServerVersion(serverIP);
					if (handler != null) {
						handler.sendEmptyMessage(HAND_UPDATE_INFO);
					}
				}
			}).start();
		}
	}

	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HAND_UPDATE_INFO:
					loadingDialog.dismiss();
					if (updateInfo.getIsResultNull()) {
						MyToast.showToast(AboutActivity.this, R.string.get_update_fail);
					} else {
						HandWebServiceData.hand(AboutActivity.this, updateInfo.getResultMap(), handler,
								GET_UPDATE_INFO_SUCCESS);
					}
					break;
				case GET_UPDATE_INFO_SUCCESS:
					showUpdate();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 比较版本，有新版本时用VersionUpdate的对话框更新
	 */
	private void showUpdate() {
		String clientUrl = updateInfo.getClientUrl();
		int result = CompareVersion.isHasUpdate(AppUtil.getVersionName(this),
				updateInfo.getApkVersion(), updateInfo.getMinApkVersion());
		switch (result) {
		case SELECT_UPDATE:
			new VersionUpdate(this, null).showSelectUpdateDlg(clientUrl, getString(R.string.check_has_update));
			break;
		case FORCE_UPDATE:
			new VersionUpdate(this, null).showForceUpdateDlg(clientUrl, getString(R.string.version_too_low));
			break;
		case DOWNLOAD_NEW_APP:
			new VersionUpdate(this, null).showAppNotMatchDlg(clientUrl, getString(R.string.apk_version_not_fit));
			break;
		default:
			MyToast.showToast(this, R.string.version_newest);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The update check posts nothing once the screen is gone.
		handler = null;
		super.onDestroy();
	}

	@Override
	protected void reload() {
		// 头部背景
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		// 返回按钮
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		// 标题
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// The default is BLUE_SKIN. Any other value gets the white-skin look.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		backLayout.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : R.color.none_color);
	}
}
