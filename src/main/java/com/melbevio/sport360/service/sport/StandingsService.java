/*
 * Lazily created singleton around get_standings. getStandings posts the league's league_id and
 * passes the parsed StandingsResponse, or any exception, to the callback.
 */
package com.melbevio.sport360.service.sport;

import com.melbevio.sport360.model.League;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.response.StandingsResponse;

import java.util.HashMap;

public class StandingsService extends BaseService {

    private static StandingsService service;

    private StandingsService() {

    }

    public static StandingsService getInstance() {
        if (service == null)
            service = new StandingsService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "get_standings";
    }

    /**
     * One table per stage and group of the league that has one; knockout stages have none.
     */
    public void getStandings(League league, HttpClientCallBack<StandingsResponse> callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // league must not be null. If it is, the exception thrown here is caught below and
            // sent to onFailure.
            params.put("league_id", league.league_id);
            // No cache period is passed, so the post overload without one is used.
            HttpClient.post(getFullURL(), params, StandingsResponse.class, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }
}
