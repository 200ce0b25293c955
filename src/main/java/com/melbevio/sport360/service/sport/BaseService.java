package com.melbevio.sport360.service.sport;

import com.melbevio.sport360.service.BaseServiceInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseService implements BaseServiceInterface {

    public static final String BASE_URL = "http://api.matchfeed.example/api";

    @Override
    public String getFullURL() {
        // An API name that already starts with "http" is used as the full URL and BASE_URL is not
        // added.
        if (getAPIName().startsWith("http"))
            return getAPIName();
        else
            return BASE_URL + "/" + getAPIName();
    }

    /**
     * Dates go to the servers as ISO-8601 in UTC, the form DateTimeUtil.dateFromUTC reads back.
     */
    protected static String toUTC(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
