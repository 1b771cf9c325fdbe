/*
 * Shows the user's push notifications in a pull-to-refresh, load-more list whose rows slide open
 * to reveal a delete icon. The initial load, refresh, load more, single delete and clear-all calls
 * each run on a new background thread and post a code to the one Handler built in handMessage. The
 * handler sends each raw result through HandWebServiceData.hand, whose success or failure code
 * returns to the same handler, and the success branch updates userPushMsgList. setData then
 * rebuilds listSlideItems from that list, and NotificationAdapter reads only listSlideItems, so
 * setData has to run before notifyDataSetChanged.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.GetUserPushMsgResult;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.GetCurrentTime;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.HandleUri;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.NotifyTimeFomat;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.caldanor.gsp.imp.framework.utils.ServerNotSupportDlg;
import com.caldanor.gsp.imp.framework.widget.MyDialog;
import com.caldanor.gsp.imp.framework.widget.MyListView;
import com.caldanor.gsp.imp.framework.widget.SlideView;
import com.caldanor.imp.ImpActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知中心
 *
 */
public class NotificationCenterActivity extends SkinBaseActivity implements
		SlideView.OnSlideListener, MyListView.IXListViewListener {

	/**
	 * Message codes for the handler: each HAND_ code is posted by a worker thread with a raw
	 * result, and the matching success or fail code is what HandWebServiceData.hand is given to
	 * post back.
	 */
	protected static final int DELETE_MSG_SUCCESS = 3;
	protected static final int HAND_DELETE_MSG = 2;
	protected static final int SERVER_NOT_SUPPORT = 60;
	protected static final int HAND_CLEAR_MSG = 4;
	protected static final int CLEAR_MSG_SUCCESS = 5;
	private static final int HAND_GET_USER_PUSHMESSAGE_FRESH = 6;
	private static final int GET_USER_PUSHMESSAGE_FRESH_SUCCESS = 7;
	private static final int GET_USER_PUSHMESSAGE_FRESH_FAIL = 8;
	protected static final int HAND_GET_USER_PUSHMESSAGE_MORE = 9;
	protected static final int GET_USER_PUSHMESSAGE_MORE_SUCCESS = 10;
	protected static final int GET_USER_PUSHMESSAGE_MORE_FAIL = 11;
	protected static final int HAND_GET_USER_PUSHMESSAGE = 0;
	protected static final int GET_USER_PUSHMESSAGE_SUCCESS = 1;
	private WebService webService;
	private MyListView notifyList;
	private List<ListSlideItem> listSlideItems;
	private Button clearBt;
	private RelativeLayout coverLayout;
	private Handler handler;
	/**
	 * Set on the UI thread when a row's delete icon is tapped, and read later by the
	 * DELETE_MSG_SUCCESS branch to find which entries to drop.
	 */
	private String delMsgID;// 要删除的对象
	private LoadingDialog loadingDialog;
	/**
	 * Written by the initial-load thread and read by the handler; refresh and load more carry
	 * their results in msg.obj instead of sharing this field.
	 */
	private GetUserPushMsgResult getUserPushMsgResult;
	private NotificationAdapter adapter;
	/**
	 * Both results are written on a worker thread just before the matching HAND_ code is posted,
	 * and read only inside that handler branch.
	 */
	private BoolenResult delResult;
	private BoolenResult clearResult;
	/**
	 * Next page to request: the first load fetches page 1 and sets this to 2, and each non-empty
	 * load-more page adds one. For example, after the first load it is 2; a load more that returns
	 * items makes it 3; an empty page leaves it at 3 and turns load more off.
	 */
	private int notifyMsgPage = 1;
	/**
	 * Source of truth for the rows: replaced by the first load, cleared and refilled on refresh,
	 * appended on load more, trimmed on delete, emptied on clear.
	 */
	private List<GetUserPushMsgResult.UserPushMsg> userPushMsgList = new ArrayList<GetUserPushMsgResult.UserPushMsg>();// 存放用户通知消息列表
	/**
	 * Holds the latest refresh or load-more page before it is merged into userPushMsgList.
	 */
	private List<GetUserPushMsgResult.UserPushMsg> tempUserPushMsgList = new ArrayList<GetUserPushMsgResult.UserPushMsg>();// 存放从服务端获取的用户通知消息
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_center);
		notifyList = (MyListView) findViewById(R.id.notification_list);
		notifyList.setSlidingDelete(true);// 允许左右滑动删除
		clearBt = (Button) findViewById(R.id.clear_bt);
		loadingDialog = new LoadingDialog(NotificationCenterActivity.this);
		webService = new WebServiceImpl(NotificationCenterActivity.this);
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default) // 设置图片在下载期间显示的图片  
		.showImageForEmptyUri(R.drawable.icon_default)  // 设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.icon_default)  // 设置图片加载/解码过程中错误时候显示的图片 
		.cacheInMemory(true)  // 设置下载的图片是否缓存在内存中  
		.cacheOnDisc(true)  // 设置下载的图片是否缓存在SD卡中  
		.build();  // 创建配置过得DisplayImageOption对象
		coverLayout = (RelativeLayout) findViewById(R.id.cover_layout);
		reload();
		// The handler has to exist before getUserPushMessage starts its thread, because the thread
		// reads handler and posts nothing while it is null.
		handMessage();
		getUserPushMessage();// 获取用户通知消息
	}

	/**
	 * 对消息进行处理
	 */
	private void handMessage() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message, intermediate HAND_ codes included, closes the loading dialog, so
				// it disappears as soon as a worker reports back.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				switch (msg.what) {
				case HAND_GET_USER_PUSHMESSAGE:
					// 统一处理异常
					HandWebServiceData.hand(
							NotificationCenterActivity.this,
							getUserPushMsgResult.getResultMap(), this,
							GET_USER_PUSHMESSAGE_SUCCESS);
					break;
				case GET_USER_PUSHMESSAGE_SUCCESS:// 获取用户通知消息成功
					// Replaces the list object itself, so later synchronized blocks lock whichever
					// list this field holds at that moment.
					userPushMsgList = getUserPushMsgResult.getUserPushMsgList();
					setData();
					// The adapter, item click listener and pull listener are attached only here,
					// so refresh and load more become possible only after the first load succeeds.
					adapter = new NotificationAdapter();
					notifyList.setAdapter(adapter);
					notifyList.setOnItemClickListener(onItemClickListener);
					notifyList.setXListViewListener(NotificationCenterActivity.this);
					notifyList.setPullLoadEnable(true);
					// Page 1 was just shown, so the next load more asks for page 2.
					notifyMsgPage = 2;
					break;
				case HAND_DELETE_MSG:
					// 统一处理异常
					HandWebServiceData.hand(NotificationCenterActivity.this,
							delResult.getResultMap(), handler,
							DELETE_MSG_SUCCESS);
					break;
				case DELETE_MSG_SUCCESS:
					// Matches entries by ID against delMsgID, then setData rebuilds the rows
					// before the adapter is told to redraw.
					for (int i = 0; i < userPushMsgList.size(); i++) {
						if (userPushMsgList.get(i).getID().equals(delMsgID)) {
							userPushMsgList.remove(i);
						}
					}
					setData();
					adapter.notifyDataSetChanged();
					break;
				case HAND_CLEAR_MSG:
					// 统一处理异常
					HandWebServiceData.hand(NotificationCenterActivity.this,
							clearResult.getResultMap(), handler,
							CLEAR_MSG_SUCCESS);
					break;
				case CLEAR_MSG_SUCCESS:
					userPushMsgList.clear();
					setData();
					adapter.notifyDataSetChanged();
					break;
				// The result rides in msg.obj, and GET_USER_PUSHMESSAGE_FRESH_FAIL is passed as
				// the failure code so a failed refresh still stops the spinner.
				case HAND_GET_USER_PUSHMESSAGE_FRESH:
					HandWebServiceData.hand(
							NotificationCenterActivity.this,
							((GetUserPushMsgResult) msg.obj).getResultMap(), handler,
							GET_USER_PUSHMESSAGE_FRESH_SUCCESS,
							GET_USER_PUSHMESSAGE_FRESH_FAIL, null, msg.obj,
							null, null);
					break;
				case GET_USER_PUSHMESSAGE_FRESH_SUCCESS:
					tempUserPushMsgList = ((GetUserPushMsgResult) msg.obj)
							.getUserPushMsgList();
					synchronized (userPushMsgList) {
						// A refresh always fetches page 1, so it replaces the whole list instead
						// of merging.
						userPushMsgList.clear();
						userPushMsgList.addAll(0, tempUserPushMsgList);
						setData();
						adapter.notifyDataSetChanged();
					}
					// Stops the refresh header, stamps the refresh time and resets paging, because
					// the list now holds only page 1 again.
					onLoadFreshSuccess(notifyList);
					notifyList.setPullLoadEnable(true);
					notifyMsgPage = 2;
					break;
				case GET_USER_PUSHMESSAGE_FRESH_FAIL:
					onLoadFail(notifyList);
					break;
				case HAND_GET_USER_PUSHMESSAGE_MORE:
					HandWebServiceData.hand(
							NotificationCenterActivity.this,
							((GetUserPushMsgResult) msg.obj).getResultMap(), handler,
							GET_USER_PUSHMESSAGE_MORE_SUCCESS,
							GET_USER_PUSHMESSAGE_MORE_FAIL, null, msg.obj, null,
							null);
					break;
				case GET_USER_PUSHMESSAGE_MORE_SUCCESS:
					tempUserPushMsgList = ((GetUserPushMsgResult) msg.obj)
							.getUserPushMsgList();
					synchronized (userPushMsgList) {
						// An empty page marks the end: load more is switched off and a toast says
						// so, while the page number stays where it was.
						if (tempUserPushMsgList.size() > 0) {
							notifyMsgPage++;// 页码加1
							userPushMsgList.addAll(userPushMsgList.size(),
									tempUserPushMsgList);
							setData();
							adapter.notifyDataSetChanged();
						} else {
							notifyList.setPullLoadEnable(false);
							//已没有更多通知消息
							MyToast.showToast(
									NotificationCenterActivity.this,
									R.string.no_more_data);
						}
						// Runs in both branches so the load-more footer stops whether or not items
						// came back.
						notifyList.stopLoadMore();
					}
					break;
				case GET_USER_PUSHMESSAGE_MORE_FAIL:
					onLoadFail(notifyList);
					break;
				case SERVER_NOT_SUPPORT:
					// Shows the cover; tapping it (cover_layout in onClick) opens the
					// server-not-supported dialog.
					coverLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
	}

	/**
	 * 判断列表布局
	 */
	private void setListBg() {
		// An empty list gets a transparent background and no clear button, since there is nothing
		// to clear.
		if (userPushMsgList.size() == 0) {
			notifyList.setBackgroundResource(R.color.transparent);
			clearBt.setVisibility(View.GONE);
		} else {
			notifyList.setBackgroundResource(R.color.content_background);
			clearBt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The row that most recently reported itself open, used to collapse it when another row moves.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onSlide(View view, int status) {

		// Any slide event from a different row collapses the previously open one, so only the row
		// being moved stays open.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: 滑动项已展开
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 * Dispatches by view id: back finishes the screen, clear asks for confirmation first, and the
	 * cover shows the server-not-supported dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.clear_bt:
			showclearNotifyDlg();
			break;
		case R.id.cover_layout:
			ServerNotSupportDlg.show(this);
			break;
		}
	}

	/**
	 * 清除通知消息提示框
	 */
	private void showclearNotifyDlg() {
		// Only the OK button calls clearAllMsg; cancel just closes the dialog.
		final MyDialog dialog = new MyDialog(NotificationCenterActivity.this,
				R.layout.dialog_two_buttons);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("确定清空所有的通知消息？");
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				clearAllMsg();
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 停止刷新
	 */
	private void onLoadFail(MyListView listView) {
		// Stops both the refresh header and the load-more footer, whichever is running, since one
		// failure path serves both.
		notifyList.stopRefresh();
		notifyList.stopLoadMore();
	}
	/**
	 * 设置头部皮肤
	 */
	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// Reads the saved skin, defaulting to blue; blue picks one set of header resources, and
		// any other value picks the other.
		int skinColor = MySharedPreference.getIntInfo(
				NotificationCenterActivity.this, "skinColor",
				SkinColor.BLUE_SKIN);
		Boolean blueSkin = (skinColor == SkinColor.BLUE_SKIN);

		headerLayout.setBackgroundResource((blueSkin ? R.color.header_background1
				: R.drawable.header_footer_bg));
		backImg.setImageResource((blueSkin ? R.drawable.icon_left_arrow1_nor
				: R.drawable.backlayout_image_seclector));
		headerText
				.setTextColor((getResources().getColor((blueSkin ? R.color.text_white
						: R.color.text_black))));
		backLayout
				.setBackgroundResource((blueSkin ? R.drawable.header_layout_seclector
						: getResources().getColor(R.color.none_color)));
		Button clearBt = (Button) findViewById(R.id.clear_bt);
		clearBt.setTextColor((blueSkin ? getResources().getColorStateList(
				R.drawable.backlayout_text_seclector1) : getResources()
				.getColorStateList(R.drawable.backlayout_text_seclector)));
		clearBt.setBackgroundResource((!blueSkin ? getResources().getColor(
				R.color.none_color) : R.drawable.header_layout_seclector));
	}
	
	
	/**
	 * 刷新成功
	 */
	private void onLoadFreshSuccess(MyListView listView) {
		listView.stopRefresh();
		// Records when the list was last refreshed for display in the pull header.
		listView.setRefreshTime(GetCurrentTime.getTime());
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(MyListView myListView) {
		// Without a network the spinner is stopped at once and no request is made.
		if (CheckNetStatus.isNetworkConnected(NotificationCenterActivity.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Refresh always asks for page 1, whatever notifyMsgPage holds.
					GetUserPushMsgResult result = webService
							.getUserPushMessage(1);
					// onDestroy nulls the handler, so a request that finishes after the screen is
					// gone posts nothing. The result goes with the message, so an overlapping
					// load-more cannot swap it.
					Handler h = handler;
					if (h != null) {
						h.sendMessage(Message.obtain(null, HAND_GET_USER_PUSHMESSAGE_FRESH, result));
					}
				}
			}).start();
		} else {
			onLoadFail(myListView);
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(MyListView myListView) {
		if (CheckNetStatus.isNetworkConnected(NotificationCenterActivity.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// notifyMsgPage is read when the thread runs, so it uses the page number
					// current at that moment.
					GetUserPushMsgResult result = webService
							.getUserPushMessage(notifyMsgPage);
					Handler h = handler;
					if (h != null) {
						h.sendMessage(Message.obtain(null, HAND_GET_USER_PUSHMESSAGE_MORE, result));
					}
				}
			}).start();
		} else {
			onLoadFail(myListView);
		}
	}

	/**
	 * 获取用户的所有通知消息
	 */
	private void getUserPushMessage() {

		// Without a network nothing is shown and no adapter is set, so the list stays empty.
		if (CheckNetStatus.isNetworkConnected(NotificationCenterActivity.this)) {
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Stores the result in the shared field, then posts only the code; the handler
					// reads the field.
					getUserPushMsgResult = webService
							.getUserPushMessage(notifyMsgPage);
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_USER_PUSHMESSAGE);
					}
				}
			}).start();
		}
	}

	/**
	 * 删除用户通知消息
	 */
	private void delUserMsg(final String ID) {
		// Same pattern as the other calls: the result goes to delResult, then HAND_DELETE_MSG is
		// posted.
		if (CheckNetStatus.isNetworkConnected(NotificationCenterActivity.this)) {
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					delResult = webService.deleteUserMessage(ID);
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_DELETE_MSG);
					}
				}
			}).start();
		}
	}

	/**
	 * 清空用户的所有通知消息
	 */
	protected void clearAllMsg() {
		if (CheckNetStatus.isNetworkConnected(NotificationCenterActivity.this)) {
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Asks the server to remove all messages; the local list is emptied only after
					// CLEAR_MSG_SUCCESS.
					clearResult = webService.clearUserMessage();
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_CLEAR_MSG);
					}
				}
			}).start();
		}
	}

	private void setData() {
		// Builds a new row list on each call from userPushMsgList, looking up each message's app
		// ID in appicon_config.xml for its icon path.
		listSlideItems = new ArrayList<ListSlideItem>();
		String ConfigAppIcon = "appicon_config.xml";
		PropertiesConfig appIconConfig = PropertiesConfig.getInstance(
				ConfigAppIcon, NotificationCenterActivity.this);
		for (int i = 0; i < userPushMsgList.size(); i++) {
			ListSlideItem item = new ListSlideItem();
			item.title = userPushMsgList.get(i).getTitle();
			item.content = userPushMsgList.get(i).getContent();
			item.ID = userPushMsgList.get(i).getID();
			item.time = userPushMsgList.get(i).getCreateTime();
			// The icon stays empty when the app ID has no entry, so the image loader shows the
			// empty-URI drawable set in onCreate.
			item.icon = "";
			item.uri = HandleUri.getUri(NotificationCenterActivity.this,
					userPushMsgList.get(i).getUri());
			String appID=userPushMsgList.get(i).getAppID();
			if (appIconConfig.containsKey(appID)) {
				String iconUrl = appIconConfig.getProperty(appID);
				String iconCompleteUrl = HandleUri.getUri(
						NotificationCenterActivity.this, iconUrl);
				item.icon =iconCompleteUrl;
			}
			listSlideItems.add(item);
		}
		// Updates background and clear button to match the new row count.
		setListBg();
	}

	/**
	 * 列表每个元素的点击事件处理
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The click position is shifted down by one, so position 1 reads listSlideItems[0];
			// only URIs starting with http open ImpActivity, and all others are ignored.
			String uri = listSlideItems.get(arg2-1).uri;
			if (uri.startsWith("http")) {
				Intent intent = new Intent();
				intent.putExtra("splashImg", "splash");
				intent.putExtra("indexPage", uri);
				intent.setClass(NotificationCenterActivity.this,
						ImpActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Row model built by setData; slideView is filled in by getView with the view currently
	 * showing this item.
	 */
	public class ListSlideItem {
		public String title;
		public String content;// 显示在列表里面
		public String icon;
		public String ID;
		public String uri;
		public String time;
		public SlideView slideView;
	}

	public class NotificationAdapter extends BaseAdapter {

		public int getCount() {
			return listSlideItems.size();
		}

		public Object getItem(int position) {
			return listSlideItems.get(position);
		}

		public long getItemId(int position) {
			// Every item reports id 0; callers rely on positions, not ids.
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled views can be cast straight to SlideView because getView only ever returns
			// SlideView.
			SlideView slideView = (SlideView) convertView;
			final ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View itemView = inflater.inflate(
						R.layout.notification_item_view, null);
				slideView = new SlideView(NotificationCenterActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder();
				holder.iconImg = (ImageView) slideView
						.findViewById(R.id.icon_img);
				holder.tilteText = (TextView) slideView
						.findViewById(R.id.title_text);
				holder.timeText = (TextView) slideView
						.findViewById(R.id.time_text);
				holder.contentText = (TextView) slideView
						.findViewById(R.id.content_text);
				holder.deleteHolder = (ImageView) slideView
						.findViewById(R.id.holder);
				slideView.setOnSlideListener(NotificationCenterActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListSlideItem item = listSlideItems.get(position);
			item.slideView = slideView;
			// Resetting keeps a recycled row from showing the open state left over from the item
			// it showed before.
			item.slideView.reset();

			holder.tilteText.setText(item.title);// 设置标题
			holder.contentText.setText(item.content);

			String showTime = NotifyTimeFomat.getShowTime(item.time);
			holder.timeText.setText(showTime);// 设置时间
			imageLoader.displayImage(item.icon, holder.iconImg, options);

			// 监听事件
			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delMsgID = listSlideItems.get(position).ID;
					delUserMsg(delMsgID);
				}
			});
			return slideView;

		}

	}

	public static class ViewHolder {
		public TextView tilteText;
		public TextView timeText;
		public TextView contentText;
		public ImageView iconImg;
		public ImageView deleteHolder;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler = null;
		}
	}
}
