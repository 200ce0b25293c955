/*
 * Turns Team and League lists into JSON arrays of ids and formats the date window as UTC strings
 * with toUTC. Both calls post to get_fixtures with FixturesResponse as the result class. Any
 * exception goes to callback.onFailure.
 */
package com.melbevio.sport360.service.sport;

import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.response.FixturesResponse;
import com.melbevio.sport360.service.sport.response.Pagination;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Singleton that queries fixtures: a window of matches filtered by teams, leagues and league
 * priority, or one match with its events, lineups, extras and head-to-head.
 */
public class FixtureService extends BaseService {

    private static FixtureService service;

    private FixtureService() {

    }

    public static FixtureService getInstance() {
        if (service == null)
            service = new FixtureService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "get_fixtures";
    }

    public String getFixtures(int priority, List<Team> teams, List<League> leagues, Date from, Date to, Pagination pagination, int pageSize, HttpClientCallBack callback) {
        // Uses CACHE_PERIOD_1M by default; the nine-argument overload takes any other cache
        // period.
        return getFixtures(priority, teams, leagues, from, to, pagination, pageSize, callback, CACHE_PERIOD_1M);
    }

    /**
     * Null teams or leagues leave out that filter; a priority below 1 takes every league. A
     * pagination asks for its next_page. Returns the request tag, or null after onFailure has run.
     */
    public String getFixtures(int priority, List<Team> teams, List<League> leagues, Date from, Date to, Pagination pagination, int pageSize, HttpClientCallBack callback, int cachePeriod) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("priority", priority);
            if (teams != null) {
                List<Long> teamIds = new ArrayList<Long>();
                for (Team item : teams)
                    teamIds.add(item.team_id);
                // Teams with ids 7 and 12 give teams_ids [7,12]. An empty list still sends [],
                // while null sends no key at all.
                params.put("teams_ids", new JSONArray(teamIds));
            }
            if (leagues != null) {
                List<Long> leagueIds = new ArrayList<Long>();
                for (League item : leagues)
                    leagueIds.add(item.league_id);
                params.put("leagues_ids", new JSONArray(leagueIds));
            }
            // from and to must not be null. SimpleDateFormat.format throws on null, and that
            // exception ends up in the catch below.
            params.put("from", toUTC(from));
            params.put("to", toUTC(to));
            // Without a pagination, no page key is sent. With one, the next_page value it holds is
            // sent.
            if (pagination != null)
                params.put("page", pagination.next_page);
            params.put("page_size", pageSize);
            // Returns the tag that HttpClient.post gives back for this request.
            return HttpClient.post(getFullURL(), params, FixturesResponse.class, callback, cachePeriod);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
        return null;
    }

    public void getFixture(long matchId, HttpClientCallBack<FixturesResponse> callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("match_id", matchId);
            // Uses the shorter CACHE_PERIOD_30S. The result of post is dropped, so this call gives
            // the caller no request tag.
            HttpClient.post(getFullURL(), params, FixturesResponse.class, callback, CACHE_PERIOD_30S);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }
}
