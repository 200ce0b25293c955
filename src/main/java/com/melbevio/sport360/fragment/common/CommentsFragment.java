/*
 * Shows a comments web page for the identifier given by setIdentifier inside a WebView. loadData
 * builds the page address from the identifier, shows the loading view and renders once the page
 * finishes. The WebView itself is hidden and shown around the loading view by hideViewsForLoading
 * and showViewsForLoading.
 */
package com.melbevio.sport360.fragment.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.util.WebViewUtil;

public class CommentsFragment extends BaseFragment {
    WebView webView;
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void hideViewsForLoading() {
        webView.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {

        // A null or empty identifier leaves the loading view up and makes no request, so
        // setIdentifier must run before loading.
        if (getIdentifier() == null || getIdentifier().length() < 1) {
            showLoadingView();
            return;
        }

        showLoadingView();

        // The identifier becomes the id query parameter of the page address; for example,
        // identifier 42 ends the address with ?id=42.
        webView.loadUrl("http://api.newsportal.example/pages/comments.html?id=" + getIdentifier());
        // Each load installs a fresh client whose onPageFinished triggers renderData.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                renderData();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is cached in the base class container field, so the WebView is
        // looked up and configured once even if onCreateView runs again.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_comments, container, false);
            webView = (WebView) this.container.findViewById(R.id.webview_comments);
            WebViewUtil.configure(webView);

        }
        return this.container;
    }

    @Override
    public void renderData() {
        super.renderData();
    }

    @Override
    public void retryAgain() {
        loadData();
    }

    public CommentsFragment setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;

    }

    @Override
    public void showViewsForLoading() {
        webView.setVisibility(View.VISIBLE);
    }
}
