package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.caldanor.gsp.imp.framework.NativeApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

/**
 * Static helpers that POST to the RestFulServiceForIMP.ashx endpoint and return the body and
 * status in a map.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/**
	 * HTTP POST请求
	 *
	 * @param context    上下文
	 * @param ipPortName 服务器IP地址加端口再加服务端名称，如："192.168.1.1:88/cwgsp"，或SSL证书下的域名；为空时使用当前服务器
	 * @param resource   相应接口需要的资源ID等
	 * @param method     相应的方法名
	 * @param bodyMap    body参数，json类型
	 * @param extraMap   额外的body参数，String或Integer类型
	 * @param ignoreGSP  是否忽略GSPState检查
	 * @param useSSL     是否使用SSL
	 * @return 返回String类型结果和状态码
	 */
	public static Map<String, Object> HttpPost(Context context, String ipPortName, String resource, String method,
											   HashMap<String, JSONObject> bodyMap, final HashMap<String, Object> extraMap, Boolean ignoreGSP, Boolean useSSL) {
		// There are three outcomes: an empty map when no server is known, null when the session is
		// invalid, otherwise a map with "resultText" and "statusCode". The status is 200 on
		// success, the HTTP code on an HttpException, and stays -1 for any other failure.
		String resultText = "";
		int statusCode = -1;
		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
		String gspState = ((NativeApplication) context.getApplicationContext()).getGSPState();
		// A blank ipPortName falls back to the current server. If none is configured, the empty
		// map is returned and no request is sent.
		if (TextUtils.isEmpty(ipPortName)) {
			if (((NativeApplication) context.getApplicationContext()).getServerInstance() == null || ((NativeApplication) context.getApplicationContext()).getServerInstance().getServerIP() == null)
				return resultMap;
			ipPortName = ((NativeApplication) context.getApplicationContext()).getServerInstance().getServerIP();
		}
		String url = HandleUri.getUri(context, "/cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx?",
				ipPortName, useSSL);
		// resource and method are appended as given, without encoding; e.g. resource=R1 and
		// method=Get end the URL with "?resource=R1&method=Get".
		String requestUrl = url + "resource=" + resource + "&" + "method=" + method;
		RequestParams requestParams = new RequestParams(requestUrl);
		try {
			if (!ignoreGSP) {
				if (TextUtils.isEmpty(gspState)) {
					LogConfig.debug(TAG, "method=" + method + ",Result=InvalidContextException");
					// Constructing the exception already clears the stored state. Throwing it only
					// reaches the catch below, which returns null.
					throw new InvalidContextException(context);
				}

				// NO_WRAP keeps the encoded state on one line, as a header value needs; e.g. state
				// "abc" gives "GSPStateCount=1; GSPState0=YWJj;".
				String baseStr = Base64.encodeToString(gspState.getBytes(), Base64.NO_WRAP);
				requestParams.addHeader("Cookie", "GSPStateCount=1; GSPState0=" + baseStr + ";");
			}
			if (bodyMap != null) {
				Iterator iterator = bodyMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					requestParams.addBodyParameter((String) entry.getKey(), entry.getValue().toString());
				}
			}

			// extraMap entries are sent as body parameters after the bodyMap
			// entries; every value is sent through toString().
			if (extraMap != null) {
				Iterator iterator = extraMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					requestParams.addBodyParameter((String) entry.getKey(), entry.getValue().toString());
				}
			}

			requestParams.setRequestTracker(new MyRequestTracker() {
				@Override
				public void onSuccess(UriRequest request, Object result) {
					getHeaderInfo(request);
				}

				@Override
				public void onError(UriRequest request, Throwable ex, boolean isOnCallback) {
					getHeaderInfo(request);
				}

				private void getHeaderInfo(UriRequest request) {
					// This runs on success and on error. A missing IMPVersion header stores "",
					// overwriting any version saved earlier.
					String serverVersion = request.getResponseHeader("IMPVersion");
					if (serverVersion != null) {
						MySharedPreference.saveInfo(context, "serverVersion", serverVersion);
					} else {
						MySharedPreference.saveInfo(context, "serverVersion", "");
					}
				}
			});
			// 发送POST请求并接收返回内容
			resultText = x.http().postSync(requestParams, String.class);
			// postSync blocks the calling thread, so reaching this line means the call returned
			// without throwing.
			statusCode = 200;
		} catch (final Throwable ex) {
			if (ex instanceof InvalidContextException) {
				return null;
			} else if (ex instanceof HttpException) {
				HttpException he = (HttpException) ex;
				resultText = he.getResult() != null ? he.getResult() : "";
				statusCode = he.getCode();
			}
			// Error bodies are checked for ErrorType InvalidContextException. A body that is not
			// JSON, including the "" left by non-HTTP failures and by errors without a body, ends
			// in JSONException, and the status found so far is kept.
			try {
				JSONObject dataJson = new JSONObject(resultText);
				if (dataJson.has("ErrorType") && dataJson.getString("ErrorType").equals("InvalidContextException")) {
					throw new InvalidContextException(context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InvalidContextException e) {
				return null;
			}
		}
		// A null result becomes "" so callers always receive a String.
		if (resultText == null) resultText = "";
		resultMap.put("resultText", resultText);
		resultMap.put("statusCode", statusCode);
		return resultMap;
	}

	/**
	 * HTTP POST请求
	 *
	 * @param context    上下文
	 * @param ipPortName 服务器IP地址加端口再加服务端名称，如："192.168.1.1:88/cwgsp"，或SSL证书下的域名；为空时使用当前服务器
	 * @param resource   相应接口需要的资源ID等
	 * @param method     相应的方法名
	 * @param bodyMap    body参数，json类型
	 * @param extraMap   额外的body参数，String或Integer类型
	 * @param ignoreGSP  是否忽略GSPState检查
	 * @return 返回String类型结果和状态码
	 */
	public static Map<String, Object> HttpPost(Context context, String ipPortName, String resource, String method,
											   HashMap<String, JSONObject> bodyMap, HashMap<String, Object> extraMap, Boolean ignoreGSP) {
		return HttpPost(context, ipPortName, resource, method, bodyMap, extraMap, ignoreGSP, null);
	}

	/**
	 * HTTP POST请求
	 *
	 * @param context    上下文
	 * @param ipPortName 服务器IP地址加端口再加服务端名称，如："192.168.1.1:88/cwgsp"，或SSL证书下的域名；为空时使用当前服务器
	 * @param resource   相应接口需要的资源ID等
	 * @param method     相应的方法名
	 * @param bodyMap    body参数，json类型
	 * @param extraMap   额外的body参数，String或Integer类型
	 * @return 返回String类型结果和状态码
	 */
	public static Map<String, Object> HttpPost(Context context, String ipPortName, String resource, String method,
											   HashMap<String, JSONObject> bodyMap, HashMap<String, Object> extraMap) {
		// The GSPState check is enforced by default.
		return HttpPost(context, ipPortName, resource, method, bodyMap, extraMap, false, null);
	}

	/**
	 * No-op RequestTracker base, so subclasses override only the callbacks they need.
	 */
	static public class MyRequestTracker implements RequestTracker {
		public void onWaiting(RequestParams requestParams) {
			// 在请求真正开始之前的初始化工作
		}

		public void onStart(RequestParams requestParams) {
			// 开始请求工作
		}

		public void onRequestCreated(UriRequest request) {
			// 代表loader已经开始执行
		}

		public void onCache(UriRequest request, Object result) {
			// 访问到缓冲之后的回调
		}

		public void onSuccess(UriRequest request, Object result) {
			// 成功访问到资源后的回调，没有错误时执行
		}

		@Override
		public void onError(UriRequest request, Throwable ex, boolean isOnCallback) {
			// 访问失败后的回调

		}

		public void onCancelled(UriRequest request) {
			// 主动调用取消请求的回调
		}

		public void onFinished(UriRequest request) {
			// 请求完成之后的回调，结束请求周期
		}
	}
}
