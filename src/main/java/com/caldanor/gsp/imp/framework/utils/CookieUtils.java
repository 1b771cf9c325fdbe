/*
 * Builds a Cookie header string from a fixed GSPStateCount=1 pair, a GSPState0 pair holding the
 * Base64 of the given state, and every cookie currently in the xUtils DbCookieStore.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.util.Base64;

import java.net.HttpCookie;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;

public class CookieUtils {
    /**
     * 获取cookie信息，这里采用：（GSPState）Base64 encoding
     */
    public static String getCookie(String gspState){
        String cookie;
        // NO_WRAP keeps the encoded value on one line, so no line breaks end up inside the header.
        // For example, "ab" encodes to "YWI=".
        String enCodeGspState= Base64.encodeToString(gspState.getBytes(), Base64.NO_WRAP);
        cookie="GSPStateCount=1; GSPState0="+enCodeGspState+";";
        DbCookieStore cookieManager = DbCookieStore.INSTANCE;
        List<HttpCookie> cookieList = cookieManager.getCookies();
        if (cookieList != null && cookieList.size() > 0) {
            for(int i=0;i<cookieList.size();i++){
                HttpCookie httpCookie=cookieList.get(i);
                // Each stored cookie is appended as name=value; with no separating space, for
                // example "...;a=1;b=2;".
                cookie = cookie+httpCookie.getName()+"="+httpCookie.getValue()+";";
            }
        }
        return cookie;
    }
}
