/*
 * Shows the user's profile: name, mail, phone and head picture come from intent extras, and rows
 * open separate editors for mail, phone, password and message settings. A new head picture goes
 * camera or gallery, then crop, then upload: the click listener starts the picker,
 * onActivityResult sends its result to startPhotoZoom, and the crop result reaches setImageToView,
 * which Base64-encodes the bitmap for uploadUserHead. The upload runs on a worker thread that
 * stores its reply in boolenResult and posts HAND_SET_USERHEAD to the static handler. The same
 * handler updates the mail and phone text and relays those changes and the new head to
 * MoreFrag.moreHandler, and onDestroy nulls it.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.GetUserInfoResult;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 *@ClassName:PersonalSettingActivity.java
 *@Description:个人设置界面
 */
public class PersonalSettingActivity extends SkinBaseActivity {

	private static final String TAG = "PersonalSettingActivity";
	/**
	 * Message codes for the handler; only HAND_SET_USERHEAD and SET_USERHEAD_SUCCESS have cases
	 * there.
	 */
	protected static final int GET_USERINFO_SUCCESS = 5;
	protected static final int GET_USERINFO_FAIL = 6;
	protected static final int SET_USERHEAD_SUCCESS = 7;
	protected static final int SET_USERHEAD_FAIL = 8;
	protected static final int HAND_SET_USERHEAD = 9;
	
	/**
	 * Mail and phone change messages carry the new value as a String in obj, and the handler
	 * forwards them to MoreFrag under the same code.
	 */
	protected static final int NOTIFY_USERHEAD_CHANGE = 10;
	protected static final int NOTIFY_MIAL_CHANGE = 11;
	protected static final int NOTIFY_TELEPHONENUM_CHANGE = 12;
	
	/**
	 * Sent as the "flag" extra so ModifyPersonalInfoActivity knows whether it edits the mail (3)
	 * or the phone number (4).
	 */
	protected static final int MODIFY_MAIL = 3;
	protected static final int MODIFY_TELEPHOT_NUM = 4;
	/**
	 * Request codes 0, 1 and 2 let onActivityResult tell camera, gallery and crop results apart,
	 * so they must stay distinct.
	 */
	protected static final int CAMERA_REQUEST_CODE = 0;
	protected static final int IMAGE_REQUEST_CODE = 1;
	protected static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Width and height in pixels of the square crop output, so an uploaded head is 100 by 100.
	 */
	protected static final int PHOTO_SIZE = 100;
	/**
	 * The camera writes here in the external storage root, and onActivityResult reads the same
	 * path back, so both places must build the same File.
	 */
	private static final String IMAGE_FILE_NAME = "photoImage.jpg";
	
	private ImageView photoImg;
	private RelativeLayout backLayout,nameLayout,emailLayout,passwordLayout,mobileLayout,messageSettingLayout;
	private RelativeLayout photoLayout;
	private TextView nameText,mailText,telephoneText;
	private MyDialog modifyUserPhotoDlg;
	/**
	 * Holds the cropped picture from setImageToView until SET_USERHEAD_SUCCESS shows it and passes
	 * it to MoreFrag.
	 */
	private Bitmap photoBitmap;
	private GetUserInfoResult getUserInfoResult;
	private WebService webService;
	/**
	 * Written by the upload thread before it posts HAND_SET_USERHEAD, then read on the main thread
	 * in that case.
	 */
	private BoolenResult boolenResult;
	private LoadingDialog loadingDialog;
	/**
	 * Read once in initView; both the camera launch and its result use this stored value.
	 */
	private Boolean isHasSdcard;
	/**
	 * Static so other code can post here without a reference to the activity; it is null before
	 * onCreate and after onDestroy, so senders must check it.
	 */
	public static Handler handler;
	private int width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NativeApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_personal_setting);
		((NativeApplication) getApplicationContext()).addActivity(this);
		initView();
		handMessage();
	}

	/** 
	 *@Title:initView
	 *@Description:初始化控件 
	 *@return void
	 */
	private void initView() {
		Intent intent = getIntent();
		// "userInfo" may be absent, which is why the result is checked for null below.
		getUserInfoResult = (GetUserInfoResult) intent.getSerializableExtra("userInfo");
		photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		modifyUserPhotoDlg = new MyDialog(this, R.layout.dialog_modify_portrait, R.style.dialog);
		TextView mCameraText = (TextView) modifyUserPhotoDlg.findViewById(R.id.take_camera);
		TextView mAlbumText = (TextView) modifyUserPhotoDlg.findViewById(R.id.mobile_album);
		nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
		emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
		mobileLayout = (RelativeLayout) findViewById(R.id.mobile_layout);
		messageSettingLayout = (RelativeLayout) findViewById(R.id.get_message_setting); 
		nameText = (TextView) findViewById(R.id.name_text);
		mailText = (TextView) findViewById(R.id.mail_text);
		telephoneText = (TextView) findViewById(R.id.telephone_text);
		passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
		// The login type and server address decide whether the change-password row is shown.
		String serverType = ((NativeApplication) getApplicationContext()).getServerInstance().getAuthTypeCode();
		String serverUrl = ((NativeApplication) getApplicationContext()).getServerInstance().getServerIP();
		// For example, a login type of "Windows" hides the row, and so does any server address
		// ending in this suffix, whatever the login type.
		boolean authSslServer = serverUrl.endsWith("service.example");
		if (serverType.equals("Windows") || serverType.equals("Certificate") || authSslServer) {   //Windows登录和证书登录
			passwordLayout.setVisibility(View.GONE);
		}
		photoImg = (ImageView) findViewById(R.id.photo);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		loadingDialog = new LoadingDialog(this);
		isHasSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if (getUserInfoResult != null) {
			nameText.setText(getUserInfoResult.getUserName());
			mailText.setText(getUserInfoResult.getUserEmail());
			telephoneText.setText(getUserInfoResult.getUserTelNumber());
		}
		// An empty "head" array makes Bytes2Bimap return null, which leaves the image view with no
		// bitmap.
		if (intent.hasExtra("head")) {
			byte[] head = intent.getExtras().getByteArray("head");
			Bitmap headBitmap = Bytes2Bimap(head);
			photoImg.setImageBitmap(headBitmap);
		}
		photoLayout.setOnClickListener(onClickListener);
		mCameraText.setOnClickListener(onClickListener);
		mAlbumText.setOnClickListener(onClickListener);
		nameLayout.setOnClickListener(onClickListener);
		emailLayout.setOnClickListener(onClickListener);
		mobileLayout.setOnClickListener(onClickListener);
		passwordLayout.setOnClickListener(onClickListener);
		messageSettingLayout.setOnClickListener(onClickListener);
		backLayout.setOnClickListener(onClickListener);
		// Applies the current skin colours to the header once all views are bound.
		reload();
	}
	
	/** 
	 *@Title:handMessage
	 *@Description: 处理消息
	 *@return void
	 */
	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message first closes the loading dialog, so the upload spinner ends
				// whatever the result.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				switch (msg.what) {
				case NOTIFY_MIAL_CHANGE:
					// A fresh Message is built for the relay, because the framework will not send
					// a Message it is still dispatching.
					String mail = (String) msg.obj;
					mailText.setText(mail);
					Message mailMsg = new Message();
					mailMsg.what = msg.what;
					mailMsg.obj = msg.obj;
					MoreFrag.moreHandler.sendMessage(mailMsg);
					break;
				case NOTIFY_TELEPHONENUM_CHANGE:
					String mobileNum = (String) msg.obj;
					telephoneText.setText(mobileNum);
					Message mobileMsg = new Message();
					mobileMsg.what = msg.what;
					mobileMsg.obj = msg.obj;
					MoreFrag.moreHandler.sendMessage(mobileMsg);
					break;
				case HAND_SET_USERHEAD:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// The result map goes to HandWebServiceData together with this handler and
					// SET_USERHEAD_SUCCESS, the code the next case handles.
					HandWebServiceData.hand(PersonalSettingActivity.this, boolenResult.getResultMap(),
							handler, SET_USERHEAD_SUCCESS);
					break;
				case SET_USERHEAD_SUCCESS:
					MyToast.showToast(PersonalSettingActivity.this,getString(R.string.userhead_setting_success));
					Drawable drawable = new BitmapDrawable(photoBitmap);
					photoImg.setImageDrawable(drawable);
					// MoreFrag's handler may not exist yet, so the new head is forwarded only when
					// it does.
					if(MoreFrag.moreHandler != null) {
						Message m = new Message();
						m.what = MoreFrag.NOTIFY_USERHEAD_CHANGE;
						m.obj = photoBitmap;
						MoreFrag.moreHandler.sendMessage(m);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/** 
	 *@Title:onClickListener
	 *@Description:事件监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back_layout:
				PersonalSettingActivity.this.finish();
				break;
			case R.id.photo_layout:
				modifyUserPhotoDlg.show();
				break;
			case R.id.take_camera:
				modifyUserPhotoDlg.dismiss();
				goTakePhoto();
				break;
			case R.id.mobile_album:
				modifyUserPhotoDlg.dismiss();
				goGallery();
				break;
			case R.id.email_layout:
				// The current text is passed so the editor opens with the existing value.
				intent.putExtra("flag", MODIFY_MAIL);
				intent.putExtra("mail", mailText.getText().toString());
				intent.setClass(getApplicationContext(), ModifyPersonalInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.mobile_layout:
				intent.setClass(getApplicationContext(), ModifyPersonalInfoActivity.class);
				intent.putExtra("flag", MODIFY_TELEPHOT_NUM);
				intent.putExtra("mobileNum",telephoneText.getText().toString());
				startActivity(intent);
				break;
			case R.id.password_layout:
				intent.setClass(getApplicationContext(), ModifyPwActivity.class);
				startActivity(intent);
				break;
			case R.id.get_message_setting:
				intent.setClass(PersonalSettingActivity.this,MsgNotifySettingActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		};
		
		/** 
		 *@Title:goTakePhoto
		 *@Description:去拍照
		 *@return void
		 */
		private void goTakePhoto() {
			// With storage mounted the full photo goes to the fixed file; without it no output
			// path is given, and the result is later answered only with a no-sdcard toast.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (isHasSdcard) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
			}
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		}

		/** 
		 *@Title:goGallery
		 *@Description:去图库选取
		 *@return void
		 */
		private void goGallery() {
			// ACTION_PICK on the external images collection returns the chosen picture's content
			// Uri in the result's data.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, IMAGE_REQUEST_CODE);
		}
	};
	
	/*
	 * @Title:onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored for all three request codes, so backing out of the camera,
		// gallery or crop changes nothing.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if (isHasSdcard) {
					File temp = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(temp));
				} else {
					MyToast.showToast(getApplicationContext(), getString(R.string.no_sdcard));
				}
				break;
			case IMAGE_REQUEST_CODE:
				// The Uri returned by the gallery is sent straight to the crop step.
				startPhotoZoom(data.getData());
				break;
			case RESULT_REQUEST_CODE:
				// The crop result may carry no Intent, so only a present one is passed on.
				if (data != null) {
					setImageToView(data);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 
	 *@Title:startPhotoZoom
	 *@param uri
	 *@return void
	 */
	private void startPhotoZoom(Uri uri) {
		if (uri == null) {
            Log.i("tag", "The uri is not exist.");
		}
	   
		// Requests a 1:1 crop scaled to PHOTO_SIZE; "return-data" asks for the bitmap in the
		// result extras under "data", which setImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", PHOTO_SIZE);
		intent.putExtra("outputY", PHOTO_SIZE);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	/**
	 * @Title:setImageToView
	 * @param data
	 * @return void
	 */
	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photoBitmap = extras.getParcelable("data");
			// NO_WRAP gives a single-line Base64 string, with no line breaks inside the request
			// value.
			String userHead = Base64.encodeToString(getBitmapByte(photoBitmap), Base64.NO_WRAP);
			uploadUserHead(userHead);
		}
	}
	
	/**
	 * @Title:uploadUserHead
	 * @param userHead
	 * @return void
	 */
	private void uploadUserHead(final String userHead) {
		// With no network the method returns without showing the dialog or starting a thread.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					webService = new WebServiceImpl(PersonalSettingActivity.this);
					boolenResult = webService.uploadUserHead(userHead);
					// The static field is copied first, so onDestroy nulling it between the check
					// and the send cannot make this call fail.
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_SET_USERHEAD);
					}
				}
			}).start();
		}
	}

	/** 
	 * @Title:getBitmapByte
	 * @param bitmap
	 * @return byte[]
	 */
	private  byte[] getBitmapByte(Bitmap bitmap){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; a ByteArrayOutputStream still returns its bytes
		// after close, so toByteArray below works.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return out.toByteArray();
	}
	
	/**
	 * @Title:Bytes2Bimap
	 * @Description: byte[]转换成Bitmap
	 * @param b
	 * @return Bitmap
	 */
	private Bitmap Bytes2Bimap(byte[] b) {
		// An empty array returns null instead of asking BitmapFactory to decode nothing.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
	
	@Override
	protected void reload() {
		RelativeLayout headLayoutRel = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headTitleTv = (TextView) findViewById(R.id.header_text);
		// With no saved "skinColor" the blue skin is used; every header view below switches
		// between two resources on this one flag.
		int skin = MySharedPreference.getIntInfo(PersonalSettingActivity.this, "skinColor",SkinColor.BLUE_SKIN);
		Boolean isBlueSkin = skin == SkinColor.BLUE_SKIN ? true : false;
		headLayoutRel.setBackgroundResource(isBlueSkin ? R.color.header_background1
				: R.drawable.header_footer_bg);
		backImg.setImageResource(isBlueSkin ? R.drawable.icon_left_arrow1_nor
				: R.drawable.backlayout_image_seclector);
		headTitleTv.setTextColor(getResources().getColor(isBlueSkin ? R.color.text_white : R.color.text_black));
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isBlueSkin ? R.drawable.header_layout_seclector
				: getResources().getColor(R.color.none_color));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handler makes a late upload thread see null and drop its message
		// instead of updating a destroyed screen.
		if (handler != null) {
			handler = null;
		}
	}
}
