/*
 * Constructing this exception ends the session on its own, before any throw: it blanks the saved
 * GSPState preference and the application's state, then may open InvalidContextActivity. A caller
 * that only creates it still logs the user out.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.content.Intent;

import com.caldanor.gsp.imp.framework.MainActivity;
import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.service.NewMsgService;
import com.caldanor.gsp.imp.framework.service.NotificationService;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.ui.InvalidContextActivity;

public class InvalidContextException extends Exception {
    private Context context;

    public InvalidContextException(Context context) {
        this.context = context;
        handException();
    }

    public void handException() {
        MySharedPreference.saveInfo(this.context, "GSPState", "");
        ((NativeApplication) context.getApplicationContext()).clearGSPState();
        NativeApplication nativeApplication = (NativeApplication) context.getApplicationContext();
        // The screen is skipped for the two service contexts and while IndexActivity.handler is
        // null; the state is cleared either way.
        if (!(this.context instanceof NotificationService) && !(context instanceof NewMsgService) && IndexActivity.handler != null) {
            Intent intent = new Intent();
            intent.setClass(this.context,InvalidContextActivity.class);
            // A service or application context can only start an activity with this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新任务中启动
            if(this.context instanceof MainActivity){
                intent.putExtra("isFromMain",true);
            }
            this.context.startActivity(intent);
        }
    }
}
