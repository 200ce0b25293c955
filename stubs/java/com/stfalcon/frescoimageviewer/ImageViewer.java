// Small replacement for frescoimageviewer's ImageViewer: a full-screen dialog that swipes through
// the image URLs (support ViewPager, Picasso), shows the overlay view on top and tells the
// listener the page shown.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageViewer {

    private final List<String> urls;
    private final ViewPager pager;

    private ImageViewer(Builder builder) {
        urls = builder.urls;
        pager = new ViewPager(builder.context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new ImagesAdapter());
        pager.setCurrentItem(builder.startPosition, false);
        FrameLayout root = new FrameLayout(builder.context);
        root.addView(pager);
        if (builder.overlayView != null) {
            root.addView(builder.overlayView);
        }
        // This is a plain full-screen Dialog with no swipe-to-dismiss gesture, which the library's
        // viewer has, so only the usual Dialog cancelling, such as the back key, closes it.
        Dialog dialog = new Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        final OnImageChangeListener listener = builder.imageChangeListener;
        if (listener != null) {
            listener.onImageChange(pager.getCurrentItem());
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    listener.onImageChange(position);
                }
            });
        }
        dialog.show();
    }

    /** The URL of the image shown. */
    public String getUrl() {
        return urls.get(pager.getCurrentItem());
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a plain ImageView loaded with Picasso, so it has no pinch zoom, unlike
            // the library's zoomable Fresco views.
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(container.getContext()).load(urls.get(position)).into(image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public static class Builder {

        private final Context context;
        private final List<String> urls;
        private int startPosition;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;

        public Builder(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        public Builder setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder setOverlayView(View overlayView) {
            this.overlayView = overlayView;
            return this;
        }

        public Builder setImageChangeListener(OnImageChangeListener imageChangeListener) {
            this.imageChangeListener = imageChangeListener;
            return this;
        }

        public ImageViewer show() {
            return new ImageViewer(this);
        }
    }
}
