package com.caldanor.gsp.imp.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * MyListView that reports refresh and load-more through one callback,
 * DynamicListViewListener.onRefreshOrMore, to the screen that holds it when that screen
 * implements the interface. The header row is at position 0. With setDoMoreWhenBottom(true),
 * the default, the list loads more when scrolled to its last row or when the footer is tapped or
 * pulled; with false it has no footer and loads no more.
 */
public class DynamicListView extends MyListView {
	private DynamicListViewListener dynamicListViewListener;

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof DynamicListViewListener) {
			dynamicListViewListener = (DynamicListViewListener) context;
		}
		setPullLoadEnable(true);
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh(MyListView listView) {
				refreshOrMore(true);
			}

			@Override
			public void onLoadMore(MyListView listView) {
				refreshOrMore(false);
			}
		});
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停在最后一行时加载更多(load-more关闭时不加载)
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Whether the list loads more at its bottom.
	 */
	public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
		setPullLoadEnable(doMoreWhenBottom);
	}

	/**
	 * A listener that returns true has started the work and ends it with stopRefresh() or
	 * stopLoadMore(); false means nothing is under way, so the list goes back at once.
	 */
	private void refreshOrMore(boolean isRefresh) {
		boolean working = dynamicListViewListener != null
				&& dynamicListViewListener.onRefreshOrMore(this, isRefresh);
		if (!working) {
			if (isRefresh) {
				stopRefresh();
			} else {
				stopLoadMore();
			}
		}
	}

	public interface DynamicListViewListener {
		boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
	}
}
