/*
 * Looks up a thumbnail URL, a title and video sources for one Extra on a background thread, then
 * asks the owning list to redraw. doInBackground passes the task parameters to loadThumbnailUrl,
 * which reads only the first Extra, fills its fields in place and returns the thumbnail URL.
 * onPostExecute then hands that result to refreshAdapter on the main thread. A static map shared
 * by every instance keeps resolved Extra objects by their value string, so a later task for the
 * same value skips the network. Each loader is built for either a RecyclerView or a ListView, and
 * only that one reference is set.
 */
package com.melbevio.sport360.helper;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ListView;

import com.melbevio.sport360.adapter.BaseSportAdapter;
import com.melbevio.sport360.model.Extra;
import com.melbevio.sport360.util.YoutubeUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class VideoDataLoader extends AsyncTask<Extra, Void, String> {


    /**
     * Keyed by Extra.value and holding the Extra object itself rather than a copy, so later
     * changes to a cached Extra show up on every hit. cleanMemoryCache empties it.
     */
    static HashMap<String, Extra> memoryCache = new HashMap<String, Extra>();
    /**
     * Soft references let the views be collected while a task is still running; refreshAdapter
     * skips a view whose reference has been cleared.
     */
    SoftReference<ListView> listView = null;
    SoftReference<RecyclerView> recyclerView = null;

    public VideoDataLoader(RecyclerView recyclerView) {
        this.recyclerView = new SoftReference<RecyclerView>(recyclerView);
    }

    public VideoDataLoader(ListView listView) {
        this.listView = new SoftReference<ListView>(listView);
    }

    public static void cleanMemoryCache() {
        memoryCache.clear();
    }

    protected String loadThumbnailUrl(Extra... params) {

        String result = null;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        // The checks run in this order: a cache hit copies the cached fields onto params[0]; an
        // Extra that already has a thumbnail is returned without being cached; a YouTube link gets
        // its thumbnail built from the video id and is cached; only other URLs are downloaded.
        try {

            //get from cache
            if (memoryCache.get(params[0].value) != null) {


                Extra extra = memoryCache.get(params[0].value);
                params[0].thumbnailUrl = extra.thumbnailUrl;
                params[0].videoSources = extra.videoSources;
                params[0].title = extra.title;

                return params[0].getIconURL();
            } else if (params[0].getIconURL() != null) {
                return params[0].getIconURL();
            } else if (YoutubeUtil.isYoutubeUrl(params[0].value)) {
                result = YoutubeUtil.getYoutubeThumbnailUrl(YoutubeUtil.getYoutubeId(params[0].value));
                params[0].thumbnailUrl = result;
                memoryCache.put(params[0].value, params[0]);
                return result;
            }

            URL url = new URL(params[0].value);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Allows 60 seconds to connect.
            urlConnection.setConnectTimeout(60000);

            reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));

            String line = "";
            while ((line = reader.readLine()) != null) {


                if (line.contains("poster")) {
                    int posterPos = line.indexOf("poster=\"");
                    if (posterPos == -1)
                        continue;
                    int endPosterPos = line.indexOf("\"", posterPos + 10);
                    if (posterPos > 0 && endPosterPos > 0) {
                        params[0].thumbnailUrl = line.substring(posterPos + 8, endPosterPos);


                        if (params[0].thumbnailUrl.startsWith("//"))
                            params[0].thumbnailUrl = "https:" + params[0].thumbnailUrl;
                        Log.d("sport360", params[0].getIconURL());
                    }
                } else if (line.contains("<title>")) {
                    // The whole line, with only the tags removed, becomes the title, so any other
                    // text on that line stays in it.
                    params[0].title = line.replace("<title>", "").replace("</title>", "");
                    continue;
                } else if (line.contains("<source")) {
                    // The source URL starts 5 characters after the match, the length of src=".
                    // Because the poster branch is tested first, a line that contains both poster
                    // and <source is read only for its poster.
                    int sourcesPos = line.indexOf("src=\"");
                    if (sourcesPos == -1)
                        continue;
                    int endSourcesPos = line.indexOf("\"", sourcesPos + 10);
                    if (sourcesPos > 0 && endSourcesPos > 0) {

                        String src = line.substring(sourcesPos + 5, endSourcesPos);
                        if (src.startsWith("//")) {
                            src = "https:" + src;
                        }
                        Log.d("sport360", src);


                        // Sources are joined with commas in page order, and each is added after
                        // any sources the Extra already held. Extra.getVideoUrl later splits this
                        // list.
                        if (params[0].videoSources != null)
                            params[0].videoSources += "," + src;
                        else
                            params[0].videoSources = src;
                    }
                }
            }


            // The Extra is cached even when no poster was found. In that case the method returns
            // null and refreshAdapter does nothing.
            memoryCache.put(params[0].value, params[0]);
            return params[0].thumbnailUrl;
        } catch (Exception e) {
            // Any failure is logged and returns null, and the Extra is left uncached, so a later
            // task downloads the page again.
            Log.d("sport360", e.toString());
            return null;
        } finally {
            try {
                if (reader != null) reader.close();
                // On the early returns urlConnection is still null; the empty catch absorbs that,
                // along with any failure while closing.
                urlConnection.disconnect();
            } catch (Exception ex) {
            }
        }
    }

    protected void refreshAdapter(String result) {
        try {
            // A null result, meaning no thumbnail was found, skips the redraw.
            if (result != null && recyclerView != null && recyclerView.get() != null) {
                RecyclerView.Adapter adapter = recyclerView.get().getAdapter();
                adapter.notifyDataSetChanged();
            }

            if (result != null && listView != null && listView.get() != null) {

                // The ListView's adapter must be a BaseSportAdapter; a failed cast or a null
                // adapter is printed, not thrown.
                BaseSportAdapter adapter = (BaseSportAdapter) listView.get().getAdapter();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Extra... params) {
        return loadThumbnailUrl(params);
    }

    @Override
    protected void onPostExecute(String result) {
        refreshAdapter(result);
    }
}
