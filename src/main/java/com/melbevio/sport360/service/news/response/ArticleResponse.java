/*
 * Holds one parsed article: parseResponse turns the JSON body into an Article with Gson and wraps
 * it in a new ArticleResponse, leaving the receiver untouched, and the list-style accessors treat
 * that article as a single item.
 */
package com.melbevio.sport360.service.news.response;

import android.content.Context;

import com.google.gson.Gson;
import com.melbevio.sport360.model.news.Article;
import com.melbevio.sport360.service.sport.response.BaseResponse;

public class ArticleResponse extends BaseResponse {
    public static final long serialVersionUID = 1L;

    private Article article;

    public ArticleResponse() {
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    public BaseResponse parseResponse(String result) throws Exception {
        ArticleResponse response = new ArticleResponse();
        Gson gson = new Gson();
        Article entity = gson.fromJson(result, Article.class);
        response.setArticle(entity);
        return response;
    }

    /**
     * Every position returns the same article, matching the fixed size of 1.
     */
    @Override
    public Object getItem(int position) {
        return getArticle();
    }

    @Override
    public String getName(Context context) {
        return null;
    }

    @Override
    public int getSize() {
        return 1;
    }

}
