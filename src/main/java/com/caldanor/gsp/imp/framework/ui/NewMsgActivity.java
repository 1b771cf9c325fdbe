/*
 * Composes and sends a message, either blank or prefilled from a message detail passed in the
 * launching intent under a reply, reply-all or forward key. The receivers live in receiverList,
 * which is shown either as tappable chips in a flow layout (child 0 is a title view) or as one
 * joined text line; touching the input fields switches between the two. A local broadcast with
 * ACTION_ADD_RECEIVER replaces the whole list. Sending checks the receivers and the topic, escapes
 * the typed text on a worker thread, calls the web service and posts HAND_SEND_MSG to the handler.
 * The handler passes the result map on with SEND_MSG_SUCCESS; that case broadcasts summaries of
 * the sent message and finishes the activity.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.caldanor.gsp.imp.framework.bean.GetMsgDetailResult;
import com.caldanor.gsp.imp.framework.bean.GetSendNewMsgResult;
import com.caldanor.gsp.imp.framework.bean.ReceivedMsg;
import com.caldanor.gsp.imp.framework.bean.Receiver;
import com.caldanor.gsp.imp.framework.bean.SendedMsg;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.GSPStateToMap;
import com.caldanor.gsp.imp.framework.utils.GetCurrentTime;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.HideInputMethod;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.FlowLayout;
import com.caldanor.gsp.imp.framework.widget.FlowLayout.LayoutParams;
import com.caldanor.gsp.imp.framework.widget.MyDialog;
import com.caldanor.gsp.imp.framework.widget.NoScrollWebview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewMsgActivity extends SkinBaseActivity{
	/**
	 * These are the handler's message codes. SEND_MSG_FAIL has no case of its own, so it falls to
	 * the default branch, which only dismisses the loading dialog.
	 */
	protected static final int SEND_MSG_SUCCESS = 0;
	protected static final int SEND_MSG_FAIL = 1;
	protected static final int HAND_SEND_MSG = 2;
	/**
	 * Created in handMessage and used by the send thread through a local copy. onDestroy nulls it
	 * so that a result arriving after the screen closes is dropped.
	 */
	private Handler handler;
	private LoadingDialog loadingDialog;

	private BroadcastReceiver broadcastReceiver;
	/**
	 * ACTION_MESSAGE_RECEIVER is the action of the broadcast sent after a successful send.
	 * ACTION_ADD_RECEIVER is the only action this screen listens for.
	 */
	private static final String ACTION_MESSAGE_RECEIVER = "action_message_receiver";
	private static final String ACTION_ADD_RECEIVER = "action_add_receiver";
	
	/**
	 * Kept free of duplicate user codes whenever setFlowLayout runs. The entry at index i matches
	 * flow layout child i+1, which resetItemView relies on.
	 */
	private List<Receiver> receiverList = new ArrayList<Receiver>();// 收件人列表
	private EditText topicEdit; //标题输入框
	private String topic;
	private EditText contentEdit; //正文输入框
	private NoScrollWebview contentWeb;
	private String content;
	private FlowLayout flowLayout; //收件人文本流式布局
	private TextView receiversText; //收件人text
	private TextView receiverTitleText;
	
	/**
	 * Written on the send thread and read on the main thread only after HAND_SEND_MSG has been
	 * posted.
	 */
	private GetSendNewMsgResult sendNewMsgResult;
	
	private Intent intent;
	private GetMsgDetailResult getMsgDetailResult;
	private String lastMsgSender;
	private String lastMsgReceiver;
	private String lastMsgTopic;
	private String lastMsgSendTime;
	private String lastMsgContent;
	/**
	 * lastMsgContent stays null for a blank new message, so sendMessage then appends nothing to
	 * the typed text.
	 */
	private List<Receiver> lastMsgReceiverList;
	
	private boolean isFromAllReply = false;
	private String myUserCode;
	private String myUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_msg);
		((NativeApplication) getApplicationContext()).addActivity(this);
		flowLayout = (FlowLayout) findViewById(R.id.receiver_flow_layout);
		receiversText = (TextView) findViewById(R.id.all_receiver_text);
		topicEdit = (EditText) findViewById(R.id.topic_edit);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		
		topicEdit.setOnTouchListener(onTouchListener);
		contentEdit.setOnTouchListener(onTouchListener);
		receiversText.setOnTouchListener(onTouchListener);
		
		loadingDialog = new LoadingDialog(this);
		receiverTitleText = (TextView) findViewById(R.id.text1);
		contentWeb = (NoScrollWebview) findViewById(R.id.content_webview);
		contentWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		contentWeb.setBackgroundColor(0);
		// getMyInfo must run before initReplyAllData, which needs myUserCode to drop the current
		// user. The handler must exist before any send can post to it.
		getMyInfo();
		reload();
		handMessage();
		intent = getIntent();
		// The extras are checked in this order, and only the first key found is used.
		if (intent.hasExtra("fromReplay")) {//回复发信息，收件人是原发件人
			initReplyData();
		}else if(intent.hasExtra("fromReplayAll")){//回复全部新信息，收件人是原发件人及原收件人，去除重复项
			initReplyAllData();
		}else if(intent.hasExtra("fromFoward")){
			initForwardData();
		}else{
			// A blank message has no quoted original, so the web view holding the old HTML body is
			// hidden.
			contentWeb.setVisibility(View.GONE);
		}
		registerReceiver();
		// With an empty name, addItem only adds the title view, and only when the layout has no
		// children yet. After a reply path has built the chips, this call changes nothing.
		addItem("","");
	}
	
	private void getMyInfo(){
		Map<String, String> map = GSPStateToMap.getGSPStateMap(this);
		myUserCode = map.get("UserCode");
		myUserName = map.get("UserName");
	}
	
	/**
	 * 初始化回复信息的数据，包括标题、正文、收件人。
	 */
	private void initReplyData() {
			getMsgDetailResult = (GetMsgDetailResult) intent.getExtras().get("fromReplay");
			getLastMsgData(getMsgDetailResult);
			// The original sender becomes the only receiver, using the code from the detail and
			// the display name read by getLastMsgData.
			receiverList.add(new Receiver(getMsgDetailResult.getSender().getUserCode(), lastMsgSender));
			topic = getString(R.string.reply) + lastMsgTopic;
			initUI();
	}
	/**
	 * 初始化回复全部信息的数据，包括标题、正文。
	 */
	private void initReplyAllData(){
		isFromAllReply = true;
		getMsgDetailResult = (GetMsgDetailResult) intent.getExtras().get("fromReplayAll");
		getLastMsgData(getMsgDetailResult);
		receiverList.add(new Receiver(getMsgDetailResult.getSender().getUserCode(), lastMsgSender));
		// The original receivers are appended after the sender, then duplicates are removed and
		// the current user is dropped. Example: sender A with receivers [B, me, A] gives [A, B,
		// me, A], then [A, B, me], then [A, B]. A list of size one keeps the current user.
		receiverList.addAll(receiverList.size(), lastMsgReceiverList);
		removeRepeatItem();
		if(receiverList.size()>1){
			for(int i=0;i<receiverList.size();i++){
				if(receiverList.get(i).getUserCode().equals(myUserCode)){
					receiverList.remove(i);
					break;
				}
			}
		}
		topic = getString(R.string.reply) + lastMsgTopic;
		initUI();
	}
	
	/**
	 * 初始化转发信息的数据，包括标题、正文。
	 */
	private void initForwardData(){
		getMsgDetailResult = (GetMsgDetailResult) intent.getExtras().get("fromFoward");
		getLastMsgData(getMsgDetailResult);
		topic = getString(R.string.forward) + lastMsgTopic;
		initUI();
	}
	
	private void getLastMsgData(GetMsgDetailResult getMsgDetailResult){
		lastMsgTopic = getMsgDetailResult.getTopic();
		lastMsgSender = getMsgDetailResult.getSender().getUserName();
		lastMsgReceiver = getMsgDetailResult.getReceiversText();
		lastMsgSendTime = getMsgDetailResult.getSendTime();
		lastMsgContent = getMsgDetailResult.getContent();
		lastMsgReceiverList = getMsgDetailResult.getReceivers();
	}
	
	private void initUI(){
		setFlowLayout();
		topicEdit.setText(topic);
		Editable etext = topicEdit.getText();
		// Puts the cursor after the prefixed topic.
		int position = topic.length();
		Selection.setSelection(etext, position);
		
		String sender = getString(R.string.sender)+lastMsgSender+"<br/>";
		String sendtime = getString(R.string.send_time)+lastMsgSendTime+"<br/>";
		String receiver = getString(R.string.receiver)+lastMsgReceiver+"<br/>";
		String title = getString(R.string.title)+lastMsgTopic+"<br/>";
		// Seven line breaks come before the quoted sender, time, receiver and title header in the
		// editable body. The original HTML body is shown separately in the web view.
		CharSequence cs1 = Html.fromHtml("<br/><br/><br/><br/><br/><br/><br/>"+sender+sendtime+receiver+title);
		contentEdit.setText(cs1);
		contentWeb.loadDataWithBaseURL(null, lastMsgContent, "text/html", "UTF-8", null);
	}
	
	private void registerReceiver(){
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The incoming list replaces the current one rather than merging with it. The
				// chips are then rebuilt from it.
				if (intent.hasExtra("receiverList")) {
					List<Receiver> tempReceiverList = (List<Receiver>) intent.getExtras()
							.getSerializable("receiverList");
					receiverList.clear();
					receiverList.addAll(tempReceiverList);					
					setFlowLayout();
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_ADD_RECEIVER);
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * 处理接口返回数据
	 */
	private void handMessage(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The loading dialog is dismissed for every message code before the switch.
				if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				}
				switch (msg.what) {
				case SEND_MSG_SUCCESS:
					MyToast.showToast(NewMsgActivity.this,getString(R.string.send_success));
					// The service result string is used as the id of the new message in the
					// broadcast.
					String resultMsgID = sendNewMsgResult.getResult();
					sendBroadcast(resultMsgID);
					finish();
					break;
				case HAND_SEND_MSG:
					// The result map, this handler and the SEND_MSG_SUCCESS code are passed on.
					// The success case above runs only if SEND_MSG_SUCCESS is later delivered back
					// to this handler.
					HandWebServiceData.hand(NewMsgActivity.this,sendNewMsgResult.getResultMap(),handler,
							SEND_MSG_SUCCESS);
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 *设置收件人列表
	 */
	private void setFlowLayout(){
		// The chips are rebuilt from scratch. removeRepeatItem below also changes receiverList
		// itself, not only the display.
		flowLayout.removeAllViews();
		if (receiverList.size() > 0){
			if(receiverList.size() > 0){
				removeRepeatItem();
				if(receiverList.size()>1 && isFromAllReply){
					for(int i=0;i<receiverList.size();i++){
						addItem(receiverList.get(i).getUserName(),receiverList.get(i).getUserCode());
					}
				}else{
					for(int i=0;i<receiverList.size();i++){
						addItem(receiverList.get(i).getUserName(),receiverList.get(i).getUserCode());
					}
				}
			}
			// A non-empty list shows the chips and hides the joined text.
			receiverTitleText.setVisibility(View.GONE);
			flowLayout.setVisibility(View.VISIBLE);
			receiversText.setVisibility(View.INVISIBLE);
		}else{
			receiverTitleText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示收件人字符串
	 */
	public void showReceiverText(){
		receiverTitleText.setVisibility(View.VISIBLE);
		// Joins the names with "、" and deletes the trailing separator, so [A, B] becomes "A、B、"
		// and then "A、B". The size check stops deleteCharAt(-1) on an empty list, which gives an
		// empty string.
		StringBuffer buffer = new StringBuffer();
		if(receiverList.size()>0){
			for(int i=0;i<receiverList.size();i++){
				buffer.append(receiverList.get(i).getUserName()).append("、");
			}
			buffer.deleteCharAt(buffer.length()-1);
		}
		receiversText.setText(buffer.toString());
		receiversText.setVisibility(View.VISIBLE);
		flowLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 显示收件人流式布局
	 */
	public void showFlowLayout(){
		// With an empty list the text view stays visible, because there are no chips to show.
		if(receiverList.size()>0){
			receiverTitleText.setVisibility(View.GONE);
			flowLayout.setVisibility(View.VISIBLE);
			receiversText.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 去除重复项
	 */
	private void removeRepeatItem(){
		// Walks backwards and keeps the first occurrence of each user code. Example: [A, B, A, C]:
		// i=3 finds no earlier C, i=2 finds A at j=0 and removes index 2, giving [A, B, C], and
		// i=1 finds no earlier B.
		for(int i= receiverList.size()-1;i>0;i--){
			String userCode = receiverList.get(i).getUserCode();
			for(int j=i-1;j>=0;j--){
				if(receiverList.get(j).getUserCode().equals(userCode)){
					receiverList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * 去除自己的项
	 */
	private void removeMySeltItem() {
		if (receiverList.size() > 1) {
			// 加载gsp的账号、姓名及域
			Map<String, String> map = GSPStateToMap.getGSPStateMap(this);
			String userCode = map.get("UserCode");
			for (int i = receiverList.size() - 1; i > 0; i--) {
				if (userCode.equals(receiverList.get(i).getUserCode())) {
				}
				receiverList.remove(i);
			}
		}
	}

	/**
	 * 添加收件人列表项
	 * @param userName
	 * @param userCode
	 */
	public void addItem(String userName,String userCode){
		// The title view is always child 0, so the chip for receiverList index i ends up at child
		// i+1.
		if(flowLayout.getChildCount()==0){
			View view = LayoutInflater.from(this).inflate(R.layout.msg_receiver_title, null);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin = 5;
			params.topMargin = 5;
			params.bottomMargin = 5;
			view.setLayoutParams(params);
			flowLayout.addView(view);
		}
		// An empty name adds no chip. userName must not be null here.
		if(!userName.equals("")){
			final FlowItem flowItem = new FlowItem(this);
			flowItem.receiverNameText.setText(userName);
			flowItem.view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first tap clears the selected state of the other chips, then shows this
					// chip's delete icon and selected background. A second tap on a selected chip
					// removes both the chip and its list entry.
					resetItemView(userCode);
					if(flowItem.receiverDeleteImg.getVisibility()==View.GONE){
						flowItem.receiverDeleteImg.setVisibility(View.VISIBLE);
						flowItem.view.setBackgroundResource(R.drawable.icon_receiver_bg_sel);
					}else{
						// The chip and its list entry are removed together, so the index pairing
						// with the children stays in step.
						flowLayout.removeView(flowItem.view);
						removeListItem(userCode);
					}
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin = 5;
			params.topMargin = 5;
			params.bottomMargin = 5;
			flowItem.view.setLayoutParams(params);
			flowLayout.addView(flowItem.view);
		}
	}
	
	/**
	 * 从收件人列表中移除该项
	 * @param userCode
	 */
	private void removeListItem(String userCode){
		// Only the first match is removed, which is enough because the list holds no duplicate
		// codes after setFlowLayout.
		for(int i=0;i<receiverList.size();i++){
			if(receiverList.get(i).getUserCode().equals(userCode)){
				receiverList.remove(i);
				break;
			}
		}
	}
	
	/**
	 *重置收件人列表项的状态
	 *@param userCode
	 */
	private void resetItemView(String userCode){
		for(int i=0;i<receiverList.size();i++){
			if(!receiverList.get(i).getUserCode().equals(userCode)){
				// Reads the chip at child i+1 for list index i, which depends on the title view
				// sitting at child 0.
				if(flowLayout.getChildAt(i+1).findViewById(R.id.receiver_delete_img).getVisibility()==View.VISIBLE){
					flowLayout.getChildAt(i+1).setBackgroundResource(R.drawable.icon_receiver_bg_nor);
					flowLayout.getChildAt(i+1).findViewById(R.id.receiver_delete_img).setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Handles the cancel, send and add-receiver buttons by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_bt:
			HideInputMethod.hide(this);
			finish();
			break;
		case R.id.sent_bt:
			topic = topicEdit.getText().toString();
			content = contentEdit.getText().toString();
			// The checks run in order: at least one receiver, a topic that is not blank after
			// trimming, then a topic of at most 200 characters. Each failure shows one dialog and
			// stops the send.
			if (receiverList.size()<1) {
				showNoReceiverDlg();
				return;
			}
			if (TextUtils.isEmpty(topic.trim())) {
				showNoTopicDlg();
				return;
			}
			if(topic.length()>200){
				showValiantLengthDlg();
				return;
			}
			sendMessage();
			break;
		case R.id.add_receiver_img:
			Intent intent = new Intent();
			// The search screen gets the current list. The receiver registered in onCreate
			// replaces the list when an ACTION_ADD_RECEIVER broadcast with a receiverList extra
			// arrives.
			intent.putExtra("tempList", (Serializable) receiverList);
			intent.setClass(this, ReceiverSearchActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 弹出提示框，告诉用户标题长度不能大于200个字符。
	 */
	private void showValiantLengthDlg(){
		final MyDialog myDialog = new MyDialog(NewMsgActivity.this, R.layout.dialog_one_button);
		TextView showText = (TextView) myDialog.findViewById(R.id.show_text);
		showText.setText("标题不能大于200个字符！");
		Button okBt = (Button) myDialog.findViewById(R.id.ok_bt);
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}
	
	/**
	 * 弹出提示框，告诉用户没有收件人
	 */
	private void showNoReceiverDlg() {
		final MyDialog myDialog = new MyDialog(NewMsgActivity.this,
				R.layout.dialog_one_button);
		// Of the three warning dialogs, only this one cannot be cancelled with the back key; it
		// must be closed with its button.
		myDialog.setCancelable(false);
		TextView showText = (TextView) myDialog.findViewById(R.id.show_text);
		showText.setText(R.string.no_receiver_warnning);
		Button okBt = (Button) myDialog.findViewById(R.id.ok_bt);
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}
	
	/**
	 *弹出提示框，告诉用户没有标题
	 */
	private void showNoTopicDlg(){
		final MyDialog myDialog = new MyDialog(NewMsgActivity.this, R.layout.dialog_one_button);
		TextView showText = (TextView) myDialog.findViewById(R.id.show_text);
		showText.setText(R.string.no_topic_warnning);
		Button okBt = (Button) myDialog.findViewById(R.id.ok_bt);
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}
	
	/**
	 * 发送消息
	 */
	private void sendMessage() {
		// When there is no network, nothing happens: no dialog and no request.
		if(CheckNetStatus.isNetworkConnected(this)){
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebService webService = new WebServiceImpl(NewMsgActivity.this);
					//对文本内容进行修正
					content = content.replace(">", "&gt;");
					content = content.replace("<", "&lt;");
					content = content.replace("  ", " &nbsp;");
					content = content.replace("\"", "&quot;");
					content = content.replace("'","&#39;");
					content = content.replace("\n"," <br/> ");
					if(!TextUtils.isEmpty(lastMsgContent)){
						content = content+lastMsgContent;
					}
					sendNewMsgResult = webService.sendMessage(receiverList, topic, content);
					// A local copy is used so that onDestroy nulling the field between the check
					// and the send cannot cause a NullPointerException.
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_SEND_MSG);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 广播器发送信息，链接信息id、主题、发送时间、接收人
	 * @param msgID 发送出的消息ID
	 */
	private void sendBroadcast(String msgID){
		// Collects the receiver names for the sent-message summary. If the current user's code is
		// among the receivers, a received-message summary with "0" as its last argument is added
		// to the same intent.
		String[] targetArray = new String[receiverList.size()];
		Boolean isReceivedMsg = false;
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVER);
		for(int i=0;i<receiverList.size();i++){
			targetArray[i] = receiverList.get(i).getUserName();
			if(receiverList.get(i).getUserCode().equals(myUserCode)){
				isReceivedMsg = true;
			}
		}
		SendedMsg sendedMsg = new SendedMsg(msgID,topic,GetCurrentTime.getHourTime(),targetArray); 
		intent.putExtra("sendedMsg",sendedMsg);
		if(isReceivedMsg){
			ReceivedMsg receivedMsg = new ReceivedMsg(msgID, topic, GetCurrentTime.getHourTime(), myUserName, "0");
			intent.putExtra("receivedMsg", receivedMsg);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/* OnTouchListener.对控件设置触屏事件监听，当触碰到控件相应的处理 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN is handled. Touching the receivers text shows the chips and
			// consumes the event. Touching the topic or body fields collapses the chips to text
			// and returns false, so the field still gets the touch.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.all_receiver_text:
					HideInputMethod.hide(NewMsgActivity.this);
					showFlowLayout();
					return true;
				default:
					if(receiversText.getVisibility() != View.VISIBLE){
						showReceiverText();
					}
					break;
				}
			}
			return false;
		}
	};

	/**
	 * Holds one inflated chip and its name and delete views. A visible delete icon marks the chip
	 * as selected.
	 */
	public class FlowItem {
		private View view;
		private TextView receiverNameText;
		private ImageView receiverDeleteImg;
		private Context context;
		public FlowItem(Context context) {
			this.context = context;
			init();
		}
		private void init() {
			view = LayoutInflater.from(context).inflate(
					R.layout.receiver_flowlayout_item_view, null);
			receiverNameText = (TextView) view
					.findViewById(R.id.receiver_name_text);
			receiverDeleteImg = (ImageView) view
					.findViewById(R.id.receiver_delete_img);
		}
	}

	@Override
	protected void reload() {
		// Any saved skin other than the blue one uses the alternate header text colour,
		// backgrounds and button selectors.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isBlueSkin = skinNum == SkinColor.BLUE_SKIN ? true:false;
		((TextView)findViewById(R.id.header_text)).setTextColor(getResources()
				.getColor(isBlueSkin ? R.color.text_white:R.color.text_black));
		((RelativeLayout)findViewById(R.id.header_layout)).setBackgroundResource(isBlueSkin?
				R.color.header_background1:R.drawable.header_footer_bg);
		((Button)findViewById(R.id.cancel_bt)).setTextColor(isBlueSkin ? getResources().getColorStateList(R.drawable.backlayout_text_seclector1):
			getResources().getColorStateList(R.drawable.backlayout_text_seclector));
		((Button)findViewById(R.id.cancel_bt)).setBackgroundResource(isBlueSkin ? 
				R.drawable.header_layout_seclector:getResources().getColor(R.color.none_color));
		((Button)findViewById(R.id.sent_bt)).setTextColor(isBlueSkin ? getResources().getColorStateList(R.drawable.backlayout_text_seclector1):
			getResources().getColorStateList(R.drawable.backlayout_text_seclector));
		((Button)findViewById(R.id.sent_bt)).setBackgroundResource(isBlueSkin ?
				R.drawable.header_layout_seclector:getResources().getColor(R.color.none_color));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the handler makes the send thread skip posting its result once the activity is
		// destroyed.
		if(handler!=null){
			handler = null;
		}
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
}
