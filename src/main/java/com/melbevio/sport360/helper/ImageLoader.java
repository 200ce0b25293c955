/*
 * Downloads a bitmap from a URL on a background thread and keeps it in a static map shared by
 * every loader. A URL already in the map is answered without a network request. On the UI thread
 * the image view receives the cached bitmap for its current tag rather than the bitmap just
 * returned.
 */
package com.melbevio.sport360.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {

    /**
     * Shared by every loader and grows until cleanMemoryCache empties it.
     */
    static HashMap<String, Bitmap> cache = new HashMap<>();
    ImageView imageView;
    String url;

    public ImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    public static void cleanMemoryCache() {
        cache.clear();
    }

    protected Bitmap loadBitmap(String... params) {
        try {
            url = params[0];
            synchronized (url) {
                // A cached URL returns without a network request. Any exception or undecodable
                // answer returns null and caches nothing.
                if (cache.containsKey(url)) {
                    return cache.get(url);
                }
                try (InputStream in = new URL(url).openConnection().getInputStream()) {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    if (bmp != null) cache.put(url, bmp);
                    return bmp;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    protected void showBitmap(Bitmap bitmap) {
        // The view's tag is the lookup key, so a view rebound to another URL shows that URL's
        // cached bitmap, or none if it is not cached yet.
        imageView.setImageBitmap(cache.get(imageView.getTag()));
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }
}
