package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host-side stand-in for the page loading of a phone's WebView, which Robolectric's WebView leaves
 * out: it fetches an http page (through the JVM's proxy, like the app's other requests), takes its
 * title, then tells the WebViewClient that the page started and finished, on the main thread.
 * Registered for every test in robolectric.properties.
 */
@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {

    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

    @RealObject
    private WebView webView;
    private String title;

    @Implementation
    @Override
    protected void loadUrl(final String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (!url.startsWith("http"))
            return;
        new Thread(() -> {
            final String page;
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                Matcher matcher = TITLE.matcher(page);
                title = matcher.find() ? matcher.group(1) : url;
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageStarted(webView, url, null);
                    client.onPageFinished(webView, url);
                }
            });
        }).start();
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title != null ? title : super.getTitle();
    }
}
