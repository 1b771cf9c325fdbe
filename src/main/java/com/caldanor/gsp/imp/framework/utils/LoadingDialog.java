/*
 * Shows a blocking progress dialog from the loading_dialog layout in the dialog_progressbar style;
 * both constructors build it the same way, and only the first also puts caller text into
 * loading_text.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;

public class LoadingDialog extends Dialog {

    private LayoutInflater inflater;
    private WindowManager.LayoutParams lp;
    private TextView loadtext;

    public LoadingDialog(Context context, String text) {
        super(context, R.style.dialog_progressbar);
        // Neither an outside touch nor the back key dismisses it, so the caller must call
        // dismiss() itself.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.loading_dialog, null);
        loadtext = (TextView) layout.findViewById(R.id.loading_text);
        loadtext.setText(text);
        setContentView(layout);
        // The window attributes are changed here, then passed back through setAttributes so they
        // take effect: centered, background dimmed by half, dialog fully opaque.
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f; //背景变暗程度
        lp.alpha = 1.0f;  //透明度
        getWindow().setAttributes(lp);

    }

    /**
     * Without text, loading_text shows whatever the layout gives it.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.dialog_progressbar);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.loading_dialog, null);
        loadtext = (TextView) layout.findViewById(R.id.loading_text);
        setContentView(layout);
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f; //背景变暗程度
        lp.alpha = 1.0f;  //透明度
        getWindow().setAttributes(lp);
    }

}
