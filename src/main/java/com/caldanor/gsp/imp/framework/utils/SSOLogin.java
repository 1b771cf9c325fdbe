/*
 * Starts a single sign-on from a JSON parameter string and shows the dialogs around it. login
 * reads the server and credential fields and records whether SSL is used. It then installs a fresh
 * ServerInstance on the NativeApplication and hands the codes to LoginUtil.ssoLogin with the
 * caller's Handler. showNetDialog lets the user rerun login once the network is back.
 * showErrDialog is the exit path when the parameters cannot be read, and both dialogs can end the
 * application.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  SSO登录
 */
public class SSOLogin {
    
    /**
     * Request code for the system settings screen; the hosting Activity receives it back as
     * requestCode 4.
     */
    protected static final int SETTING_NET = 4;
   
    /**
     * SSO登录
     * @param loginPrms JSON格式请求参数
     */
    public static void login(Activity context, String loginPrms, Handler handler){
        try {
            // All five keys are required: a missing key, a non-boolean isSSL or text that is not
            // JSON throws JSONException and ends in the error dialog.
            JSONObject jsonObject = new JSONObject(loginPrms);
            String serverIP = jsonObject.getString("serverIP");// 服务器IP
            String appCode = jsonObject.getString("appCode");// AppCode
            String authTypeValue = jsonObject.getString("authTypeValue");// 认证类型
            String loginString = jsonObject.getString("loginString");// 密文
            Boolean isSSL = jsonObject.getBoolean("isSSL");
            // Stored under "isSSLused" before the login call, whatever that call's outcome.
            MySharedPreference.saveInfo(context, "isSSLused", isSSL);
            // The current time in milliseconds becomes the server ID, so each login creates a
            // distinct instance; serverIP fills both address fields and the remaining strings are
            // empty.
            ServerInstance serverInstance = new ServerInstance(
                    System.currentTimeMillis() + "", serverIP, serverIP, appCode,
                    authTypeValue, "", "", "", "", "", "", "", false,
                    false, isSSL, true);
            ((NativeApplication) (context.getApplicationContext()))
                    .setServerInstance(serverInstance);
            LoginUtil loginMethod = new LoginUtil(context, handler);
            loginMethod.ssoLogin(appCode, authTypeValue, loginString);
            
        } catch (JSONException e) {
            e.printStackTrace();
            // A null message makes showErrDialog show its fixed parameter-error text.
            showErrDialog(context, null);
        }
    }
    
    /**
     * The dialog cannot be cancelled: OK opens system settings and leaves it open, retry closes it
     * and signs in only once the network is connected, and cancel exits the app.
     */
    public static void showNetDialog(final Activity context, String loginPrms, Handler handler){
        final MyDialog dialog = new MyDialog(context, R.layout.dialog_net_notify);
        dialog.setCancelable(false);
        Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
        Button retryBt = (Button) dialog.findViewById(R.id.retry_bt);
        Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
        okBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_SETTINGS);
                // 在onActivityResult()方法中维护隐式启动Activity返回数据
                context.startActivityForResult(intent, SETTING_NET);
                
            }
        });
        retryBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CheckNetStatus.isNetworkConnected(context)) {
                    dialog.dismiss();
                    // Reruns the whole login with the same parameters and Handler, so a new
                    // ServerInstance replaces the one set before.
                    login(context, loginPrms, handler);
                }             
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((NativeApplication) (context.getApplicationContext())).exit();                
            }
        });
        dialog.show();
    }
    
    public static void showErrDialog(final Activity context, String errMsg){
        final MyDialog dialog = new MyDialog(context, R.layout.dialog_one_button);
        dialog.setCancelable(false);
        TextView showText = (TextView) dialog.findViewById(R.id.show_text);
        // null selects the fixed text used for unreadable login parameters; any other message,
        // including an empty one, is shown as given.
        if (errMsg==null) {
            showText.setText("参数传递不正确！");
        } else {
            showText.setText(errMsg);
        }
        Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
        okBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Because the dialog is non-cancelable, OK is the only way out, and it always
                // exits the application.
                dialog.dismiss();
                ((NativeApplication) (context.getApplicationContext())).exit();                
            }
        });
        dialog.show();
    }

}
