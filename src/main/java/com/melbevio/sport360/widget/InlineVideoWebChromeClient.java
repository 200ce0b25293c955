/*
 * Shows a WebView's full-screen video view by hiding the action bar and pushing a
 * CustomViewFragment that holds the view onto the back stack. That fragment is removed again by
 * popping the back stack in onHideCustomView. onShowCustomView stores the view and its callback
 * before adding the fragment. removeCustomView later uses that state to detach the view, tell the
 * WebView it is hidden, and clear the stored view on the view's own message queue. Media
 * completion and errors go through the same removal path. Most entry points swallow every
 * exception, so a failure just stops the remaining steps silently.
 */
package com.melbevio.sport360.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.common.CustomViewFragment;

import java.lang.ref.SoftReference;

public class InlineVideoWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Held softly, so getContext may return null once the reference is cleared. Every caller casts
     * the result to AppCompatActivity, so the context passed in must be one.
     */
    private SoftReference<Context> context;
    private CustomViewCallback callback;
    private RelativeLayout containerLayout;
    private View customView;
    private ProgressBar progressBar;

    /**
     * If a setter throws, the exception is dropped and the fields assigned before it keep their
     * values.
     */
    public InlineVideoWebChromeClient(Context context, RelativeLayout containerLayout, ProgressBar progressBar) {
        try {
            setContext(context);
            setContainerLayout(containerLayout);
            setProgressBar(progressBar);
        } catch (Exception ignored) {
        }
    }

    /**
     * The fragment is added to framelayout_content with a back stack entry, so a later
     * popBackStack in onHideCustomView removes it and returns to the page. Any exception, for
     * example from a missing support action bar, propagates to onShowCustomView, which swallows
     * it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void addCustomView(View view) throws Exception {
        ((AppCompatActivity) getContext()).getSupportActionBar().hide();
        CustomViewFragment fragment = new CustomViewFragment();
        fragment.setCustomView(view);
        fragment.setChromeClient(this);
        ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .add(R.id.framelayout_content, fragment)
                .addToBackStack("customViewFragment").commit();

    }

    private CustomViewCallback getCallback() {
        return this.callback;
    }

    private ViewGroup getContainerLayout() {
        return this.containerLayout;
    }

    private View getCustomView() {
        return this.customView;
    }

    private ProgressBar getProgressBar() {
        return this.progressBar;
    }

    private void setCallback(CustomViewCallback callback) {
        this.callback = callback;
    }

    private void setCustomView(View view) {
        this.customView = view;
    }

    private void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Returns null both when no context was ever set and when the soft reference has been cleared.
     */
    protected Context getContext() {
        if (this.context == null) {
            return null;
        }
        return this.context.get();
    }

    protected void setContext(Context context) {
        this.context = new SoftReference<>(context);
    }

    protected void setContainerLayout(RelativeLayout containerLayout) {
        this.containerLayout = containerLayout;
    }

    /**
     * Returns true only when a custom view is currently held, even if a step inside then throws.
     * The stored view is not cleared at once; the posted runnable refreshes it and nulls the field
     * when it runs later on the view's queue.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    protected boolean removeCustomView(boolean removeView) throws Exception {

        boolean success;

        if (this.getCustomView() != null) {

            success = true;

            try {
                this.getContainerLayout().removeView(this.getCustomView());

                this.getCallback().onCustomViewHidden();

                this.getCustomView().post(new Runnable() {

                    @Override
                    public void run() {

                        if (InlineVideoWebChromeClient.this.getCustomView() != null) {
                            InlineVideoWebChromeClient.this.getCustomView().invalidate();
                            InlineVideoWebChromeClient.this.getCustomView().requestLayout();
                            InlineVideoWebChromeClient.this.getCustomView().requestFocus();
                        }

                        InlineVideoWebChromeClient.this.setCustomView(null);
                    }
                });
            } catch (Exception e) {

            }
        } else {

            success = false;
        }

        return success;

    }

    /**
     * Builds a new default-style spinner on every call and returns null if building it throws, for
     * example when the context is gone.
     */
    @Override
    public View getVideoLoadingProgressView() {

        ProgressBar progressBar = null;

        try {

            progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyle);

        } catch (Exception e) {

        }

        return progressBar;

    }

    /**
     * Public entry for hiding the video. Removal and the base hide call run only when a container
     * layout is set. The action bar is shown again in both cases, unless an earlier step threw.
     */
    public void hideCustomView() {
        try {

            if (this.getContainerLayout() != null) {
                this.removeCustomView(true);
                super.onHideCustomView();
            }
            ((AppCompatActivity) getContext()).getSupportActionBar().show();
        } catch (Exception e) {

        }

    }

    /**
     * Playback finished, so the full-screen view is removed the same way as on error.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            this.removeCustomView(false);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            this.removeCustomView(false);
        } catch (Exception e) {

        }
        // Returning false means the error is not marked as handled, so MediaPlayer also calls
        // onCompletion.
        return false;
    }

    /**
     * Pops the top back stack entry, which is the fragment added by addCustomView.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    public void onHideCustomView() {
        ((AppCompatActivity) getContext()).getSupportFragmentManager().popBackStack();
    }

    /**
     * The requested orientation is ignored and handling goes to the two-argument overload.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        this.onShowCustomView(view, callback);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    public void onShowCustomView(View view, CustomViewCallback callback) {
        try {

            if (this.getContainerLayout() != null) {
                super.onShowCustomView(view, callback);
                // The callback and view are stored before the fragment is added, so
                // removeCustomView can find them later.
                this.setCallback(callback);
                this.setCustomView(view);
                this.addCustomView(view);

            } else {

                // Without a container layout nothing is shown, and the base hide handler runs
                // instead.
                super.onHideCustomView();
            }
        } catch (Exception e) {

        }
    }

}
