/*
 * Shows a grid of the functions under one app, identified by the "appId" extra, with "appName" as
 * the header title. getApps fetches the list on a background thread and posts
 * HAND_GET_FUNC_DETAIL. The handler then passes the raw result map to HandWebServiceData with
 * GET_FUNC_SUCCESS as the follow-up code, and on that code fills the grid. getDetailFuncResult is
 * shared between the worker thread and the handler; the worker writes it before posting. Tapping a
 * cell hands its entry to OpenFunc.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.adapter.DetaiFunGridAdapter;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.OpenFunc;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class DetailFuncActivity extends SkinBaseActivity {
	/**
	 * Starts empty and is replaced by the fetched list. The click listener indexes into this
	 * field, so it must be the same list the adapter was given.
	 */
	private List<GetDetailFuncResult.DetailApp> myAppList = new ArrayList<GetDetailFuncResult.DetailApp>();
	private DetaiFunGridAdapter adpter;
	private GridView gridView;
	private String appID;
	private RelativeLayout progressLayout;
	private Handler handler;
	private WebService webService;
	private GetDetailFuncResult getDetailFuncResult;

	/**
	 * Only HAND_GET_FUNC_DETAIL and GET_FUNC_SUCCESS have cases in the handler; the other codes
	 * here are ignored by it.
	 */
	protected static final int GET_FUNC_FAIL = 0;
	protected static final int GET_FUNC_SUCCESS = 1;
	protected static final int HAND_GET_FUNC_DETAIL = 2;
	protected static final int CHANGE_MY_FUNCTION = 3;
	protected static final int NOERROR = 200;
	protected static final int ERROR_500 = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_func);
		((NativeApplication) getApplicationContext()).addActivity(this);
		TextView titleText = (TextView) findViewById(R.id.header_text);
		Intent intent = getIntent();
		String title = intent.getExtras().getString("appName");
		titleText.setText(title);

		appID = intent.getExtras().getString("appId");

		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		gridView = (GridView) findViewById(R.id.gridView2);
		// The handler is created before the request starts. The worker posts only when the field
		// is non-null, so reversing this order would drop the result.
		handMessage();
		getApps();
		reload();
	}

	private void handMessage() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message hides the spinner, including the intermediate HAND_GET_FUNC_DETAIL
				// message.
				progressLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case GET_FUNC_SUCCESS:
					myAppList = getDetailFuncResult.getDetailAppList();
					// An empty list still gets an adapter, so the grid shows nothing and a toast
					// explains that no menu exists.
					if (myAppList.size() == 0) {
						MyToast.showToast(getApplicationContext(), getString(R.string.no_function_menu));
					}
					adpter = new DetaiFunGridAdapter(DetailFuncActivity.this, myAppList);
					gridView.setAdapter(adpter);
					gridView.setOnItemClickListener(new GridViewOnClickListener());
					break;

				case HAND_GET_FUNC_DETAIL:
					// Passes this handler and GET_FUNC_SUCCESS, the code the success case above
					// waits for, so the grid is filled on whatever HandWebServiceData sends back.
					HandWebServiceData.hand(DetailFuncActivity.this, getDetailFuncResult.getResultMap(), handler,
									GET_FUNC_SUCCESS);
					break;

				default:
					break;
				}

			}
		};

	}

	public void backClick(View v) {
		finish();
	}

	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// When nothing is stored, the default is BLUE_SKIN. For example, a value equal to
		// BLUE_SKIN gives header_background1 with white text, and any other value gives
		// header_footer_bg with black text.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;

		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(
				isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color));
	}

	class GridViewOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes myAppList directly, which matches the order handed to the
			// adapter.
			OpenFunc.open(DetailFuncActivity.this, myAppList.get(position));
		}
	}

	private void getApps() {
		// Without a network connection, no request starts and no message is posted, so the handler
		// never runs.
		if (CheckNetStatus.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					webService = new WebServiceImpl(DetailFuncActivity.this);
					getDetailFuncResult = webService.openAppFunc(appID);
					// Copying the field to a local first means onDestroy clearing it between the
					// null check and the send cannot throw a NullPointerException.
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_FUNC_DETAIL);
					}
				}
			}).start();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler = null;
		}
	}

}
