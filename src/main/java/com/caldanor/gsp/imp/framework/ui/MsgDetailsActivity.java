/*
 * Shows one received or sent message, fetched from the web service by the ID passed in the
 * launching intent, and lets the user reply, reply to all, forward or delete it. onCreate binds
 * the views, applies the skin through reload, builds the handler, reads the intent extras and then
 * starts the fetch. Network calls run on plain threads that store their result in a field
 * (getMsgDetailResult or deleteResult) and post a HAND_ code. The handler passes that result's map
 * to HandWebServiceData.hand together with a success code, and the success branches fill the views
 * or close the screen after a delete. onDestroy nulls the handler so that threads finishing later
 * post nothing.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.GetMsgDetailResult;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.caldanor.gsp.imp.framework.widget.MyDialog;
import com.caldanor.gsp.imp.framework.widget.NoScrollWebview;

/**
 * 接收和发送消息详情
 */
public class MsgDetailsActivity extends SkinBaseActivity {

	/**
	 * Name of the PropertiesConfig store of read-message entries keyed by message ID; a successful
	 * delete removes this message's entry from it.
	 */
	protected static final String ConfigMsgRead = "msg_read_config.xml";
	private String msgID; //消息ID
	private WebService webService;
	private LinearLayout receiverLayout;
	private TextView topicText, senderText, timeText, receiverText;
	private NoScrollWebview contentWeb;
	private LoadingDialog loadingDialog;
	/**
	 * Assigned by the fetch thread and read on the UI thread by the handler and by the reply,
	 * reply-all and forward buttons; it stays null until the fetch thread assigns it.
	 */
	private GetMsgDetailResult getMsgDetailResult;
	private BoolenResult deleteResult;
	/**
	 * Boxed flag taken from the intent extra; it chooses the header text, which layouts are shown,
	 * which delete call runs and which broadcast extra carries the ID.
	 */
	private Boolean isReceivedMsg;
	/** 获取消息详情成功 */
	protected static final int GET_MSG_DETAILS_SUCCESS = 0x0;
	/** 获取消息详情失败 */
	protected static final int GET_MSG_DETAILS_FAIL = 0x1;
	/** 发布广播删除消息的消息 */
	private static final String ACTION_MESSAGE_RECEIVER = "action_message_receiver";
	/**
	 * HAND_ codes are posted by worker threads once a request returns, while the SUCCESS codes are
	 * the ones handed on to HandWebServiceData.hand.
	 */
	private static final int DELETE_MSG_SUCCESS = 0x2;
	private static final int DELETE_MSG_FAIL = 0x3;
	protected static final int HAND_GET_MSG_DETAILS = 0x4;
	protected static final int HAND_DELETE_MSG = 0x5;
	/**
	 * Created in handMessage and set to null in onDestroy; worker threads copy it to a local
	 * before posting.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_details);
		((NativeApplication) getApplicationContext()).addActivity(this);

		receiverLayout = (LinearLayout) findViewById(R.id.receiver_layout);
		webService = new WebServiceImpl(this);
		loadingDialog = new LoadingDialog(this);
		topicText = (TextView) findViewById(R.id.topic_text);
		senderText = (TextView) findViewById(R.id.sender_text);
		timeText = (TextView) findViewById(R.id.time_text);
		receiverText = (TextView) findViewById(R.id.receiver_text);
		contentWeb = (NoScrollWebview) findViewById(R.id.content_webview);

		// reload looks up the header and toolbar views itself, so it only needs setContentView to
		// have run first.
		reload();

		// The handler has to exist before getMessage starts its thread; otherwise the thread finds
		// it null and the fetched message is never shown.
		handMessage();

		Intent intent = getIntent();
		// getExtras() is used directly, so the activity must be started with extras holding msgID
		// and isReceivedMsg.
		msgID = intent.getExtras().getString("msgID");

		isReceivedMsg = intent.getExtras().getBoolean("isReceivedMsg");
		// For a sent message the receiver toggle image is hidden as well, so the receiver row
		// cannot be collapsed.
		if (!isReceivedMsg) { // 显示发送的消息，隐藏发送人的布局
			((LinearLayout) findViewById(R.id.sender_layout)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.show_receiver_img)).setVisibility(View.GONE);
			receiverLayout.setVisibility(View.VISIBLE); // 接收人布局始终显示
		}
		((TextView) findViewById(R.id.header_text)).setText(isReceivedMsg ? getString(R.string.received_msg) : getString(R.string.sent_msg));

		getMessage(); // 获取消息详情
	}

	private void handMessage() {
		handler = new Handler() {

			@Override
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				// 关闭加载对话框
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// HAND_ codes arrive first from the worker threads; the SUCCESS branches run only
				// when a message with that code reaches this handler, such as one posted by the
				// helper that was given it.
				switch (msg.what) {
				case GET_MSG_DETAILS_SUCCESS:
					topicText.setText(getMsgDetailResult.getTopic());
					senderText.setText(getMsgDetailResult.getSender().getUserName());
					timeText.setText(getMsgDetailResult.getSendTime());
					receiverText.setText(getMsgDetailResult.getReceiversText());
					String content = getMsgDetailResult.getContent();
					// 显示消息内容
					contentWeb.getSettings().setLoadWithOverviewMode(true);
					contentWeb.getSettings().setDefaultTextEncodingName("UTF-8");
					contentWeb.setBackgroundColor(0); // 透明背景
					// With a null base URL the page loads as about:blank, so relative links in the
					// message HTML have nothing to resolve against.
					contentWeb.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
					break;
				case GET_MSG_DETAILS_FAIL:
					break;
				case DELETE_MSG_SUCCESS: // 删除成功

					// 在消息已读表中移除指定消息
					PropertiesConfig msgReadConfig = PropertiesConfig.getInstance(ConfigMsgRead, MsgDetailsActivity.this);
					// The containsKey check leaves the store untouched for a message that has no
					// entry.
					if (msgReadConfig.containsKey(msgID)) {
						msgReadConfig.remove(msgID);
					}

					// The broadcast and toast come before finish(), which closes this screen once
					// the delete has succeeded.
					sendDeleteBroardcase();
					MyToast.showToast(MsgDetailsActivity.this, R.string.delete_success);
					finish();
					break;
				case DELETE_MSG_FAIL:
					break;
				case HAND_GET_MSG_DETAILS:
					// Hands the fetched result's map to HandWebServiceData.hand along with this
					// handler and GET_MSG_DETAILS_SUCCESS, the code the display branch above
					// handles.
					HandWebServiceData.hand(MsgDetailsActivity.this, getMsgDetailResult.getResultMap(), handler, GET_MSG_DETAILS_SUCCESS);
					break;
				case HAND_DELETE_MSG:
					// Same pattern as the fetch, with the delete result and DELETE_MSG_SUCCESS.
					HandWebServiceData.hand(MsgDetailsActivity.this, deleteResult.getResultMap(), handler, DELETE_MSG_SUCCESS);
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * The extra key differs by message kind (delReceivedMsgID or delSendedMsgID). Because the
	 * intent goes through LocalBroadcastManager, only receivers registered in this app process get
	 * it.
	 */
	private void sendDeleteBroardcase() {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVER); // 发布广播删除消息的消息，好在主界面删除消息
		if (isReceivedMsg) {
			intent.putExtra("delReceivedMsgID", msgID);
		} else {
			intent.putExtra("delSendedMsgID", msgID);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 
	 * @Title: getMessage
	 * @Description: 获取消息详情
	 */
	private void getMessage() {
		// With no connection nothing is requested and no loading dialog appears, so the views stay
		// empty.
		if (CheckNetStatus.isNetworkConnected(this)) { // 有网络
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 获取消息详情
					getMsgDetailResult = webService.getMessage(msgID);
					// onDestroy clears the handler, so a request that finishes after the activity
					// is gone posts nothing; it is read once, as onDestroy may clear it at any time.
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_MSG_DETAILS);
					}
				}
			}).start();
		}
	}

	/**
	 * 
	 * @Title: onClick
	 * @Description: 按钮点击事件
	 * @param v
	 *            void
	 */
	public void onClick(View v) {
		// One intent is built per click. Only the reply, reply-all and forward cases use it, each
		// passing the fetched message to NewMsgActivity under its own extra key.
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.show_receiver_img: // 显示或隐藏接收人布局
			// Toggles the receiver row between GONE and VISIBLE on each tap.
			if (receiverLayout.getVisibility() == View.GONE) {
				receiverLayout.setVisibility(View.VISIBLE);
			} else {
				receiverLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.replay_img: // 回复
			intent.setClass(this, NewMsgActivity.class);
			intent.putExtra("fromReplay", getMsgDetailResult);
			startActivity(intent);
			break;
		case R.id.replay_all_img: // 回复全部
			intent.setClass(this, NewMsgActivity.class);
			intent.putExtra("fromReplayAll", getMsgDetailResult);
			startActivity(intent);
			break;
		case R.id.forward_img: // 转发消息
			intent.setClass(this, NewMsgActivity.class);
			intent.putExtra("fromFoward", getMsgDetailResult);
			startActivity(intent);
			break;
		case R.id.delete_img: // 删除消息
			showDeleteMsgDlg();
			break;
		}
	}

	/**
	 * 
	 * @Title: showDeleteMsgDlg
	 * @Description: 显示删除消息对话框
	 */
	private void showDeleteMsgDlg() {
		// The dialog is final so that both button listeners can dismiss it: OK dismisses and then
		// starts the delete, while Cancel only dismisses.
		final MyDialog operationDlg = new MyDialog(this, R.layout.dialog_two_buttons);
		TextView text = (TextView) operationDlg.findViewById(R.id.text);
		text.setText(R.string.delete_confirm); // 删除确认提示

		Button okBt = (Button) operationDlg.findViewById(R.id.ok_bt); // 确定按钮
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				operationDlg.dismiss();
				deleteMsg();
			}
		});

		Button cancelBt = (Button) operationDlg.findViewById(R.id.cancel_bt); // 取消按钮
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operationDlg.dismiss();
			}
		});

		operationDlg.show();
	}

	/**
	 * 
	 * @Title: deleteMsg
	 * @Description: 删除消息，线程处理
	 */
	private void deleteMsg() {
		if (CheckNetStatus.isNetworkConnected(this)) { // 有网络
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Received and sent messages use separate service calls; either result lands
					// in deleteResult for the HAND_DELETE_MSG branch.
					if (isReceivedMsg) {
						// 删除接收的消息
						deleteResult = webService.deleteReceivedMsg(msgID);
					} else {
						// 删除发送的消息
						deleteResult = webService.deleteSendedMsg(msgID);
					}

					// The handler is copied to a local here, as in getMessage, because onDestroy
					// may null the field while the call is running.
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_DELETE_MSG);
					}

				}
			}).start();
		}
	}

	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// The skin index comes from shared preferences and defaults to SkinColor.BLUE_SKIN. The
		// blue skin takes the first resource of each ternary below, and any other skin takes the
		// second.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;

		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));

		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color)); // 标题

		((LinearLayout) findViewById(R.id.tools_layout)).setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg); // 底部工具栏背景
		((ImageView) findViewById(R.id.replay_img)).setImageResource(isDefault ? R.drawable.icon_reply1 : R.drawable.msg_tools__replay_seclector); // 回复
		((ImageView) findViewById(R.id.replay_all_img)).setImageResource(isDefault ? R.drawable.icon_replay_all1 : R.drawable.msg_tools__replayall_seclector); // 回复全部
		((ImageView) findViewById(R.id.forward_img)).setImageResource(isDefault ? R.drawable.icon_forward1 : R.drawable.msg_tools__forward_seclector); // 转发
		((ImageView) findViewById(R.id.delete_img)).setImageResource(isDefault ? R.drawable.icon_delete_msg1 : R.drawable.msg_tools__delete_seclector); // 删除

		((ImageView) findViewById(R.id.replay_img)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color)); // 回复
		((ImageView) findViewById(R.id.replay_all_img)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color)); // 回复全部
		((ImageView) findViewById(R.id.forward_img)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color)); // 转发
		((ImageView) findViewById(R.id.delete_img)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color)); // 删除

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the handler makes worker threads that finish later skip their post instead of
		// updating a destroyed activity's views.
		if (handler != null) {
			handler = null;
		}
	}

}
