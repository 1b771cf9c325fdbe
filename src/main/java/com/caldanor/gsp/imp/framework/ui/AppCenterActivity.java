/*
 * Shows a three-tab screen of recommended apps, latest apps and app groups, with each tab a
 * pull-to-refresh list inside a ViewPager and the tab labels and underlines kept in step with the
 * selected page. On creation, background threads fetch the three lists into shared result fields
 * and post a message to a main-thread handler. That handler hides the tab's progress layout and
 * passes the result map to HandWebServiceData.hand with a success code; when the success code
 * arrives, it builds the list's adapter and item-click navigation. Pull-to-refresh on the first
 * two lists repeats the fetch on a new thread and replaces the list contents in place. Clearing
 * the handler in onDestroy drops any thread result that arrives afterwards.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.adapter.AppCenterAdapter;
import com.caldanor.gsp.imp.framework.adapter.AppGroupAdapter;
import com.caldanor.gsp.imp.framework.adapter.MyPagerAdapter;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.bean.GetAppGroupResult;
import com.caldanor.gsp.imp.framework.bean.GetAppListResult;
import com.caldanor.gsp.imp.framework.utils.AddAppNotifyInterface;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.GetCurrentTime;
import com.caldanor.gsp.imp.framework.utils.HandWebServiceData;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.caldanor.gsp.imp.framework.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the refresh listener for the recommend and latest lists, and as the receiver of
 * add-app notifications through transfermsg.
 */
public class AppCenterActivity extends SkinBaseActivity implements MyListView.IXListViewListener,AddAppNotifyInterface{
	/**
	 * Message codes for the handler's what field. The HAND_* codes mean a raw web-service result
	 * is ready to check. The *_SUCCESS and *_FAIL codes are the outcomes handed to
	 * HandWebServiceData.hand for it to report back.
	 */
	protected static final int NOTIFY_CHANGE_LIST = 9;
	protected static final int CONFIRM_IF_RIGHT = 40;
	protected static final int HAND_ADD_APP = 41;
	protected static final int ADD_APP_SUCCESS = 42;
	protected static final int ADD_APP_FAIL = 43;
	protected static final int NOERROR = 200;
	protected static final int GET_RECOMMEND_SUCCESS = 2;
	protected static final int GET_LATEST_SUCCESS = 4;
	protected static final int GET_GROUP_SUCCESS = 6;
	protected static final int GET_RECOMMEND_MORE_FAIL = 8;
	protected static final int GET_LATEST_MORE_FAIL = 9;
	protected static final int GET_GROUP_MORE_FAIL = 10;
	protected static final int GET_RECOMMEND_FRESH_FAIL = 11;
	protected static final int	GET_LATEST_FRESH_FAIL = 12;
	protected static final int HAND_GET_APPGROUP_RESULT = 14;
	protected static final int HAND_GET_LASTEST_RESULT = 15;
	protected static final int HAND_GET_RECOMMEND_RESULT = 16;
	/**
	 * HAND_DONE_REFRESH carries a refreshed raw result and DONE_REFRESH its checked outcome. Both
	 * branches read arg1 as the view id of the list being refreshed.
	 */
	protected static final int DONE_REFRESH = 0;
	protected static final int HAND_DONE_REFRESH = 3;
	/**
	 * Passed to hand as the error code; the handler answers it by stopping every progress layout
	 * and list indicator.
	 */
	protected static final int INVALID_CONTEXT_ERROR = 26;
	protected static final int ERROR_500 = 500;
	private ViewPager viewPager;
	/**
	 * Page order in the pager: index 0 is the recommend tab, 1 the latest tab and 2 the group tab.
	 * The tab clicks and onPageSelected use the same numbers.
	 */
	private List<View> viewList;
	/**
	 * 用于判断选中哪一个标签页
	 */
	private TextView firstText,secondText,thirdText;
	/**
	 * 横线
	 */
	private ImageView firstFooterImg,secondFooterImg,thirdFooterImg;
	
	/**
	 * Replaced by the result's list on first success, then cleared and refilled on refresh. The
	 * click listeners read these fields at click time, so positions match what the adapter shows.
	 */
	private List<App> recommendList=new ArrayList<App>();
	private List<App> latestList=new ArrayList<App>();
	private List<GetAppGroupResult.AppGroup> groupList=new ArrayList<GetAppGroupResult.AppGroup>();
	/**
	 * Written by background threads and read by the handler once their message arrives. A refresh
	 * overwrites the previous result.
	 */
	private GetAppListResult getRecommendResult;
	private GetAppListResult getLatestResult;
	private GetAppGroupResult getGroupResult;
	
	private MyListView firstListView,secondListView,thirdListView;
	private View firstView,secondView,thirdView;
	private RelativeLayout progressLayout1,progressLayout2,progressLayout3;
	private LayoutInflater inflater;
	
	private AppCenterAdapter recommendAdapter;
	private AppCenterAdapter latestAdapter;
	private AppCenterAdapter adapter;
	private AppGroupAdapter groupAdapter;
	
	/**
	 * Created on the main thread in initView, so handleMessage runs on the UI thread and may touch
	 * views. It is set to null in onDestroy.
	 */
	private Handler handler;

	private PropertiesConfig appIDConfig;
	private static final String ConfigAppID = "appid_config.xml";
	/**
	 * Assigned by the initData threads and reused by onRefresh.
	 */
	private WebService webService ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appcenter);
		NativeApplication application = (NativeApplication)getApplicationContext();
		application.addActivity(this);
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, this);
		// initView must run before initData. It creates the handler and the views that the handler
		// touches, and a thread that finds no handler drops its result.
		initView();
		initData();
		reload();
	}
	
	private void initView() {
		// Creating the handler here, from onCreate, binds it to the main looper before any loader
		// thread starts.
		handMessage();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		// Pages are inflated without a parent; MyPagerAdapter receives them through viewList.
		firstView = inflater.inflate(R.layout.appcenter_recommend_tab, null);
		secondView = inflater.inflate(R.layout.appcenter_latest_tab, null);
		thirdView = inflater.inflate(R.layout.appcenter_group_tab, null);
		
		progressLayout1 = (RelativeLayout)firstView.findViewById(R.id.url_progress_layout1);
		progressLayout2 = (RelativeLayout)secondView.findViewById(R.id.url_progress_layout2);
		progressLayout3 = (RelativeLayout)thirdView.findViewById(R.id.url_progress_layout3);
		
		firstListView = (MyListView)firstView.findViewById(R.id.recommend_app_list);
		secondListView = (MyListView)secondView.findViewById(R.id.latest_app_list);
		thirdListView = (MyListView)thirdView.findViewById(R.id.group_app_list);

		// Pull-to-load is off for every list. The group list also has pull-to-refresh off, because
		// onRefresh handles only the recommend and latest lists.
		firstListView.setPullLoadEnable(false);
		secondListView.setPullLoadEnable(false);
		thirdListView.setPullLoadEnable(false);
		thirdListView.setPullRefreshEnable(false);
		
		firstText = (TextView)findViewById(R.id.tab1_text);
		secondText = (TextView)findViewById(R.id.tab2_text);
		thirdText = (TextView)findViewById(R.id.tab3_text);
		
		firstFooterImg = (ImageView)findViewById(R.id.tab1_footer_image);
		secondFooterImg = (ImageView)findViewById(R.id.tab2_footer_image);
		thirdFooterImg = (ImageView)findViewById(R.id.tab3_footer_image);

		viewList = new ArrayList<View>();
		viewList.add(firstView);
		viewList.add(secondView);
		viewList.add(thirdView);
		
		firstText.setOnClickListener(onClickListener);
		secondText.setOnClickListener(onClickListener);
		thirdText.setOnClickListener(onClickListener);
		
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());
		
		
	}

	/**
	 * Restyles the tab bar when the pager settles on a page. Scroll callbacks are ignored.
	 */
	class MyPageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// The selected tab's text turns light blue and only its underline stays visible. For
			// example, position 1 colours secondText and shows only secondFooterImg.
			switch (position) {
			case 0:
				firstText.setTextColor(getResources().getColor(R.color.text_lightblue));
				secondText.setTextColor(getResources().getColor(R.color.black));
				thirdText.setTextColor(getResources().getColor(R.color.black));
				
				firstFooterImg.setVisibility(View.VISIBLE);
				secondFooterImg.setVisibility(View.INVISIBLE);
				thirdFooterImg.setVisibility(View.INVISIBLE);
				break;
			case 1:

				firstText.setTextColor(getResources().getColor(R.color.black));
				secondText.setTextColor(getResources().getColor(R.color.text_lightblue));
				thirdText.setTextColor(getResources().getColor(R.color.black));
				firstFooterImg.setVisibility(View.INVISIBLE);
				secondFooterImg.setVisibility(View.VISIBLE);
				thirdFooterImg.setVisibility(View.INVISIBLE);
				
				break;
			case 2:
				firstText.setTextColor(getResources().getColor(R.color.black));
				secondText.setTextColor(getResources().getColor(R.color.black));
				thirdText.setTextColor(getResources().getColor(R.color.text_lightblue));
				
				firstFooterImg.setVisibility(View.INVISIBLE);
				secondFooterImg.setVisibility(View.INVISIBLE);
				thirdFooterImg.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * 点击标签时切换到对应的页面
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each tab label jumps the pager to its page; the label colours then follow through
			// MyPageListener.onPageSelected.
			switch (v.getId()) {

			case R.id.tab1_text:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tab2_text:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tab3_text:
				viewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Ends the pull-to-refresh animation and stamps the header with the current time from
	 * GetCurrentTime. It is called only after a refresh succeeds.
	 */
	private void onLoadFreshSuccess(MyListView listView) {
		listView.stopRefresh();
		listView.setRefreshTime(GetCurrentTime.getTime());
	}
	
	/**
	 * Stops both the refresh and load-more indicators without updating the refresh time.
	 */
	private void onLoadFail(MyListView listView){
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * Hides all three progress layouts and stops every list's indicators. It is used when hand
	 * reports an invalid context.
	 */
	private void stopAllLoad() {
		progressLayout1.setVisibility(View.GONE);
		firstListView.stopRefresh();
		progressLayout2.setVisibility(View.GONE);
		progressLayout3.setVisibility(View.GONE);
		
		firstListView.stopRefresh();
		firstListView.stopLoadMore();
		secondListView.stopRefresh();
		secondListView.stopLoadMore();
		thirdListView.stopRefresh();
		thirdListView.stopLoadMore();
	}


	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				// Each first-load result hides its tab's progress layout and stops the list's
				// indicators before hand checks the result map. The GET_*_SUCCESS branches below
				// do the rest.
				case HAND_GET_APPGROUP_RESULT:
					progressLayout3.setVisibility(View.GONE);
					thirdListView.stopRefresh();
					thirdListView.stopLoadMore();
					HandWebServiceData.hand(AppCenterActivity.this, getGroupResult.getResultMap(), handler,
							GET_GROUP_SUCCESS, null, null, null,INVALID_CONTEXT_ERROR, null);
					break;
				case HAND_GET_LASTEST_RESULT:
					progressLayout2.setVisibility(View.GONE);
					secondListView.stopRefresh();
					secondListView.stopLoadMore();
					HandWebServiceData.hand(AppCenterActivity.this, getLatestResult.getResultMap(), handler,
							GET_LATEST_SUCCESS, null, null, null,INVALID_CONTEXT_ERROR, null);
					break;
				case HAND_GET_RECOMMEND_RESULT:
					progressLayout1.setVisibility(View.GONE);
					firstListView.stopRefresh();
					firstListView.stopLoadMore();
					HandWebServiceData.hand(AppCenterActivity.this, getRecommendResult.getResultMap(), handler,
							GET_RECOMMEND_SUCCESS, null, null, null,INVALID_CONTEXT_ERROR, null);
					break;
				// This activity becomes the list's refresh listener only here, so onRefresh for
				// this list can only follow a successful first load, once the adapter exists.
				case GET_RECOMMEND_SUCCESS:
					recommendList = getRecommendResult.getAppList();
					recommendAdapter = new AppCenterAdapter(AppCenterActivity.this,
							recommendList,getString(R.string.app_center));
					firstListView.setAdapter(recommendAdapter);
					firstListView.setXListViewListener(AppCenterActivity.this);
					firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), AppDetailsActivity.class);
							// Position 0 is the header row, so the tapped app is at position - 1.
							// The app goes to AppDetailsActivity under the "appData" extra.
							App app = recommendList.get(position - 1);
							intent.putExtra("appData", app);
							startActivity(intent);						
						}
					});
					break;
					
				case GET_LATEST_SUCCESS:
					progressLayout2.setVisibility(View.GONE);
					latestList = getLatestResult.getAppList();
					latestAdapter = new AppCenterAdapter(AppCenterActivity.this, latestList,getString(R.string.app_center));
					secondListView.setAdapter(latestAdapter);
					secondListView.setXListViewListener(AppCenterActivity.this);
					secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), AppDetailsActivity.class);
							App app = latestList.get(position - 1);
							intent.putExtra("appData", app);
							startActivity(intent);						
						}
					});
					break;
				// The group list gets no refresh listener; a tap opens GroupAppActivity for that
				// group.
				case GET_GROUP_SUCCESS:
					progressLayout3.setVisibility(View.GONE);
					groupList = getGroupResult.getGroupList();
					groupAdapter = new AppGroupAdapter(AppCenterActivity.this, groupList);
					thirdListView.setAdapter(groupAdapter);
					thirdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent();
							// Position 0 is the header row, so the group is taken at position - 1; its
							// name becomes the title of the next screen and its code the key for
							// that group.
							intent.putExtra("title", groupList.get(position-1).getName());
							intent.putExtra("code", groupList.get(position-1).getCode());
							intent.setClass(getApplicationContext(), GroupAppActivity.class);
							startActivity(intent);						
						}
					});
					break;
					// arg1 picks which list was refreshed. A list id other than the two handled is
					// ignored.
					case DONE_REFRESH:
						switch (msg.arg1) {
						case R.id.recommend_app_list:
							List<App> temp = getRecommendResult.getAppList();
							// The list object is kept and only its contents are swapped. The
							// adapter built from it at first load can then be redrawn with
							// notifyDataSetChanged.
							synchronized (recommendList) {		
								recommendList.clear();
								recommendList.addAll(0, temp);
							}
							recommendAdapter.notifyDataSetChanged();
							onLoadFreshSuccess(firstListView);
							break;
						case R.id.latest_app_list:
							List<App> tempList = getLatestResult.getAppList();
							synchronized (latestList) {		
								latestList.clear();
								latestList.addAll(0, tempList);
							}
							latestAdapter.notifyDataSetChanged();
							onLoadFreshSuccess(secondListView);
							break;
						default:
							break;
						}
						break;
						
					// hand is given DONE_REFRESH for success, the tab's *_FRESH_FAIL code for
					// failure and the list id, which the DONE_REFRESH branch reads from arg1.
					case HAND_DONE_REFRESH:
						switch (msg.arg1) {
						case R.id.recommend_app_list:
							HandWebServiceData.hand(AppCenterActivity.this, getRecommendResult.getResultMap(), handler,
									DONE_REFRESH, GET_RECOMMEND_FRESH_FAIL, R.id.recommend_app_list, null,INVALID_CONTEXT_ERROR, null);
							break;
						case R.id.latest_app_list:
							HandWebServiceData.hand(AppCenterActivity.this, getLatestResult.getResultMap(), handler,
									DONE_REFRESH, GET_LATEST_FRESH_FAIL, R.id.latest_app_list, null,INVALID_CONTEXT_ERROR, null);
							break;
						default:
							break;
						}
						break;
						
					// A failed refresh stops the indicators and keeps the old rows on screen.
					case GET_RECOMMEND_FRESH_FAIL:
						onLoadFail(firstListView);
						break;
						
					case GET_LATEST_FRESH_FAIL:
						onLoadFail(secondListView);
						break;
					case INVALID_CONTEXT_ERROR:
						stopAllLoad();
						break;
						
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Finishes the activity, returning to the previous screen.
	 */
	public void backClick(View v){
		finish();
	}
	/**
	 * 点击标题栏的搜索跳转到搜索界面
	 * @param v
	 */
	public void searchClick(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SearchActivity.class);
		startActivity(intent);
	}
	/**
	 * 刷新推荐和最新应用列表的显示
	 */
	@Override
	public void transfermsg(Boolean isChange) {
		// Both adapters are created only by the success messages; a list not loaded yet is skipped.
		if (recommendAdapter != null) recommendAdapter.notifyDataSetChanged();
		if (latestAdapter != null) latestAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Clearing the handler makes the background threads skip sending, so no result reaches a
		// destroyed activity.
		super.onDestroy();
		if (handler != null) {
			handler = null;
		}
	}
	

	/**
	 * 刷新加载监听
	 */
	@Override
	public void onRefresh(MyListView myListView) {
		// Without a network connection no thread starts; the list's indicators are stopped at once
		// instead.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			switch (myListView.getId()) {
			case R.id.recommend_app_list:
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Uses the webService stored by initData, which exists by now because the
						// refresh listener is set only after a successful first load.
						getRecommendResult = webService.getRecommandAppList();
						if (handler != null) {
							Message message = new Message();
							message.what = HAND_DONE_REFRESH;
							message.arg1 = R.id.recommend_app_list;
							// handler is read once more right before sending, since onDestroy() may
							// clear it at any time.
							Handler h = handler;
							if (h != null) {
								h.sendMessage(message);
							}
						}					
					}
				}).start();
				break;
			case R.id.latest_app_list:
				new Thread(new Runnable(){
					@Override
					public void run() {
						getLatestResult = webService.getLatestAppList();
						if (handler != null) {
							Message message = new Message();
							message.what = HAND_DONE_REFRESH;
							message.arg1 = R.id.latest_app_list;
							Handler h = handler;
							if (h != null) {
								h.sendMessage(message);
							}
						}					
					}
				}).start();
				break;	
			default:
				break;
			}					
		} else {
			// Stops the pull-to-refresh animation the user started, since no fetch follows.
			onLoadFail(myListView);
		}
	}
	
	/**
	 * Pull-to-load is disabled on all three lists in initView, so nothing is fetched here.
	 */
	@Override
	public void onLoadMore(final MyListView myListView) {		
		
	}
	/**
	 * 分别在后台线程加载推荐、最新和分组应用列表
	 */
	private void initData() {
		
		// Without a network connection no request starts, no message arrives, and the progress
		// layouts are left as the layouts inflated them.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable(){
				public void run() {
					// Each thread stores a new WebServiceImpl in the shared webService field
					// before fetching. The three fetches run in parallel and report in any order.
					webService = new WebServiceImpl(AppCenterActivity.this);
					getRecommendResult = webService.getRecommandAppList();
					// Copies the handler once so that a concurrent onDestroy cannot null it
					// between the check and the send.
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_RECOMMEND_RESULT);
					}					
				}
			}).start();
			
			new Thread(new Runnable(){
				public void run() {
					webService = new WebServiceImpl(AppCenterActivity.this);
					getLatestResult = webService.getLatestAppList();
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_LASTEST_RESULT);
					}					
				}
			}).start();
			
			new Thread(new Runnable(){
				public void run() {
					webService = new WebServiceImpl(AppCenterActivity.this);
					getGroupResult = webService.getAppGroup();
					Handler h = handler;
					if (h != null) {
						h.sendEmptyMessage(HAND_GET_APPGROUP_RESULT);
					}					
				}
			}).start();
		}

	}

	/**
	 * 更新皮肤
	 */
	@Override
	protected void reload() {
		// Restyles the header to match the saved skin. When no skin has been saved, BLUE_SKIN is
		// the default.
		RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.header_layout);
		ImageView backImg = (ImageView)findViewById(R.id.back_bt);
		TextView headerText = (TextView)findViewById(R.id.header_text);
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		// The blue skin uses the "1" variant of each icon with white header text; any other skin
		// value uses the framed header background and black text.
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;
		((ImageView)findViewById(R.id.search_bt)).setImageResource(isDefault?R.drawable.icon_search1:R.drawable.icon_search);
		((ImageView)findViewById(R.id.search_bt)).setBackgroundResource(isDefault?R.drawable.header_layout_seclector:getResources().getColor(R.color.none_color));
		headerLayout.setBackgroundResource(isDefault?R.color.header_background1:R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault?R.drawable.icon_left_arrow1_nor:R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault?R.color.text_white:R.color.text_black));
		((RelativeLayout)findViewById(R.id.back_layout)).setBackgroundResource(isDefault?R.drawable.header_layout_seclector:getResources().getColor(R.color.none_color));
	}
	@Override
	protected void onResume() {
		Log.e("zheng", "执行onResume");
		super.onResume();
		// Redraws the lists on return to this screen, for example after AppDetailsActivity. An
		// adapter that has not loaded yet is skipped.
		if(recommendAdapter!=null){
			recommendAdapter.notifyDataSetChanged();
		}
		if(latestAdapter!=null){
			latestAdapter.notifyDataSetChanged();
		}
	}

}
