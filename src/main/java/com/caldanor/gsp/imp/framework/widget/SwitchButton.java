/*
 * Shows either the "on" track and thumb or the "off" pair by switching the visibility of four
 * image views inflated from the layout. The checked flag is the only state, and showState maps it
 * onto the views. Clicks go through setChecked, so clicks and programmatic changes share the same
 * change check and listener call.
 */
package com.caldanor.gsp.imp.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldanor.gsp.imp.framework.R;

/**
 * On/off switch drawn from layout switch_button. A click toggles it; every change of state, by a
 * click or by setChecked, is reported to the OnCheckedChangeListener set at that time.
 */
public class SwitchButton extends FrameLayout {
	private ImageView onBgImg;
	private ImageView offBgImg;
	private ImageView onButtonImg;
	private ImageView offButtonImg;
	/**
	 * Starts unchecked; showState in the constructor therefore shows the "off" images first.
	 */
	private boolean checked = false;
	private OnCheckedChangeListener onCheckedChangeListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.switch_button, this);
		onBgImg = (ImageView) findViewById(R.id.switch_on_bg_img);
		offBgImg = (ImageView) findViewById(R.id.switch_off_bg_img);
		onButtonImg = (ImageView) findViewById(R.id.switch_on_button_img);
		offButtonImg = (ImageView) findViewById(R.id.switch_off_button_img);
		onBgImg.setImageResource(R.drawable.icon_switch_track_activited);
		offBgImg.setImageResource(R.drawable.icon_switch_track);
		onButtonImg.setImageResource(R.drawable.icon_switch_thumb_activited);
		offButtonImg.setImageResource(R.drawable.icon_switch_thumb_activited_pressed);
		showState();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!checked);
			}
		});
	}

	public void setChecked(boolean checked) {
		// Setting the current value again changes nothing and calls no listener.
		if (this.checked != checked) {
			this.checked = checked;
			showState();
			// The listener runs after the views show the new state; a change made before a
			// listener is set goes unreported.
			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChange(this, checked);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	// 开：显示开的背景和右边的按钮；关：显示关的背景和左边的按钮
	private void showState() {
		// INVISIBLE keeps the hidden pair's space in the FrameLayout, unlike GONE.
		onBgImg.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		onButtonImg.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		offBgImg.setVisibility(checked ? View.INVISIBLE : View.VISIBLE);
		offButtonImg.setVisibility(checked ? View.INVISIBLE : View.VISIBLE);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChange(SwitchButton switchButton, boolean isChecked);
	}
}
