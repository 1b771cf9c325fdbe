/*
 * Lets the user switch between the blue and white skins stored under the "skinColor" preference.
 * onCreate styles the header through reload, then shows the check mark beside the current skin.
 * Each skin click re-reads the stored value and, only if it differs from the chosen skin, saves
 * the new code, swaps the marks, restyles the header and shows a success toast; choosing the
 * current skin does nothing.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;

public class SkinActivity extends SkinBaseActivity {
	private ImageView blueMarkImg;
	private ImageView whiteMarkImg;
	private int skinNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NativeApplication)getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_skin);
		blueMarkImg = (ImageView) findViewById(R.id.blue_mark_img);
		whiteMarkImg = (ImageView) findViewById(R.id.white_mark_img);
		reload();
		// A missing value counts as blue, so with nothing saved yet the blue mark is shown.
		skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		// Only one mark is made visible here; the other keeps the visibility the layout gives it.
		if (skinNum == SkinColor.BLUE_SKIN) {
			blueMarkImg.setVisibility(View.VISIBLE);
		} else {
			whiteMarkImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 返回
	 * @param v
	 */
	public void backClick(View v) {
		finish();
	}

	/**
	 * 改为默认蓝色皮肤
	 * @param v
	 */
	public void blueSkinClick(View v) {
		skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		// Any stored value other than BLUE_SKIN, including an unknown code, is replaced by
		// BLUE_SKIN.
		if (skinNum != SkinColor.BLUE_SKIN){
			// The value is saved before reload because reload reads the preference to pick the
			// header style.
			MySharedPreference.saveInfo(getApplicationContext(), "skinColor",
					SkinColor.BLUE_SKIN);
			blueMarkImg.setVisibility(View.VISIBLE);
			whiteMarkImg.setVisibility(View.GONE);
			reload();
			MyToast.showToast(this, getString(R.string.change_skin_success));
		}
	}

	/**
	 * 改为白色换肤皮肤
	 * @param v
	 */
	public void whiteSkinClick(View v) {
		skinNum = MySharedPreference.getIntInfo(this, "skinColor",
				SkinColor.BLUE_SKIN);
		// The check is against WHITE_SKIN, so a stored blue or unknown code is overwritten with
		// WHITE_SKIN.
		if (skinNum != SkinColor.WHITE_SKIN){
			MySharedPreference.saveInfo(getApplicationContext(), "skinColor",
					SkinColor.WHITE_SKIN);
			// reload runs after the save so it sees WHITE_SKIN; the mark changes do not depend on
			// it.
			reload();
			blueMarkImg.setVisibility(View.GONE);
			whiteMarkImg.setVisibility(View.VISIBLE);
			MyToast.showToast(this, getString(R.string.change_skin_success));
		}
	}

	@Override
	protected void reload() {
		// 头部背景
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		// 返回按钮
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		// 标题
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// The default matches the BLUE_SKIN default used in onCreate.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		((RelativeLayout) findViewById(R.id.back_layout)).setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color));
	}

}
