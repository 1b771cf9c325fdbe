/*
 * Shows the apps of one group, chosen by the "code" extra, in a pull-to-refresh list, and opens a
 * detail screen when an app is tapped. onCreate wires the handler first and then starts a worker
 * thread that fetches the group and posts HAND_GET_GROUP. The handler passes the result map to
 * HandWebServiceData, whose verdict comes back as a second message that builds the adapter.
 * Pull-to-refresh repeats the fetch and refills the same list. The fetched result sits in
 * getGroupAppResult, written on the worker thread and read on the main thread, and onDestroy nulls
 * handler so late results are dropped.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.adapter.AppCenterAdapter;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.bean.GetAppListResult;
import com.caldanor.gsp.imp.framework.utils.AddAppNotifyInterface;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.GetCurrentTime;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class GroupAppActivity extends SkinBaseActivity implements
		MyListView.IXListViewListener, AddAppNotifyInterface {

	private MyListView groupAppListView;
	private AppCenterAdapter groupAppAdapter;
	/**
	 * On the first load this is replaced by the fetched list object; later refreshes clear and
	 * refill whatever object it then holds.
	 */
	private List<App> groupAppList = new ArrayList<App>();
	private Handler handler;
	private RelativeLayout progressLayout;
	private WebService webService;
	/**
	 * Latest fetch result, written by a worker thread just before it posts a message and read only
	 * inside the handler.
	 */
	private GetAppListResult getGroupAppResult;
	private TextView titleText;
	private String title;
	/**
	 * Group identifier from the launching intent, sent with every fetch, including refreshes.
	 */
	private String code;

	protected static final int NOERROR = 200;
	protected static final int ERROR_500 = 500;
	/**
	 * Values the handler switches on: HAND_* codes carry a raw result still to be checked, and the
	 * others carry the checked outcome.
	 */
	protected static final int GET_GROUP_SUCCESS = 0;
	protected static final int GET_GROUP_FAIL = 1;
	protected static final int DONE_MORE = 2;
	protected static final int GET_GROUPAPP_FRESH_SUCCESS = 5;
	protected static final int GET_GROUPAPP_FRESH_FAIL = 6;
	protected static final int INVALID_CONTEXT_ERROR = 7;
	protected static final int HAND_GET_GROUP = 8;
	protected static final int HAND_GET_GROUPAPP_FRESH = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_app);
		((NativeApplication) getApplicationContext()).addActivity(this);
		groupAppListView = (MyListView) findViewById(R.id.group_app_list);
		// Only pull-to-refresh is used; paging stays off, which matches the empty onLoadMore.
		groupAppListView.setPullLoadEnable(false);
		progressLayout = (RelativeLayout) findViewById(R.id.url_progress_layout);
		titleText = (TextView) findViewById(R.id.header_text);

		Intent intent = this.getIntent();
		// The launching intent must carry extras with "title", which is shown in the header and
		// passed to the adapter and the detail screen, and "code".
		title = intent.getExtras().getString("title");
		titleText.setText(title);
		code = intent.getExtras().getString("code");

		// handler must exist before the fetch starts, because the worker thread posts to it.
		handMessage();
		getGroupAppList();
		reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter exists only after the first successful load, so resuming before then redraws
		// nothing.
		if (groupAppAdapter != null) {
			groupAppAdapter.notifyDataSetChanged();
		}
	}

	private void handMessage() {

		handler = new Handler() {

			public void handleMessage(Message msg) {
				// Every message ends the initial loading state, including failures and the
				// intermediate HAND_* steps.
				progressLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case GET_GROUP_SUCCESS:
					// On the first success the field takes the result's own list object, which
					// both the adapter and the click listener then read.
					groupAppList = getGroupAppResult.getAppList();
					groupAppAdapter = new AppCenterAdapter(GroupAppActivity.this,
							groupAppList, title);
					groupAppListView.setAdapter(groupAppAdapter);
					groupAppListView.setXListViewListener(GroupAppActivity.this);
					groupAppListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											AppDetailsActivity.class);
									intent.putExtra("fromclass", title);
									// The click position is one ahead of the list index, so
									// position 1 opens element 0.
									App app = groupAppList.get(position - 1);
									intent.putExtra("appData", app);
									startActivity(intent);
								}
							});
					break;
				case GET_GROUPAPP_FRESH_SUCCESS:
					// The list is refilled in place rather than reassigned, so the object passed
					// to the adapter's constructor keeps holding the data on screen.
					groupAppList.clear();
					groupAppList.addAll(getGroupAppResult.getAppList());
					groupAppAdapter.notifyDataSetChanged();
					onLoadSuccess(groupAppListView);
					break;
				case GET_GROUPAPP_FRESH_FAIL:
					onLoadFail(groupAppListView);
					break;
				case INVALID_CONTEXT_ERROR:
					onLoadFail(groupAppListView);
					break;
				case HAND_GET_GROUP:
					// The checked result comes back into this same handler as GET_GROUP_SUCCESS or
					// INVALID_CONTEXT_ERROR.
					HandWebServiceData.hand(GroupAppActivity.this,
							getGroupAppResult.getResultMap(), handler, GET_GROUP_SUCCESS, null,
							null, null, INVALID_CONTEXT_ERROR, null);
					break;
				case HAND_GET_GROUPAPP_FRESH:
					// The checked refresh result comes back into this handler under a case that
					// stops the refresh header.
					HandWebServiceData.hand(GroupAppActivity.this,
							getGroupAppResult.getResultMap(), handler, GET_GROUPAPP_FRESH_SUCCESS, GET_GROUPAPP_FRESH_FAIL,
							null, null, INVALID_CONTEXT_ERROR, null);
					break;
				}
			}
		};
	}

	private void getGroupAppList() {
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				public void run() {
					// webService is created here and reused by every later onRefresh.
					webService = new WebServiceImpl(GroupAppActivity.this);
					getGroupAppResult = webService
							.getEnabledAppbyGroup(code);
					// onDestroy nulls handler, and this check drops the result when the screen is
					// gone before the request returns. It is read once, so it cannot turn null
					// before the send.
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_GROUP);
					}
				}
			}).start();
		}
	}

	private void onLoadSuccess(MyListView mListView) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The refresh time is stamped only on success; onLoadFail leaves the previous time shown.
		mListView.setRefreshTime(GetCurrentTime.getTime());
	}

	private void onLoadFail(MyListView mListView) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler = null;
		}
	}

	@Override
	public void onRefresh(MyListView mListView) {
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				public void run() {
					// Reuses the webService created by the first fetch thread.
					getGroupAppResult = webService
							.getEnabledAppbyGroup(code);
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_GROUPAPP_FRESH);
					}
				}
			}).start();
		} else {
			// With no network the refresh header is stopped at once and no fetch is made.
			onLoadFail(mListView);
		}

	}

	@Override
	public void onLoadMore(MyListView mListView) {
	}

	public void backClick(View v) {
		finish();
	}

	// 实现AddAppNotifyInterface的回调接口
	@Override
	public void transfermsg(Boolean isChange) {
		// Redraws the rows when notified through AddAppNotifyInterface; it relies on the adapter
		// built by a first successful load.
		groupAppAdapter.notifyDataSetChanged();
	}

	/** Activity换肤 **/
	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// The skin is stored as an int under "skinColor", defaulting to BLUE_SKIN. Only the blue
		// skin counts as default; every other value gets the alternative drawables and black
		// header text.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);

		headerLayout
				.setBackgroundResource(isDefault ? R.color.header_background1
						: R.drawable.header_footer_bg);
		backImg
				.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor
						: R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(
				isDefault ? R.color.text_white : R.color.text_black));

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout
				.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector
						: getResources().getColor(R.color.none_color));
	}
}
