package com.caldanor.gsp.imp.framework.widget;

import android.app.Dialog;
import android.content.Context;

import com.caldanor.gsp.imp.framework.R;

/**
 * Dialog that shows the given layout. The layout is set in the constructor, so callers look up
 * its views with findViewById right away.
 */
public class MyDialog extends Dialog {

	/**
	 * Shows the layout in the app's dialog style (R.style.dialog).
	 */
	public MyDialog(Context context, int layout) {
		this(context, layout, R.style.dialog);
	}

	public MyDialog(Context context, int layout, int theme) {
		super(context, theme);
		setContentView(layout);
	}
}
