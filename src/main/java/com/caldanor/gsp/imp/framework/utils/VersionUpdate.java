/*
 * Runs an in-app update: one of three dialogs (content mismatch, optional, forced) asks the user,
 * then a progress dialog appears while xUtils downloads the APK to a fixed file on external
 * storage, and finally the system package installer is launched. Each show*Dlg method stores the
 * URL and description in fields that the download and its failure path read later, so one of them
 * must run before any download. Download callbacks only post messages to the private mHandler,
 * which updates the progress text, installs, or re-shows a dialog. The caller's handler, which may
 * be null, receives OPTIONAL_UPDATE_CANCEL when an optional update is declined and
 * MAIN_DOWNLOAD_FAIL on errors.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.MainActivity;
import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import java.io.File;
import java.text.DecimalFormat;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 软件版本更新
 */
public class VersionUpdate {
    protected static final int APPNOTMATCH = 6;
    protected static final int OPTIONAL_UPDATE_CANCEL = 20;
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;
    private static final int MAIN_DOWNLOAD_FAIL = 9;// MainActivity.DOWNLOAD_FAIL
    protected static final int OPTIONAL_UPDATE = 4;
    protected static final int FORCE_UPDATE = 5;
    protected static final int DOWNLOAD_DIALOG_DIMISS = 10;
    private static final String TAG = "GetUpdateInfo";
    /**
     * Held as doubles so that dividing a long byte count gives a fractional value for the
     * two-decimal format.
     */
    protected static double MBDATA = 1024*1024.0;
    protected static double KBDATA = 1024.0;

    /**
     * Evaluated once, when the class loads; the APK is always saved as update.apk inside this
     * directory.
     */
    private static final String APP_CENTER_PATH = Environment
            .getExternalStorageDirectory() + "/GSPAppCenter/";

    private String latestSplashVersionCode, splashUrl, clientUrl,
            updateDescription;
    private Activity context;
    private MyDialog dialog;
    private MyDialog mDownloadDialog;
    private Cancelable cancelable;

    private Handler mHandler;
    private Handler handler;
    private Boolean cancelUpdate = false;
    private TextView ratioText;
    private int progress;
    private long totalSize;
    private long downloadSize;
    private String downloadPercent;
    private String serverIP;
    private int updateType;

    private DecimalFormat format;

    public VersionUpdate(Activity context, Handler handler) {
        this.context = context;
        this.handler = handler;
        serverIP = ((NativeApplication)context.getApplicationContext()).getServerInstance().getServerIP();
        // Always prints two decimals and at least one integer digit, e.g. 1536 / 1024.0 prints as
        // "1.50".
        format=new DecimalFormat("####0.00");
        // The Handler is created with no Looper argument, so it binds to the calling thread's
        // Looper; the constructor therefore has to run on a thread that has one, and all dialog
        // and text updates then happen on that thread.
        handMessage();
    }

    private void handMessage() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOAD:
                        // Example: progress 42, downloadSize 1536 and totalSize 3145728 give the
                        // text "42%,  1.50KB/3.00MB".
                        downloadPercent = getPercent(progress);
                        String percent = downloadPercent + "," + "  "
                                + setFormat(downloadSize) + "/"
                                + setFormat(totalSize);

                        ratioText.setText(percent);
                        break;
                    case DOWNLOAD_FINISH:
                        mDownloadDialog.dismiss();
                        installApk();
                        // The current activity is finished only when it is MainActivity, so the
                        // installer is left in front; other activities stay open.
                        if(context instanceof MainActivity){
                            context.finish();
                        }
                        break;
                    case DOWNLOAD_FAIL:
                        mDownloadDialog.dismiss();
                        MyToast.showToast(context,context.getString(R.string.update_fail));
                        // On failure the dialog matching updateType is shown again so the user can
                        // retry; any type other than forced or mismatch falls through to the
                        // optional dialog.
                        if (updateType == FORCE_UPDATE) {
                            showForceUpdateDlg(clientUrl, updateDescription);
                        } else if (updateType == APPNOTMATCH) {
                            showAppNotMatchDlg(clientUrl, updateDescription);
                        } else {
                            showSelectUpdateDlg(clientUrl, updateDescription);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
    private String getPercent(int progress) {
        StringBuilder builder = new StringBuilder();
        builder.append(progress).append("%");
        return builder.toString();
    }
    /**
     * Picks the unit by size: below 1024 the raw count with "B" (1023 gives "1023B"), below
     * 1024*1024 in KB (1024 gives "1.00KB"), otherwise in MB.
     */
    private String setFormat(long data) {
        if (data < 1024) {
            StringBuilder builder = new StringBuilder();
            builder.append(data).append("B");
            return builder.toString();
        }else if(data<1024*1024){
            StringBuilder builder = new StringBuilder();
            builder.append(format.format(data / KBDATA)).append("KB");
            return builder.toString();
        }else{
            StringBuilder builder = new StringBuilder();
            builder.append(format.format(data / MBDATA)).append("MB");
            return builder.toString();
        }
    }
    /**
     * 应用内容和已上传更新包不匹配，必须更新版本
     *
     * @param clientFileUrl
     * @param description
     */
    public void showAppNotMatchDlg(String clientFileUrl, String description) {
        // URL, description and type are kept in fields so the download, the cancel button and the
        // failure branch in mHandler can use them later.
        clientUrl = clientFileUrl;
        updateDescription = description;
        updateType = APPNOTMATCH;
        dialog = new MyDialog(context, R.layout.dialog_two_buttons);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(description);
        // Not cancelable, so the back key cannot close the dialog; the user must download or exit.
        dialog.setCancelable(false);
        dialog.show();
        Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
        Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
        okBt.setText(context.getString(R.string.download_new_app));
        cancelBt.setText(context.getString(R.string.exit));
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((NativeApplication) context.getApplicationContext()).exit();
            }
        });
        dialog.show();
    }

    /**
     * 可选更新dialog
     *
     * @param clientFileUrl
     * @param description
     */
    public void showSelectUpdateDlg(String clientFileUrl, String description) {
        // Stores the URL and description for the later download and for re-showing this dialog if
        // the download fails.
        clientUrl = clientFileUrl;
        updateDescription = description;
        dialog = new MyDialog(context, R.layout.dialog_two_buttons);
        dialog.setCancelable(false);
        Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
        okBt.setText(R.string.update);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(description);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
        cancelBt.setText(R.string.do_not_update);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The caller's handler is optional; with none, declining only closes the dialog.
                if (handler != null) {
                    handler.sendEmptyMessage(OPTIONAL_UPDATE_CANCEL);
                }
            }
        });
        dialog.show();
    }

    /**
     * 强制更新dialog
     *
     * @param clientFileUrl
     * @param description
     */
    public void showForceUpdateDlg(String clientFileUrl, String description) {
        clientUrl = clientFileUrl;
        updateDescription = description;
        // Marking the type as forced makes both cancelling the download and a failed download lead
        // back to exit or this dialog.
        updateType = FORCE_UPDATE;
        dialog = new MyDialog(context, R.layout.dialog_two_buttons);
        dialog.setCancelable(false);
        Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
        okBt.setText(R.string.update);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(description);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
        cancelBt.setText(R.string.exit);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((NativeApplication) context.getApplicationContext()).exit();
            }
        });
        dialog.show();
    }

    /**
     * Builds the progress dialog and its cancel button, then starts the download; the dialog
     * itself is shown only when the download reports onStarted.
     */
    private void showDownloadDialog() {
        cancelUpdate = false;
        mDownloadDialog = new MyDialog(context,
                R.layout.dialog_app_update_progress);
        mDownloadDialog.setCancelable(false);
        ratioText = (TextView) mDownloadDialog.findViewById(R.id.ratio_text);
        Button cancelBt = (Button) mDownloadDialog
                .findViewById(R.id.cancel_bt);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelable is null if no download has been started, for example when storage was
                // not mounted.
                if (cancelable != null) {
                    cancelable.cancel();
                }
                mDownloadDialog.dismiss();
                // For forced or mismatch updates, cancelling the download exits the application;
                // for other types the caller is told the optional update was cancelled.
                if(updateType==FORCE_UPDATE||updateType==APPNOTMATCH){
                    ((NativeApplication) context.getApplicationContext()).exit();
                }else {
                    if (handler != null) {
                        handler.sendEmptyMessage(OPTIONAL_UPDATE_CANCEL);
                    }
                }
            }
        });
        downloadApk();
    }

    private void downloadApk() {

        // Without mounted external storage only a toast appears; no request is sent and the
        // progress dialog is never shown.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            String downloadUrl = HandleUri.getUri(context,clientUrl);
            RequestParams params = new RequestParams(downloadUrl);
            params.setSaveFilePath(APP_CENTER_PATH + "update.apk");
            // The returned Cancelable is kept so the progress dialog's cancel button can abort the
            // request.
            cancelable = x.http().get(params, new ProgressCallback<File>() {
                @Override
                public void onSuccess(final File file) {
                    // Completion is routed through mHandler, which closes the progress dialog and
                    // calls installApk.
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // Both handlers are told: mHandler closes the progress dialog and re-shows an
                    // update dialog, while the caller gets MAIN_DOWNLOAD_FAIL (value 9).
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                    if (handler != null) {
                        handler.sendEmptyMessage(MAIN_DOWNLOAD_FAIL);
                    }
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {
                    // The progress dialog appears only once the request has actually started.
                    mDownloadDialog.show();
                }

                @Override
                public void onLoading(long total, long current,
                                      boolean isDownloading) {
                    totalSize = total;
                    downloadSize = current;
                    // Float division before scaling, then truncation: total 2000 and current 500
                    // give 25. A total of zero or less gives 0, so an unknown length cannot divide
                    // by zero.
                    progress = total > 0 ? (int) (((float) current / total) * 100) : 0;
                    // Progress messages are posted only while the dialog is visible, so the
                    // progress text stops changing after the dialog is dismissed.
                    if (mDownloadDialog != null
                            && mDownloadDialog.isShowing()) {
                        mHandler.sendEmptyMessage(DOWNLOAD);
                    }
                }
            });
        } else {
            MyToast.showToast(context, R.string.no_sdcard);
        }

    }
    /**
     * Reads the fixed file that downloadApk saves to; if it is missing, a failure toast is shown
     * and nothing is launched.
     */
    public void installApk() {
        File apkfile = new File(APP_CENTER_PATH, "update.apk");
        if (!apkfile.exists()) {
            MyToast.showToast(context, R.string.update_fail);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task, independent of the activity stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(intent);

    }
}
