/*
 * Lazily created singleton around get_topscorers. getTopScorers posts one league_id and delivers a
 * TopScorersResponse, the response TopScorersAdapter splits into goals, assists and cards groups.
 */
package com.melbevio.sport360.service.sport;

import com.melbevio.sport360.model.League;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.response.TopScorersResponse;

import java.util.HashMap;

public class TopScorersService extends BaseService {

    private static TopScorersService service;

    private TopScorersService() {

    }

    public static TopScorersService getInstance() {
        if (service == null)
            service = new TopScorersService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "get_topscorers";
    }

    /**
     * The league's top goal scorers, assist makers and card collectors.
     */
    public void getTopScorers(League league, HttpClientCallBack<TopScorersResponse> callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // A null league throws here; the catch below logs it and reports it through onFailure.
            params.put("league_id", league.league_id);
            // Uses the post overload without a cache period, as the standings and player requests
            // do.
            HttpClient.post(getFullURL(), params, TopScorersResponse.class, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }
}
