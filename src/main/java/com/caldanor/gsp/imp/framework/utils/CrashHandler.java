package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description:未捕获异常的处理。把异常写入存储卡的 GSPAppCenter/error.txt(主界面启动时由
 * WebServiceImpl.uploadExceptionMsg 上传后删除)，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	// 系统默认的处理器
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 注册为默认的未捕获异常处理器
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复注册时不把自己当作原来的处理器
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashInfo(ex);
		} catch (Throwable e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 追加写入 error.txt：时间和异常堆栈；上传前的多次异常都保留
	 */
	private void saveCrashInfo(Throwable ex) throws Exception {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		ex.printStackTrace(printWriter);
		printWriter.close();

		File file = new File(Environment.getExternalStorageDirectory() + "/GSPAppCenter/error.txt");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file, true);
		try {
			out.write(writer.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		LogConfig.exceptionDebug(TAG, writer.toString());
	}
}
