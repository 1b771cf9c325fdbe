/*
 * Downloads an app's package file, shows its progress in a dialog, then launches the system
 * installer on it. The constructor fixes the save name and source URL and creates mHandler.
 * showDownloadDialog builds the progress dialog only when the given activity is on top of its
 * task, then calls downloadFile, which starts an xUtils GET that saves under DOWNLOAD_PATH. The
 * download callbacks store sizes and progress in fields and post what codes to mHandler, which
 * redraws the bar, opens the finished file or reports failure. The caller's own handler receives
 * REGISTER_BROADCAST before the installer starts and ADD_APP_FAIL on cancel.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.bean.App;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadApkThread {

	private long totalSize;
	private long downloadSize;

	private Callback.Cancelable cancelable;
	/**
	 * REGISTER_BROADCAST and ADD_APP_FAIL go to the caller's handler; DOWNLOAD, DOWNLOAD_FINISH
	 * and DOWNLOAD_FAIL are handled only by mHandler.
	 */
	protected static final int REGISTER_BROADCAST = 100;
	protected static final int DOWNLOAD = 5;
	protected static final int DOWNLOAD_FAIL = 7;
	protected static final int DOWNLOAD_FINISH = 6;
	/**
	 * These are doubles so that setFormat's division keeps the fraction.
	 */
	protected static double MBDATA = 1024 * 1024;
	protected static double KBDATA = 1024;
	protected static final int ADD_APP_FAIL = 0;
	protected static final String DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory() + "/GSPAppCenter/download/";
	private int progress;

	private Boolean cancelUpdate = false;

	private Activity context;

	private App app;
	private Handler handler;

	private String fileName;
	private String url;

	private ProgressBar progressBar;

	private LinearLayout progressLayout;

	private TextView ratioText;

	private MyDialog mDownloadDialog;

	private Handler mHandler;

	private MyDialog openFileDlg;

	public DownloadApkThread(Activity context, App app, Handler handler) {
		this.context = context;
		this.app = app;
		this.handler = handler;

		// ID and version are joined with no separator, so ID "abc" and version "1.2" save as
		// "abc1.2.apk".
		fileName = app.getAppID() + app.getVersion();

		url = app.getUri();

		handMessage();
	}

	private void handMessage() {
		// new Handler() binds to the current thread's Looper, so this object must be constructed
		// on a thread that has one, normally the UI thread that owns these views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD:
					// Reads progress, downloadSize and totalSize as last written by onLoading, so
					// a late message shows the newest values.
					progressBar.setProgress(progress);
					String percent = getPercent(progress);

					String size = percent + "," + "  " + setFormat(downloadSize)
							+ "/" + setFormat(totalSize);
					ratioText.setText(size);
					break;
				case DOWNLOAD_FINISH:
					openFile(DOWNLOAD_PATH + fileName + ".apk");
					break;

				case DOWNLOAD_FAIL:
					mDownloadDialog.dismiss();
					Toast.makeText(context, R.string.download_fail,
							Toast.LENGTH_SHORT).show();
					break;
				}

			};
		};
	}

	public void showDownloadDialog(final String path) {
		// If the activity is not in front, nothing is built and no download starts.
		if (context != null && isTopApp(context)) {
			cancelUpdate = false;
			mDownloadDialog = new MyDialog(context,
					R.layout.dialog_file_download_progress);
			mDownloadDialog.setCancelable(false);

			ratioText = (TextView) mDownloadDialog
					.findViewById(R.id.ratio_text);

			progressBar = (ProgressBar) mDownloadDialog
					.findViewById(R.id.update_progress);
			Button cancelBt = (Button) mDownloadDialog
					.findViewById(R.id.cancel_bt);
			cancelBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel tells the caller first, then aborts the request through the stored
					// Cancelable, then removes the partial file at path.
					if (handler != null) {
						handler.sendEmptyMessage(ADD_APP_FAIL);
					}
					if (cancelable != null) {
						cancelable.cancel();
					}
					mDownloadDialog.dismiss();
					cancelUpdate = true;
					deleteFile(path);
				}
			});

			// downloadFile relies on mDownloadDialog, progressBar and ratioText being set just
			// above, because onStarted shows the dialog.
			downloadFile();
		}
	}

	private String getPercent(int n) {
		return String.valueOf(n) + "%";
	}

	private String setFormat(long data) {
		DecimalFormat df = new DecimalFormat("####0.00");

		// Picks the unit by size: 512 gives "512B", 1536 gives 1536/1024 = "1.50KB", and 3145728
		// gives "3.00MB".
		if (data < 1024) {
			return String.valueOf(data) + "B";
		} else if (data < 1024 * 1024) {
			return String.valueOf(df.format(data / KBDATA)) + "KB";
		} else {
			return String.valueOf(df.format(data / MBDATA)) + "MB";
		}
	}

	public void showOpenDialog(final String path) {
		if (context != null && isTopApp(context)) {
			openFileDlg = new MyDialog(context, R.layout.dialog_two_buttons);
			openFileDlg.setCancelable(false);
			TextView text = (TextView) openFileDlg.findViewById(R.id.text);
			Button okBt = (Button) openFileDlg.findViewById(R.id.ok_bt);
			Button cancelBt = (Button) openFileDlg.findViewById(R.id.cancel_bt);
			text.setText("应用已下载成功，是否打开？");
			okBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFileDlg.dismiss();
					openFile(path);
				}
			});
			cancelBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFileDlg.dismiss();
				}
			});
			openFileDlg.show();
		}
	}

	public void openFile(String path) {
		if (handler != null) {
			handler.sendEmptyMessage(REGISTER_BROADCAST);
		}

		File file = new File(path);
		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file Uri to the system package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		context.startActivity(intent);
	}

	public void downloadFile() {
		// Clears the download directory, the same path as DOWNLOAD_PATH, through DataCleanManager
		// before each download.
		DataCleanManager
				.cleanCustomCache(Environment.getExternalStorageDirectory()
						+ "/GSPAppCenter/download/");
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final String downloadUrl = HandleUri.getUri(context, url);

			final RequestParams params = new RequestParams(downloadUrl);
			params.setSaveFilePath(DOWNLOAD_PATH + fileName + ".apk");
			// The Cancelable is kept so the dialog's cancel button can abort this request.
			cancelable = x.http().get(params,
					new Callback.ProgressCallback<File>() {
						@Override
						public void onStarted() {
							mDownloadDialog.show();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isDownloading) {
							totalSize = total;
							downloadSize = current;

							// Gives the integer percent of bytes received: total 200 and current
							// 50 give 25, and an unknown or zero total gives 0.
							progress = total > 0 ? (int) (((float) current / total) * 100) : 0;
							if (mHandler != null) {
								mHandler.sendEmptyMessage(DOWNLOAD);
							}
						}

						@Override
						public void onSuccess(File result) {
							// Opening the installer is posted to mHandler rather than done here,
							// and the progress dialog closes right after.
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							if (mDownloadDialog != null
									&& mDownloadDialog.isShowing()) {
								mDownloadDialog.dismiss();
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
						}

						@Override
						public void onWaiting() {

						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {

						}
					});

		} else {
			MyToast.showToast(context, R.string.no_sdcard);
		}
	}

	private boolean isTopApp(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the front task and compares its top activity's component with this
		// activity's; any other activity in front gives false.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo != null) {
			String topActivity = taskInfo.get(0).topActivity.toString();
			if (topActivity.equals(((Activity) context).getComponentName()
					.toString())) {
				return true;
			}
		}
		return false;
	}

	public void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// Directories are left in place; a missing path only logs a debug line.
			if (file.isFile()) {
				file.delete();
			}
		} else {
			Log.d("", "文件不存在！" + "\n");
		}
	}
}
