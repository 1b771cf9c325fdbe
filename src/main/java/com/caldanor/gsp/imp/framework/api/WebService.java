package com.caldanor.gsp.imp.framework.api;

import com.caldanor.gsp.imp.framework.bean.BoolenResult;
import com.caldanor.gsp.imp.framework.bean.CheckUpdateInfoResult;
import com.caldanor.gsp.imp.framework.bean.GetAppGroupResult;
import com.caldanor.gsp.imp.framework.bean.GetAppInfoResult;
import com.caldanor.gsp.imp.framework.bean.GetAppListResult;
import com.caldanor.gsp.imp.framework.bean.GetBindPushChannelResult;
import com.caldanor.gsp.imp.framework.bean.GetCaptchaResult;
import com.caldanor.gsp.imp.framework.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.framework.bean.GetGSPUserSearchResult;
import com.caldanor.gsp.imp.framework.bean.GetInitInformationResult;
import com.caldanor.gsp.imp.framework.bean.GetIntResult;
import com.caldanor.gsp.imp.framework.bean.GetLoginResult;
import com.caldanor.gsp.imp.framework.bean.GetModeResult;
import com.caldanor.gsp.imp.framework.bean.GetMsgDetailResult;
import com.caldanor.gsp.imp.framework.bean.GetMsgResult;
import com.caldanor.gsp.imp.framework.bean.GetMyAppResult;
import com.caldanor.gsp.imp.framework.bean.GetPwPolicyResult;
import com.caldanor.gsp.imp.framework.bean.GetReceivedMsgsResult;
import com.caldanor.gsp.imp.framework.bean.GetSendNewMsgResult;
import com.caldanor.gsp.imp.framework.bean.GetSendedMsgsResult;
import com.caldanor.gsp.imp.framework.bean.GetServerInfoResult;
import com.caldanor.gsp.imp.framework.bean.GetStringResult;
import com.caldanor.gsp.imp.framework.bean.GetUpdateInfoResult;
import com.caldanor.gsp.imp.framework.bean.GetUserInfoResult;
import com.caldanor.gsp.imp.framework.bean.GetUserPushMsgResult;
import com.caldanor.gsp.imp.framework.bean.Receiver;

import java.util.List;

/**
 * Synchronous contract for the GSP platform calls. Each method returns its result object directly
 * instead of through callbacks, as APIService does.
 */
public interface WebService {
    BoolenResult addApp(String appID, String groupID);

    GetBindPushChannelResult bindPushChannel(String channelID, String userID);

    CheckUpdateInfoResult checkUpdate(String version);

    BoolenResult clearUserMessage();

    BoolenResult deleteReceivedMsg(String msgID);

    BoolenResult deleteSendedMsg(String msgID);

    BoolenResult deleteUserMessage(String msgID);

    GetAppInfoResult getAppExtendedInfo(String appID);

    GetAppGroupResult getAppGroup();

    GetCaptchaResult getCaptcha(String account, String captchaType);

    GetAppListResult getEnabledAppbyGroup(String groupID);

    GetAppListResult getLatestAppList();

    GetMsgDetailResult getMessage(String msgID);

    GetModeResult getMode(String userName);

    GetIntResult getMsgNotRead();

    GetMyAppResult getMyAppList();

    GetPwPolicyResult getPassWordComplexity();

    /**
     * Overload that names the user explicitly. The no-argument form takes no user name.
     */
    GetPwPolicyResult getPassWordComplexity(String userName);

    // Get the pushed message
    GetMsgResult getPushMsg();

    GetReceivedMsgsResult getReceivedMessages(int page);

    GetAppListResult getRecommandAppList();

    GetAppListResult getSearchAppList(String keyword);

    GetSendedMsgsResult getSendedMessages(int page);

    /**
     * flag is a boxed Boolean, so callers can pass null, unlike a primitive boolean.
     */
    GetServerInfoResult getServerInfo(String serverUrl, Boolean flag);

    GetUpdateInfoResult getServerVersion(String version);

    GetUserInfoResult getUserBaseInfo();

    /**
     * Returns the raw image bytes rather than a result bean.
     */
    byte[] getUserHead();

    GetUserPushMsgResult getUserPushMessage(int page);

    GetInitInformationResult initialize();

    BoolenResult isLoginEffective();

    void logOut();

    /**
     * Overload that names the user and token explicitly. The no-argument form takes no arguments.
     */
    void logOut(String userName, String token);

    /**
     * All eleven arguments are Strings in a fixed order, so swapping two of them still compiles.
     * Match the order exactly.
     */
    GetLoginResult login(String userName, String password, String deviceID, String deviceName, String deviceModel,
            String osVersion, String appVersion, String clientType, String captcha, String tenantID,
            String extraInfo);

    BoolenResult modifyEmail(String email);

    BoolenResult modifyPassword(String oldPassword, String newPassword);

    BoolenResult modifyPhoneNumber(String phoneNumber);

    GetDetailFuncResult openAppFunc(String funcID);

    BoolenResult recoverLogin();

    GetInitInformationResult recoverLoginAndInitialize();

    BoolenResult removeApp(String appID);

    BoolenResult resetPW(String userName, String captcha, String captchaID, String newPassword);

    /**
     * Same parameters as resetPW; the two are separate methods.
     */
    BoolenResult resetPassword(String userName, String captcha, String captchaID, String newPassword);

    GetGSPUserSearchResult searchGSPUser(String keyword, int page);

    GetSendNewMsgResult sendMessage(List<Receiver> receivers, String title, String content);

    GetLoginResult ssoLogin(String userName, String ticket, int type, String token);

    boolean submitFeedback(String content);

    void updateReceivedMessageState(String msgID, String state);

    void uploadExceptionMsg(String exceptionMsg);

    void uploadUserBehavior(String behavior);

    /**
     * Takes a path to a local image file, not the image bytes.
     */
    BoolenResult uploadUserHead(String imagePath);

    GetStringResult verifyCaptcha(String account, String captcha, String captchaID);
}
