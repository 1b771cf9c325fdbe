/*
 * WebView that, on every touch, lets ancestor views intercept touch events again before normal
 * WebView handling, so an enclosing container can take gestures.
 */
package com.caldanor.gsp.imp.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NoScrollWebview extends WebView {

	public NoScrollWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	 @Override
	    public boolean onTouchEvent(MotionEvent pMotionEvent) {
	        // 允许父容器拦截触摸事件
	        requestDisallowInterceptTouchEvent(false);
	        return super.onTouchEvent(pMotionEvent) ;
	    }
}
