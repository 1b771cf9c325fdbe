/*
 * Shows errorMsg as a toast when it is non-empty; a null or empty errorMsg falls back to Msg.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.text.TextUtils;

public class ToastErrorMsg {
    
    public static void print(Context context,String errorMsg,String Msg){
        if (!TextUtils.isEmpty(errorMsg)) {
            MyToast.showToast(context, errorMsg);
        } else {
            MyToast.showToast(context, Msg);
        }
    }

}
