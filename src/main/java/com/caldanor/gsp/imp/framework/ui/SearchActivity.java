/*
 * Implements an app search screen: `searchClick` checks that the query is not blank and that the
 * network is up, clears the list and shows a loading dialog. It then runs
 * `webService.getSearchAppList` on a worker thread. The worker stores the result in the shared
 * `getAppListResult` field and posts `HAND_GET_SEARCH` to the handler built in `handMessage`. On
 * the main thread, that handler passes the result map to `HandWebServiceData.hand` with
 * `GET_SEARCH_SUCCESS`, and the success branch builds the adapter and click listener. `onDestroy`
 * nulls the handler, so a result that arrives late is dropped.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.HideInputMethod;
import com.caldanor.gsp.imp.framework.utils.LoadingDialog;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.DynamicListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SkinBaseActivity implements DynamicListView.DynamicListViewListener, AddAppNotifyInterface {
	/**
	 * Replaced on each successful search; the item click listener reads the current list, not the
	 * list that existed when the listener was set.
	 */
	private List<App> appList = new ArrayList<App>();
	private AppCenterAdapter adapter;
	private LoadingDialog loadingDialog;
	private DynamicListView searchList;
	private Handler handler;
	private WebService webService;
	protected static final int GET_SEARCH_SUCCESS = 0;
	protected static final int GET_SEARCH_FAIL = 1;
	protected static final int HAND_GET_SEARCH = 2;
	/**
	 * Written by the worker thread and read by the handler only after `HAND_GET_SEARCH` arrives,
	 * so it always holds the latest search's result.
	 */
	private GetAppListResult getAppListResult;
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NativeApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_search);
		searchList = (DynamicListView) findViewById(R.id.app_search_list);
		searchList.setDoMoreWhenBottom(false);
		loadingDialog = new LoadingDialog(this);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		webService = new WebServiceImpl(this);
		// Must run before any search can start: the worker posts nothing while `handler` is null,
		// and the dialog would then stay open.
		handMessage();
		reload();
	}

	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, so the dialog closes on the first `HAND_GET_SEARCH` as
				// well as on success or failure.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				switch (msg.what) {
				case GET_SEARCH_SUCCESS:
					appList = getAppListResult.getAppList();
					adapter = new AppCenterAdapter(SearchActivity.this, appList,
							getString(R.string.search));
					searchList.setAdapter(adapter);
					searchList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									Intent intent = new Intent();
									intent.setClass(
											getApplicationContext(),
											AppDetailsActivity.class);
									// The click position is shifted down by one before indexing,
									// so position 1 maps to `appList` index 0.
									App app = appList.get(position - 1);
									intent.putExtra("appData", app);
									startActivity(intent);
								}
							});
					// An empty result still gets an adapter, so the list is shown cleared, and the
					// user is told nothing matched.
					if (appList.size() == 0) {
						MyToast.showToast(getApplicationContext(),
								getString(R.string.search_null));
					}
					break;
				case GET_SEARCH_FAIL:
					break;
				// Nothing in this class sends `GET_SEARCH_SUCCESS` itself; the code is handed to
				// `HandWebServiceData.hand` together with this handler.
				case HAND_GET_SEARCH:
					HandWebServiceData.hand(SearchActivity.this,
							getAppListResult.getResultMap(), handler,
							GET_SEARCH_SUCCESS);
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter stays null until the first successful search, so there is nothing to refresh
		// before then.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void backClick(View v) {
		HideInputMethod.hide(this);
		finish();
	}

	public void searchClick(View v) {
		final String appName = searchEdit.getText().toString();
		// Whitespace-only input is rejected, but the untrimmed text is what gets sent to the
		// service.
		if (TextUtils.isEmpty(appName.trim())) {
			MyToast.showToast(getApplicationContext(),
					getString(R.string.content_cannot_null));
		} else {
			// Without a network connection the click does nothing: no dialog, no message and no
			// toast.
			if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
				searchList.setAdapter(null);
				loadingDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the main thread; the result reaches the UI only through the
						// handler message below.
						getAppListResult = webService.getSearchAppList(appName);
						// Read once: onDestroy may clear the field between a check and its use.
						Handler h = handler;
						if (h != null) {
							h.sendEmptyMessage(HAND_GET_SEARCH);
						}
					}
				}).start();
			}
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean doRefresh) {
		// Returning false means the list performs no pull-to-refresh or load-more work for this
		// screen.
		return false;
	}

	@Override
	public void transfermsg(Boolean isChange) {
		// Redraws the current rows when the notifier reports a change, for example to update
		// per-app add state.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout) this
				.findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) this.findViewById(R.id.back_bt);
		TextView headerText = (TextView) this.findViewById(R.id.header_text);
		// The skin falls back to `BLUE_SKIN` when no preference is stored, and that case selects
		// the default header styling.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN ? true : false;
		headerLayout
				.setBackgroundResource(isDefault ? R.color.header_background1
						: R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor
				: R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(
				isDefault ? R.color.text_white : R.color.text_black));
		RelativeLayout backlayout = (RelativeLayout) this
				.findViewById(R.id.back_layout);
		backlayout
				.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector
						: getResources().getColor(R.color.none_color));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field makes the worker's null check skip its post once the activity is
		// gone.
		if (handler != null) {
			handler = null;
		}
	}
}
