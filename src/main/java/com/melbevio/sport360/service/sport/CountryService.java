/*
 * Lazily created singleton around the get_countries endpoint. getCountries posts its two filters
 * to BASE_URL plus the API name, with the CACHE_PERIOD_ONE_DAY cache period. The parsed
 * CountryResponse, or any exception, goes to the callback.
 */
package com.melbevio.sport360.service.sport;

import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.response.CountryResponse;

import java.util.HashMap;

public class CountryService extends BaseService {

    private static CountryService service;

    private CountryService() {

    }

    public static CountryService getInstance() {
        if (service == null)
            service = new CountryService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "get_countries";
    }

    /**
     * Countries whose country_priority is at least priority (below 1: all) and whose country_type
     * is countryType (-1: every type).
     */
    public void getCountries(int priority, int countryType, HttpClientCallBack<CountryResponse> callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("priority", priority);
            params.put("country_type", countryType);
            // Both filters are always sent, including their "all" values.
            HttpClient.post(getFullURL(), params, CountryResponse.class, callback, CACHE_PERIOD_ONE_DAY);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from building or sending the request are logged and passed to onFailure
            // rather than thrown to the caller.
            callback.onFailure(e);
        }
    }
}
