/*
 * Requests a page of headline articles through a single lazily created instance. getArticles
 * builds a parameter map of channel ids, page size, summary and breaking-news flags and optional
 * id bounds, then posts it with the caller's callback to the headlines endpoint through
 * HttpClient.
 */
package com.melbevio.sport360.service.news;

import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.news.response.ArticlesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ArticlesService extends BaseService {
    private static ArticlesService service;
    /**
     * Sent as maxArticles with every request.
     */
    public static final int MAX_PAGE_SIZE = 20;

    private ArticlesService() {

    }

    public static ArticlesService getInstance() {
        if (service == null)
            service = new ArticlesService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "article/headlines";
    }

    /**
     * Returns whatever HttpClient.post returns, or null when building or sending the request
     * throws, after the callback has been told through onFailure. A null channels list leaves the
     * channels parameter out.
     */
    public String getArticles(ArrayList<Integer> channels, String newerThanId, String olderThanId, boolean breakingNewsOnly, HttpClientCallBack<ArticlesResponse> callback) {
        HashMap<String, Object> params = new HashMap<>();
        try {

            if (channels != null) {
                List<Integer> channelIds = new ArrayList<Integer>();
                for (Integer item : channels)
                    channelIds.add(item);

                params.put("channels", new JSONArray(channelIds));
            }

            params.put("maxArticles", MAX_PAGE_SIZE);
            params.put("includeSummary", true);
            params.put("breakingNewsOnly", breakingNewsOnly);

            // The id is sent one lower, so "105" goes out as 104; a non-numeric id throws
            // NumberFormatException and takes the failure path, while olderThanId is passed on as
            // the given string.
            if (newerThanId != null && !newerThanId.isEmpty())
                params.put("newerThanId", (Long.parseLong(newerThanId) - 1));

            if (olderThanId != null && !olderThanId.isEmpty())
                params.put("olderThanId", olderThanId);

            return  HttpClient.post(getFullURL(), params, ArticlesResponse.class, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
        return null;
    }
}
