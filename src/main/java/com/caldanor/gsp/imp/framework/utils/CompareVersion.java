/*
 * Compares dotted three-part version strings to decide update actions. isHasUpdate checks the
 * client version against the server's newest and minimum versions and returns one of the code
 * constants. isSplashHasUpdate decides whether a splash image from the server applies to the
 * client. Both treat a null argument, or a split that does not give exactly three parts, as no
 * update. Both parse segments with Integer.parseInt, which throws NumberFormatException on a
 * non-numeric segment; it is not caught here.
 */
package com.caldanor.gsp.imp.framework.utils;

/** 
 * Description:版本比较类
 */
public class CompareVersion {
	// 不需要更新
	protected static final int NO_UPDATE = 12;
	// 可选择更新
	protected final static int SELECT_UPDATE = 13;
	// 强迫性更新
	protected static final int FORCE_UPDATE = 14;
	// 下载应用程序
	protected final static int DOWNLOAD_NEW_APP = 20;
	private static final String TAG = "CompareVersion";

	/**
	 * 版本比较包括客户端和服务器端
	 * @param clientstr 客户端版本
	 * @param maxserverstr 服务器端最新版本
	 * @param minserverstr 服务器端支持最低版本
	 * @return NO_UPDATE:不需要更新；SELECT_UPDATE：可选择更新；FORCE_UPDATE：强迫性更新;DOWNLOAD_NEW_APP:下载应用程序
	 */
	public static int isHasUpdate(String clientstr, String maxserverstr,
			String minserverstr) {
		int temp = NO_UPDATE;// 默认不需要更新
		if (clientstr == null || maxserverstr == null || minserverstr == null) {// 有为空的，则不需要更新
			return temp;
		}
		// 拆分版本的每段号码
		String[] clientstrs = clientstr.split("\\.");
		String[] maxstrs = maxserverstr.split("\\.");
		String[] minstrs = minserverstr.split("\\.");
		// 开始比较 客户端版本如果解析错误屏蔽
		if (clientstrs.length != 3) {
			LogConfig.exceptionDebug(TAG, "\u5ba2\u6237\u7aef\u7248\u672c\u4e0d\u6b63\u786e\uff01\u5f53\u524d\u5ba2\u6237\u7aef\u7248\u672c\u4e3a\uff1a" + clientstr);
		} else {
			if (maxstrs.length != 3) {// 如果服务器端解析错误，也屏蔽
				LogConfig.exceptionDebug(TAG, "\u670d\u52a1\u5668\u7aef\u8fd4\u56de\u5ba2\u6237\u7aef\u6700\u65b0\u7248\u672c\u4e0d\u6b63\u786e\uff01\u8fd4\u56de\u5ba2\u6237\u7aef\u6700\u65b0\u7248\u672c\u4e3a\uff1a" + maxserverstr);
				return temp;
			} else if (minstrs.length != 3) {// 如果服务器端解析错误，也屏蔽
				LogConfig.exceptionDebug(TAG, "\u670d\u52a1\u5668\u7aef\u8fd4\u56de\u5ba2\u6237\u7aef\u9700\u8981\u6700\u4f4e\u7248\u672c\u4e0d\u6b63\u786e\uff01\u8fd4\u56de\u5ba2\u6237\u7aef\u9700\u8981\u6700\u4f4e\u7248\u672c\u4e3a\uff1a"
						+ minserverstr);
				return temp;
			}
			// The first two segments must equal those of both server versions, otherwise the app
			// must be downloaded anew; for example client 2.1.3 with minimum 2.2.0 gives
			// DOWNLOAD_NEW_APP.
			if (Integer.parseInt(clientstrs[0]) != Integer.parseInt(minstrs[0])) {// 只能下载大版本
				temp = DOWNLOAD_NEW_APP;
				return temp;
			} else if (Integer.parseInt(clientstrs[0]) != Integer
					.parseInt(maxstrs[0])) {// 只能下载大版本
				temp = DOWNLOAD_NEW_APP;
				return temp;
			} else if (Integer.parseInt(clientstrs[1]) != Integer
					.parseInt(minstrs[1])) {// 只能下载大版本
				temp = DOWNLOAD_NEW_APP;
				return temp;
			} else if (Integer.parseInt(clientstrs[1]) != Integer
					.parseInt(maxstrs[1])) {// 只能下载大版本
				temp = DOWNLOAD_NEW_APP;
				return temp;
			}else if (Integer.parseInt(clientstrs[2]) < Integer
					.parseInt(minstrs[2])) {// 强迫更新
				temp = FORCE_UPDATE;
				return temp;
			} else if (Integer.parseInt(clientstrs[2]) < Integer
					.parseInt(maxstrs[2])) {// 选择更新
				temp = SELECT_UPDATE;
				return temp;
			}

		}
		return temp;
	}

	/**
	 * 开屏Splash版本比较，splash图一次只能更新一个版本，高版本不能下低
	 * @param clientstr 客户端版本
	 * @param serverstr 服务器端版本
	 * @return true 服务器端版本比客户端的高，需要下载更新Splashscreen，false这种情况不用更新
	 */
	public static boolean isSplashHasUpdate(String clientstr, String serverstr) {
		boolean temp = false;// 默认不需要更新
		if (clientstr == null || serverstr == null) {// 有为空的，则不需要更新
			return temp;
		}
		// 拆分版本的每段号码
		String[] clientstrs = clientstr.split("\\.");
		String[] serverstrs = serverstr.split("\\.");
		// 开始比较 版本格式不正确时不更新
		if (clientstrs.length == 3 && serverstrs.length == 3) {
			// A splash update needs the same first two segments and a higher server third segment.
			// Client 1.2.3 with server 1.2.5 gives true; server 1.3.5 or 1.2.2 gives false.
			if (Integer.parseInt(clientstrs[0]) != Integer
					.parseInt(serverstrs[0])) {// 只能下载同一大版本的splashscreen
				temp = false;
				return temp;
			} else if (Integer.parseInt(clientstrs[1]) != Integer
					.parseInt(serverstrs[1])) {// 只能下载同一大版本的splashscreen
				temp = false;
				return temp;
			} else if (Integer.parseInt(clientstrs[2]) < Integer
					.parseInt(serverstrs[2])) {// 选择更新
				temp = true;
				return temp;
			}
		}
		return temp;
	}
}
