/*
 * Shows the user's own apps in a grid, ending in one placeholder App that acts as a tile opening
 * AppCenterActivity. The list is taken from IndexActivity.myAppList, either in onCreate if it is
 * already loaded or later through transfermsg. Newly added apps arrive as App objects posted to
 * the public static handler. A long press enters a delete mode, in which normal clicks do nothing
 * until the cancel button is pressed. The skin colours are refreshed from shared preferences and
 * re-applied when they change.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.adapter.FunctionGridAdapter;
import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.utils.ActivityFragInterface;
import com.caldanor.gsp.imp.framework.utils.Configure;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.utils.OpenFunc;
import com.caldanor.gsp.imp.framework.utils.UserBehaviorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的功能
 */
@SuppressLint("ResourceAsColor")
public class FunctionFrag extends Fragment implements ActivityFragInterface {
	protected static final int NOERROR = 200;
	protected static final int CHANGE_MY_FUNCTION = 3;
	/**
	 * Public and static so other screens can post an App here. It is replaced on each onCreate and
	 * cleared in onDestroy.
	 */
	public static Handler handler;
	private FunctionGridAdapter adpter;
	private GridView gridview;
	/**
	 * After loading, this is the same list object as IndexActivity.myAppList, so appending the
	 * placeholder also changes that shared list.
	 */
	private List<App> myAppList = new ArrayList<App>();
	private LayoutInflater inflater;
	private View rootView;
	private Button cancelBt;
	protected static int ERROR_500 = 500;
	/**
	 * True while the grid shows delete controls. The same flag is pushed to the adapter and
	 * mirrored by cancelBt being visible.
	 */
	private boolean isShowDelete;
	private int skinNum;//主题
	private RelativeLayout progressLayout;
	private RelativeLayout headerLayout;
	private TextView headerText;
	private static final String SPLASH_PATH = Environment
            .getExternalStorageDirectory() + "/download_test/";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configure.init(this.getActivity());
		// A saved skin value is used on re-creation; otherwise it is read from preferences.
		if (savedInstanceState == null) {
			//蓝色皮肤
			skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor", R.color.header_background1);
		} else {
			skinNum = savedInstanceState.getInt("skinColor");
		}
		handMessage();
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The view tree is built here rather than in onCreateView, so the grid and its listeners
		// survive view re-creation and onCreateView only re-attaches it.
		rootView = inflater.inflate(R.layout.fragment_functions, null);
		gridview = (GridView) rootView.findViewById(R.id.app_grid);
		cancelBt = (Button) rootView.findViewById(R.id.cancel_bt);
		cancelBt.setOnClickListener(onClick);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.head_layout);
		headerText = (TextView) rootView.findViewById(R.id.header_text);
		// If the list is not loaded yet, the progress layout stays visible until transfermsg
		// builds the grid.
		if(IndexActivity.myAppList != null){
			progressLayout.setVisibility(View.GONE);
			myAppList = IndexActivity.myAppList;
			//添加应用
			myAppList.add(new App("", "", "", "", "", "", "", "", "", "", true, ""));			
			adpter = new FunctionGridAdapter(getActivity(),myAppList,cancelBt);
			gridview.setAdapter(adpter);
			gridview.setOnItemClickListener(new GridViewOnClickListener());
			gridview.setOnItemLongClickListener(new GridViewLongClickListener());
		}
		reload();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Compared against the current preference so the header is redrawn only after the skin
		// actually changed elsewhere.
		if(skinNum != MySharedPreference.getIntInfo(getActivity(), "skinColor", SkinColor.BLUE_SKIN)) {
			skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor", SkinColor.BLUE_SKIN);
			reload();
		}
	}
	/** 点击方法 **/
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaves delete mode: the adapter hides its delete controls and normal clicks work
			// again.
			isShowDelete = false;
			((FunctionGridAdapter) gridview.getAdapter())
					.setIsShowDelete(isShowDelete);
			cancelBt.setVisibility(View.GONE);
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//行为记录：点击我的功能的次数
		UserBehaviorInfo clickNumInfo = new UserBehaviorInfo(getActivity());
		// Usage counter that adds one each time the view is handed out, stored back as a string.
		int clickNum = clickNumInfo.getsysConfigInfo("MyFunction");
		clickNumInfo.setSysConfigInfo("MyFunction", (clickNum+1)+"");
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_functions, container, false);
		}
		// A View can have only one parent, so the cached view is detached from its previous
		// container before being returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);
		}
		gridview.setFocusable(true);
		gridview.setFocusableInTouchMode(true);
		gridview.requestFocus(); 
		gridview.requestFocusFromTouch();
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	class GridViewLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A long press on the last cell (the app-center tile) is ignored, as is one made while
			// already in delete mode.
			if(position != parent.getCount() - 1){
				if(cancelBt.getVisibility() == View.GONE){
					isShowDelete = false;
					// Delete mode is entered if at least one entry is not must-have. If all are, a
					// toast explains that nothing can be removed.
					for(int i = 0; i < myAppList.size(); i++){
						 if(!myAppList.get(i).getIsMustHave()){
							 cancelBt.setVisibility(View.VISIBLE);
						 	 isShowDelete = true;
						 }
					}
					if(isShowDelete){
						((FunctionGridAdapter) gridview.getAdapter())
						.setIsShowDelete(isShowDelete);
					} else {
						MyToast.showToast (getActivity(), R.string.app_cannot_delete);
					}
				}
			}
			return true;
		}
	}
	
	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//添加应用到我的应用
				Boolean isInstalled = false;
				// msg.obj must be an App, matched by its ID.
				App app = (App) msg.obj;
				// Duplicate check by app ID: an app already in the list leaves the grid unchanged.
				for(int i = 0; i < myAppList.size(); i++){
					if(myAppList.get(i).getAppID().equals(app.getAppID())){
						isInstalled = true;
					}
				}
				if(!isInstalled){
					// The placeholder, if the grid was built, is removed and then added again, so it
					// stays last after the new app is appended.
					if (!myAppList.isEmpty()) myAppList.remove(myAppList.size() - 1);//移除应用商店按钮
					myAppList.add(app);//添加新安装的应用
					myAppList.add(new App("", "",  "", "", "", "", "", "", "", "", true, ""));//重新添加应用商店按钮
					// A new adapter is built instead of notifying the old one, and the listeners
					// are attached again for it.
					adpter = new FunctionGridAdapter(getActivity(), myAppList, cancelBt);
					gridview.setAdapter(adpter);
					gridview.setOnItemClickListener(new GridViewOnClickListener());
					gridview.setOnItemLongClickListener(new GridViewLongClickListener());
				}
			}
		};
	}
	class GridViewOnClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Clicks are ignored while cancelBt is visible, that is, in delete mode.
			if (cancelBt.getVisibility() == View.GONE) {
				if (position == parent.getCount() - 1) {
					intent.setClass(getActivity(), AppCenterActivity.class);
					intent.putExtra("fromClass", "FunctionFrag");
					startActivity(intent);
				} else {
					Log.d("GSP", "点击进入应用");
			        OpenFunc.open(getActivity(), myAppList.get(position), getString(R.string.my_function));
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it no longer holds this fragment's list and views after
		// destruction.
		if(handler != null){
			handler = null;
		}
	}
	@Override
	public void transfermsg(Boolean isSuccess) {
		// The progress layout is hidden whether loading succeeded or failed.
		if(progressLayout != null){
			progressLayout.setVisibility(View.GONE);
		}
		if(!isSuccess){
			MyToast.showToast (getActivity(), getString(R.string.get_my_app_fail));
		}else{
			// On success the shared list is adopted and the placeholder tile is appended, as
			// onCreate does.
			myAppList = IndexActivity.myAppList;
			myAppList.add(new App("", "",  "", "", "", "", "", "", "", "", true, ""));
			adpter = new FunctionGridAdapter(getActivity(),myAppList,cancelBt);
			gridview.setAdapter(adpter);
			gridview.setOnItemClickListener(new GridViewOnClickListener());
			gridview.setOnItemLongClickListener(new GridViewLongClickListener());
		}
	}
	/**
	 * 刷新皮肤
	 */
	protected void reload() {
		// This local shadows the field, so reload always reads the preference itself and never
		// uses the saved value.
		int skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
		headerText.setTextColor(getResources().getColor(isDefault ?  R.color.text_white : R.color.text_black));
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		cancelBt.setTextColor(isDefault ? getResources().getColorStateList(R.drawable.backlayout_text_seclector1) 
				: getResources().getColorStateList(R.drawable.backlayout_text_seclector));
	}
	/**
	 * 保存当前皮肤
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the skin without reading preferences again.
		outState.putInt("skinColor", skinNum);
	}
}
