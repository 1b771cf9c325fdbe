/*
 * Wraps the caller's adapter so that each row is a SwipeRow holding the adapter's view and a menu
 * built for that row by the creator. The touch methods move a row's offset, and SwipeRow lays out
 * its content and menu from that offset. onInterceptTouchEvent records the down point and the
 * touched row, then either closes the open row and swallows the rest of that gesture through
 * ignoreGesture, or lets startSwipe take over on a sideways move. onTouchEvent then drags the row
 * and snaps it open or closed on release. Recycling a row in MenuAdapter closes it.
 */
package com.caldanor.gsp.imp.framework.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows, swiped left, reveal a menu built by the SwipeMenuCreator; a tap on a menu
 * item closes the row and calls OnMenuItemClickListener with the row's adapter position, the menu
 * and the item's index. One row is open at a time: a touch elsewhere closes it. The list is as tall
 * as all its rows, for it sits in a NoHorScrollView.
 */
public class SwipeMenuListView extends ListView {
	/**
	 * Called once for each new SwipeRow, so it must be set before rows are created; rows made
	 * without it have an empty menu, zero menu width and never swipe.
	 */
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private int touchSlop;
	private float downX;
	private float downY;
	private SwipeRow touchRow;
	/**
	 * The row left open, or null.
	 */
	private SwipeRow openRow;
	/**
	 * The row's offset when the swipe began; the drag adds the finger's leftward travel since
	 * then.
	 */
	private int downOffset;
	private boolean swiping;
	// 关闭已展开的行的这次手势不再做别的事
	private boolean ignoreGesture;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's rows will not be shown again, so no row stays open.
		openRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/**
	 * AT_MOST with a huge size lets the ListView measure every row; the shift keeps the size
	 * within the bits MeasureSpec leaves for it beside the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 在ScrollView中显示全部行
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			ignoreGesture = false;
			// Null for touches outside any row and for children that are not SwipeRows, such as
			// headers.
			touchRow = rowAt(ev.getX(), ev.getY());
			// A touch anywhere but on the open row's menu closes that row and does nothing else.
			if (openRow != null && (touchRow != openRow
					|| ev.getX() - openRow.getLeft() < openRow.getWidth() - openRow.offset)) {
				// Example: width 480 and offset 160 put the menu at 320 to 480 in the row, so a
				// touch at x 300 closes the row while x 400 reaches a menu item.
				openRow.setOffset(0);
				openRow = null;
				ignoreGesture = true;
				// Intercepting takes the gesture from the children, and onTouchEvent drops its
				// remaining events.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Once intercepted, the touched child gets a cancel and the list drives the swipe.
			if (startSwipe(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (ignoreGesture) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				ignoreGesture = false;
			}
			return true;
		}
		// When no child took the down event, the list gets moves here without interception, so the
		// swipe must also start here.
		if (action == MotionEvent.ACTION_MOVE && !swiping && startSwipe(ev)) {
			// The list saw the down event itself: cancel its press and scroll tracking.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (swiping) {
			if (action == MotionEvent.ACTION_MOVE) {
				// Example: downOffset 0, downX 300 and finger at 220 give offset 80; setOffset
				// clamps the result to the menu width.
				touchRow.setOffset(downOffset + (int) (downX - ev.getX()));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swiping = false;
				// 滑过菜单宽度的一半则展开，否则收回
				boolean open = touchRow.offset > touchRow.menuWidth() / 2;
				touchRow.setOffset(open ? touchRow.menuWidth() : 0);
				openRow = open ? touchRow : null;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Starts swiping the touched row once the finger has moved past the touch slop more sideways
	 * than up or down.
	 */
	private boolean startSwipe(MotionEvent ev) {
		float deltaX = ev.getX() - downX;
		float deltaY = ev.getY() - downY;
		// Uses the measured menu width, so rows with empty menus never swipe.
		if (!swiping && touchRow != null && touchRow.menuWidth() > 0 && Math.abs(deltaX) > touchSlop
				&& Math.abs(deltaX) > Math.abs(deltaY)) {
			swiping = true;
			// Restarting from the current point keeps the row from jumping by the slop distance.
			downX = ev.getX();
			downOffset = touchRow.offset;
			// Keeps the enclosing scroll view from taking the rest of this gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return swiping;
	}

	private SwipeRow rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// pointToPosition gives an adapter position, while child indexes count from the first
		// visible row.
		View row = getChildAt(position - getFirstVisiblePosition());
		return row instanceof SwipeRow ? (SwipeRow) row : null;
	}

	/**
	 * A row: the adapter's view, with the menu laid out just beyond its right edge. The offset
	 * moves both left, from 0 (closed) to the menu's width (open).
	 */
	private class SwipeRow extends ViewGroup {
		private View content;
		private LinearLayout menuView;
		private SwipeMenu menu = new SwipeMenu();
		/**
		 * Adapter position, reset on every bind so that a menu click reports the row's current
		 * position.
		 */
		private int position;
		/**
		 * Pixels of leftward shift, from 0 to menuWidth().
		 */
		private int offset;

		SwipeRow(View content) {
			super(SwipeMenuListView.this.getContext());
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(getContext());
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView itemView = new TextView(getContext());
				itemView.setGravity(Gravity.CENTER);
				itemView.setBackground(item.getBackground());
				itemView.setText(item.getTitle());
				itemView.setTextSize(item.getTitleSize());
				itemView.setTextColor(item.getTitleColor());
				// The index is the item's order of addition in the SwipeMenu.
				final int index = i;
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row closes even when no listener is set.
						setOffset(0);
						openRow = null;
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				// Each item keeps its own width; its height follows the row through the menu's
				// exact height in onMeasure.
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
			setContent(content);
		}

		void setContent(View view) {
			// When the adapter returns the same view it was handed, the row keeps it in place.
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(content, 0);
			}
		}

		int menuWidth() {
			// Zero until the first measure, so an earlier setOffset clamps to 0.
			return menuView.getMeasuredWidth();
		}

		void setOffset(int newOffset) {
			// Example: with a 160-pixel menu, 200 becomes 160 and -30 becomes 0.
			offset = Math.max(0, Math.min(menuWidth(), newOffset));
			placeChildren();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			// The content is exactly the list's width; its height is its fixed layout height or
			// else its own wanted height.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = content.getMeasuredHeight();
			// Unspecified width makes the menu as wide as its items together, and its height is
			// forced to the content's.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		private void placeChildren() {
			int width = getWidth();
			int height = getHeight();
			// Example: width 480 and offset 160 place the content at -160 to 320 and the menu at
			// 320 to 480.
			content.layout(-offset, 0, width - offset, height);
			menuView.layout(width - offset, 0, width - offset + menuWidth(), height);
		}
	}

	/**
	 * Wraps each row of the given adapter in a SwipeRow; everything else is the given adapter's.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
				// The old content goes to the adapter as its convertView.
				row.setContent(adapter.getView(position, row.content, parent));
				if (row == openRow) {
					openRow = null;
				}
				// The offset is cleared without a re-layout; the next layout places the row
				// closed.
				row.offset = 0;
			} else {
				row = new SwipeRow(adapter.getView(position, null, parent));
			}
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through, so a recycled row's content matches the adapter's type for
			// that position.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
