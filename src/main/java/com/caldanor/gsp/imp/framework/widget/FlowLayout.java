/*
 * Arranges children in rows that wrap. onMeasure measures every visible child, asks rows() to
 * split them at the available width, and takes the widest row and the sum of row heights as its
 * content size. onLayout calls rows() again with the actual width and places each child within its
 * row. Both passes rely on the measured sizes from the latest onMeasure. A gone child takes no
 * space but still falls inside a row's index range.
 */
package com.caldanor.gsp.imp.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.caldanor.gsp.imp.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and starts a new row when the next child (with its
 * margins) does not fit. android:gravity aligns each row horizontally; a child's
 * android:layout_gravity places it vertically within its row (top by default).
 */
public class FlowLayout extends ViewGroup {
	private int gravity = Gravity.LEFT;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		gravity = a.getInt(R.styleable.FlowLayout_android_gravity, gravity);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width means no limit, so all children go into one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Each child is measured against the full spec minus padding and its own margins;
				// the row breaks are decided afterwards.
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
		}
		int width = 0;
		int height = 0;
		for (int[] row : rows(maxWidth)) {
			width = Math.max(width, row[2]);
			height += row[3];
		}
		// resolveSize uses an EXACTLY size as given and caps at an AT_MOST size, e.g. content 300
		// plus padding 20 under AT_MOST 250 gives 250.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		// START and END become LEFT or RIGHT for the layout direction; any value other than center
		// or right lays rows from the left.
		int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		int top = getPaddingTop();
		for (int[] row : rows(maxWidth)) {
			int left = getPaddingLeft();
			if (horizontal == Gravity.CENTER_HORIZONTAL) {
				// With maxWidth 300 and a row 200 wide, centering shifts the row by 50 and right
				// alignment by 100.
				left += (maxWidth - row[2]) / 2;
			} else if (horizontal == Gravity.RIGHT) {
				left += maxWidth - row[2];
			}
			for (int i = row[0]; i < row[1]; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childHeight = child.getMeasuredHeight();
				// space is the row height left after this child and its margins, e.g. row 60 and
				// child 40 with no margins: center adds 10, bottom adds 20.
				int space = row[3] - childHeight - lp.topMargin - lp.bottomMargin;
				int childTop = top + lp.topMargin;
				int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
				if (lp.gravity != -1 && vertical == Gravity.CENTER_VERTICAL) {
					childTop += space / 2;
				} else if (lp.gravity != -1 && vertical == Gravity.BOTTOM) {
					childTop += space;
				}
				left += lp.leftMargin;
				child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + childHeight);
				left += child.getMeasuredWidth() + lp.rightMargin;
			}
			top += row[3];
		}
	}

	/**
	 * Splits the measured children into rows no wider than maxWidth. Each row is {first child
	 * index, end index (exclusive), width, height}, sizes including margins.
	 */
	private List<int[]> rows(int maxWidth) {
		List<int[]> rows = new ArrayList<int[]>();
		int[] row = new int[] { 0, 0, 0, 0 };
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				// Extending the end index past a gone child keeps index ranges contiguous;
				// onLayout skips that child.
				row[1] = i + 1;
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// 放不下时换行
			if (row[2] > 0 && row[2] + childWidth > maxWidth) {
				rows.add(row);
				row = new int[] { i, i, 0, 0 };
			}
			row[1] = i + 1;
			row[2] += childWidth;
			row[3] = Math.max(row[3], childHeight);
		}
		// With no children nothing is added, and the measured content is zero.
		if (row[1] > row[0]) {
			rows.add(row);
		}
		return rows;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// onLayout and rows() cast to this LayoutParams, so the framework converts any other kind
		// through generateLayoutParams.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height come from the source; the margins are 0 and gravity stays -1.
		return new LayoutParams(p);
	}

	/**
	 * Margins, and android:layout_gravity for the vertical place in the row (-1 when not set).
	 */
	public static class LayoutParams extends MarginLayoutParams {
		private int gravity = -1;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
			gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
