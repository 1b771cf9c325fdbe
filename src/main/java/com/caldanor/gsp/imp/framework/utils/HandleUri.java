/*
 * Turns server-relative paths starting with "/cwbase" into absolute URLs on the configured server,
 * choosing http or https; other inputs come back unchanged. The second overload takes the host and
 * SSL flag from the caller and falls back to the app's setting when the flag is null.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;

import com.caldanor.gsp.imp.framework.NativeApplication;

public class HandleUri {
	public static String prefix = "http://";
	public static String sslprefix = "https://";

	public static String getUri(Context context, String inputUri) {
		String uri;
		boolean isSSLused = ((NativeApplication) context.getApplicationContext())
				.getServerInstance().getIsSSL();
		if (inputUri.startsWith("/cwbase")) {
			// this feedback host is always reached over plain http
			if (((NativeApplication) context.getApplicationContext())
					.getServerInstance().getServerIP().equals("feedback.example")) {
				isSSLused = false;
			}
			// With SSL on and server "srv", "/cwbase/a" becomes sslprefix + "srv/cwbase/a".
			uri = isSSLused ? sslprefix
					+ ((NativeApplication) context.getApplicationContext()).getServerInstance().getServerIP()
					+ inputUri : prefix
					+ ((NativeApplication) context.getApplicationContext())
					.getServerInstance().getServerIP()
					+ inputUri;
		} else {
			uri = inputUri;
		}

		return uri;
	}

	public static String getUri(Context context, String inputUri, String serverIp, Boolean isSSL) {
		String uri;
		boolean isSSLused;
		// An explicit isSSL wins over the server config, but the feedback host below still forces
		// http.
		if (isSSL != null) {
			isSSLused = isSSL;
		} else {
			isSSLused = ((NativeApplication) context.getApplicationContext())
					.getServerInstance().getIsSSL();
		}
		if (inputUri.startsWith("/cwbase")) {
			if (serverIp.equals("feedback.example")) {
				isSSLused = false;
			}
			uri = isSSLused ? sslprefix
					+ serverIp + inputUri : prefix
					+ serverIp + inputUri;
		} else {
			uri = inputUri;
		}

		return uri;
	}
}
