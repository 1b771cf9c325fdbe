/*
 * Shows a non-cancelable version warning with a single OK button. The dialog is kept in a static
 * field, so repeated calls while it is visible do not stack another copy.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

public class ServerNotSupportDlg {
    public static MyDialog warningDlg = null;

    public static void show(final Activity context) {
        // A new dialog is built only when none exists or the previous one is no longer showing; it
        // is bound to whichever Activity is passed at that moment.
        if (warningDlg == null || !warningDlg.isShowing()) {
            warningDlg = new MyDialog(context, R.layout.dialog_one_button);
            warningDlg.setCancelable(false);
            TextView showText = (TextView) warningDlg.findViewById(R.id.show_text);
            Button okBt = (Button) warningDlg.findViewById(R.id.ok_bt);
            showText.setText(context.getString(R.string.version_err_notify));
            okBt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    warningDlg.dismiss();

                }
            });
            warningDlg.show();
        }
    }
}
