/*
 * Shows the home page tab: a custom web view under a header whose colours follow the saved skin.
 * onCreate inflates the view tree once and keeps it in rootView, and onCreateView returns that
 * same tree each time, so the loaded page survives tab switches. The page address comes from the
 * static IndexActivity.homePageUri. It is loaded in onCreateView when it is already known, or in
 * transfermsg when IndexActivity reports its init result.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.utils.ActivityFragInterface;
import com.caldanor.gsp.imp.framework.utils.HandleUri;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.UserBehaviorInfo;
import com.caldanor.gsp.imp.framework.widget.GspWebChromeClient;
import com.caldanor.gsp.imp.framework.widget.GspWebView;

public class HomePageFrag extends Fragment implements ActivityFragInterface {

	private TextView headerText;

	/**
	 * Skin last applied here; onResume compares it with the stored preference to detect a change.
	 */
	private int skinNum;

	private GspWebView homePageWeb;

	private RelativeLayout progressLayout;

	private View rootView;

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 统计用户的点击量
		UserBehaviorInfo clickNumInfo = new UserBehaviorInfo(getActivity());
		// Each view creation counts as one home page visit: a stored count of 4 is written back as
		// "5".
		int clickNum = clickNumInfo.getsysConfigInfo("HomePage");
		clickNumInfo.setSysConfigInfo("HomePage", String.valueOf(clickNum + 1));

		// onCreate runs first and normally sets rootView, so this branch only inflates when it did
		// not.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_homepage, container,
					false);
		}

		// A reused tree may still hang on the container of an earlier view; Android lets a view
		// have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Loads only when an address is known and the web view holds no page yet, so coming back
		// to this tab keeps the current page.
		if (IndexActivity.homePageUri != null
				&& homePageWeb.getUrl() == null) {
			String homePageUri = IndexActivity.homePageUri;
			homePageUri = HandleUri.getUri(getActivity(), homePageUri);
			homePageWeb.loadUrl(homePageUri);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance keeps its saved skin; a fresh one reads the preference, defaulting
		// to the blue skin.
		if (savedInstanceState == null) {
			skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor",
					SkinColor.BLUE_SKIN);
		} else {
			skinNum = savedInstanceState.getInt("skinColor");
		}

		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.fragment_homepage, null);
		homePageWeb = (GspWebView) rootView.findViewById(R.id.msg_center_web);
		headerText = (TextView) rootView.findViewById(R.id.header_text);
		homePageWeb.setFlag(true);

		progressLayout = (RelativeLayout) rootView
				.findViewById(R.id.url_progress_layout);
		homePageWeb.setWebChromeClient(new GspWebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress overlay is hidden only when loading reaches 100.
				if (newProgress == 100) {
					progressLayout.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		reload();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(skinNum != MySharedPreference.getIntInfo(getActivity(), "skinColor",
				SkinColor.BLUE_SKIN)){
			skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor",
					SkinColor.BLUE_SKIN);
			reload();
		}
	}

	@Override
	public void transfermsg(Boolean isSuccess) {
		String homePageUri = IndexActivity.homePageUri;
		homePageUri = HandleUri.getUri(getActivity(), homePageUri);
		homePageWeb.loadUrl(homePageUri);
	}

	protected void reload() {
		// The preference is read here instead of the field. The blue skin gives white text on
		// header_background1; any other skin gives black text on header_footer_bg.
		int skinNum = MySharedPreference.getIntInfo(getActivity(), "skinColor",
				SkinColor.BLUE_SKIN);
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;
		headerText.setTextColor(getResources().getColor(
				isDefault ? R.color.text_white : R.color.text_black));
		headerText.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("skinColor", skinNum);
	}

}
