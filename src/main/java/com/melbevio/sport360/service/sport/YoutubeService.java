package com.melbevio.sport360.service.sport;

import android.net.Uri;

import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.response.YoutubeResponse;
import com.melbevio.sport360.util.HashingUtil;

import java.util.Date;

/**
 * Singleton that searches videos with the YouTube Data API v3.
 */
public class YoutubeService extends BaseService {

    private static final int MAX_RESULTS = 20;

    private static YoutubeService service;

    private YoutubeService() {

    }

    public static YoutubeService getInstance() {
        if (service == null)
            service = new YoutubeService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "http://www.googleapis.com/youtube/v3/search";
    }

    public String getVideos(String query, Date publishedAfter, HttpClientCallBack<YoutubeResponse> callback) {
        return getVideos(query, publishedAfter, false, callback);
    }

    /**
     * Videos matching query, published after publishedAfter when it is set, live broadcasts only
     * when liveOnly. Returns the request tag (HttpClient keys a GET by the MD5 of its URL), or null
     * after onFailure has run.
     */
    public String getVideos(String query, Date publishedAfter, boolean liveOnly, HttpClientCallBack<YoutubeResponse> callback) {
        try {
            Uri.Builder builder = Uri.parse(getFullURL()).buildUpon()
                    .appendQueryParameter("part", "snippet")
                    .appendQueryParameter("type", "video")
                    .appendQueryParameter("maxResults", "" + MAX_RESULTS)
                    .appendQueryParameter("q", query);
            if (publishedAfter != null)
                builder.appendQueryParameter("publishedAfter", toUTC(publishedAfter));
            if (liveOnly)
                builder.appendQueryParameter("eventType", "live");
            String url = builder.build().toString();
            HttpClient.get(url, YoutubeResponse.class, callback, CACHE_PERIOD_30S);
            return HashingUtil.md5(url);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
        return null;
    }
}
