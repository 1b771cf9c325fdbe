package com.caldanor.gsp.imp.framework.api;

import com.caldanor.gsp.imp.framework.bean.GetCheckIfMsgValidResult;
import com.caldanor.gsp.imp.framework.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.framework.bean.GetPushMsgResult;

/**
 * Results of the asynchronous APIService requests. A "Fail" callback gets the raw reply text (or
 * the error) of the failed request.
 */
public interface APIInterface {

    void returnDeviceCheckSuccess(GetDeviceCheckResult getDeviceCheckResult);

    void returnDeviceCheckFail(String result);

    void returnDeviceRegisterSuccess(GetDeviceCheckResult getDeviceCheckResult);

    void returnDeviceRegisterFail(String result);

    void returnUploadLocation(String result);

    void returnPushMessageSuccess(GetPushMsgResult getMsgResult);

    void returnPushMessageFail(String result);

    void returnCheckIfMsgValidSuccess(GetCheckIfMsgValidResult getCheckIfMsgValidResult);

    void returnCheckIfMsgValidFail(String result);
}
