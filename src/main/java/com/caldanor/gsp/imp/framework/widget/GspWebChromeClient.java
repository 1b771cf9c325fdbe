package com.caldanor.gsp.imp.framework.widget;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's own pages in a GspWebView; HomePageFrag extends it to follow the
 * loading progress.
 */
public class GspWebChromeClient extends WebChromeClient {
}
