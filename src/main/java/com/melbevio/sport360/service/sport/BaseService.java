/*
 * Gives each service its request URL from its getAPIName and formats the dates sent in requests,
 * so subclasses supply only the API name.
 */
package com.melbevio.sport360.service.sport;

import com.melbevio.sport360.service.BaseServiceInterface;
import com.melbevio.sport360.util.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseService implements BaseServiceInterface {

    public static final String BASE_URL = "http://api.matchfeed.example/api";

    @Override
    public String getFullURL() {
        // An absolute name is used as it stands; a name such as "get_leagues" becomes BASE_URL +
        // "/get_leagues".
        if (getAPIName().startsWith("http"))
            return getAPIName();
        else
            return BASE_URL + "/" + getAPIName();
    }

    /**
     * Dates go to the servers in UTC, in the form DateTimeUtil.dateFromUTC reads back.
     */
    protected static String toUTC(Date date) {
        // Locale.US keeps the digits ASCII whatever the device's language.
        SimpleDateFormat format = new SimpleDateFormat(DateTimeUtil.UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
