/*
 * Implements the client side of the server API. Nearly every method stores a resource name and a
 * method name in two instance fields, builds a map of request values, sends it through
 * HttpUtil.HttpPost and wraps the returned map in a result bean. The login calls add device,
 * version and product data taken from the package manager, Build and the gsp_config.xml asset.
 * Three methods skip HttpUtil and post JSON straight to a fixed analytics endpoint with
 * HttpURLConnection: user behaviour, feedback and stored crash text. Passwords go through
 * EncryptUtil.encrypt before sending. Several methods cast the application context to
 * NativeApplication to read the current ServerInstance.
 */
package com.caldanor.gsp.imp.framework.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.caldanor.gsp.imp.framework.NativeApplication;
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
import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.ui.IndexActivity;
import com.caldanor.gsp.imp.framework.utils.EncryptUtil;
import com.caldanor.gsp.imp.framework.utils.HttpUtil;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.PropertiesConfig;
import com.caldanor.gsp.imp.framework.utils.ResourceUtil;
import com.caldanor.gsp.imp.framework.utils.UserBehaviorInfo;
import com.caldanor.gsp.imp.framework.utils.UserLocation;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aside from the resource/method pair, every field is set once in the constructor. The pair is
 * overwritten at the start of each call, so one instance can serve any number of successive
 * requests.
 */
public class WebServiceImpl implements WebService {

	/**
	 * Used for package lookups, for reading the config asset and the application object, and as
	 * the first argument to every HttpPost call.
	 */
	private Context context;
	/**
	 * Read once in the constructor. It is sent as MobileBaseID at login and as AppID in crash
	 * uploads.
	 */
	private String packageName;

	/**
	 * Together with method, names the server call in progress. Each API method assigns both fields
	 * just before handing them to HttpPost, so the pair always holds the values of the latest
	 * call.
	 */
	private String resource;
	private String method;

	/**
	 * Tag passed to LogConfig.exceptionDebug for every exception caught in this class.
	 */
	private static final String TAG = "webServiceImpl";

	/**
	 * The given context is kept as it is, and its package name is cached for later requests.
	 */
	public WebServiceImpl(Context tempContext) {
		context = tempContext;
		packageName = context.getPackageName();
	}

	/**
	 * Merges the system and app info gathered by UserBehaviorInfo with the current server's
	 * licence org, version and IP, and with the OS version, APK version, location and device
	 * model. The result is posted as one JSON object to the analytics endpoint. Any failure is
	 * only logged. The collected info is cleared after the try block, whether or not the post
	 * succeeded, so entries from a failed upload are not kept for a retry.
	 */
	@Override
	public void uploadUserBehavior(String UUID) {
		UserBehaviorInfo userBehaviorInfo = new UserBehaviorInfo(context);

		HashMap<String, Object> sysInfoMap = userBehaviorInfo.getAllSysConfigInfo();
		HashMap<String, Object> appInfoMap = userBehaviorInfo.getAllAppConfigInfo();

		// getServerInstance() must return a non-null instance here; otherwise the call throws
		// before anything is built or sent.
		ServerInstance currentServerInstance = ((NativeApplication) context.getApplicationContext()).getServerInstance();
		String licenseOrg = currentServerInstance.getLicenceOrg();
		String serverVersion = currentServerInstance.getServerVersion();
		String serverIP = ((NativeApplication) context.getApplicationContext()).getServerInstance().getServerIP();

		// The two info maps are turned into JSONObjects first, so they are stored as nested
		// objects under appOp and sysOp.
		JSONObject sysJsonObj = new JSONObject(sysInfoMap);
		JSONObject appJsonObj = new JSONObject(appInfoMap);
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("os", "android");
		map.put("uuid", UUID);
		map.put("osVersion", android.os.Build.VERSION.RELEASE);// 操作系统版本号
		map.put("appVersion", getAPKVersion());
		map.put("gps", UserLocation.getLocation(context));

		map.put("deviceType", "phone");// 手机(phone)／平板(pad)／穿戴设备(wearable)／电视(tv)／其他(others)
		map.put("deviceModel", Build.MODEL);// 设备型号
		map.put("LicenseOrg", licenseOrg);
		map.put("appOp", appJsonObj);
		map.put("sysOp", sysJsonObj);
		map.put("server_ip", serverIP);
		map.put("server_vs", serverVersion);

		// The whole map is serialized once, and this string is the exact request body.
		JSONObject jsObject = new JSONObject(map);
		String content = jsObject.toString();

		String serverUrl = "https://telemetry.example/analytics/mobile/UserBehavior";
		// Content-Length must count bytes, not characters. Android's default charset is UTF-8, so
		// a two-character Chinese value adds 6 to contentByte.length but only 2 to
		// content.length().
		byte[] contentByte = content.getBytes();

		try {
			URL url = new URL(serverUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			// Sets only a read timeout: the code waits 5 * 1000 = 5000 ms for the response, and a
			// timeout ends up in the catch below, where it is logged.
			con.setReadTimeout(5 * 1000);
			con.setDoOutput(true);// 打开输出流 往服务器写数据
			con.setRequestProperty("Content-Type", "text/json");
			con.setRequestProperty("Content-Length", String.valueOf(contentByte.length));
			// Getting the output stream opens the connection. The body is written, flushed and
			// closed before the response code is requested.
			OutputStream outStream = con.getOutputStream();
			outStream.write(contentByte);
			outStream.flush();
			outStream.close();
			// Asking for the response code completes the exchange. Here the code is only logged
			// and never checked.
			Log.d("devlog", "code=" + con.getResponseCode());
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}

		// 清除原先的信息
		userBehaviorInfo.clearInfo();
	}

	/**
	 * 
	 * @description 获取服务器版本
	 * @param serverIP
	 * @return
	 */
	@Override
	public GetUpdateInfoResult getServerVersion(String serverIP) {
		// Targets the serverIP argument rather than the empty string the session calls pass. It
		// sends the productID read from gsp_config.xml under the key productId, plus system
		// "android", as plain fields.
		resource = "ServerInfo";
		method = "GetServerVersion";

		String productID = PropertiesConfig.getAssetsInstance("gsp_config.xml", context).getProperty("productID");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("productId", productID);
		map.put("system", "android");

		// The null fifth argument means there is no nested JSON object. Only the plain map in the
		// sixth slot is sent.
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, serverIP, resource, method, null, map, true);
		return new GetUpdateInfoResult(resultMap);
	}

	/**
	 * 
	 * @description 检查更新
	 * @param serverIP
	 * @return
	 */
	@Override
	public CheckUpdateInfoResult checkUpdate(String serverIP) {
		// Describes this client with product ID, APK version, a fixed client type, OS name and OS
		// version. These are wrapped as one JSON object under ClientContext.
		resource = "ServerInfo";
		method = "CheckUpdate";

		String productID = PropertiesConfig.getAssetsInstance("gsp_config.xml", context).getProperty("productID");
		String clientVersion = getAPKVersion();// 客户端版本号
		String OSVersion = android.os.Build.VERSION.RELEASE;// 操作系统版本号

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("ProductID", productID);
		maps.put("ClientVersion", clientVersion);
		maps.put("ClientType", "AndroidPhone");
		maps.put("OS", "Android");
		maps.put("OSVersion", OSVersion);

		JSONObject jsObject = new JSONObject(maps);
		HashMap<String, JSONObject> hashMap = new HashMap<String, JSONObject>();
		hashMap.put("ClientContext", jsObject);

		// Needs a stored ServerInstance; its instance code is what the server receives as AppCode.
		String appCode = ((NativeApplication) context.getApplicationContext()).getServerInstance().getInstanceCode();
		HashMap<String, Object> extraMap = new HashMap<String, Object>();
		extraMap.put("AppCode", appCode);

		// The JSON-object map goes in the fifth argument slot and plain values in the sixth. Every
		// HttpPost call in this class follows this split.
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, serverIP, resource, method, hashMap, extraMap, true);

		return new CheckUpdateInfoResult(resultMap);
	}

	/**
	 * 
	 * @description 获取系统所需参数
	 * @param serverIP
	 * @return
	 */

	@Override
	public GetServerInfoResult getServerInfo(String serverIP, Boolean isSSL) {
		// Sends no parameters at all. isSSL is forwarded as an extra last argument; this is the
		// only call here that uses that HttpPost form.
		resource = "ServerInfo";
		method = "GetServerInfo";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, serverIP, resource, method, null, null, true, isSSL);
		return new GetServerInfoResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: isLoginEffective
	 * </p>
	 * <p>
	 * Description: 登陆验证
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#isLoginEffective()
	 */

	@Override
	public BoolenResult isLoginEffective() {
		// Carries no parameters. The caller sees the answer only through the BoolenResult built
		// from the returned map.
		resource = "Login";
		method = "Beat";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new BoolenResult(resultMap);
	}

	/**
	 * Description: 获取登陆返回结果
	 * 
	 * @param date
	 * @param appCode
	 * @param typeCode
	 * @param domainName
	 * @param userName
	 * @param password
	 * @param station
	 * @param randomMsg
	 * @param signedMsg
	 * @param certBase64String
	 * @param serialNumber
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#login(java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String,
	 *      java.lang.String, java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public GetLoginResult login(String date, String appCode, String typeCode, String domainName, String userName,
			String password, String station, String randomMsg, String signedMsg, String certBase64String,
			String serialNumber) {

		// AuthType is a fixed string. DeviceType is fixed at 3, which the trailing comment lists
		// as mobile.
		String AuthType = "单一认证"; // 认证类型,必须
		int DeviceType = 3; // 设备类型,0：其他；1：PC；2：Web；3：移动；4：3G设备

		String BizDate = date; // 业务时间yyyy-mm-dd
		String UserID = userName; // 用户ID，必须
		// Stays empty when password is empty or encryption throws. In both cases the isEmpty check
		// below then leaves Password out of the request instead of sending an empty value.
		String Password = ""; // 用户密码，必须
		try {
			if (!TextUtils.isEmpty(password)) {
				Password = EncryptUtil.encrypt(password);
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		String AppCode = appCode; // 模块编号，非必须
		String AuthContent = "1,0,0";
		String TypeCode = typeCode; // 租户信息

		String fileName = "gsp_config.xml";
		// Loaded here only for productID. The same asset is read the same way in getServerVersion,
		// checkUpdate and ssoLogin.
		PropertiesConfig config = PropertiesConfig.getAssetsInstance(fileName, context);// 创建属性操作对象

		// Same package-manager lookup as getAPKVersion: the versionName of this package, or an
		// empty string if the lookup throws.
		String mobileBaseVersion = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info;
			info = manager.getPackageInfo(context.getPackageName(), 0);
			mobileBaseVersion = info.versionName;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}

		String mobileProductID = config.getProperty("productID");

		// LinkedHashMap iterates its keys in insertion order, so the fields are handed to
		// JSONObject in the order they are put here.
		Map map = new LinkedHashMap();
		map.put("AuthType", AuthType);
		map.put("DeviceType", new Integer(DeviceType));
		map.put("BizDate", BizDate);
		// Each optional credential is added only when non-empty: domain, user, encrypted password,
		// random message, signed message, certificate and serial number. For example, a call with
		// a certificate and an empty password sends CertBase64String and no Password key.
		if (!TextUtils.isEmpty(domainName)) {
			map.put("DomainPath", domainName);
		}
		if (!TextUtils.isEmpty(UserID)) {
			map.put("UserID", UserID);
		}
		if (!TextUtils.isEmpty(Password)) {
			map.put("Password", Password);
		}
		if (!TextUtils.isEmpty(randomMsg)) {
			map.put("RandomMsg", randomMsg);
		}
		if (!TextUtils.isEmpty(signedMsg)) {
			map.put("SignedMsg", signedMsg);
		}
		if (!TextUtils.isEmpty(certBase64String)) {
			map.put("CertBase64String", certBase64String);
		}
		if (!TextUtils.isEmpty(serialNumber)) {
			map.put("SerialNumber", serialNumber);
		}
		// From here on, every field is put unconditionally, whatever the arguments hold. Together
		// with the device fields, these are always part of the context object.
		map.put("AppCode", AppCode);
		map.put("AuthContent", AuthContent);
		map.put("TypeCode", TypeCode);
		map.put("Station", station);
		map.put("MobileBaseID", packageName);
		map.put("MobileSystem", "android");
		map.put("MobileSystemVersion", android.os.Build.VERSION.RELEASE);
		map.put("MobileBaseVersion", mobileBaseVersion);
		map.put("MobileProductID", mobileProductID);

		// The whole map is nested under the key "context" and passed in the JSON-object slot of
		// HttpPost; the plain slot stays null.
		JSONObject jsObject = new JSONObject(map);
		HashMap<String, JSONObject> hashMap = new HashMap<String, JSONObject>();
		hashMap.put("context", jsObject);

		// resource and method are assigned only after the map is built, immediately before the
		// post reads them.
		resource = "Login";
		method = "login";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, hashMap, null, true);
		return new GetLoginResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: recoverLogin
	 * </p>
	 * <p>
	 * Description:尝试登陆
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#recoverLogin()
	 */
	@Override
	public BoolenResult recoverLogin() {
		// Takes no arguments and sends nothing but the call name. The outcome is read through
		// BoolenResult.
		resource = "Login";
		method = "RecoverLogin";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: recoverLoginAndInitialize
	 * </p>
	 * <p>
	 * Description:初始化登陆
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#recoverLoginAndInitialize()
	 */
	@Override
	public GetInitInformationResult recoverLoginAndInitialize() {

		// Same shape as initialize, differing only in the method name. Both return a
		// GetInitInformationResult from the reply.
		resource = "Initialization";
		method = "RecoverLoginAndInitialize";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetInitInformationResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: initialize
	 * </p>
	 * <p>
	 * Description:初始化
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#initialize()
	 */
	@Override
	public GetInitInformationResult initialize() {

		resource = "Initialization";
		method = "Initialize";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetInitInformationResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: logOut
	 * </p>
	 * <p>
	 * Description:退出登陆
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#logOut()
	 */
	@Override
	public void logOut() {
		// The HttpPost result is discarded, so the caller learns nothing about success or failure.
		resource = "Login";
		method = "LogOut";

		HttpUtil.HttpPost(context, "", resource, method, null, null);
	}

	/*
	 * 清空session 向推送服务器发送PushUserID和channel使其对应推送消息不再发送
	 */
	@Override
	public void logOut(String channelID, String pushUserID) {
		// Same Login/LogOut call as the no-argument form, plus ChannelID and PushUserID as plain
		// fields. The result is likewise discarded.
		resource = "Login";
		method = "LogOut";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("ChannelID", channelID);
		hashMap.put("PushUserID", pushUserID);

		HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getPushMsg
	 * </p>
	 * <p>
	 * Description:获取推送消息
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getPushMsg()
	 */
	@Override
	public GetMsgResult getPushMsg() {
		// The payload is fetched with no filter arguments; paging is handled separately by
		// getUserPushMessage.
		resource = "PushMessage";
		method = "GetPushMessage";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetMsgResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getMyAppList
	 * </p>
	 * <p>
	 * Description:获取当前用户的 APP列表
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getMyAppList()
	 */
	@Override
	public GetMyAppResult getMyAppList() {
		// The four MobileApp list calls below share this pattern: no parameters, the session call
		// form, and a result bean built directly from the map.
		resource = "MobileApp";
		method = "GetUsersApp";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetMyAppResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getRecommandAppList
	 * </p>
	 * <p>
	 * Description: 获取推荐的APP列表
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getRecommandAppList()
	 */
	@Override
	public GetAppListResult getRecommandAppList() {
		resource = "MobileApp";
		method = "GetRecommendApp";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetAppListResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getLatestAppList
	 * </p>
	 * <p>
	 * Description:获取最新APP列表
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getLatestAppList()
	 */
	@Override
	public GetAppListResult getLatestAppList() {
		resource = "MobileApp";
		method = "GetLatestApp";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetAppListResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getAppGroup
	 * </p>
	 * <p>
	 * Description:获取APP分组
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getAppGroup()
	 */
	@Override
	public GetAppGroupResult getAppGroup() {
		resource = "MobileApp";
		method = "GetAppGroups";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetAppGroupResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getEnabledAppbyGroup
	 * </p>
	 * <p>
	 * Description:分组获取APP列表
	 * </p>
	 * 
	 * @param code
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getEnabledAppbyGroup(java.lang.String)
	 */
	@Override
	public GetAppListResult getEnabledAppbyGroup(String code) {
		// The group code is sent under the lowercase key "group".
		resource = "MobileApp";
		method = "GetEnabledAppbyGroup";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("group", code);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new GetAppListResult(resultMap);

	}

	/**
	 * 
	 * <p>
	 * Title: addApp
	 * </p>
	 * <p>
	 * Description:添加APP
	 * </p>
	 * 
	 * @param appID
	 * @param appVersion
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#addApp(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public BoolenResult addApp(String appID, String appVersion) {
		// Keys are case-sensitive strings, so "AppID" and "appVersion" must stay spelled exactly
		// as here for the server to match them.
		resource = "MobileApp";
		method = "AddUsersApp";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("AppID", appID);
		hashMap.put("appVersion", appVersion);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: removeApp
	 * </p>
	 * <p>
	 * Description:删除APP
	 * </p>
	 * 
	 * @param appID
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#removeApp(java.lang.String)
	 */
	@Override
	public BoolenResult removeApp(String appID) {
		resource = "MobileApp";
		method = "RemoveUsersApp";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("AppID", appID);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: openAppFunc
	 * </p>
	 * <p>
	 * Description:应用程序功能
	 * </p>
	 * 
	 * @param appID
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#openAppFunc(java.lang.String)
	 */
	@Override
	public GetDetailFuncResult openAppFunc(String appID) {

		// Uses the MobileAppFunc resource rather than MobileApp. The app ID goes under the same
		// "AppID" key as the other app calls.
		resource = "MobileAppFunc";
		method = "GetAppFuncs";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("AppID", appID);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);

		return new GetDetailFuncResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getAppExtendedInfo
	 * </p>
	 * <p>
	 * Description:获取应用程序拓展信息APPinfo
	 * </p>
	 * 
	 * @param appID
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getAppExtendedInfo(java.lang.String)
	 */
	@Override
	public GetAppInfoResult getAppExtendedInfo(String appID) {
		resource = "MobileApp";
		method = "GetAppExtendedInfo";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("AppID", appID);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new GetAppInfoResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getUserBaseInfo
	 * </p>
	 * <p>
	 * Description:获取用户基本信息
	 * </p>
	 * 
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getUserBaseInfo()
	 */
	@Override
	public GetUserInfoResult getUserBaseInfo() {
		resource = "UserInfo";
		method = "GetUserBaseInfo";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetUserInfoResult(resultMap);
	}

	/**
	 * Returns the avatar bytes decoded from the Base64 text under "resultText". It returns null
	 * when HttpPost gives no map or the key is absent.
	 */
	@Override
	public byte[] getUserHead() {
		resource = "UserInfo";
		method = "GetUserHead";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		if (resultMap != null && resultMap.containsKey("resultText")) {
			return Base64.decode((String) resultMap.get("resultText"), Base64.NO_WRAP);
		}
		return null;
	}

	/**
	 * 
	 * <p>
	 * Title: submitFeedback
	 * </p>
	 * <p>
	 * Description:上传用户意见
	 * </p>
	 * 
	 * @param content
	 *            反馈内容
	 * @return true when the server answered 200
	 * @see com.caldanor.gsp.imp.framework.api.WebService#submitFeedback(java.lang.String)
	 */
	@Override
	public boolean submitFeedback(String content) {
		// content is sent verbatim as the body, labelled text/json. A null content throws at
		// getBytes, which runs before the try and so is not caught.
		String serverUrl = "https://telemetry.example/analytics/mobile/feedback/add";
		byte[] contentByte = content.getBytes();

		try {
			URL url = new URL(serverUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setReadTimeout(5 * 1000);
			con.setDoOutput(true);// 打开输出流 往服务器写数据
			con.setRequestProperty("Content-Type", "text/json");
			con.setRequestProperty("Content-Length", String.valueOf(contentByte.length));
			OutputStream outStream = con.getOutputStream();
			outStream.write(contentByte);
			outStream.flush();
			outStream.close();
			Log.d("devlog", "code=" + con.getResponseCode());
			// The second getResponseCode call returns the code already read instead of repeating
			// the request. Only 200 counts as success, so a 201 or 204 reply also yields false.
			return con.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
			// Any exception, from a bad URL through to a timeout, is logged and reported as false.
			return false;
		}
	}

	/**
	 * Starts the password-reset group. Like every call in that group, it passes the extra trailing
	 * true to HttpPost.
	 */
	@Override
	public GetModeResult getMode(String appCode) {

		resource = "ResetPassword";
		method = "GetMode";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("appCode", appCode);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap, true);
		return new GetModeResult(resultMap);
	}

	/**
	 * Sends UserCode and AppCode with capitalised keys, unlike getMode's lowercase appCode.
	 */
	@Override
	public GetCaptchaResult getCaptcha(String userCode, String appCode) {
		resource = "ResetPassword";
		method = "SendNewCaptcha";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("UserCode", userCode);
		hashMap.put("AppCode", appCode);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap, true);
		return new GetCaptchaResult(resultMap);
	}

	/**
	 * Adds the captcha text to the same two identifiers used by getCaptcha, and returns the reply
	 * as a GetStringResult.
	 */
	@Override
	public GetStringResult verifyCaptcha(String userCode, String appCode, String captcha) {
		resource = "ResetPassword";
		method = "VerifyCaptcha";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("UserCode", userCode);
		hashMap.put("AppCode", appCode);
		hashMap.put("Captcha", captcha);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap, true);
		return new GetStringResult(resultMap);
	}

	/**
	 * Unlike login, the password is encrypted even when empty, and the key is always sent. If
	 * encryption throws, an empty password goes out together with the token.
	 */
	@Override
	public BoolenResult resetPassword(String userCode, String appCode, String password, String token) {
		String encryptedPassword = "";
		try {
			encryptedPassword = EncryptUtil.encrypt(password);
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}

		resource = "ResetPassword";
		method = "ReSetPassword";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("UserCode", userCode);
		hashMap.put("AppCode", appCode);
		hashMap.put("password", encryptedPassword);
		hashMap.put("Token", token);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap, true);
		return new BoolenResult(resultMap);
	}

	/**
	 * Uses the Login resource, not ResetPassword, with the ReSetPassword method name and the
	 * trailing true.
	 */
	@Override
	public BoolenResult resetPW(String userCode, String appCode, String oldPW, String newPW) {
		resource = "Login";
		method = "ReSetPassword";

		String encryptedOldPW = "";
		String encryptedNewPW = "";
		try {
			encryptedOldPW = EncryptUtil.encrypt(oldPW);
			encryptedNewPW = EncryptUtil.encrypt(newPW);
		} catch (Exception e) {
			// Both values are reset because the first encrypt may already have succeeded before
			// the second threw. Clearing both means the request never carries one encrypted value
			// next to one empty one.
			encryptedOldPW = "";
			encryptedNewPW = "";
			LogConfig.exceptionDebug(TAG, e.toString());
		}

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("appCode", appCode);
		hashMap.put("UserCode", userCode);
		hashMap.put("OldPassword", encryptedOldPW);
		hashMap.put("NewPassword", encryptedNewPW);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap, true);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: modifyEmail
	 * </p>
	 * <p>
	 * Description:修改该用户的邮箱信息
	 * </p>
	 * 
	 * @param email
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#modifyEmail(java.lang.String)
	 */
	@Override
	public BoolenResult modifyEmail(String email) {
		resource = "UserInfo";
		method = "ModifyEmail";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("Email", email);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: modifyPhoneNumber
	 * </p>
	 * <p>
	 * Description:修改用户的手机号码
	 * </p>
	 * 
	 * @param phoneNumber
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#modifyPhoneNumber(java.lang.String)
	 */
	@Override
	public BoolenResult modifyPhoneNumber(String phoneNumber) {
		resource = "UserInfo";
		method = "ModifyPhoneNumber";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("PhoneNumber", phoneNumber);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: modifyPassword
	 * </p>
	 * <p>
	 * Description: 修改用户的密码
	 * </p>
	 * 
	 * @param oldPsd
	 * @param newPsd
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#modifyPassword(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public BoolenResult modifyPassword(String oldPsd, String newPsd) {
		// Same encrypt-both pattern as resetPW, but it is a session call under UserInfo with the
		// keys oldPsd and newPsd and without the trailing true.
		resource = "UserInfo";
		method = "ModifyPassword";

		String encryptedOldPsd = "";
		String encryptedNewPsd = "";
		try {
			encryptedOldPsd = EncryptUtil.encrypt(oldPsd);
			encryptedNewPsd = EncryptUtil.encrypt(newPsd);
		} catch (Exception e) {
			// As in resetPW, both values are cleared together when either encryption fails.
			encryptedOldPsd = "";
			encryptedNewPsd = "";
			LogConfig.exceptionDebug(TAG, e.toString());
		}

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("oldPsd", encryptedOldPsd);
		hashMap.put("newPsd", encryptedNewPsd);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getPassWordComplexity
	 * </p>
	 * <p>
	 * Description:获取密码复杂度
	 * </p>
	 * 
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getPassWordComplexity()
	 */
	@Override
	public GetPwPolicyResult getPassWordComplexity() {

		// This form sends no parameters; the overload below adds appCode and the trailing true.
		resource = "UserInfo";
		method = "GetPassWordComplexity";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetPwPolicyResult(resultMap);
	}

	@Override
	public GetPwPolicyResult getPassWordComplexity(String appCode) {

		// Shares the resource and method with the no-argument form. It differs only in the appCode
		// field and the HttpPost variant.
		resource = "UserInfo";
		method = "GetPassWordComplexity";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("appCode", appCode);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap, true);
		return new GetPwPolicyResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: uploadUserHead
	 * </p>
	 * <p>
	 * Description:上传用户头像
	 * </p>
	 * 
	 * @param userHead
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#uploadUserHead(java.lang.String)
	 */
	@Override
	public BoolenResult uploadUserHead(String userHead) {
		// The head value is forwarded unchanged under the key "Head".
		resource = "UserInfo";
		method = "ModifyHead";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("Head", userHead);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getSearchAppList
	 * </p>
	 * <p>
	 * Description:获取搜索APP结果列表
	 * </p>
	 * 
	 * @param appName
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getSearchAppList(java.lang.String)
	 */
	@Override
	public GetAppListResult getSearchAppList(String appName) {
		// The search text goes under "appName", and matches come back in the same GetAppListResult
		// as the other list calls.
		resource = "MobileApp";
		method = "SearchApp";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("appName", appName);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new GetAppListResult(resultMap);
	}

	/**
	 * Description:获取APk版本
	 * 
	 * @return
	 */
	private String getAPKVersion() {
		// Returns this package's versionName from PackageManager, or an empty string when the
		// lookup throws. checkUpdate, uploadUserBehavior and uploadExceptionMsg use it.
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info;
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return version;
	}

	/**
	 * 
	 * <p>
	 * Title: getReceivedMessages
	 * </p>
	 * <p>
	 * Description:获取已经收到的消息
	 * </p>
	 * 
	 * @param pageNumber
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getReceivedMessages(int)
	 */
	@Override
	public GetReceivedMsgsResult getReceivedMessages(int pageNumber) {
		resource = "OfflineMessage";
		method = "GetReceivedMessages";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The int page number is autoboxed to Integer when put into the map.
		hashMap.put("pageNumber", pageNumber);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new GetReceivedMsgsResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getSendedMessages
	 * </p>
	 * <p>
	 * Description:获取已经发送的消息
	 * </p>
	 * 
	 * @param pageNumber
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getSendedMessages(int)
	 */
	@Override
	public GetSendedMsgsResult getSendedMessages(int pageNumber) {
		resource = "OfflineMessage";
		method = "GetSendedMessages";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("pageNumber", pageNumber);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new GetSendedMsgsResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: getMessage
	 * </p>
	 * <p>
	 * Description:获取消息对象
	 * </p>
	 * 
	 * @param msgID
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#getMessage(java.lang.String)
	 */
	@Override
	public GetMsgDetailResult getMessage(String msgID) {
		// The message ID goes under "MessageID", the same key the two delete calls and
		// updateReceivedMessageState use.
		resource = "OfflineMessage";
		method = "GetMessage";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("MessageID", msgID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new GetMsgDetailResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: deleteReceivedMsg
	 * </p>
	 * <p>
	 * Description:删除已经接收信息
	 * </p>
	 * 
	 * @param msgID
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#deleteReceivedMsg(java.lang.String)
	 */
	@Override
	public BoolenResult deleteReceivedMsg(String msgID) {
		resource = "OfflineMessage";
		method = "RemoveReceivedMessage";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("MessageID", msgID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: deleteSendedMsg
	 * </p>
	 * <p>
	 * Description:删除已经发送的信息
	 * </p>
	 * 
	 * @param msgID
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#deleteSendedMsg(java.lang.String)
	 */
	@Override
	public BoolenResult deleteSendedMsg(String msgID) {
		resource = "OfflineMessage";
		method = "RemoveSendedMessage";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("MessageID", msgID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: searchGSPUser
	 * </p>
	 * <p>
	 * Description:搜索用户
	 * </p>
	 * 
	 * @param userName
	 * @param pageNum
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#searchGSPUser(java.lang.String,
	 *      int)
	 */
	@Override
	public GetGSPUserSearchResult searchGSPUser(String userName, int pageNum) {
		resource = "UserInfo";
		method = "SearchGSPUser";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("userName", userName);
		// Sends the name under "userName" and the page index under the same "pageNumber" key as
		// the message lists.
		hashMap.put("pageNumber", pageNum);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new GetGSPUserSearchResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: sendMessage
	 * </p>
	 * <p>
	 * Description:发送消息给制定用户
	 * </p>
	 * 
	 * @param receiverList
	 * @param topic
	 * @param content
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#sendMessage(java.util.List,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public GetSendNewMsgResult sendMessage(List<Receiver> receiverList, String topic, String content) {
		resource = "OfflineMessage";
		method = "SendMessage";

		JSONArray receiverArray = new JSONArray();
		// Each receiver becomes a {UserName, UserCode} object. receiverList must be non-null. A
		// receiver whose put throws JSONException is skipped, and the remaining receivers are
		// still added.
		for (int i = 0; i < receiverList.size(); i++) {
			JSONObject job = new JSONObject();
			try {
				job.put("UserName", receiverList.get(i).getUserName());
				job.put("UserCode", receiverList.get(i).getUserCode());
				receiverArray.put(job);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Receivers, Content and Topic are nested under "Message" in the JSON-object slot. No
		// plain fields are sent.
		Map map = new LinkedHashMap();
		map.put("Receivers", receiverArray);
		map.put("Content", content);
		map.put("Topic", topic);

		JSONObject jsObject = new JSONObject(map);
		HashMap<String, JSONObject> hashMap = new HashMap<String, JSONObject>();
		hashMap.put("Message", jsObject);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, hashMap, null);
		return new GetSendNewMsgResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: bindPushChannel
	 * </p>
	 * <p>
	 * Description:绑定推送通道
	 * </p>
	 * 
	 * @param channelID
	 * @param pushUserID
	 * @return
	 * @see com.caldanor.gsp.imp.framework.api.WebService#bindPushChannel(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public GetBindPushChannelResult bindPushChannel(String channelID, String pushUserID) {
		resource = "PushMessage";
		method = "BindAndroidPushChannel";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		// Stays null when the guard below fails, and GetBindPushChannelResult is then built from a
		// null map.
		Map<String, Object> resultMap = null;
		// ClientType is a fixed 0, sent with the channel and push user IDs.
		hashMap.put("ClientType", 0);
		hashMap.put("ChannelID", channelID);
		hashMap.put("PushUserID", pushUserID);

		// 仅在服务器地址已设置且主页面存在时才发送绑定请求
		if (((NativeApplication) context.getApplicationContext()).getServerInstance() != null
				&& ((NativeApplication) context.getApplicationContext()).getServerInstance().getServerIP() != null && IndexActivity.handler != null) {
			// The guard reads the server instance twice and also needs IndexActivity.handler to be
			// non-null, so a bind before that handler exists sends nothing.
			resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		}
		return new GetBindPushChannelResult(resultMap);
	}

	/**
	 * 
	 * <p>
	 * Title: updateReceivedMessageState
	 * </p>
	 * <p>
	 * Description: 更新接受消息状态
	 * </p>
	 * 
	 * @param messageID
	 * @param newState
	 * @see com.caldanor.gsp.imp.framework.api.WebService#updateReceivedMessageState(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void updateReceivedMessageState(String messageID, String newState) {
		// The result is discarded. newState is forwarded as the given string.
		resource = "OfflineMessage";
		method = "UpdateReceivedMessageState";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("MessageID", messageID);
		hashMap.put("newState", newState);
		HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
	}

	@Override
	public GetIntResult getMsgNotRead() {
		// Returns the server's count of new messages as a GetIntResult; there are no parameters.
		resource = "OfflineMessage";
		method = "GetNewMsgCount";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new GetIntResult(resultMap);
	}

	@Override
	public GetUserPushMsgResult getUserPushMessage(int pageNumber) {
		resource = "PushMessage";
		method = "GetUserPushMessage";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("pageNumber", pageNumber);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new GetUserPushMsgResult(resultMap);
	}

	@Override
	public BoolenResult deleteUserMessage(String ID) {
		resource = "PushMessage";
		method = "DeleteUserMessage";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The ID is sent under "MsgID", unlike the OfflineMessage calls, which use "MessageID".
		hashMap.put("MsgID", ID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	@Override
	public BoolenResult clearUserMessage() {
		resource = "PushMessage";
		method = "ClearUserMessage";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, null);
		return new BoolenResult(resultMap);
	}

	/**
	 * Unlike login, these fields go as plain map entries, not nested under "context". Only the
	 * product ID and "android" are added from the device side, and deviceType comes from the
	 * caller.
	 */
	@Override
	public GetLoginResult ssoLogin(String appCode, String authTypeValue, int deviceType, String loginString) {
		resource = "Login";
		method = "SsoLogin";

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("appCode", appCode);
		map.put("authTypeValue", authTypeValue);
		map.put("deviceType", deviceType);
		map.put("loginString", loginString);
		map.put("MobileSystem", "android");

		String fileName = "gsp_config.xml";
		String mobileProductID = PropertiesConfig.getAssetsInstance(fileName, context).getProperty("productID");
		map.put("MobileProductID", mobileProductID);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource, method, null, map, true);
		return new GetLoginResult(resultMap);

	}

	/**
	 * @description: 上传错误信息
	 * @param UUID
	 * @see com.caldanor.gsp.imp.framework.api.WebService#uploadExceptionMsg(java.lang.String)
	 */
	@Override
	public void uploadExceptionMsg(String UUID) {
		// Nothing is read or sent when external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// The crash text is read from GSPAppCenter/error.txt on external storage into a single
		// string by ResourceUtil.
		String fileName = Environment.getExternalStorageDirectory() + "/GSPAppCenter/error.txt";
		String StackTrace = ResourceUtil.geFileFromSDCard(context, fileName);
		// A missing or empty file means there is nothing to report, so no request is made.
		if (StackTrace != null && !TextUtils.isEmpty(StackTrace)) {

			String OS = "android"; // 操作系统,从手机自动获取，不可修改
			String OSVersion = android.os.Build.VERSION.RELEASE; // 操作系统版本号,从手机自动获取，不可修改
			String appID = packageName; // 模块名称
			String appVersion = getAPKVersion(); // 模块版本

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("OS", OS);
			map.put("OSVersion", OSVersion);
			map.put("AppID", appID);
			map.put("UUID", UUID);
			// Message is always empty; the crash text travels only in StackTrace.
			map.put("Message", "");
			map.put("appVersion", appVersion);
			map.put("StackTrace", StackTrace);

			JSONObject jsObject = new JSONObject(map);
			String content = jsObject.toString();

			String serverUrl = "https://telemetry.example/analytics/mobile/Exception";
			byte[] contentByte = content.getBytes();

			try {
				URL url = new URL(serverUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setReadTimeout(5 * 1000);
				con.setDoOutput(true);// 打开输出流 往服务器写数据
				con.setRequestProperty("Content-Type", "text/json");
				con.setRequestProperty("Content-Length", String.valueOf(contentByte.length));
				OutputStream outStream = con.getOutputStream();
				outStream.write(contentByte);
				outStream.flush();
				outStream.close();
				Log.d("devlog", "code=" + con.getResponseCode());
				// The file is deleted only after a 200 reply. A failed or non-200 upload leaves it
				// in place, and the next call resends its full content.
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					ResourceUtil.deleteFile(new File(fileName));
				}
			} catch (Exception e) {
				// Connection and write errors are only logged, and the file is kept.
				LogConfig.exceptionDebug(TAG, e.toString());
			}
		}
	}

}
