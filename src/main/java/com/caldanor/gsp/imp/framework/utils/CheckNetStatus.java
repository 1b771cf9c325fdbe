/*
 * Tells whether the device has an active network, using ConnectivityManager.getActiveNetworkInfo.
 * When offline, the one-argument form shows the network-exception toast unless the context is
 * NotificationService or NewMsgService. The two-argument form shows that toast only when
 * isShowToast is true.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.service.NewMsgService;
import com.caldanor.gsp.imp.framework.service.NotificationService;

/**
 * Description:检查本地网络状态
 */
public class CheckNetStatus {
	// 传入的上下文
	private Context context;

	/**
	 * 获取网络状态，在NotificationService和NewMsgService中不提示
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);// 获得本地系统中网络状态的对象
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// Only a non-null active network counts; its connection state is not inspected.
		if (mNetworkInfo != null) {// 说明有网络
			return true;// 表示网络正在连接
		}else{
			// The two services get no toast, so checks made from them stay silent.
			if(context instanceof NotificationService || context instanceof NewMsgService){
				
			}else{
				MyToast.showToast(context, context.getString(R.string.network_exception));
			}
		}
		return false;
	}
	
	/**
	 * 获取网络状态
	 */
	public static boolean isNetworkConnected(Context context, boolean isShowToast) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);// 获得本地系统中网络状态的对象
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {// 说明有网络
			return true;// 表示网络正在连接
		}else{
			if(isShowToast){
				MyToast.showToast(context, context.getString(R.string.network_exception));
			}
		}
		return false;
	}
}
