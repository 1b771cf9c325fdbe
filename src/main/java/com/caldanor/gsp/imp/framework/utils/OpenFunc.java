/*
 * Launches an app entry chosen by the user and counts each launch. Both open methods add one to
 * the entry's click count in UserBehaviorInfo and pass its address through HandleUri.getUri before
 * starting anything. Entries whose type ends in "1" open inside this app: ImpActivity handles http
 * addresses and DetailFuncActivity handles all others. Any other entry starts an installed
 * package, or shows a dialog offering the download if the package is missing. The dialog's OK
 * button reads the static downloadApkThread that the three-argument open sets, so that open must
 * run first.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.framework.ui.DetailFuncActivity;
import com.caldanor.gsp.imp.framework.widget.MyDialog;
import com.caldanor.imp.ImpActivity;

public class OpenFunc {
    
    /**
     * Folder for downloaded packages on external storage; showNotInstalledDialog appends the app
     * ID, version and ".apk" to it.
     */
    protected static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()+"/GSPAppCenter/download/";
    /**
     * Replaced on every call to the three-argument open and read later by the not-installed
     * dialog; it is null until that open has run once.
     */
    private static DownloadApkThread downloadApkThread;// 下载apk的进程
    
    
    public static void open(Context context, App app, String activityTitle){
        Log.d("GSP", "点击进入应用执行open方法");
        String uri = app.getUri();
        String appType = app.getAppType();
        // The cast requires context to be an Activity; the thread is built even when no download
        // follows, so the dialog has one ready.
        downloadApkThread = new DownloadApkThread((Activity)context,app,null);
        String packageName = app.getPackageName();
        Intent intent = new Intent();
         String appID = app.getAppID();
         UserBehaviorInfo clickNumInfo=new UserBehaviorInfo(context);
         // A missing entry reads as 0, so the first open stores "1", and an entry holding 4
         // becomes "5".
         int clickNum=clickNumInfo.getappConfigInfo(appID);
         clickNumInfo.setAppConfigInfo(appID,String.valueOf(clickNum+1));

         uri = HandleUri.getUri(context, uri);
        // A type ending in "1" opens inside this app; any other type is launched by its package
        // name.
        if (appType.endsWith("1")) {
            if(uri.startsWith("http")){
                Log.d("GSP", "详细功能Imp");
                intent.putExtra("splashImg", "splash");
                intent.putExtra("indexPage", uri);
                intent.setClass(context,ImpActivity.class); 
                context.startActivity(intent);
            }else{
                Log.d("GSP", "详细功能");
                intent.putExtra("appId", app.getAppID());
                intent.putExtra("appName", app.getName());
                intent.putExtra("fromClass", activityTitle);
                intent.setClass(context, DetailFuncActivity.class);
                context.startActivity(intent);
            }          
        } else {
            if (CheckIfInstalled.isAvilible(context, packageName)) {
                Intent mIntent = new Intent();
                PackageManager packageManager = context.getPackageManager();
                // getLaunchIntentForPackage returns null for a package with no launcher entry, and
                // then nothing starts.
                mIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (mIntent != null) {
                    mIntent.setAction(Intent.ACTION_VIEW);
                    context.startActivity(mIntent);
                }
            }
            else{
                    showNotInstalledDialog((Activity)context,app);
                }
  
        }
        
    }
    
    public static void open(Context context, GetDetailFuncResult.DetailApp app){
         Intent intent = new Intent();
         String appID = app.getAppID();
         UserBehaviorInfo clickNumInfo=new UserBehaviorInfo(context);
         int clickNum=clickNumInfo.getappConfigInfo(appID);
         clickNumInfo.setAppConfigInfo(appID,String.valueOf(clickNum+1));
         String uri = app.getUrl();
         uri = HandleUri.getUri(context, uri);
         intent.putExtra("splashImg", "splash");
         intent.putExtra("indexPage", uri);
         // Unlike the other overload, every detail entry goes to ImpActivity whatever its address;
         // the class is resolved against the application context but started from the caller's
         // context.
         intent.setClass(context.getApplicationContext(), ImpActivity.class);
         context.startActivity(intent);
    }
    
    public static void showNotInstalledDialog(final Activity context, final App app){
        // 应用未安装
        final MyDialog notInstalledDialog = new MyDialog(context,
                R.layout.dialog_two_buttons);
        TextView txttips = (TextView) notInstalledDialog.findViewById(R.id.text);
        Button okBt = (Button) notInstalledDialog.findViewById(R.id.ok_bt);
        Button cancelBt = (Button) notInstalledDialog
                .findViewById(R.id.cancel_bt);
        okBt.setText(R.string.yes);
        cancelBt.setText(R.string.no);
        txttips.setText(R.string.app_not_installed);
        okBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For app ID "A12" and version "3" the path ends in
                // "/GSPAppCenter/download/A123.apk". The same path goes to openFile when
                // ifHadDownload reports the file, and to showDownloadDialog otherwise.
                String path=DOWNLOAD_PATH+app.getAppID()+app.getVersion()+".apk";
                if(CheckIfFileExist.ifHadDownload(app)){
                    downloadApkThread.openFile(path);
                }
                else{
                downloadApkThread.showDownloadDialog(path);
                }
                notInstalledDialog.dismiss();
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notInstalledDialog.dismiss();                
            }
        });
        notInstalledDialog.show();
    }

}
