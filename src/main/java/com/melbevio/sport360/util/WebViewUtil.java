/*
 * Configures a WebView to run JavaScript and prefer cached content, allowing file access while
 * blocking file-URL pages from reaching other files or origins.
 */
package com.melbevio.sport360.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

	public static void configure(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
	}
}
