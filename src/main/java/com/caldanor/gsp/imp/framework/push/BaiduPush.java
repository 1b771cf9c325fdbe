/*
 * Registers the app with the push service, binds the push channel to the server, and turns
 * received push messages into system notifications. bindPushChannel calls the server on a worker
 * thread and, on status 200, posts to a handler that records the bound user and notifies each
 * message the server returned. updateContent parses a pushed JSON message and, unless the check is
 * turned off, notifies only when its user code matches the current session's. initNotify checks
 * the receive settings stored through DbDao, takes a rolling notification id kept in shared
 * preferences, builds the tap target from the message uri and applies the sound and vibration
 * settings.
 */
package com.caldanor.gsp.imp.framework.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.bean.GetBindPushChannelResult;
import com.caldanor.gsp.imp.framework.bean.PushMsg;
import com.caldanor.gsp.imp.framework.database.DbDao;
import com.caldanor.gsp.imp.framework.ui.BlankActivity;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.GSPStateToMap;
import com.caldanor.gsp.imp.framework.utils.HandleUri;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPush {
    private static final String TAG = "BaiduPush";
    private String configNotifyID = "pushmsg_id_config.xml";
    // 百度推送
    private Context context;
    private Boolean isVoiceOpen;
    private Boolean isShokeOpen;
    private NotificationManager manager;

    /**
     * The handler is built on the thread that constructs BaiduPush, so results sent from the bind
     * worker thread are handled there; that thread needs a Looper.
     */
    private Handler handler;

    // 绑定成功
    protected static final int BIND_PUSHCHANNEL_SUCCESS = 0;
    // 绑定失败
    protected static final int BIND_PUSHCHANNEL_FAIL = BIND_PUSHCHANNEL_SUCCESS + 1;
    // 更新APP命令
    protected static final int UPDATE = BIND_PUSHCHANNEL_FAIL + 1;

    /**
     * The bind worker thread writes this, and the handler's thread reads it when
     * BIND_PUSHCHANNEL_SUCCESS arrives; that message is sent only after it is set.
     */
    private GetBindPushChannelResult getBindPushChannelResult;

    public BaiduPush(Context context) {
        // The handler is built before context is assigned; this works because context is read only
        // when a message is handled.
        handMessage();
        this.context = context;
    }

    // 绑定baidu推送服务
    public void bindPushService() {
        PushManager.startWork(context, 0,
                PushMessageUtils.getMetaValue(context, "api_key"));

    }

    private void handMessage() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case BIND_PUSHCHANNEL_SUCCESS:
                        // 绑定推送服务成功
                        String tempUser = MySharedPreference.getStringInfo(context, "tempUser", "");
                        MySharedPreference.saveInfo(context,
                                "lastBindUser", tempUser);
                        notifyUnbindedMsg();
                        break;

                    default:
                        break;
                }
            }

        };
    }

    private void notifyUnbindedMsg() {
        // Each message returned with the bind result goes to initNotify in list order; an empty
        // list shows nothing.
        List<PushMsg> msgList = this.getBindPushChannelResult.getMsgList();
        if (msgList.size() > 0) {
            for (int i = 0; i < msgList.size(); i++) {
                this.initNotify(msgList.get(i));
            }
        } else {
            return;
        }
    }

    // 接收到推送
    public void updateContent(String content) {
        // This overload checks that the message's user code matches the session's.
        updateContent(content, true);
    }

    // 接收到推送
    public void updateContent(String content, boolean isHasUserCode) {

        // Each message is appended to the shared log cache as a new "HH-mm-ss: content" line, with
        // no leading newline when the cache is empty.
        String logText = "" + PushMessageUtils.logStringCache;
        if (!logText.equals("")) {
            logText += "\n";
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
        logText += sDateFormat.format(new Date()) + ": ";
        PushMessageUtils.logStringCache = logText + content;
        try {
            // 将json数据转化为PushMsg对象
            JSONObject jObject = new JSONObject(content);
            PushMsg pushMsg = new PushMsg(jObject);
            // 接收到到推送的时候，判断推送消息中的用户名和当前用户是否一致
            String userCode = pushMsg.getUserCode();

            // If the session map has no UserCode, myUserCode is null and the message is dropped
            // below whenever the check is on.
            String myUserCode = (String) GSPStateToMap.getGSPStateMap(context).get("UserCode");
            // 当前用户和推送消息用户一致时，或者推送的时候未校验
            if (isHasUserCode) {
                // The comparison ignores case, so "Admin" matches "admin".
                if (myUserCode != null
                        && myUserCode.toLowerCase().equals(
                        userCode.toLowerCase())) {
                    this.initNotify(pushMsg);
                }
            } else {
                this.initNotify(pushMsg);
            }

        } catch (JSONException e) {
            // Malformed JSON is logged and ignored, and no notification is shown.
            e.printStackTrace();
            LogConfig.debug(TAG, e.toString());
        }
    }

    // 初始化通知栏
    private void initNotify(PushMsg pushMsg) {
        // Settings are checked before the id counter moves, so a suppressed message uses up no id.
        if (!isReceiveNow()) {
            return;
        }
        // 更改推送的角标id
        int maxNotifyID = MySharedPreference.getIntInfo(context, "maxNotifyID", 0);
        if (maxNotifyID == Integer.MAX_VALUE) {
            maxNotifyID = 0;
        }
        int notifyID = ++maxNotifyID;
        MySharedPreference.saveInfo(context, "maxNotifyID", notifyID);

        String title = pushMsg.getTitle();
        String content = pushMsg.getContent();
        String uri = pushMsg.getUri();
        Intent intent = new Intent();
        PendingIntent pi = null;
        // pi stays null unless the uri is http-style or a known comm: command, and then no
        // notification is posted.
        pi = handleUri(uri, intent, pi, notifyID);

        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        DbDao dao = new DbDao(context);
        // 默认开启声音
        isVoiceOpen = Boolean.parseBoolean(dao.find("isVoiceOpen", "true"));
        // 默认开启震动
        isShokeOpen = Boolean.parseBoolean(dao.find("isShokeOpen", "true"));

        if (pi != null) {
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(context.getString(R.string.notification_ticker))
                    .setContentTitle(title).setContentText(content)
                    .setContentIntent(pi).setAutoCancel(true).build();
            // 判断是否开启声音
            if (isVoiceOpen) {
                // Sound and vibration are OR-ed into the defaults bits the builder produced.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            // 判断是否震动
            if (isShokeOpen) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            // Because each message gets a fresh id, it gets its own notification instead of
            // replacing the last one.
            manager.notify(notifyID, notification);
        }
    }

    // 是否接收推送消息：消息开关(设置)打开，且全天接收或当前时间在接收时段(消息提醒设置，当天的分钟数)内
    private boolean isReceiveNow() {
        DbDao dao = new DbDao(context);
        if (!Boolean.parseBoolean(dao.find("isMsgReceive", "true"))) {
            return false;
        }
        if (Boolean.parseBoolean(dao.find("isReceiveAllTime", "true"))) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        // Times are minutes since midnight; the defaults are 420 (07:00) and 1380 (23:00), and
        // both ends are inclusive, so 23:00 still receives and 23:01 does not. The window does not
        // wrap past midnight: a start after the end rejects every time.
        int nowNum = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return nowNum >= Integer.parseInt(dao.find("startTime", 7 * 60 + ""))
                && nowNum <= Integer.parseInt(dao.find("endTime", 23 * 60 + ""));
    }

    // 根据uri的不同，跳转到不同的页面
    protected PendingIntent handleUri(String uri, Intent intent,
                                      PendingIntent pi, int notifyID) {
        // Any exception in the branches below is swallowed, and pi comes back as it was passed in,
        // which is null from initNotify.
        try {
            String uri1 = HandleUri.getUri(context, uri);

            if (uri1.startsWith("http")) {
                // 以http://开头,跳转到指定的页面
                Intent httpIntent = new Intent();
                httpIntent.putExtra("splashImg", "splash");
                httpIntent.putExtra("indexPage", uri1);
                httpIntent.setClass(context, BlankActivity.class);
                // NEW_TASK lets the activity start from a notification outside an existing
                // activity stack; SINGLE_TOP reuses a BlankActivity that is already on top.
                httpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                httpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Using notifyID as the request code keeps each notification's PendingIntent
                // distinct, and FLAG_CANCEL_CURRENT replaces any older one with the same code.
                pi = PendingIntent.getActivity(context, notifyID,
                        httpIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            } else if (uri1.startsWith("activity:")) {
                // 以activity:开头,跳转到指定的activity
            } else if (uri1.startsWith("comm:")) {
                // 以comm:开头,执行对应的命令
                String uriStr = uri1.split("//")[1];
                int commandID = -1;
                if (uriStr.equals("update")) {
                    // 更新APP
                    commandID = UPDATE;
                }
                if (commandID != -1) {
                    // ExcuteCommand returns the intent it was given, here the empty one from
                    // initNotify.
                    Intent intent1 = this.ExcuteCommand(commandID, intent);
                    pi = PendingIntent.getActivity(context, notifyID,
                            intent1, PendingIntent.FLAG_CANCEL_CURRENT);

                }
            }
        } catch (Exception e) {
        }

        return pi;
    }

    protected Intent ExcuteCommand(int commandID, Intent intent) {

        switch (commandID) {
            default:
                break;
        }
        return intent;
    }

    // 绑定通道
    public void bindPushChannel(final String channelId, final String userId) {
        String gspState = ((NativeApplication) context.getApplicationContext())
                .getGSPState();
        // Binding is skipped when the network is down or when the global session is empty.
        if (CheckNetStatus.isNetworkConnected(context) && !TextUtils.isEmpty(gspState)) {
            // 绑定通道
            new Thread(new Runnable() {

                @Override
                public void run() {
                    WebService webService = new WebServiceImpl(context);
                    getBindPushChannelResult = webService.bindPushChannel(
                            channelId, userId);
                    // A null result sends no message, so neither success nor failure is reported;
                    // only status 200 counts as success.
                    if (!getBindPushChannelResult.getIsResultNull()) {
                        if (getBindPushChannelResult.getstatusCode() == 200) {
                            handler.sendEmptyMessage(BIND_PUSHCHANNEL_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(BIND_PUSHCHANNEL_FAIL);
                        }
                    }
                }
            }).start();
        }

    }
}
