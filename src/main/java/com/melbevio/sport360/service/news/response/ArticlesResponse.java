/*
 * Holds a list of parsed articles: parseResponse reads the JSON body as an array of Article with
 * Gson and stores a copy in a new ArticlesResponse, leaving the receiver untouched, which then
 * serves items by position.
 */
package com.melbevio.sport360.service.news.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbevio.sport360.model.news.Article;
import com.melbevio.sport360.service.sport.response.BaseResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArticlesResponse extends BaseResponse {
    public static final long serialVersionUID = 1L;

    private ArrayList<Article> articles;

    public ArticlesResponse() {
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<Article> articles) {
        this.articles = articles;
    }

    @Override
    public BaseResponse parseResponse(String result) throws Exception {
        ArticlesResponse response = new ArticlesResponse();
        Gson gson = new Gson();

        // The TypeToken subclass keeps the generic List<Article> type at runtime, so Gson builds
        // Article objects rather than plain maps.
        Type listType = new TypeToken<List<Article>>() {
        }.getType();
        List<Article> entity = gson.fromJson(result, listType);
        response.setArticles(new ArrayList<Article>(entity));
        return response;
    }

    /**
     * Positions run from 0 to getSize() - 1; outside that range the list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public String getName(Context context) {
        return null;
    }

    @Override
    public int getSize() {
        return articles.size();
    }
}
