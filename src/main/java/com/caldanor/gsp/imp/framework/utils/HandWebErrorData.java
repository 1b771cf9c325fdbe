/*
 * Reads the JSON body of a failed web call, shows its message to the user and signals the caller's
 * Handler. The two shorter hand overloads fill in defaults and call the full one. That method
 * checks first for a version-error message, then for an InvalidContextException, and otherwise
 * extracts a message and level for displayErrorMsg. displayErrorMsg toasts or opens a one-button
 * warning or error dialog, and setMessage sends the prepared Message with what set to dlogClose
 * once the user has been told. Both dialogs live in static fields shared across calls.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class HandWebErrorData {
    private static final String TAG = HandWebErrorData.class.getSimpleName();

    private static MyDialog errorDlg;
    private static MyDialog warningDlg;
    protected static final int SERVER_NOT_SUPPORT = 60;

    /**
     * No close code is passed, so only the user sees the result; the handler can still receive
     * SERVER_NOT_SUPPORT.
     */
    public static void hand(Activity activity, String result, Handler handler) {
        hand(activity, result, handler, null, null, null, null, false, null);
    }

    public static void hand(Activity activity, String result,
                            Handler handler, Integer error, Integer msgArg,
                            Object obj, Integer invalia_context_msg, Integer dlogClose) {
        hand(activity, result, handler, error, msgArg, obj, invalia_context_msg, false, dlogClose);
    }


    public static void hand(Activity activity, String result,
                            Handler handler, Integer error, Integer msgArg,
                            Object obj, Integer invalia_context_msg, Boolean isSSO, Integer dlogClose) {
        String message = "";
        String errLevel = "";
        // The Message is built before parsing so that whichever path ends in setMessage delivers
        // the caller's arg1 and obj with it.
        final Message msg = new Message();
        if (msgArg != null) {
            msg.arg1 = msgArg;
        }

        if (obj != null) {
            msg.obj = obj;
        }
        // With a null handler, nothing is shown or sent.
        if (handler != null) {
            try {
                // A body that is not JSON is logged and leaves message and errLevel empty, which
                // leads to the fallback toast.
                JSONObject jObject = new JSONObject(result);

                if (jObject.has("Message")) {
                    message = jObject.getString("Message");
                    if (message.startsWith(activity
                            .getString(R.string.version_err_msg))) {
                        handler.sendEmptyMessage(SERVER_NOT_SUPPORT);
                        ServerNotSupportDlg.show(activity);
                        return;
                    }
                }

                if (jObject.has("ErrorType")
                        && jObject.getString("ErrorType").equals(
                        "InvalidContextException")) {
                    // An invalid context shows nothing to the user, and without a code the caller
                    // hears nothing either.
                    if (invalia_context_msg != null) {
                        handler.sendEmptyMessage(invalia_context_msg);
                    }
                    return;
                }

                if (jObject.has("ErrorLevel")) {
                    errLevel = jObject.getString("ErrorLevel");
                }
                // The lowercase keys are read last, so they win when both spellings appear;
                // {"msg":"x","errLevel":3} opens the error dialog with "x".
                if (jObject.has("msg")) {
                    message = jObject.getString("msg");
                }
                if (jObject.has("errLevel")) {
                    errLevel = String.valueOf(jObject.getInt("errLevel"));
                }
            } catch (JSONException e) {
                LogConfig.exceptionDebug(TAG, e.toString());
            }
            displayErrorMsg(activity, message, errLevel, handler, dlogClose,
                    msg, isSSO);
        }
    }

    private static void displayErrorMsg(final Activity activity, String message,
                                        String errorLevel, final Handler handler, final Integer dlgClose,
                                        final Message msg, final Boolean isSSO) {
        // A dialog needs both a level and a message. "timeout" with no level only toasts
        // "timeout", and no message at all toasts a fixed fallback text; each case then sends the
        // close message.
        if (TextUtils.isEmpty(errorLevel) || TextUtils.isEmpty(message)) {
            if (!TextUtils.isEmpty(message)) {
                MyToast.showToast(activity, message);
            } else {
                MyToast.showToast(activity, "网络请求失败！");
            }
            setMessage(handler, dlgClose, msg);
            return;
        }

        int errLevel = Integer.parseInt(errorLevel);
        // Level 2 opens the warning dialog and 3 the error dialog; any other number toasts the
        // message and sends the close message at once.
        switch (errLevel) {
            case 2:
                // While a warning dialog is already showing, a new one is skipped and its caller
                // gets no close message.
                if (warningDlg == null || !warningDlg.isShowing()) {
                    showWarningDlg(activity, message, handler, dlgClose, msg, isSSO);
                }
                break;
            case 3:
                if (errorDlg == null || !errorDlg.isShowing()) {
                    showErrorDlg(activity, message, handler, dlgClose, msg, isSSO);
                }
                break;
            default:
                MyToast.showToast(activity, message);
                setMessage(handler, dlgClose, msg);
                break;
        }
    }

    private static void setMessage(Handler handler, Integer dlgClose, Message msg) {
        // Nothing is sent without a close code. Each path calls this at most once, since one
        // Message cannot be sent twice.
        if (dlgClose != null) {
            msg.what = dlgClose;
            handler.sendMessage(msg);
        }
    }


    private static void showErrorDlg(final Activity activity, String message,
                                     final Handler handler, final Integer dlgClose, final Message msg,
                                     final Boolean isSSO) {
        // The dialog is stored in the static field so the next call's isShowing check sees it; it
        // is not cancelable, so only OK closes it.
        errorDlg = new MyDialog(activity, R.layout.dialog_one_button);
        errorDlg.setCancelable(false);
        TextView showText = (TextView) errorDlg.findViewById(R.id.show_text);
        Button okBt = (Button) errorDlg.findViewById(R.id.ok_bt);
        showText.setText(message);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDlg.dismiss();
                // In SSO mode, OK exits the application instead of sending the close message.
                if (isSSO) {
                    ((NativeApplication) activity.getApplicationContext()).exit();
                } else {
                    setMessage(handler, dlgClose, msg);
                }
            }
        });
        errorDlg.show();
    }

    private static void showWarningDlg(final Activity activity, String message,
                                       final Handler handler, final Integer dlgClose, final Message msg,
                                       final Boolean isSSO) {
        // Works like the error dialog but is tracked separately, so a warning and an error can be
        // open together.
        warningDlg = new MyDialog(activity, R.layout.dialog_one_button);
        warningDlg.setCancelable(false);
        TextView showText = (TextView) warningDlg.findViewById(R.id.show_text);
        Button okBt = (Button) warningDlg.findViewById(R.id.ok_bt);
        showText.setText(message);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDlg.dismiss();
                if (isSSO) {
                    ((NativeApplication) activity.getApplicationContext()).exit();
                } else {
                    setMessage(handler, dlgClose, msg);
                }
            }
        });
        warningDlg.show();
    }
}
