package com.melbevio.sport360.service.sport;

import android.content.Context;

import com.melbevio.sport360.model.League;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.response.LeagueResponse;
import com.melbevio.sport360.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Singleton that lists leagues and keeps the leagues followed on this device.
 */
public class LeagueService extends BaseService {

    private static final String FILENAME = "followed_leagues.dat";

    private static LeagueService service;
    /**
     * Followed leagues, loaded from file on first use.
     */
    private List<League> mFollowedLeagues;

    private LeagueService() {

    }

    public static LeagueService getInstance() {
        if (service == null)
            service = new LeagueService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "get_leagues";
    }

    /**
     * Leagues whose league_priority is at least priority (below 1: all), of one country or, with
     * countryId -1, of every country.
     */
    public void getLeagues(int priority, long countryId, HttpClientCallBack<LeagueResponse> callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("priority", priority);
            params.put("country_id", countryId);
            HttpClient.post(getFullURL(), params, LeagueResponse.class, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Never null. The same list is returned every time, so changes made by followLeague show in it.
     */
    public List<League> getFollowedLeagues(Context context) {
        if (mFollowedLeagues == null) {
            mFollowedLeagues = new Vector<>();
            try {
                List<League> prev = (List<League>) FileUtil.loadSavedList(FILENAME);
                if (prev != null)
                    mFollowedLeagues.addAll(prev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFollowedLeagues;
    }

    /**
     * Follows the league, or unfollows it when it is followed already, and saves the list.
     */
    public void followLeague(Context context, League league) {
        List<League> leagues = getFollowedLeagues(context);
        if (!leagues.remove(league))
            leagues.add(league);
        FileUtil.saveListToFile(FILENAME, new ArrayList<>(leagues));
    }
}
