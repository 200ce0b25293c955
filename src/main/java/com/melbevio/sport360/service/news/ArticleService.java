/*
 * Fetches the details of one article through a single lazily created instance: getArticle appends
 * the article id to the details endpoint and passes the request to HttpClient with a one-hour
 * cache period.
 */
package com.melbevio.sport360.service.news;

import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.news.response.ArticleResponse;

public class ArticleService extends BaseService {

    private static ArticleService service;

    private ArticleService() {

    }

    public static ArticleService getInstance() {
        if (service == null)
            service = new ArticleService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "article/details/";
    }

    public void getArticle(String articleId, final HttpClientCallBack<ArticleResponse> callback) {
        try {
            // For id 42 the URL becomes BASE_URL/article/details/42; an exception thrown here
            // reaches the caller only through callback.onFailure.
            HttpClient.get(getFullURL() + articleId, ArticleResponse.class, callback, CACHE_PERIOD_1H);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }


}
