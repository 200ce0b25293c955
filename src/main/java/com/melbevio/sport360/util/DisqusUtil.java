package com.melbevio.sport360.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reads a comment thread's count from its count page, beside the thread's comments page. The page
 * gives the count as its title. The WebView is never shown; the caller keeps it until the count
 * arrives and may destroy it then.
 */
public class DisqusUtil {

    public interface DisqusUtilCallBack {
        void onReceivedCount(String threadId, int count);
    }

    public static WebView getArticleCount(Context context, String articleId, DisqusUtilCallBack callBack) {
        return loadCount(context, "http://api.newsportal.example/pages/count.html?id=", articleId, callBack);
    }

    public static WebView getMatchCount(Context context, String matchId, DisqusUtilCallBack callBack) {
        return loadCount(context, "http://api.matchfeed.example/pages/count.html?id=", matchId, callBack);
    }

    /**
     * The callback runs on the main thread, once, and only when the page's title is a number.
     */
    private static WebView loadCount(Context context, String countUrl, final String threadId, final DisqusUtilCallBack callBack) {
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            boolean reported;

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    int count = Integer.parseInt(view.getTitle().trim());
                    if (!reported) {
                        reported = true;
                        callBack.onReceivedCount(threadId, count);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        webView.loadUrl(countUrl + threadId);
        return webView;
    }
}
