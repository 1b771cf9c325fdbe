package com.caldanor.gsp.imp.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;

/**
 * ListView with pull-to-refresh and load-more.
 * 
 * The header row (my_listview_header) is always at position 0, so adapter rows start at
 * position 1. Pulled down from the top further than the header's height and let go, the list
 * shows the refreshing header and calls IXListViewListener.onRefresh until stopRefresh().
 * The footer (my_listview_footer), shown after setPullLoadEnable(true), calls onLoadMore when it
 * is tapped or pulled up from the bottom, and shows loading until stopLoadMore().
 * With setSlidingDelete(true), a horizontal drag on a SlideView row slides that row instead.
 */
public class MyListView extends ListView {
	// 拉动的阻尼：手指移动1.8个像素，头部或底部移动1个像素
	private static final float OFFSET_RADIO = 1.8f;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private float lastY = -1;
	private IXListViewListener listViewListener;

	// 头部：headerContainer的高度即下拉的距离
	private View headerContainer;
	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgressBar;
	private TextView headerHintText;
	private TextView headerTimeText;
	private int headerHeight;
	private boolean pullRefreshEnable = true;
	private boolean pullRefreshing = false;

	// 底部：footerContent的下边距即上拉的距离
	private View footerContent;
	private ProgressBar footerProgressBar;
	private TextView footerHintText;
	private int pullLoadDelta;
	private boolean pullLoadEnable = false;
	private boolean pullLoading = false;

	private boolean slidingDelete = false;
	private SlideView touchSlideView;
	private boolean sliding = false;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// A list row given a height of 0 is measured as wrap_content, so the header row wraps
		// the inflated layout, whose own height is then set to the pulled distance.
		LinearLayout headerView = new LinearLayout(context);
		headerContainer = inflater.inflate(R.layout.my_listview_header, headerView, false);
		headerView.addView(headerContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerContent = headerContainer.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) headerContainer.findViewById(R.id.xlistview_header_arrow);
		headerArrow.setImageResource(R.drawable.icon_mylistview_arrow);
		headerProgressBar = (ProgressBar) headerContainer.findViewById(R.id.xlistview_header_progressbar);
		headerHintText = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		headerTimeText = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		headerHeight = headerContent.getLayoutParams().height;
		setHeaderState(STATE_NORMAL);
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.my_listview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHintText = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		pullLoadDelta = headerHeight;
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows the footer in its normal state, or hides it.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	public void setSlidingDelete(boolean slidingDelete) {
		this.slidingDelete = slidingDelete;
	}

	/**
	 * Ends the refreshing state and hides the header.
	 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * Ends the loading state of the footer.
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * Shows the time of the last refresh in the header.
	 */
	public void setRefreshTime(String time) {
		headerTimeText.setText(getContext().getString(R.string.lastUpdateTime) + " " + time);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (slidingDelete) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				touchSlideView = row instanceof SlideView ? (SlideView) row : null;
				sliding = false;
			}
			if (touchSlideView != null && touchSlideView.onRequireTouchEvent(ev)) {
				// The row slides: the list and its rows get a cancel and no further events of
				// this gesture.
				if (!sliding) {
					sliding = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A row that took the down event leaves lastY unset.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (pullLoadEnable && !pullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：拉出底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				boolean startRefresh = pullRefreshEnable && !pullRefreshing
						&& getHeaderVisibleHeight() > headerHeight;
				if (startRefresh) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
				}
				resetHeaderHeight();
				if (startRefresh && listViewListener != null) {
					listViewListener.onRefresh(this);
				}
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				boolean startLoad = getFooterBottomMargin() > pullLoadDelta;
				resetFooterHeight();
				if (startLoad) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Shows the footer loading and calls onLoadMore, unless load-more is off or already under way.
	 */
	void startLoadMore() {
		if (!pullLoadEnable || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore(this);
		}
	}

	private int getHeaderVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) delta);
		if (pullRefreshEnable && !pullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
		}
		// 保持在顶部
		setSelection(0);
	}

	/**
	 * Back to the full header while refreshing, else hidden.
	 */
	private void resetHeaderHeight() {
		setHeaderVisibleHeight(pullRefreshing ? headerHeight : 0);
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		headerProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// 箭头朝下：下拉刷新；朝上：松开刷新
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			headerHintText.setText(R.string.release_to_refresh);
		} else if (state == STATE_LOADING) {
			headerHintText.setText(R.string.loading);
		} else {
			headerHintText.setText(R.string.pull_to_refresh);
		}
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void updateFooterHeight(float delta) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, lp.bottomMargin + (int) delta);
		footerContent.setLayoutParams(lp);
		setSelection(getCount() - 1);
	}

	private void resetFooterHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = 0;
		footerContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		footerProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		footerHintText.setText(state == STATE_LOADING ? R.string.loading : R.string.more);
	}

	/**
	 * Pull-to-refresh and load-more callbacks; the list passed in tells which list was pulled.
	 */
	public interface IXListViewListener {
		void onRefresh(MyListView listView);

		void onLoadMore(MyListView listView);
	}
}
