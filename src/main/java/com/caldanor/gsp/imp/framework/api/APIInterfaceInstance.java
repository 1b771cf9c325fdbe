/*
 * Gives each APIInterface callback it overrides an empty body, so an instance acts as a do-nothing
 * receiver for the results that APIService delivers.
 */
package com.caldanor.gsp.imp.framework.api;

import com.caldanor.gsp.imp.framework.bean.GetCheckIfMsgValidResult;
import com.caldanor.gsp.imp.framework.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.framework.bean.GetPushMsgResult;

/**
 * A subclass can override just the callbacks it needs. The callbacks it leaves alone drop their
 * argument, including the raw error strings passed to the Fail methods.
 */
public class APIInterfaceInstance implements APIInterface {

    @Override
    public void returnDeviceCheckSuccess(GetDeviceCheckResult getDeviceCheckResult) {

    }

    @Override
    public void returnDeviceCheckFail(String result) {

    }

    @Override
    public void returnDeviceRegisterSuccess(GetDeviceCheckResult getDeviceCheckResult) {

    }

    @Override
    public void returnDeviceRegisterFail(String result) {

    }

    @Override
    public void returnUploadLocation(String result) {

    }

    @Override
    public void returnPushMessageSuccess(GetPushMsgResult getMsgResult) {

    }

    @Override
    public void returnPushMessageFail(String result) {

    }

        @Override
    public void returnCheckIfMsgValidSuccess(GetCheckIfMsgValidResult getCheckIfMsgValidResult) {

    }

    @Override
    public void returnCheckIfMsgValidFail(String result) {

    }
}
