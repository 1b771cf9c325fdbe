package com.caldanor.gsp.imp.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.caldanor.gsp.imp.framework.api.APIInterfaceInstance;
import com.caldanor.gsp.imp.framework.api.APIService;
import com.caldanor.gsp.imp.framework.bean.GetCheckIfMsgValidResult;
import com.caldanor.gsp.imp.framework.bean.GetPushMsgResult;
import com.caldanor.gsp.imp.framework.bean.PushMsg;
import com.caldanor.gsp.imp.framework.push.BaiduPush;
import com.caldanor.gsp.imp.framework.utils.LogConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待推送消息：取服务器上待推送的消息，逐条检查是否仍有效，有效的显示为通知
 */
public class CoreService extends Service {
	private static final String TAG = "CoreService";
	// 尚未返回结果的检查数
	private int pendingChecks;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		APIService apiService = new APIService(this);
		apiService.setAPIInterface(new APIInterfaceInstance() {
			@Override
			public void returnPushMessageSuccess(GetPushMsgResult getMsgResult) {
				for (String msgContent : getMsgResult.getMsgContentList()) {
					checkMsg(msgContent);
				}
				if (pendingChecks == 0) {
					stopSelf();
				}
			}

			@Override
			public void returnPushMessageFail(String result) {
				LogConfig.debug(TAG, "GetPushMessage failed: " + result);
				stopSelf();
			}
		});
		apiService.getPushMsg();
		return START_NOT_STICKY;
	}

	/**
	 * 检查一条消息是否有效，有效时显示通知
	 */
	private void checkMsg(final String msgContent) {
		String msgID;
		try {
			msgID = new PushMsg(new JSONObject(msgContent)).getID();
		} catch (JSONException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
			return;
		}
		pendingChecks++;
		// One APIService for each message, as its answer does not name the message.
		APIService apiService = new APIService(this);
		apiService.setAPIInterface(new APIInterfaceInstance() {
			@Override
			public void returnCheckIfMsgValidSuccess(GetCheckIfMsgValidResult getCheckIfMsgValidResult) {
				if (getCheckIfMsgValidResult.getIsValid()) {
					// The list came with the user's own session and carries no UserCode.
					new BaiduPush(CoreService.this).updateContent(msgContent, false);
				}
				checkDone();
			}

			@Override
			public void returnCheckIfMsgValidFail(String result) {
				LogConfig.debug(TAG, "CheckMessageUnRead failed: " + result);
				checkDone();
			}
		});
		apiService.checkIfMsgValid(msgID);
	}

	private void checkDone() {
		pendingChecks--;
		if (pendingChecks == 0) {
			stopSelf();
		}
	}
}
