package com.caldanor.gsp.imp.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldanor.gsp.imp.framework.R;

/**
 * List row whose content slides left to uncover the holder (layout slide_view_merge) at its right,
 * such as a delete button. A MyListView with setSlidingDelete(true) hands it the touch events.
 * OnSlideListener hears 1 when a slide starts, then 2 when the row was left open or 0 when it
 * went back closed.
 */
public class SlideView extends LinearLayout {
	private static final int SLIDE_STATUS_OFF = 0;
	private static final int SLIDE_STATUS_START_SCROLL = 1;
	private static final int SLIDE_STATUS_ON = 2;

	private LinearLayout viewContent;
	private ImageView holder;
	private OnSlideListener onSlideListener;
	private int touchSlop;
	private float downX;
	private float downY;
	private int downScrollX;
	// 0: 方向未定，1: 横向滑动，-1: 纵向，不处理
	private int dragDirection;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
		viewContent = (LinearLayout) findViewById(R.id.view_content);
		holder = (ImageView) findViewById(R.id.holder);
		holder.setBackgroundResource(R.drawable.holder_bg);
		holder.setImageResource(R.drawable.icon_delete_msg1);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		viewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * Closes the row if it is open.
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
	}

	/**
	 * Closes the row at once and forgets any slide under way, for a row that is being reused.
	 */
	public void reset() {
		dragDirection = 0;
		scrollTo(0, 0);
	}

	/**
	 * Follows a touch gesture passed on by the list. Returns true while the gesture is a
	 * horizontal slide of this row, which the list then keeps to itself.
	 */
	boolean onRequireTouchEvent(MotionEvent event) {
		int holderWidth = holder.getWidth();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downScrollX = getScrollX();
			dragDirection = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			if (dragDirection == 0 && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
				dragDirection = Math.abs(deltaX) > Math.abs(deltaY) ? 1 : -1;
				if (dragDirection == 1) {
					notifySlide(SLIDE_STATUS_START_SCROLL);
				}
			}
			if (dragDirection == 1) {
				int scrollX = Math.max(0, Math.min(holderWidth, downScrollX - (int) deltaX));
				scrollTo(scrollX, 0);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragDirection == 1) {
				dragDirection = 0;
				// 滑过一半则展开，否则收回
				boolean open = getScrollX() > holderWidth / 2;
				scrollTo(open ? holderWidth : 0, 0);
				notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
				return true;
			}
			return false;
		default:
			return dragDirection == 1;
		}
	}

	private void notifySlide(int status) {
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, status);
		}
	}

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}
}
