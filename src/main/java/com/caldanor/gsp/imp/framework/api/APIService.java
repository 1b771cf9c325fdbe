/*
 * Sends the app's device-management, location and push-message requests as asynchronous xUtils
 * POSTs, and routes each reply to the APIInterface stored by setAPIInterface. That receiver must
 * be set before any request method runs. The two MDM calls append module and method query
 * parameters to the fixed initURL. The location and message calls build their base from
 * HandleUri.getUri and append resource and method instead. Every request carries the Cookie header
 * that getEncodeCookie builds from the NativeApplication's GSP state. On error, only an
 * HttpException supplies a response body, and cancellation and completion reach no callback.
 */
package com.caldanor.gsp.imp.framework.api;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.bean.GetCheckIfMsgValidResult;
import com.caldanor.gsp.imp.framework.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.framework.bean.GetPushMsgResult;
import com.caldanor.gsp.imp.framework.utils.AppUtil;
import com.caldanor.gsp.imp.framework.utils.HandleUri;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class APIService {


    private static final String TAG = "APIService";

    /**
     * Base URL ending in '?', so the MDM methods append "module=...&method=..." to it directly.
     */
    private String initURL;

    /**
     * Used to reach NativeApplication for the server and GSP state, and passed to HandleUri and
     * AppUtil.
     */
    private Context context;

    /**
     * Stays null until setAPIInterface runs. Every request method calls it, so calling one before
     * that fails when a result or error arrives.
     */
    private APIInterface apiInterface;

    /**
     * The context's application context must be a NativeApplication, or the casts here and in
     * getEncodeCookie throw ClassCastException.
     */
    public APIService(Context context) {
        super();

        this.context = context;

        // The configured server address is read but the MDM endpoint is fixed
        String serverIP = ((NativeApplication) this.context.getApplicationContext())
                .getServerInstance().getServerIP();
        serverIP = "https://mob.server.example/api?";
        initURL = serverIP;
    }

    /**
     * The callbacks read this field when they fire, not when the request starts, so replacing it
     * redirects replies still in flight.
     */
    public void setAPIInterface(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    /**
     * Returns "" when the GSP state is null or empty. Otherwise it Base64-encodes the state's
     * bytes in the platform default charset. For example, state "ab" becomes "GSPStateCount=1;
     * GSPState0=YWI=;".
     */
    private String getEncodeCookie() {
        String cookie = ((NativeApplication) context.getApplicationContext()).getGSPState();
        if (TextUtils.isEmpty(cookie)) {
            return "";
        }

        // NO_WRAP keeps the encoded value on one line, since a line break inside a header value
        // would split the Cookie header.
        String encodedString = Base64.encodeToString(cookie.getBytes(),
                Base64.NO_WRAP);

        cookie = "GSPStateCount=1; GSPState0=" + encodedString + ";";
        return cookie;
    }

    // 检查设备唯一性
    public void deviceCheck(String udid, String tenantid, String usertype,
                            String usercode) {
        String module = "mdm";
        String method = "check_state";
        String uri = initURL + "module=" + module + "&method=" + method;

        // Without GSP state no request is sent. The failure is reported at once on the calling
        // thread, with a JSON ErrorType body instead of a server reply.
        String encrypt_cookie = getEncodeCookie();
        if (TextUtils.isEmpty(encrypt_cookie)) {
            apiInterface.returnDeviceCheckFail("{\"ErrorType\":\"GSPException\"}");

        } else {
            RequestParams params = new RequestParams(uri);
            params.addHeader("Cookie", getEncodeCookie());
            params.addBodyParameter("udid", udid);
            params.addBodyParameter("tenant_id", tenantid);
            params.addBodyParameter("mdm_user_auth_type", usertype);
            params.addBodyParameter("user_code", usercode);
            params.addBodyParameter("app_mdm_id", "imp");

            // The post is asynchronous: deviceCheck returns at once, and xUtils later calls
            // exactly one of onSuccess, onError or onCancelled, then onFinished.
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    apiInterface.returnDeviceCheckSuccess(new GetDeviceCheckResult(
                            result));
                }

                // Cancellation informs apiInterface of nothing, so a cancelled check gets neither
                // a success callback nor a fail callback.
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only an HttpException carries the server's response body. Any other
                    // Throwable reaches returnDeviceCheckFail as an empty string.
                    String result = "";
                    if (ex instanceof HttpException) {
                        HttpException httpEx = ((HttpException) ex);
                        result = httpEx.getResult();
                    }
                    apiInterface.returnDeviceCheckFail(result);
                }

                @Override
                public void onFinished() {
                }
            });

        }

    }

    // 设备注册
    public void deviceRegister(String udid, String usercode, String telnum,
                               String email, String remark, String name, String tenantid,
                               String usertype) {
        String module = "mdm";
        String method = "device_register";
        String uri = initURL + "module=" + module + "&method=" + method;

        // Unlike deviceCheck, registration is sent even when getEncodeCookie returns "", in which
        // case the Cookie header is empty.
        RequestParams params = new RequestParams(uri);
        params.addHeader("Cookie", getEncodeCookie());
        // device_type is 1 unless AppUtil.isTablet reports a tablet, which gives 2.
        int type = 1;
        if (AppUtil.isTablet(context)) {
            type = 2;
        }
        params.addBodyParameter("user_code", usercode);
        params.addBodyParameter("udid", udid);
        params.addBodyParameter("device_type", String.valueOf(type));
        params.addBodyParameter("device_model", Build.MODEL);
        params.addBodyParameter("os", "Android");
        params.addBodyParameter("os_version", Build.VERSION.RELEASE);
        params.addBodyParameter("resolution", AppUtil.getResolution(context));
        params.addBodyParameter("device_name", name);
        params.addBodyParameter("phone_number", telnum);
        params.addBodyParameter("email", email);
        params.addBodyParameter("remark", remark);
        // The same fixed value "imp" that deviceCheck sends as app_mdm_id goes here under the key
        // app_id.
        params.addBodyParameter("app_id", "imp");
        params.addBodyParameter("app_version", AppUtil.getVersionName(context));
        params.addBodyParameter("tenant_id", tenantid);
        params.addBodyParameter("mdm_user_auth_type", usertype);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                    // Registration replies are parsed by the same GetDeviceCheckResult type that
                    // check replies use.
                    apiInterface.returnDeviceRegisterSuccess(new GetDeviceCheckResult(result));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are handled as in deviceCheck: the HttpException body, or "" for any
                // other error.
                String result = "";
                if (ex instanceof HttpException) {
                    HttpException httpEx = ((HttpException) ex);
                    result = httpEx.getResult();
                }
                apiInterface.returnDeviceRegisterFail(result);

            }

            @Override
            public void onFinished() {
            }
        });

    }

    // 上传定位信息
    public void uploadLocation(Location location) {

        // location must not be null. String.valueOf sends each coordinate in decimal form, so a
        // latitude of 31.5 goes as "31.5".
        String lat = String.valueOf(location.getLatitude());
        String lon = String.valueOf(location.getLongitude());

        String module_upload = "UserInfo";
        String method_upload = "ReportGPS";
        String initURL_upload;
        // This endpoint's base comes from HandleUri.getUri with a relative path, and its query
        // uses resource, not module.
        initURL_upload = HandleUri
                .getUri(context,
                        "/cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx?");

        String uri = initURL_upload + "resource=" + module_upload + "&method="
                + method_upload;

        RequestParams params = new RequestParams(uri);
        params.addHeader("Cookie", getEncodeCookie());
        params.addBodyParameter("Lon", lon);
        params.addBodyParameter("Lat", lat);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Success and failure both go to returnUploadLocation, so the receiver tells them
                // apart only by the string's content. A failure without an HttpException passes
                // "".
                apiInterface.returnUploadLocation(result);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String result = "";
                if (ex instanceof HttpException) {
                    HttpException httpEx = ((HttpException) ex);
                    result = httpEx.getResult();
                }
                apiInterface.returnUploadLocation(result);
            }

            @Override
            public void onFinished() {
            }
        });

    }

    // 获取推送消息
    public void getPushMsg() {

        String module_upload = "PushMessage";
        String method_upload = "GetPushMessage";
        String initURL_upload;
        initURL_upload = HandleUri
                .getUri(context,
                        "/cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx?");

        String uri = initURL_upload + "resource=" + module_upload + "&method="
                + method_upload;

        RequestParams params = new RequestParams(uri);
        // No body parameters are added, so the Cookie header is the only per-user value in this
        // request.
        params.addHeader("Cookie", getEncodeCookie());

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                    // The raw reply is wrapped in GetPushMsgResult before delivery. Errors reach
                    // returnPushMessageFail as the HttpException body or "".
                    apiInterface.returnPushMessageSuccess(new GetPushMsgResult(result));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String result = "";
                if (ex instanceof HttpException) {
                    HttpException httpEx = ((HttpException) ex);
                    result = httpEx.getResult();
                }
                apiInterface.returnPushMessageFail(result);
            }

            @Override
            public void onFinished() {
            }
        });

    }

    // 检查消息是否可收到
    public void checkIfMsgValid(String msgid) {
        String module_upload = "PushMessage";
        String method_upload = "CheckMessageUnRead";
        String initURL_upload;
        initURL_upload = HandleUri
                .getUri(context,
                        "/cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx?");

        String uri = initURL_upload + "resource=" + module_upload + "&method="
                + method_upload;

        RequestParams params = new RequestParams(uri);
        params.addHeader("Cookie", getEncodeCookie());
        // msgid goes as PushMsgID to the CheckMessageUnRead method, on the same endpoint that
        // getPushMsg uses.
        params.addBodyParameter("PushMsgID", msgid);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                    // Success delivers a GetCheckIfMsgValidResult built from the raw reply. A
                    // failure without an HttpException delivers "" to returnCheckIfMsgValidFail.
                    apiInterface.returnCheckIfMsgValidSuccess(
                            new GetCheckIfMsgValidResult(result));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String result = "";
                if (ex instanceof HttpException) {
                    HttpException httpEx = ((HttpException) ex);
                    result = httpEx.getResult();
                }
                apiInterface.returnCheckIfMsgValidFail(result);
            }

            @Override
            public void onFinished() {
            }
        });

    }
}
