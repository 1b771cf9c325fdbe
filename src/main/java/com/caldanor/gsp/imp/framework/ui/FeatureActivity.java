/*
 * Shows a three-page introduction in a ViewPager with a row of dot indicators below it. initView
 * inflates the three guide layouts into intrList, hides each page's skip button, builds one dot
 * per page and applies the skin. onCreate then gives the list to MyPagerAdapter and registers
 * pageChangeListener, which moves the focused dot as pages change. The header's back area closes
 * the screen, and pointImgs must be filled by initView before any page change is reported.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.adapter.MyPagerAdapter;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品介绍界面
 */

public class FeatureActivity extends SkinBaseActivity {
	private ViewPager viewPager;
	private List<View> intrList;
	private LayoutInflater layoutInflater;
	private ImageView pointImg;
	private ViewGroup pointGroup;
	/**
	 * Used both as each dot's width and height and as its left and right margin, in pixels. Each
	 * dot therefore takes 15 + 15 + 15 = 45 px of the row.
	 */
	private static final int POINTSIZE = 15;
	private RelativeLayout backLayout;
	private RelativeLayout headLayout;
	private View intrFirst;
	private View intrSecond;
	private View intrThird;
	private ImageView[] pointImgs;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		((NativeApplication) getApplicationContext()).addActivity(this);
		// initView must run first because it creates viewPager and intrList, which the next two
		// lines use.
		initView();
		viewPager.setAdapter(new MyPagerAdapter(intrList));
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * 初始化viewPager上的view
	 */
	private void initView() {
		headLayout = (RelativeLayout) findViewById(R.id.header_layout);
		headLayout.setVisibility(View.VISIBLE);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		intrList = new ArrayList<View>();
		layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pointGroup = (ViewGroup) findViewById(R.id.viewgroup);
		// Each page is inflated with a null root, so it has no parent and the root's layout_
		// attributes are not applied.
		intrFirst = layoutInflater.inflate(R.layout.guide_page1, null);
		intrSecond = layoutInflater.inflate(R.layout.guide_page2, null);
		intrThird = layoutInflater.inflate(R.layout.guide_page3, null);
		Button firstSkipBt = (Button) intrFirst.findViewById(R.id.skipBt1);
		Button secondSkipBt = (Button) intrSecond.findViewById(R.id.skipBt2);
		Button thirdSkipBt = (Button) intrThird.findViewById(R.id.skipBt3);
		// All three skip buttons are hidden, so the header back area is the only way to leave.
		firstSkipBt.setVisibility(View.INVISIBLE);
		secondSkipBt.setVisibility(View.INVISIBLE);
		thirdSkipBt.setVisibility(View.INVISIBLE);
		intrList.add(intrFirst);
		intrList.add(intrSecond);
		intrList.add(intrThird);
		backLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FeatureActivity.this.finish();
			}
		});
		// The array is sized from intrList, so there is exactly one dot per page (three here), in
		// page order.
		pointImgs = new ImageView[intrList.size()];
		for (int i = 0; i < intrList.size(); i++) {
			pointImg = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(POINTSIZE, POINTSIZE);
			lp.setMargins(POINTSIZE, 0, POINTSIZE, 0);
			pointImg.setLayoutParams(lp);
			// Dot 0 starts focused to match page 0, which the pager shows first.
			if (i == 0) {
				pointImg.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				pointImg.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			pointImgs[i] = pointImg;
			pointGroup.addView(pointImgs[i]);
		}
		reload();
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// Every dot is reset on each change. For example, at position 2 dots 0 and 1 become
		// unfocused and dot 2 becomes focused.
		public void onPageSelected(int position) {
			for (int i = 0; i < pointImgs.length; i++) {
				if (i == position) {
					pointImgs[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					pointImgs[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}

		}

		// Scroll progress and scroll state are ignored; the dots change only when a page is
		// selected.
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			

		}

		public void onPageScrollStateChanged(int arg0) {
			

		}
	};

	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// The skin falls back to BLUE_SKIN when none is stored, and the header, back icon and text
		// colour follow that choice.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color));

	}
}
