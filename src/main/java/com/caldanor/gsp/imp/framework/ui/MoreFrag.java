/*
 * Shows the "More" screen: a header tinted by the stored skin, the user's name, organization and
 * avatar, and entries that open other screens or log out. onCreate inflates the view, installs the
 * static moreHandler, wires the views and starts a background load of the user's base info. Worker
 * threads store results in shared fields (getUserInfoResult, imgData) and post message codes to
 * moreHandler, so the views are only updated on the UI thread. A successful info load starts the
 * avatar download when the user has a picture. Clicks are counted through UserBehaviorInfo before
 * the matching activity is launched.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.GetUserInfoResult;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.LogoutUtil;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.UserBehaviorInfo;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * More的Fragment
 *
 */
public class MoreFrag extends Fragment {
	/**
	 * Inflated once in onCreate with no parent and reused by onCreateView, so the views and
	 * listeners wired in initView survive when the fragment's view is recreated.
	 */
	private View rootView;

	/**注销按钮控件*/
	private Button logoutBt;
	/**用户头像控件*/
	private ImageView photoImg;
	/** 标题*/
	private TextView headerText;

	/**用户名控件*/
	private TextView nameText;
	/**机构名称控件 */
	private TextView organizationText;

	/** 得到用户头像成功 */
	protected static final int GET_PHOTO_SUCCESS = 1;
	/** 获得用户信息成功 */
	protected static final int GET_USERINFO_SUCCESS = 3;
	/** 得到用户头像失败 */
	protected static final int GET_PHOTO_FAIL = 0;
	/** 获得用户信息失败 */
	protected static final int GET_USERINFO_FAIL = 4;
	/** 得到用户头像的信息 */
	private byte[] imgData;
	/**
	 * Codes for changes that are posted to the public static handler; msg.obj carries a Bitmap for
	 * the head change and a String for the mail and telephone changes.
	 */
	protected static final int NOTIFY_USERHEAD_CHANGE = 7;
	protected static final int NOTIFY_MIAL_CHANGE = 11;
	protected static final int NOTIFY_TELEPHONENUM_CHANGE = 12;

	/** 处理点退出后的信息 */
	protected static final int LOGOUT = 8;
	/** 加载中的dialog */
	private LoadingDialog loadingDialog;
	/**
	 * Static, so it holds the handler of the latest instance; onDestroy sets it to null, and each
	 * worker thread reads it once before posting.
	 */
	public static Handler moreHandler;
	/** 用户基础信息显示 */
	private GetUserInfoResult getUserInfoResult;
	private static final String TAG = "MoreFrag";
	private UserBehaviorInfo clickNumInfo;
	/** 用户信息Service */
	private WebService webService;
	/** 注销 */
	private LogoutUtil logoutUtil;

	private LayoutInflater inflater;

	/**
	 * Skin value last applied to the header; onResume compares it with the stored preference to
	 * decide whether to recolor.
	 */
	private int skinNum;

	/**
	 * Posted by the info thread so that the result map is handled on the UI thread.
	 */
	protected static final int HAND_GET_USERINFO = 2;
	/**
	 * Latest avatar, from the download or from NOTIFY_USERHEAD_CHANGE; while it is null, no "head"
	 * extra is sent to the personal settings screen.
	 */
	private Bitmap userHeadBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the skin comes from preferences, with blue as the default; after
		// recreation the saved value is used, so onResume still detects a skin change made in the
		// meantime.
		if(savedInstanceState == null) {
			skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor", SkinColor.BLUE_SKIN);
		} else {
			skinNum = savedInstanceState.getInt("skinColor");
		}
		// The view is inflated here rather than in onCreateView so that initView and the first
		// data load can reach the widgets before the view is requested.
		inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clickNumInfo = new UserBehaviorInfo(getActivity());
		rootView = inflater.inflate(R.layout.fragment_more, null);
		loadingDialog = new LoadingDialog(getActivity());
		// The handler must exist before getUserBaseInfo starts its thread, because a result that
		// finds moreHandler null is dropped.
		handMessage();
		initView();
		getUserBaseInfo();
		reload();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Example: the header was applied with blue, the user picks another skin elsewhere, and on
		// return the two values differ, so the field is updated and the header recolored; an
		// unchanged value skips reload.
		if(skinNum != MySharedPreference.getIntInfo(getActivity(), "skinColor", SkinColor.BLUE_SKIN)){
			skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor", SkinColor.BLUE_SKIN);
			reload();
		}
	}

	/**
	 * 与界面交互操作
	 */
	private void handMessage() {
		// Created on the thread that runs onCreate, the main thread, so handleMessage runs where
		// views may be touched.
		moreHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_PHOTO_FAIL:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				case GET_PHOTO_SUCCESS:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// imgData was written by the photo thread before it posted; that thread sends
					// this code only when the data is non-null.
					userHeadBitmap=BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
					photoImg.setImageBitmap(userHeadBitmap);
					break;
				case HAND_GET_USERINFO:
					// Passes the info result map, this handler and the success and failure codes
					// to HandWebServiceData.
					HandWebServiceData.hand(getActivity(),
							getUserInfoResult.getResultMap(), moreHandler,
							GET_USERINFO_SUCCESS, GET_USERINFO_FAIL, null,
							null, null, null);
					break;
				// When a picture exists, the loading dialog is left open here and is closed by the
				// photo result messages instead, or by getPhoto itself when offline.
				case GET_USERINFO_SUCCESS:
					nameText.setText(getUserInfoResult.getUserName());
					/**
					 * 如果用户头像存在就获取头像的数据
					 */
					if(getUserInfoResult.getHasPic()){
						getPhoto();
					}else {
						if(loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					}
					break;
				case GET_USERINFO_FAIL:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				case NOTIFY_USERHEAD_CHANGE:
					userHeadBitmap=(Bitmap)msg.obj;
					Drawable drawable = new BitmapDrawable(userHeadBitmap);
					photoImg.setImageDrawable(drawable);
					break;

				case NOTIFY_MIAL_CHANGE:
					String mail = (String) msg.obj;
					getUserInfoResult.setUserEmail(mail);
					break;

				case NOTIFY_TELEPHONENUM_CHANGE:
					String telephoneNum = (String) msg.obj;
					getUserInfoResult.setUserTelNumber(telephoneNum);
					break;

				case LOGOUT:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// The loading dialog shown by the logout OK button is closed first; logoutUtil
					// is assigned in that button's handler.
					logoutUtil.setLogoutData();
					break;

				default:
					break;
				}
			}
		};
	}

	private void initView() {
		// All eight clickable items share one listener that switches on the view id.
		RelativeLayout settingLayout = (RelativeLayout) rootView.findViewById(R.id.setting_layout);
		RelativeLayout aboutLayout = (RelativeLayout) rootView.findViewById(R.id.about_layout);
		RelativeLayout feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_layout);
		RelativeLayout appcenterLayout = (RelativeLayout) rootView.findViewById(R.id.appcenter_layout);
		RelativeLayout notificationLayout = (RelativeLayout) rootView.findViewById(R.id.notification_layout);
		RelativeLayout photoLayout = (RelativeLayout) rootView.findViewById(R.id.photo_layout);
		RelativeLayout loginInfoLayout = (RelativeLayout) rootView.findViewById(R.id.login_info_layout);
		photoImg = (ImageView) rootView.findViewById(R.id.photo_img);
		nameText = (TextView) rootView.findViewById(R.id.name_text);
		organizationText = (TextView) rootView.findViewById(R.id.organization_text);
		headerText = (TextView) rootView.findViewById(R.id.header_text);
		// Set once at creation from the application's state string.
		organizationText.setText(getOrganization());
		logoutBt = (Button) rootView.findViewById(R.id.logout_bt);
		settingLayout.setOnClickListener(onClickListener);
		aboutLayout.setOnClickListener(onClickListener);
		feedbackLayout.setOnClickListener(onClickListener);
		appcenterLayout.setOnClickListener(onClickListener);
		notificationLayout.setOnClickListener(onClickListener);
		logoutBt.setOnClickListener(onClickListener);
		photoLayout.setOnClickListener(onClickListener);
		loginInfoLayout.setOnClickListener(onClickListener);
	}

	/**
	 * 获得单位名称
	 *
	 * @return 单位名称
	 */
	private String getOrganization(){
		// Parses the state as "key:value" pairs joined by "&". Example: "SysOrgName:Dept&UserId:7"
		// gives SysOrgName=Dept and UserId=7. A pair with no colon or with more than one colon
		// maps to "", and a later duplicate key overwrites an earlier one. The method returns null
		// when SysOrgName is absent.
		Map<String, String> map = new HashMap<String, String>(); 
		String[] stringArray=((NativeApplication)getActivity().getApplicationContext()).getGSPState().split("&");
		for(int i=0;i<stringArray.length;i++){
			String key=stringArray[i].split(":")[0];
			String value="" ;
			if(stringArray[i].split(":").length==2){
				value=stringArray[i].split(":")[1];
			}
			map.put(key, value);
		}
		String organization=map.get("SysOrgName");
		return organization;
	}

	/**
	 * 获得基础信息
	 */
	private void getUserBaseInfo() {
		// When offline, nothing is requested and no dialog is shown, so the name and avatar stay
		// unset.
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The service is built and called on the worker thread, keeping the network
					// request off the UI thread.
					webService = new WebServiceImpl(getActivity());
					getUserInfoResult = webService.getUserBaseInfo();
					// A result that arrives after onDestroy is dropped, because the handler has
					// been nulled. It is read once, so it cannot turn null between check and send.
					Handler h = moreHandler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_USERINFO);
					}
				}
			}).start();
		}
	}

	/**
	 * 获得头像
	 */
	private void getPhoto() {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					webService = new WebServiceImpl(getActivity());
					// Written here and read in GET_PHOTO_SUCCESS on the UI thread; posting the
					// message after the write orders the two.
					imgData = webService.getUserHead();
					Handler h = moreHandler;
					if (h != null) {
						if(imgData == null){
							h.sendEmptyMessage(GET_PHOTO_FAIL);
						}else {
							h.sendEmptyMessage(GET_PHOTO_SUCCESS);
						}
					}
				}
			}).start();
		} else if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each view creation raises the stored "More" count by one, saved as a string; for
		// example, 4 becomes "5".
		int clickNum = clickNumInfo
				.getsysConfigInfo("More");
		clickNum++;
		clickNumInfo.setSysConfigInfo("More",
				clickNum + "");
		// rootView is normally already set by onCreate; this branch inflates against the container
		// only if it is not.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_more, container, false);
		}
		// A view can have only one parent, so it is detached from the previous container before
		// being returned for re-attachment.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Settings, about, app center and personal setting increment their own counters before
	 * launching; feedback, notification and login info do not.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.setting_layout:
				int settingClickNum=clickNumInfo
						.getsysConfigInfo("SystemSetting");
				settingClickNum++;
				clickNumInfo.setSysConfigInfo("SystemSetting", settingClickNum+"");
				intent.setClass(getActivity(), SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.about_layout:
				int aboutClickNum=clickNumInfo
						.getsysConfigInfo("About");
				aboutClickNum++;
				clickNumInfo.setSysConfigInfo("About", aboutClickNum+"");
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.feedback_layout:
				intent.setClass(getActivity(), FeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.appcenter_layout:
				int appCenterClickNum = clickNumInfo
						.getsysConfigInfo("AppCenter");
				appCenterClickNum++;
				clickNumInfo.setSysConfigInfo(
						"AppCenter",
						appCenterClickNum + "");
				intent.setClass(getActivity(), AppCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.notification_layout:
				intent.setClass(getActivity(), NotificationCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.logout_bt:
				showLogoutDlg();
				break;
			case R.id.photo_layout:
				int clickNum = clickNumInfo
						.getsysConfigInfo("PersonalSetting");
				clickNum++;
				clickNumInfo.setSysConfigInfo(
						"PersonalSetting",
						clickNum + "");

				intent.setClass(getActivity(), PersonalSettingActivity.class);
				intent.putExtra("userInfo", getUserInfoResult);
				// The avatar is passed as JPEG bytes, and only when one has been set.
				if(userHeadBitmap != null){
					byte[] head = getBitmapByte(userHeadBitmap);
					intent.putExtra("head", head);
				}

				startActivity(intent);
				break;

			case R.id.login_info_layout:
				intent.setClass(getActivity(), UserLoginInfoActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 退出时的dialog
	 *
	 */
	private void showLogoutDlg(){
		final MyDialog notifyDlg = new MyDialog(getActivity(), R.layout.dialog_notify_logout);
		Button okBt = (Button) notifyDlg.findViewById(R.id.ok_bt);
		Button cancelBt = (Button) notifyDlg.findViewById(R.id.cancel_bt);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDlg.dismiss();
				// The handler is passed to LogoutUtil, and the alarm is cancelled on both paths.
				// Online, the loading dialog is shown and logout is called. Offline,
				// setLogoutAndExitData is called directly, without the dialog.
				logoutUtil = new LogoutUtil(getActivity(), moreHandler);
				((NativeApplication)getActivity().getApplicationContext()).cancelAlam();
				if (CheckNetStatus
						.isNetworkConnected(getActivity())) {
					loadingDialog.show();
					logoutUtil.logout();
				} else {
					logoutUtil.setLogoutAndExitData();
				}
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDlg.dismiss();
			}
		});
		notifyDlg.show();
	}

	/**
	 * Bitmap转化为byte[]类型
	 *
	 * @param bitmap
	 *            将要转化的Bitmap
	 * @return byte[]类型的数据
	 *
	 */
	private byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(); // 输出流
		// Quality 100 JPEG. Flushing or closing a ByteArrayOutputStream has no effect, so
		// toByteArray still returns the written bytes after close.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return out.toByteArray();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker threads check for null before posting, so clearing the handler here stops
		// their late results; the loading dialog they would have closed is closed here.
		if (moreHandler != null) {
			moreHandler = null;
		}
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected void reload() {
		// Reads the preference rather than the skinNum field. The blue default gets white text on
		// header_background1; any other skin gets black text on the header_footer_bg drawable.
		int skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;
		headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		headerText.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated fragment compares the preference against the skin that was
		// actually applied.
		outState.putInt("skinColor", skinNum);
	}
}
