package com.caldanor.gsp.imp.framework.service;

import android.app.IntentService;
import android.content.Intent;

import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;

/**
 * 未读消息数：向服务器取未读消息数，以广播"NewMsgService"(int extra "count")通知主界面
 */
public class NewMsgService extends IntentService {

	public NewMsgService() {
		super("NewMsgService");
	}

	/**
	 * Runs on the service's worker thread, once for each start.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Offline, nothing is sent, so the mark keeps its state.
		if (!CheckNetStatus.isNetworkConnected(this)) {
			return;
		}
		WebService webService = new WebServiceImpl(this);
		int count = webService.getMsgNotRead().getResult();
		Intent countIntent = new Intent("NewMsgService");
		countIntent.putExtra("count", count);
		sendBroadcast(countIntent);
	}
}
