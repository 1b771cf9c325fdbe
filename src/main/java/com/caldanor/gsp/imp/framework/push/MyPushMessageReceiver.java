package com.caldanor.gsp.imp.framework.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

/**
 * 接收百度推送服务的广播：绑定结果和推送消息
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MyPushMessageReceiver";

    /**
     * 绑定推送服务的结果。成功(errorCode 为 0)时保存 channelId 和 userId(注销时用)，并把通道绑定到当前用户
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
                       String channelId, String requestId) {
        LogConfig.debug(TAG, "onBind errorCode=" + errorCode + " appid=" + appid + " userId="
                + userId + " channelId=" + channelId + " requestId=" + requestId);
        if (errorCode == 0) {
            MySharedPreference.saveInfo(context, "channelId", channelId);
            MySharedPreference.saveInfo(context, "userId", userId);
            new BaiduPush(context).bindPushChannel(channelId, userId);
        }
    }

    /**
     * 收到推送消息，显示在通知栏
     */
    @Override
    public void onMessage(Context context, String message, String customContent) {
        LogConfig.debug(TAG, "onMessage message=" + message + " customContent=" + customContent);
        new BaiduPush(context).updateContent(message);
    }
}
