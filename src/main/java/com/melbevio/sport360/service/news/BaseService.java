/*
 * Gives the news services their request URL: an API name starting with "http" is used whole, and
 * any other is joined to BASE_URL with a slash.
 */
package com.melbevio.sport360.service.news;

import com.melbevio.sport360.service.BaseServiceInterface;

public abstract class BaseService implements BaseServiceInterface {

    public static final String BASE_URL = "http://api.newsfeed.example/api";

    @Override
    public String getFullURL() {
        if (getAPIName().startsWith("http"))
            return getAPIName();
        else
            return BASE_URL + "/" + getAPIName();
    }
}
