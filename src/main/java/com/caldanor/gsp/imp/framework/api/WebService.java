/*
 * Declares the server operations a client can call. They cover login and session recovery, app
 * catalogues and the user's own app list, sent and received messages, push channels, profile and
 * password changes, captchas, and server info and update checks. Unlike APIInterface, which
 * receives results through callbacks, these methods hand their result back as the return value.
 * Most return a result bean, while a few return void, a byte array or a primitive boolean.
 */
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

public interface WebService {
    /**
     * addApp and removeApp both take an appID, but only addApp also takes a version. Each reports
     * its outcome as a BoolenResult.
     */
    BoolenResult addApp(String appID, String appVersion);

    GetBindPushChannelResult bindPushChannel(String channelID, String userID);

    /**
     * checkUpdate, getServerInfo and getServerVersion take the server address as a parameter,
     * while the other methods here name no server.
     */
    CheckUpdateInfoResult checkUpdate(String serverIP);

    BoolenResult clearUserMessage();

    BoolenResult deleteReceivedMsg(String msgID);

    BoolenResult deleteSendedMsg(String msgID);

    BoolenResult deleteUserMessage(String msgID);

    GetAppInfoResult getAppExtendedInfo(String appID);

    GetAppGroupResult getAppGroup();

    GetCaptchaResult getCaptcha(String userCode, String appCode);

    GetAppListResult getEnabledAppbyGroup(String groupID);

    GetAppListResult getLatestAppList();

    GetMsgDetailResult getMessage(String msgID);

    GetModeResult getMode(String appCode);

    GetIntResult getMsgNotRead();

    GetMyAppResult getMyAppList();

    GetPwPolicyResult getPassWordComplexity();

    /**
     * Overload that names the app code explicitly. The no-argument form takes no app code.
     */
    GetPwPolicyResult getPassWordComplexity(String appCode);

    // Get the pushed message
    GetMsgResult getPushMsg();

    /**
     * Paged queries here and in getSendedMessages, getUserPushMessage and searchGSPUser take an
     * int page. The interface does not fix whether the first page is zero or one.
     */
    GetReceivedMsgsResult getReceivedMessages(int page);

    GetAppListResult getRecommandAppList();

    GetAppListResult getSearchAppList(String keyword);

    GetSendedMsgsResult getSendedMessages(int page);

    /**
     * isSSL is a boxed Boolean, so callers can pass null, unlike a primitive boolean.
     */
    GetServerInfoResult getServerInfo(String serverIP, Boolean isSSL);

    GetUpdateInfoResult getServerVersion(String serverIP);

    GetUserInfoResult getUserBaseInfo();

    /**
     * Returns raw bytes, whereas uploadUserHead takes its image as Base64 text.
     */
    byte[] getUserHead();

    GetUserPushMsgResult getUserPushMessage(int page);

    GetInitInformationResult initialize();

    BoolenResult isLoginEffective();

    void logOut();

    /**
     * Overload that names the push channel and user explicitly. The no-argument form takes none.
     */
    void logOut(String channelID, String pushUserID);

    /**
     * Takes eleven String arguments in a fixed order. Because they share one type, swapped
     * arguments still compile.
     */
    GetLoginResult login(String date, String appCode, String typeCode, String domainName, String userName,
            String password, String station, String randomMsg, String signedMsg, String certBase64String,
            String serialNumber);

    BoolenResult modifyEmail(String email);

    BoolenResult modifyPassword(String oldPassword, String newPassword);

    BoolenResult modifyPhoneNumber(String phoneNumber);

    GetDetailFuncResult openAppFunc(String appID);

    /**
     * recoverLogin returns only a BoolenResult, while recoverLoginAndInitialize returns the same
     * GetInitInformationResult as initialize.
     */
    BoolenResult recoverLogin();

    GetInitInformationResult recoverLoginAndInitialize();

    BoolenResult removeApp(String appID);

    BoolenResult resetPW(String userCode, String appCode, String oldPW, String newPW);

    /**
     * Same parameter types as resetPW; the two are separate methods.
     */
    BoolenResult resetPassword(String userCode, String appCode, String password, String token);

    GetGSPUserSearchResult searchGSPUser(String keyword, int page);

    GetSendNewMsgResult sendMessage(List<Receiver> receivers, String title, String content);

    GetLoginResult ssoLogin(String appCode, String authTypeValue, int deviceType, String loginString);

    /**
     * Returns a primitive boolean rather than a BoolenResult, so its result can never be null.
     */
    boolean submitFeedback(String content);

    /**
     * This method, uploadExceptionMsg and uploadUserBehavior return void, so a caller gets no
     * result from them.
     */
    void updateReceivedMessageState(String msgID, String state);

    void uploadExceptionMsg(String uuid);

    void uploadUserBehavior(String uuid);

    /**
     * Takes the image as Base64 text, not a path to a local file.
     */
    BoolenResult uploadUserHead(String userHead);

    GetStringResult verifyCaptcha(String userCode, String appCode, String captcha);
}
