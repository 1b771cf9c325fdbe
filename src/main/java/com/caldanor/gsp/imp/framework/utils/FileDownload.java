/*
 * Downloads a file linked from a web page to external storage and then opens it with an app that
 * handles its type. showDownloadDialog moves to the UI thread, checks the activity and storage,
 * builds the progress dialog with its cancel button, and then calls downloadFile. downloadFile
 * starts an xUtils GET whose callbacks show the dialog, update its bar and text, and on success
 * close it and call openFile. The dialog views are assigned before the request starts, so the
 * callbacks can use them. The request handle in cancelable is what the cancel button stops.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description:网页中的文件下载：显示下载进度，下载完成后用系统中能打开该类型文件的应用打开。
 * 文件保存在存储卡的 GSPAppCenter/download/ 下
 */
public class FileDownload {
	private static final String TAG = "FileDownload";
	/**
	 * Computed once when the class loads; every download is saved here under the name taken from
	 * its URL.
	 */
	protected static final String DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory() + "/GSPAppCenter/download/";
	protected static double MBDATA = 1024 * 1024;
	protected static double KBDATA = 1024;

	private Activity context;
	// 下载地址，以 /cwbase 开头时为当前服务器上的地址
	private String uri;
	private String fileName;

	private MyDialog mDownloadDialog;
	private ProgressBar progressBar;
	private TextView ratioText;
	private Callback.Cancelable cancelable;

	public FileDownload(Activity context, String uri) {
		this.context = context;
		this.uri = uri;
		this.fileName = getFileName(uri);
	}

	/**
	 * 显示下载进度框并开始下载；可在网页脚本的线程中调用
	 */
	public void showDownloadDialog() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A finishing activity gets no dialog and no download.
				if (context.isFinishing()) {
					return;
				}
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					MyToast.showToast(context, R.string.no_sdcard);
					return;
				}
				mDownloadDialog = new MyDialog(context, R.layout.dialog_file_download_progress);
				// The back key and outside taps cannot close the dialog; only the cancel button
				// does, and it also cancels the request.
				mDownloadDialog.setCancelable(false);
				ratioText = (TextView) mDownloadDialog.findViewById(R.id.ratio_text);
				progressBar = (ProgressBar) mDownloadDialog.findViewById(R.id.update_progress);
				Button cancelBt = (Button) mDownloadDialog.findViewById(R.id.cancel_bt);
				cancelBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDownloadDialog.dismiss();
						if (cancelable != null) {
							cancelable.cancel();
						}
					}
				});
				downloadFile();
			}
		});
	}

	/**
	 * xUtils 的回调在主线程中执行
	 */
	private void downloadFile() {
		File dir = new File(DOWNLOAD_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		RequestParams params = new RequestParams(HandleUri.getUri(context, uri));
		params.setSaveFilePath(DOWNLOAD_PATH + fileName);
		// 服务器给出文件名(Content-Disposition)时按它命名；每次重新下载，不续传
		params.setAutoRename(true);
		params.setAutoResume(false);
		cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
				mDownloadDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// 长度未知时只显示已下载的大小
				if (total > 0) {
					// Float division gives the percentage, e.g. current 500000 of total 2000000 is
					// 0.25, so 25; long division would give 0 until the end.
					int progress = (int) (((float) current / total) * 100);
					progressBar.setProgress(progress);
					// For that case the text reads "25%,  488.28KB/1.91MB".
					ratioText.setText(progress + "%," + "  " + setFormat(current) + "/" + setFormat(total));
				} else {
					ratioText.setText(setFormat(current));
				}
			}

			@Override
			public void onSuccess(File result) {
				if (mDownloadDialog.isShowing()) {
					mDownloadDialog.dismiss();
				}
				openFile(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogConfig.exceptionDebug(TAG, ex.toString());
				if (mDownloadDialog.isShowing()) {
					mDownloadDialog.dismiss();
				}
				MyToast.showToast(context, R.string.download_fail);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 按扩展名找打开的应用
	 */
	private void openFile(File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension == null ? "" : extension.toLowerCase(Locale.US));
		if (TextUtils.isEmpty(type)) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app can open the file, the toast shows the path where it was saved.
			MyToast.showToast(context, file.getPath());
		}
	}

	/**
	 * 地址最后一段(去掉参数)作为文件名，如 ".../files/report.pdf?id=1" 得到 "report.pdf"
	 */
	private static String getFileName(String uri) {
		// The query is cut off before the last segment is taken, so a "/" inside the query has no
		// effect; a URI that ends in "/" gives an empty name.
		String path = uri.indexOf('?') >= 0 ? uri.substring(0, uri.indexOf('?')) : uri;
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private String setFormat(long data) {
		DecimalFormat df = new DecimalFormat("####0.00");
		// Under 1024 bytes the count is plain, e.g. 512 gives "512B"; under 1 MiB it is KB, e.g.
		// 1536 gives "1.50KB"; anything larger is MB with two decimals.
		if (data < 1024) {
			return String.valueOf(data) + "B";
		} else if (data < 1024 * 1024) {
			return df.format(data / KBDATA) + "KB";
		} else {
			return df.format(data / MBDATA) + "MB";
		}
	}
}
