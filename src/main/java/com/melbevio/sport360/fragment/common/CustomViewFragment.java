/*
 * Hosts a view supplied from outside through setCustomView, together with the
 * InlineVideoWebChromeClient linked to it, and performs no loading of its own. onCreateView
 * returns the supplied view unchanged, and on detach the chrome client is asked to hide its custom
 * view.
 */
package com.melbevio.sport360.fragment.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.widget.InlineVideoWebChromeClient;

public class CustomViewFragment extends BaseFragment {
    private View customView;

    private InlineVideoWebChromeClient chromeClient;

    public InlineVideoWebChromeClient getChromeClient() {
        return chromeClient;
    }

    public View getCustomView() {
        return customView;
    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Returns null unless setCustomView was called before the view is created.
        return getCustomView();
    }

    @Override
    public void onDetach() {
        // Hides the custom view before the base detach runs; with no chrome client set, nothing is
        // hidden.
        if (getChromeClient() != null) {
            getChromeClient().hideCustomView();
        }
        super.onDetach();
    }

    @Override
    public void retryAgain() {

    }

    public void setChromeClient(InlineVideoWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    @Override
    public void showViewsForLoading() {

    }
}
