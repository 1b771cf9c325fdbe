/*
 * Shows the user's received and sent messages as two pull-to-refresh lists on the two pages of a
 * ViewPager, with tab buttons, a new-message button and a long-press delete dialog. Each network
 * call runs on a new Thread. The thread stores its result in a field or in message.obj and posts a
 * HAND_* code to the fragment's Handler. That case passes the result map to
 * HandWebServiceData.hand along with the follow-up codes, and the follow-up cases update the
 * lists, adapters and page counters on the main thread. A local broadcast receiver keeps both
 * lists in step with messages sent or deleted elsewhere, and unread-count changes are posted to
 * IndexActivity.handler. onCreate must build the views and the handler before the first fetches
 * start, and onDestroy clears the handler so that results arriving later are dropped.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.adapter.MyPagerAdapter;
import com.caldanor.gsp.imp.framework.adapter.ReceivedMsgAdapter;
import com.caldanor.gsp.imp.framework.adapter.SendedMsgAdapter;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.GetReceivedMsgsResult;
import com.caldanor.gsp.imp.framework.bean.GetSendedMsgsResult;
import com.caldanor.gsp.imp.framework.bean.ReceivedMsg;
import com.caldanor.gsp.imp.framework.bean.SendedMsg;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.GetCurrentTime;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.caldanor.gsp.imp.framework.utils.ServerNotSupportDlg;
import com.caldanor.gsp.imp.framework.utils.UserBehaviorInfo;
import com.caldanor.gsp.imp.framework.widget.MyDialog;
import com.caldanor.gsp.imp.framework.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 * 
 */
public class MessageFrag extends Fragment implements MyListView.IXListViewListener {

	/**
	 * The fragment's single view tree: initView inflates it during onCreate, and onCreateView
	 * returns this same instance instead of inflating a new one.
	 */
	private View rootView;

	private LayoutInflater inflater;

	/** 加载框 */
	private LoadingDialog loadingDialog;

	private RelativeLayout headerLayout;

	private TextView headerText;

	private ImageView firstFooterImg;

	private ImageView secondFooterImg;

	/** 顶部TAB区域 */
	private LinearLayout tabLayout;

	/** 已发送按钮 */
	private Button sentMsgBt;

	/** 收件按钮 */
	private Button receiveMsgBt;

	/** 滑动框 */
	private ViewPager viewPager;

	/** 新增消息 */
	private ImageView newMsgImg;

	/** 收件箱列表 */
	private MyListView receivedMsgListView;

	/** 发件箱列表 */
	private MyListView sentMsgListView;

	/** 收件箱适配器 */
	private ReceivedMsgAdapter receivedMsgAdapter;

	/** 发件箱适配器 */
	private SendedMsgAdapter sendedMsgAdapter;

	/** 收件箱获取框 */
	private RelativeLayout receivedProgressLayout;

	/** 发件箱获取框 */
	private RelativeLayout senderProgressLayout;

	/** 收件箱页码 */
	private int receivedMsgPage = 1;

	/** 发件箱页码 */
	private int sendedMsgPage = 1;

	/**
	 * Written by the initial fetch thread and read by the handler on HAND_GET_RECEIVERDMSG;
	 * refresh and load-more do not use it and carry their results in message.obj instead.
	 */
	private GetReceivedMsgsResult getReceivedMsgsResult;

	private GetSendedMsgsResult getSendedMsgsResult;

	/**
	 * Set by the delete thread just before it posts HAND_DELETE_RECEIVEDMSG, whose case is the
	 * only reader.
	 */
	private BoolenResult deleteReceivedMsgResult;

	private BoolenResult deleteSendedMsgResult;

	/** 收件箱消息 */
	private List<ReceivedMsg> receivedMsgList = new ArrayList<ReceivedMsg>();

	/** 发件箱消息 */
	private List<SendedMsg> sendedMsgList = new ArrayList<SendedMsg>();

	/**
	 * Main-thread handler created in handMessage; worker threads post to it, and onDestroy sets it
	 * to null so that their late results are discarded.
	 */
	private Handler handler;

	/**
	 * Codes 0 to 13 are the follow-up codes handed to HandWebServiceData.hand, 14 to 19 are posted
	 * directly by worker threads, and 50 and 51 go to IndexActivity.handler rather than this
	 * handler.
	 */
	protected static final int GET_RECEIVEDMSG_SUCCESS = 0;

	protected static final int GET_RECEIVEDMSG_FAIL = 1;

	protected static final int GET_SENDEDMSG_SUCCESS = 2;

	protected static final int GET_SENDEDMSG_FAIL = 3;

	protected static final int DONE_REFRESH = 4;

	protected static final int GET_RECEIVEDMSG_FRESH_FAIL = 5;

	protected static final int GET_SENDEDMSG_FRESH_FAIL = 6;

	protected static final int DONE_MORE = 7;

	protected static final int GET_RECEIVEDMSG_MORE_FAIL = 8;

	protected static final int GET_SENDEDMSG_MORE_FAIL = 9;

	private static final int DELETE_SENDEDMSG_SUCCESS = 10;

	private static final int DELETE_SENDEDMSG_FAIL = 11;

	private static final int DELETE_RECEIVEDMSG_SUCCESS = 12;

	private static final int DELETE_RECEIVEDMSG_FAIL = 13;

	protected static final int HAND_GET_SENDEDMSG = 14;

	protected static final int HAND_GET_RECEIVERDMSG = 15;

	protected static final int HAND_DONE_REFRESH = 16;

	protected static final int HAND_DONE_MORE = 17;

	protected static final int HAND_DELETE_RECEIVEDMSG = 18;

	protected static final int HAND_DELETE_SENDEDMSG = 19;

	/**
	 * Posted to IndexActivity.handler when an inbox refresh finds unread messages, or when a
	 * broadcast adds a received message, but only on servers reporting version 5 or higher.
	 */
	protected static final int SET_MARK_SEEN = 50;

	/**
	 * Posted to IndexActivity.handler once the server reports zero unread messages.
	 */
	protected static final int SET_MARK_UNSEEN = 51;

	protected static final int SERVER_NOT_SUPPORT = 60;

	/**
	 * Skin code the views were last styled with; onResume compares it with the stored preference
	 * to decide whether reload must run again.
	 */
	private int skinNum;

	/**
	 * List index (row position minus one) of the last long-pressed row; the delete dialog and the
	 * DELETE_*_SUCCESS cases both read it.
	 */
	private int position;

	private WebService webService;

	private RelativeLayout coverLayout;

	/** 收件箱缓存参数 */
	private List<ReceivedMsg> tempReceivedMsgList;

	/** 刷新回来的收件箱缓存 */
	private List<ReceivedMsg> tempRefreshRecivedMsgList;

	/** 发件箱缓存参数 */
	private List<SendedMsg> tempSendedMsgList;

	/** 刷新回来的发件箱缓存 */
	private List<SendedMsg> tempRefreshSendedMsgList;

	/**
	 * The receiver is registered for this action through LocalBroadcastManager, so it only gets
	 * broadcasts sent within this app.
	 */
	private static final String ACTION_MESSAGE_RECEIVER = "action_message_receiver";

	private BroadcastReceiver broadcastReceiver;

	private Boolean isDefault;

	/**
	 * Properties file opened through PropertiesConfig; when a received message is deleted, its ID
	 * is removed from this file as a key.
	 */
	private static final String ConfigMsgRead = "msg_read_config.xml";

	private PropertiesConfig msgReadConfig;

	/**
	 * Unread count last fetched by a worker thread; it is written off the main thread and only
	 * decides which mark code gets posted.
	 */
	private int unreadcount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no saved state the skin comes from shared preferences, defaulting to blue; after
		// recreation it comes from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			skinNum = MySharedPreference.getIntInfo(getActivity(),
					"skinColor", SkinColor.BLUE_SKIN);
		} else {
			skinNum = savedInstanceState.getInt("skinColor");
		}
		// Order matters here: reload reads views that initView creates, and handMessage must
		// assign the handler before the fetch threads try to post to it.
		initView();
		reload();
		handMessage();

		// Created before the two fetches, because their threads call it as soon as they start.
		webService = new WebServiceImpl(getActivity());
		getReceivedMsg();
		getSendedMsg();
		// Registered last, once the lists and adapters it writes to exist.
		registeBroadcastReceiver();
	}

	/*********************************************************************************
	 * Overrided methods
	 ********************************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Counts openings of the message centre: the stored "MsgCenter" value is read, incremented
		// and written back as a string, so 4 becomes "5".
		UserBehaviorInfo clickNumInfo = new UserBehaviorInfo(getActivity());
		int clickNum = clickNumInfo.getsysConfigInfo("MsgCenter");
		clickNumInfo.setSysConfigInfo("MsgCenter", ++clickNum + "");
		// initView has normally built rootView already in onCreate, so this inflate only runs if
		// it is still null.
		if (rootView == null) {
			// 防止view多次创建
			rootView = inflater.inflate(R.layout.fragment_messages, container,
					false);
		}
		// A reused view may still hang on the container from an earlier onCreateView; it must be
		// detached first, because a view can have only one parent.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each worker thread copies this field to a local and posts only if it is non-null, so
		// clearing it stops results from reaching the destroyed fragment.
		if (handler != null) {
			handler = null;
		}
		// Undoes the registration made in registeBroadcastReceiver, using the same
		// LocalBroadcastManager instance.
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate under the same "skinColor" key.
		outState.putInt("skinColor", skinNum);
	}

	/**
	 * 根据皮肤设置界面颜色
	 */
	protected void reload() {
		// This local shadows the field and always reads the preference, so reload applies the
		// stored skin even when the field is out of date.
		int skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor",
				SkinColor.BLUE_SKIN);
		isDefault = (skinNum == SkinColor.BLUE_SKIN);
		headerLayout
				.setBackgroundResource(isDefault ? R.color.header_background1
						: R.drawable.header_footer_bg);
		headerText.setTextColor(getResources().getColor(
				isDefault ? R.color.text_white : R.color.text_black));

		// 设置两个选中按钮颜色
		int tabNum = viewPager.getCurrentItem();
		if (tabNum == 0) {
			setLeftSelUI();
		} else {
			setRightSelUI();
		}
		newMsgImg.setImageResource(isDefault ? R.drawable.btn_add_white
				: R.drawable.seclector_add_btn);
		newMsgImg.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector
				: getResources().getColor(R.color.none_color));
	}

	/** 设置左按钮选中UI */
	private void setLeftSelUI() {
		receiveMsgBt.setTextColor(getResources()
				.getColor(R.color.text_lightblue));
		sentMsgBt
				.setTextColor(getResources().getColor(R.color.tab_text_grey));
		// The two footer images act as tab underlines; only the one under the selected tab is
		// visible.
		firstFooterImg.setVisibility(View.VISIBLE);
		secondFooterImg.setVisibility(View.INVISIBLE);
	}

	/** 设置右按钮选中UI */
	private void setRightSelUI() {
		sentMsgBt.setTextColor(getResources().getColor(R.color.text_lightblue));
		receiveMsgBt.setTextColor(getResources()
				.getColor(R.color.tab_text_grey));
		firstFooterImg.setVisibility(View.INVISIBLE);
		secondFooterImg.setVisibility(View.VISIBLE);
	}

	/*********************************************************************************
	 * InitView
	 ********************************************************************************/
	@SuppressWarnings("deprecation")
	private void initView() {
		// Inflated with no parent, so the root has no container until onCreateView returns it and
		// the fragment attaches it.
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.fragment_messages, null);
		newMsgImg = (ImageView) rootView.findViewById(R.id.new_msg_img);

		loadingDialog = new LoadingDialog(getActivity());

		headerLayout = (RelativeLayout) rootView
				.findViewById(R.id.header_layout);
		headerText = (TextView) rootView.findViewById(R.id.header_text);
		firstFooterImg = (ImageView) rootView
				.findViewById(R.id.tab1_footer_image);
		secondFooterImg = (ImageView) rootView
				.findViewById(R.id.tab2_footer_image);

		// 初始化两个按钮
		tabLayout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
		sentMsgBt = (Button) rootView.findViewById(R.id.sent_msg_bt);
		receiveMsgBt = (Button) rootView.findViewById(R.id.received_msg_bt);
		// These starting colours are overwritten by reload, which runs right after initView in
		// onCreate.
		sentMsgBt.setTextColor(getResources().getColor(R.color.text_white));
		receiveMsgBt.setTextColor(getResources()
				.getColor(R.color.text_lightblue));
		sentMsgBt.setOnClickListener(onClickListener);
		receiveMsgBt.setOnClickListener(onClickListener);

		// 初始化ViewPager滑动框
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// Each page is inflated on its own; its list and progress layout are looked up in the page
		// view, not in rootView.
		View sentMsgView = inflater.inflate(R.layout.tab_sent_msg, null);
		View receivedMsgView = inflater.inflate(R.layout.tab_received_msg, null);

		receivedProgressLayout = (RelativeLayout) receivedMsgView
				.findViewById(R.id.received_progress_layout);
		senderProgressLayout = (RelativeLayout) sentMsgView
				.findViewById(R.id.sended_progress_layout);

		receivedMsgListView = (MyListView) receivedMsgView
				.findViewById(R.id.received_msg_list);
		sentMsgListView = (MyListView) sentMsgView
				.findViewById(R.id.sent_msg_list);

		// 默认禁止加载更多
		receivedMsgListView.setPullLoadEnable(false);
		sentMsgListView.setPullLoadEnable(false);

		// Both lists share one click listener and one long-click listener, which tell them apart
		// by parent.getId().
		receivedMsgListView.setOnItemClickListener(onItemClickListener);
		sentMsgListView.setOnItemClickListener(onItemClickListener);

		receivedMsgListView.setOnItemLongClickListener(onItemLongClickListener);
		sentMsgListView.setOnItemLongClickListener(onItemLongClickListener);

		// The lists have adapters before the first fetch, so the sent and delete broadcasts can
		// update them even when that fetch is skipped or fails.
		receivedMsgAdapter = new ReceivedMsgAdapter(getActivity(), receivedMsgList);
		receivedMsgListView.setAdapter(receivedMsgAdapter);
		sendedMsgAdapter = new SendedMsgAdapter(getActivity(), sendedMsgList);
		sentMsgListView.setAdapter(sendedMsgAdapter);

		// 为ViewPager填充视图
		List<View> viewList = new ArrayList<View>();
		// The index in this list is the page number: 0 is the inbox and 1 the sent list. The tab
		// buttons, onPageSelected and reload all rely on that order.
		viewList.add(receivedMsgView);
		viewList.add(sentMsgView);
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());

		newMsgImg.setOnClickListener(onClickListener);

		// The cover overlay is made visible by SERVER_NOT_SUPPORT; tapping it opens
		// ServerNotSupportDlg.
		coverLayout = (RelativeLayout) rootView
				.findViewById(R.id.cover_layout);
		coverLayout.setOnClickListener(onClickListener);

	}

	/*********************************************************************************
	 * Function
	 ********************************************************************************/
	/**
	 * 获取消息列表线程
	 */
	private void getReceivedMsg() {
		// Always requests page 1. When offline nothing is fetched, and the progress layout stays
		// visible, because only the HAND_GET_RECEIVERDMSG case hides it.
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getReceivedMsgsResult = webService
							.getReceivedMessages(1);
					// The field is copied first, so the null check and the send use the same
					// reference even if onDestroy clears the field in between.
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_RECEIVERDMSG);
					}
				}
			}).start();
		}
	}

	/**
	 * 获取消息列表线程
	 */
	private void getSendedMsg() {
		// Mirrors getReceivedMsg for the sent list; the result goes into getSendedMsgsResult and
		// the HAND_GET_SENDEDMSG case reads it.
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getSendedMsgsResult = webService
							.getSendedMessages(1);
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_SENDEDMSG);
					}
				}
			}).start();
		}
	}

	/**
	 * 删除已发消息
	 * 
	 * @param msgID
	 */
	private void deleteSendedMsg(final String msgID) {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			// The dialog shown here is closed by handleMessage, which dismisses it on any incoming
			// message.
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Only the server call runs off the main thread; the row is removed later, in
					// DELETE_SENDEDMSG_SUCCESS, using the saved position.
					deleteSendedMsgResult = webService.deleteSendedMsg(msgID);
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_DELETE_SENDEDMSG);
					}
				}
			}).start();
		}
	}

	/**
	 * 删除已收消息
	 * 
	 * @param msgID
	 */
	private void deleteReceivedMsg(final String msgID) {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					deleteReceivedMsgResult = webService
							.deleteReceivedMsg(msgID);
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_DELETE_RECEIVEDMSG);
					}
				}
			}).start();
		}
	}

	/** 注册广播接收者 */
	private void registeBroadcastReceiver() {
		// Extras are checked in a fixed order and only the first match is handled: a
		// received-message delete, then a sent-message delete, then a newly sent message, which
		// may also carry a message for the inbox.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("delReceivedMsgID")) {
					String msgID = intent.getExtras().getString(
							"delReceivedMsgID");
					notifyReceivedMsgDel(msgID);
				} else if (intent.hasExtra("delSendedMsgID")) {
					String msgID = intent.getExtras().getString(
							"delSendedMsgID");
					notifySendedMsgDel(msgID);
				} else if (intent.hasExtra("sendedMsg")) {
					SendedMsg addSendedMsg = (SendedMsg) intent.getExtras()
							.get("sendedMsg");
					// A new message is inserted at index 0, so it appears at the top, above the
					// items already loaded.
					sendedMsgList.add(0, addSendedMsg);
					sendedMsgAdapter.notifyDataSetChanged();
					setSendedBg();
					if (intent.hasExtra("receivedMsg")) {
						ReceivedMsg addReceivedMsg = (ReceivedMsg) intent
								.getExtras().get("receivedMsg");
						receivedMsgList.add(0, addReceivedMsg);
						String serverVersion = MySharedPreference
								.getStringInfo(context, "serverVersion", "");
						// The empty default is checked first because Double.valueOf would throw on
						// it; a value of "5.1" parses to 5.1 and posts SET_MARK_SEEN, while "4"
						// does not.
						if (!serverVersion.equals("")
								&& Double.valueOf(serverVersion) >= 5) {
							IndexActivity.handler
									.sendEmptyMessage(SET_MARK_SEEN);
						}
						receivedMsgAdapter.notifyDataSetChanged();
						setReceivedBg();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MESSAGE_RECEIVER);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
	}

	/** 通知已收列表删除消息 */
	private void notifyReceivedMsgDel(String msgID) {
		// Removes each entry whose ID equals msgID, notifying the adapter after every removal,
		// then updates the background; msgID must not be null, since equals is called on it.
		for (int i = 0; i < receivedMsgList.size(); i++) {
			if (msgID.equals(receivedMsgList.get(i).getMsgID())) {
				receivedMsgList.remove(i);
				receivedMsgAdapter.notifyDataSetChanged();
			}
		}
		setReceivedBg();
	}

	/** 通知以发列表删除消息 */
	private void notifySendedMsgDel(String msgID) {
		for (int i = 0; i < sendedMsgList.size(); i++) {
			if (msgID.equals(sendedMsgList.get(i).getMsgID())) {
				sendedMsgList.remove(i);
				sendedMsgAdapter.notifyDataSetChanged();
			}
		}
		setSendedBg();
	}

	/*********************************************************************************
	 * Listener
	 ********************************************************************************/
	/**
	 * IXListViewListener 监听
	 * 
	 * 下拉刷新&上拉加载更多监听
	 */
	@Override
	public void onRefresh(MyListView listView) {
		// When offline, the list's refresh and load-more indicators are both stopped at once.
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			switch (listView.getId()) {
			case R.id.received_msg_list:
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A refresh always asks for page 1; DONE_REFRESH then replaces the list's
						// contents with the result.
						GetReceivedMsgsResult result = webService
								.getReceivedMessages(1);
						// An inbox refresh also fetches the unread count on this thread; if it is
						// above 0 and the server version is at least 5, SET_MARK_SEEN is posted to
						// IndexActivity.handler.
						unreadcount = webService.getMsgNotRead().getResult();
						if(unreadcount > 0) {
						  String serverVersion = MySharedPreference
						    .getStringInfo(getActivity(), "serverVersion", "");
						  if (!serverVersion.equals("")
						    && Double.valueOf(serverVersion) >= 5) {
						    IndexActivity.handler
						      .sendEmptyMessage(SET_MARK_SEEN);
						   }
						}
						Handler h = handler;
						if (h != null) {
							// arg1 carries the list's id, so the shared HAND_DONE_REFRESH case
							// knows which list the result belongs to.
							Message message = new Message();
							message.what = HAND_DONE_REFRESH;
							message.arg1 = R.id.received_msg_list;
							// The result goes with the message, as a refresh and a load-more
							// may overlap.
							message.obj = result;
							h.sendMessage(message);
						}
					}
				}).start();
				break;
			case R.id.sent_msg_list:
				new Thread(new Runnable() {
					@Override
					public void run() {
						GetSendedMsgsResult result = webService
								.getSendedMessages(1);
						Handler h = handler;
						if (h != null) {
							Message message = new Message();
							message.what = HAND_DONE_REFRESH;
							message.arg1 = R.id.sent_msg_list;
							message.obj = result;
							h.sendMessage(message);
						}
					}
				}).start();
				break;
			}

		} else {
			onLoadFail(listView);
		}
	}

	@Override
	public void onLoadMore(MyListView listView) {
		// 判断网络是否连接
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			switch (listView.getId()) {
			case R.id.received_msg_list:
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Asks for the page held in receivedMsgPage; the counter only advances in
						// DONE_MORE when that page is non-empty, so an empty or failed load asks
						// for the same page again next time.
						GetReceivedMsgsResult result = webService
								.getReceivedMessages(receivedMsgPage);
						Handler h = handler;
						if (h != null) {
							Message message = new Message();
							message.what = HAND_DONE_MORE;
							message.arg1 = R.id.received_msg_list;
							message.obj = result;
							h.sendMessage(message);
						}
					}
				}).start();
				break;
			case R.id.sent_msg_list:
				new Thread(new Runnable() {
					@Override
					public void run() {
						GetSendedMsgsResult result = webService
								.getSendedMessages(sendedMsgPage);
						Handler h = handler;
						if (h != null) {
							Message message = new Message();
							message.what = HAND_DONE_MORE;
							message.arg1 = R.id.sent_msg_list;
							message.obj = result;
							h.sendMessage(message);
						}
					}
				}).start();
				break;
			}
		} else {
			onLoadFail(listView);
		}
	}

	/**
	 * 设置加载成功
	 * 
	 * @param listView
	 */
	private void onLoadFreshSuccess(MyListView listView) {
		// 停止刷新
		listView.stopRefresh();
		// Marks the list with the current time as its last refresh.
		listView.setRefreshTime(GetCurrentTime.getTime());
	}

	/**
	 * 加载失败，停止刷新和加载更多
	 */
	private void onLoadFail(MyListView listView) {
		// Stops both indicators, so this one helper serves refresh failures and load-more failures
		// alike.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 点击监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tab buttons set the highlight and switch pages; when the page actually changes,
			// ViewPager also calls onPageSelected, which applies the same highlight again.
			switch (v.getId()) {
			case R.id.received_msg_bt:
				// 右按钮变灰
				setLeftSelUI();
				viewPager.setCurrentItem(0);
				break;
			case R.id.sent_msg_bt:
				// 左按钮变灰
				setRightSelUI();
				viewPager.setCurrentItem(1);
				break;
			case R.id.new_msg_img:
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewMsgActivity.class);
				startActivity(intent);
				break;
			case R.id.cover_layout:
				ServerNotSupportDlg.show(getActivity());
				break;
			}
		}
	};

	/**
	 * viewpager切换页面监听事件
	 * 
	 */
	class MyPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the tab highlight in step when the user swipes; setting the current item to
			// the page already selected leaves it unchanged.
			switch (arg0) {
			case 0:
				// 右按钮变灰
				setLeftSelUI();
				viewPager.setCurrentItem(0);
				break;
			case 1:
				// 左按钮变灰
				setRightSelUI();
				viewPager.setCurrentItem(1);
				break;
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps are ignored while offline, so the details screen only opens with a connection.
			if (!CheckNetStatus.isNetworkConnected(getActivity())) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(getActivity(), MsgDetailsActivity.class);
			switch (parent.getId()) {
			case R.id.received_msg_list:
				intent.putExtra("isReceivedMsg", true);
				// The row position is one past the list index, so position 3 reads index 2; the
				// long-click listener uses the same offset.
				intent.putExtra("msgID",
						receivedMsgList.get(position - 1).getMsgID());
				// State "0" marks an unread message, and only then is the server asked to change
				// it; the local copy is set to "1" and marked read in the adapter on every tap.
				if (receivedMsgList.get(position - 1).getState()
						.equals("0")) {
					updateReceivedMessageState(receivedMsgList
							.get(position - 1).getMsgID());
				}
				receivedMsgAdapter.setReaded(position - 1);
				receivedMsgList.get(position - 1).setState("1");
				startActivity(intent);
				break;
			case R.id.sent_msg_list:
				intent.putExtra("isReceivedMsg", false);
				intent.putExtra("msgID",
						sendedMsgList.get(position - 1).getMsgID());
				startActivity(intent);
				break;
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent,
				View view, final int position, long id) {
			// Saved in the field because the dialog's delete button and the later success case
			// both need it.
			MessageFrag.this.position = position - 1;
			final MyDialog operationDlg = new MyDialog(getActivity(),
					R.layout.dialog_message_tools);
			TextView deleteText = (TextView) operationDlg
					.findViewById(R.id.delete_text);
			TextView cancelText = (TextView) operationDlg
					.findViewById(R.id.cancel_text);
			deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					operationDlg.dismiss();
					// The ID sent to the server is read now, but the row removed on success is
					// looked up again from the position field.
					switch (parent.getId()) {
					case R.id.received_msg_list:
						// 删除已收消息
						deleteReceivedMsg(receivedMsgList.get(
								MessageFrag.this.position).getMsgID());
						break;
					case R.id.sent_msg_list:
						// 删除发件箱消息
						deleteSendedMsg(sendedMsgList.get(
								MessageFrag.this.position).getMsgID());
						break;
					}
				}
			});
			cancelText.setOnClickListener((new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					operationDlg.dismiss();
				}
			}));
			operationDlg.show();
			return true;
		}
	};

	/*********************************************************************************
	 * handler
	 ********************************************************************************/
	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any incoming message closes the loading dialog that the delete requests opened.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				switch (msg.what) {
				case GET_RECEIVEDMSG_SUCCESS:
					// The first load replaces the list object, so a new adapter bound to it is
					// created. The refresh and load-more listener is attached only here, so pull
					// gestures do nothing until the first fetch succeeds.
					receivedMsgList = getReceivedMsgsResult.getReceivedMsgList();
					setReceivedBg();
					receivedMsgAdapter = new ReceivedMsgAdapter(
							getActivity(), receivedMsgList);
					receivedMsgListView.setAdapter(receivedMsgAdapter);
					// 初始化收件箱列表
					receivedMsgListView.setXListViewListener(MessageFrag.this);
					receivedMsgListView.setPullLoadEnable(true);
					// Page 1 is now loaded, so the next load-more asks for page 2.
					receivedMsgPage = 2;
					break;
				case GET_SENDEDMSG_SUCCESS:
					sendedMsgList = getSendedMsgsResult.getSendedMsgList();
					setSendedBg();
					sendedMsgAdapter = new SendedMsgAdapter(getActivity(),
							sendedMsgList);
					sentMsgListView.setAdapter(sendedMsgAdapter);
					// 初始化发件箱列表
					sentMsgListView.setXListViewListener(MessageFrag.this);
					sentMsgListView.setPullLoadEnable(true);
					sendedMsgPage = 2;
					break;
				case DONE_REFRESH:
					switch (msg.arg1) {
					case R.id.received_msg_list:
						// A refresh keeps the same list object and swaps its contents, so the
						// current adapter and the broadcast receiver go on seeing it. The page
						// resets to 2, and load-more is turned back on even if an earlier load
						// reached the end.
						tempRefreshRecivedMsgList = ((GetReceivedMsgsResult) msg.obj)
								.getReceivedMsgList();
						synchronized (receivedMsgList) {
							receivedMsgList.clear();
							receivedMsgList
									.addAll(0, tempRefreshRecivedMsgList);
							receivedMsgAdapter.notifyDataSetChanged();
							onLoadFreshSuccess(receivedMsgListView);
							receivedMsgPage = 2;
							receivedMsgListView.setPullLoadEnable(true);
						}
						setReceivedBg();
						break;
					case R.id.sent_msg_list:
						tempRefreshSendedMsgList = ((GetSendedMsgsResult) msg.obj)
								.getSendedMsgList();
						synchronized (sendedMsgList) {
							sendedMsgList.clear();
							sendedMsgList.addAll(0,
									tempRefreshSendedMsgList);
							sendedMsgAdapter.notifyDataSetChanged();
							onLoadFreshSuccess(sentMsgListView);
							sendedMsgPage = 2;
							sentMsgListView.setPullLoadEnable(true);
						}
						setSendedBg();
						break;
					}
					break;
				case GET_RECEIVEDMSG_FRESH_FAIL:
					onLoadFail(receivedMsgListView);
					break;
				case GET_SENDEDMSG_FRESH_FAIL:
					onLoadFail(sentMsgListView);
					break;
				case DONE_MORE:
					switch (msg.arg1) {
					case R.id.received_msg_list:
						// Example: after the first load the page is 2; a non-empty page 2 is
						// appended and the counter moves to 3, while an empty reply turns
						// load-more off and shows the no-more-data toast.
						tempReceivedMsgList = ((GetReceivedMsgsResult) msg.obj)
								.getReceivedMsgList();
						synchronized (receivedMsgList) {
							if (tempReceivedMsgList.size() > 0) {
								receivedMsgPage++;
								receivedMsgList.addAll(
										receivedMsgList.size(),
										tempReceivedMsgList);
								receivedMsgAdapter.notifyDataSetChanged();
							} else {
								receivedMsgListView.setPullLoadEnable(false);
								MyToast.showToast(getActivity(),
										R.string.no_more_data);
							}
						}
						// stopLoadMore runs after both branches, so the footer indicator is
						// cleared whether or not data came back.
						receivedMsgListView.stopLoadMore();
						break;
					case R.id.sent_msg_list:
						tempSendedMsgList = ((GetSendedMsgsResult) msg.obj)
								.getSendedMsgList();
						synchronized (sendedMsgList) {
							if (tempSendedMsgList.size() > 0) {
								sendedMsgPage++;
								sendedMsgList.addAll(
										sendedMsgList.size(),
										tempSendedMsgList);
								sendedMsgAdapter.notifyDataSetChanged();
							} else {
								sentMsgListView.setPullLoadEnable(false);
								MyToast.showToast(getActivity(),
										R.string.no_more_data);
							}
						}
						sentMsgListView.stopLoadMore();
						break;
					}
					break;
				case GET_RECEIVEDMSG_MORE_FAIL:
					onLoadFail(receivedMsgListView);
					break;
				case GET_SENDEDMSG_MORE_FAIL:
					onLoadFail(sentMsgListView);
					break;
				case DELETE_SENDEDMSG_SUCCESS:
					MyToast.showToast(getActivity(), R.string.delete_success);
					// Removes the row at the long-pressed index saved in position.
					sendedMsgList.remove(position);
					sendedMsgAdapter.notifyDataSetChanged();
					setSendedBg();
					break;
				case DELETE_SENDEDMSG_FAIL:
					break;
				case DELETE_RECEIVEDMSG_SUCCESS:
					MyToast.showToast(getActivity(), R.string.delete_success);
					// The ID is read before removal because the row at position is gone
					// afterwards; its key is then dropped from the read-state config.
					String msgID = receivedMsgList.get(position).getMsgID();
					msgReadConfig = PropertiesConfig.getInstance(ConfigMsgRead, getActivity());
					if (msgReadConfig.containsKey(msgID)) {
						msgReadConfig.remove(msgID);
					}
					receivedMsgList.remove(position);
					receivedMsgAdapter.notifyDataSetChanged();
					// With an empty ID the server state update is skipped, so this only refetches
					// the unread count and posts SET_MARK_UNSEEN when it is 0.
					updateReceivedMessageState("");
					setReceivedBg();
					break;
				case DELETE_RECEIVEDMSG_FAIL:
					break;
				case HAND_GET_SENDEDMSG:
					// The progress layout is hidden whatever the outcome; hand receives the result
					// map plus the handler and GET_SENDEDMSG_SUCCESS, a code that this same switch
					// handles.
					senderProgressLayout.setVisibility(View.GONE);
					HandWebServiceData.hand(getActivity(),
							getSendedMsgsResult.getResultMap(), handler,
							GET_SENDEDMSG_SUCCESS);
					break;
				case HAND_GET_RECEIVERDMSG:
					receivedProgressLayout.setVisibility(View.GONE);
					HandWebServiceData.hand(getActivity(),
							getReceivedMsgsResult.getResultMap(), handler,
							GET_RECEIVEDMSG_SUCCESS);
					break;
				case HAND_DONE_REFRESH:
					switch (msg.arg1) {
					case R.id.received_msg_list:
						// Hands over the success and fail codes together with the list id and the
						// result object; the DONE_REFRESH case reads the list id from arg1 and the
						// result from obj.
						HandWebServiceData.hand(getActivity(),
								((GetReceivedMsgsResult) msg.obj).getResultMap(),
								handler, DONE_REFRESH,
								GET_RECEIVEDMSG_FRESH_FAIL,
								R.id.received_msg_list, msg.obj, null, null);
						break;
					case R.id.sent_msg_list:
						HandWebServiceData
								.hand(getActivity(),
										((GetSendedMsgsResult) msg.obj).getResultMap(),
										handler, DONE_REFRESH,
										GET_SENDEDMSG_FRESH_FAIL,
										R.id.sent_msg_list, msg.obj, null, null);
						break;
					}
					break;
				case HAND_DONE_MORE:
					switch (msg.arg1) {
					case R.id.received_msg_list:
						HandWebServiceData.hand(getActivity(),
								((GetReceivedMsgsResult) msg.obj).getResultMap(),
								handler, DONE_MORE,
								GET_RECEIVEDMSG_MORE_FAIL,
								R.id.received_msg_list, msg.obj, null, null);
						break;
					case R.id.sent_msg_list:
						HandWebServiceData.hand(getActivity(),
								((GetSendedMsgsResult) msg.obj).getResultMap(), handler,
								DONE_MORE, GET_SENDEDMSG_MORE_FAIL,
								R.id.sent_msg_list, msg.obj, null, null);
						break;
					}
					break;
				case HAND_DELETE_RECEIVEDMSG:
					// Only a success code is given for deletes, and the DELETE_*_FAIL cases do
					// nothing beyond the dialog dismissal done at the top of handleMessage.
					HandWebServiceData.hand(getActivity(),
							deleteReceivedMsgResult.getResultMap(), handler,
							DELETE_RECEIVEDMSG_SUCCESS);
					break;
				case HAND_DELETE_SENDEDMSG:
					HandWebServiceData.hand(getActivity(),
							deleteSendedMsgResult.getResultMap(), handler,
							DELETE_SENDEDMSG_SUCCESS);
					break;
				case SERVER_NOT_SUPPORT:
					// Shows the cover overlay, which routes taps to ServerNotSupportDlg through
					// onClickListener.
					coverLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
	}

	/** 沒數據設置背景透明讓背景圖顯示出來 */
	private void setSendedBg() {
		// Called after the sent list is loaded, refreshed, added to or shrunk, so its background
		// follows whether any rows remain.
		if (sendedMsgList.size() == 0) {
			sentMsgListView.setBackgroundResource(R.color.transparent);
		} else {
			sentMsgListView.setBackgroundResource(R.color.content_background);
		}
	}

	/** 沒數據設置背景透明讓背景圖顯示出來 */
	private void setReceivedBg() {
		if (receivedMsgList.size() == 0) {
			receivedMsgListView.setBackgroundResource(R.color.transparent);
		} else {
			receivedMsgListView
					.setBackgroundResource(R.color.content_background);
		}
	}

	/**
	 * On a worker thread, a non-empty ID has its message's state set to "2" on the server; the
	 * unread count is then fetched, and SET_MARK_UNSEEN goes to IndexActivity.handler when it is
	 * 0. Nothing happens while offline.
	 */
	private void updateReceivedMessageState(final String messageID) {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(messageID)) {
						webService.updateReceivedMessageState(messageID,
								"2");
					}
					unreadcount = webService.getMsgNotRead().getResult();
					if(unreadcount == 0) {
						IndexActivity.handler
						.sendEmptyMessage(SET_MARK_UNSEEN);
					}
				}
			}).start();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Example: the fragment was styled blue; the user then picks another skin on a different
		// screen, so on return the stored value differs, the field is updated and reload restyles
		// the header and tabs.
		if (skinNum != MySharedPreference.getIntInfo(getActivity(), "skinColor",
				SkinColor.BLUE_SKIN)) {
			skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor",
					SkinColor.BLUE_SKIN);
			reload();
		}
	}
}
