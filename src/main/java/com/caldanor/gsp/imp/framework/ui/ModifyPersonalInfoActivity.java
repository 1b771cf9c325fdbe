/*
 * Edits either the user's email address or mobile number, chosen by the "flag" extra (3 for mail,
 * 4 for phone). setHint fills the editor from the extras. Submit checks the text and calls the web
 * service on a background thread, storing the reply in boolenResult and posting a HAND_* message.
 * The handler passes the reply's result map to HandWebServiceData.hand together with a success
 * code. On the success codes it shows a toast, sends the new value to
 * PersonalSettingActivity.handler when that is set, and finishes.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.utils.CheckFormat;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.HideInputMethod;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;

public class ModifyPersonalInfoActivity extends SkinBaseActivity {

	protected static final String TAG = "ModifyPersonalInfoActivity";// 类的标识
	/**
	 * Codes 2 and 7 are posted by the worker threads, 0 and 5 are the success codes given to
	 * HandWebServiceData.hand, and 11 and 12 go to PersonalSettingActivity. 3 and 4 are flag
	 * values, not message codes.
	 */
	protected static final int HAND_MODIFY_MAIL = 2;// 处理修改邮箱
	protected static final int MODIFY_MAIL_SUCCESS = 0;// 修改邮箱成功
	protected static final int MODIFY_MAIL_FAIL = 1;// 修改邮箱失败
	protected static final int MODIFY_MAIL = 3;// 邮箱
	protected static final int MODIFY_TELEPHOT_NUM = 4;// 联系电话
	protected static final int MODIFY_TELEPHTONE_NUM_SUCCESS = 5;// 修改联系电话成功
	protected static final int MODIFY_TELEPHTONE_NUML_FAIL = 6;// 修改联系电话失败
	protected static final int HAND_MODIFY_TELEPHTONE_NUM = 7;// 处理修改联系电话消息
	protected static final int NOTIFY_MIAL_CHANGE = 11;// 通知邮箱发生变化
	protected static final int NOTIFY_TELEPHONENUM_CHANGE = 12;// 通知联系电话发生变化
	private WebService webService;// 修改接口
	/**
	 * Written on the worker thread before its message is sent, then read on the handler's thread
	 * when that message arrives.
	 */
	private BoolenResult boolenResult;// 修改返回接口
	private LoadingDialog loadingDlg;// 进度条
	private Handler handler;// 处理线程传递的消息
	private Intent intent;// 意图
	private EditText contentEdit;// 文本框
	private TextView titleText;// 显示标题
	/**
	 * Decides both the editor's text and which service call submit makes. Any other value leaves
	 * the editor empty, and submit then does nothing after the empty and network checks.
	 */
	private int flag;// 标识
	/**
	 * Captured at submit time; used both as the service argument and as the notification payload.
	 */
	private String content;// 文本内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NativeApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_modify_personal_info);
		titleText = (TextView) findViewById(R.id.header_text);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		intent = getIntent();
		flag = intent.getExtras().getInt("flag");
		webService = new WebServiceImpl(this);
		loadingDlg = new LoadingDialog(this);
		// handMessage must create the handler before any submit can start a worker thread that
		// reads it.
		setHint();
		handMessage();
		reload();
	}

	/**
	 * @fileName ModifyPersonalInfoActivity
	 * @effect 获取传递参数
	 */
	private void setHint() {
		String mail = null;
		String phoneNum = null;
		int length = 0;
		Editable editable = null;
		switch (flag) {
		case MODIFY_MAIL:
			mail = intent.getExtras().getString("mail");
			titleText.setText(getResources().getString(R.string.modify_mail));
			contentEdit.setHint(getResources().getString(
					R.string.fill_new_mail));
			contentEdit.setText(mail);
			editable = contentEdit.getText();
			length = mail.length();
			Selection.setSelection(editable, length);
			break;
		case MODIFY_TELEPHOT_NUM:
			phoneNum = intent.getExtras().getString("mobileNum");
			titleText.setText(getResources()
					.getString(R.string.modify_phonenum));
			contentEdit.setHint(getResources().getString(
					R.string.fill_new_phonenum));
			contentEdit.setText(phoneNum);
			editable = contentEdit.getText();
			length = phoneNum.length();
			Selection.setSelection(editable, length);
			break;
		default:
			break;
		}
	}

	/**
	 * @fileName ModifyPersonalInfoActivity
	 * @effect 接收线程消息处理
	 */
	private void handMessage() {
		// The no-argument Handler binds to the looper of the thread that creates it. That is the
		// main thread here, so the toasts and finish() run on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 关闭进度条
				if (loadingDlg.isShowing()) {
					loadingDlg.dismiss();
				}
				// A fresh Message is made because a Message cannot be re-sent while it is queued;
				// it is only sent in the success cases.
				Message notifyMsg = new Message();
				switch (msg.what) {
				// 修改邮箱成功
				case MODIFY_MAIL_SUCCESS:
					MyToast.showToast(
							getApplicationContext(),
							getResources().getString(
									R.string.modify_mail_success));
					// 通知个人信息页面更改
					if (PersonalSettingActivity.handler != null) {
						notifyMsg.what = NOTIFY_MIAL_CHANGE;
						notifyMsg.obj = content;
						PersonalSettingActivity.handler.sendMessage(notifyMsg);
					}
					finish();
					break;
				// 处理修改邮箱返回的信息数据
				case HAND_MODIFY_MAIL:
					// The success code passed here is the one handled by the MODIFY_MAIL_SUCCESS
					// case above.
					HandWebServiceData.hand(ModifyPersonalInfoActivity.this,
							boolenResult.getResultMap(), handler,
							MODIFY_MAIL_SUCCESS);
					break;
				// 处理修改联系电话返回的信息数据
				case HAND_MODIFY_TELEPHTONE_NUM:
					HandWebServiceData.hand(ModifyPersonalInfoActivity.this,
							boolenResult.getResultMap(), handler,
							MODIFY_TELEPHTONE_NUM_SUCCESS);
					break;
				// 修改联系电话成功
				case MODIFY_TELEPHTONE_NUM_SUCCESS:
					MyToast.showToast(
							getApplicationContext(),
							getResources().getString(
									R.string.modify_telephone_num_success));
					// 通知个人信息页面联系电话发生变化
					if (PersonalSettingActivity.handler != null) {
						notifyMsg.what = NOTIFY_TELEPHONENUM_CHANGE;
						notifyMsg.obj = content;
						PersonalSettingActivity.handler.sendMessage(notifyMsg);
					}
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back_layout:
			HideInputMethod.hide(this);
			finish();
			break;
		case R.id.submit_bt:
			content = contentEdit.getText().toString();
			// Text made only of spaces is rejected, but the untrimmed text is what gets sent.
			if (TextUtils.isEmpty(content.trim())) {
				MyToast.showToast(getApplicationContext(), getResources()
						.getString(R.string.content_cannot_null));
				break;
			}
			// When offline, this method stops here and shows no toast of its own.
			if (!CheckNetStatus.isNetworkConnected(getApplicationContext())) {
				break;
			}
			switch (flag) {
			case MODIFY_MAIL:
				// The break after the toast leaves only the inner switch; the outer break then
				// ends onClick.
				if (!CheckFormat.isEmail(content)) {
					MyToast.showToast(getApplicationContext(), getResources()
							.getString(R.string.email_input_illegal));
					break;
				}
				// 显示进度条
				loadingDlg.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 调用接口修改邮箱
						boolenResult = webService.modifyEmail(content);
						// The handler is nulled in onDestroy, so a result arriving after the
						// screen closes is dropped. It is read once, so it cannot turn null
						// between check and send.
						Handler h = handler;
						if (h != null) {
							h.sendEmptyMessage(HAND_MODIFY_MAIL);
						}
					}
				}).start();
				break;
			case MODIFY_TELEPHOT_NUM:
				// Same flow as the mail case, with the format check written as an if/else instead.
				if (CheckFormat.isMobileNum(content)) {
					// 显示进度条
					loadingDlg.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 调用接口修改手机
							boolenResult = webService
									.modifyPhoneNumber(content);
							Handler h = handler;
							if (h != null) {
								h.sendEmptyMessage(HAND_MODIFY_TELEPHTONE_NUM);
							}
						}
					}).start();
				} else {
					MyToast.showToast(getApplicationContext(), getResources()
							.getString(R.string.telephone_input_illegal));
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		Button submitBt = (Button) findViewById(R.id.submit_bt);

		// Same rule as elsewhere: no stored skin counts as blue, which gives the white-text
		// header.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1
				: R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor
				: R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(
				isDefault ? R.color.text_white : R.color.text_black));
		submitBt.setTextColor(isDefault ? getResources().getColorStateList(
				R.drawable.backlayout_text_seclector1) : getResources()
				.getColorStateList(R.drawable.backlayout_text_seclector));
		submitBt.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector
				: getResources().getColor(R.color.none_color));
		((RelativeLayout) findViewById(R.id.back_layout))
				.setBackgroundResource(!isDefault ? getResources().getColor(
						R.color.none_color)
						: R.drawable.header_layout_seclector);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field does not remove messages already queued on the handler object.
		if (handler != null) {
			handler = null;
		}
	}
}
