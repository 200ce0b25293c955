package com.melbevio.sport360.service.sport;

import android.content.Context;

import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.notification.PushService;
import com.melbevio.sport360.service.sport.response.TeamResponse;
import com.melbevio.sport360.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Singleton that lists teams and keeps the teams followed on this device, with their push topics.
 */
public class TeamService extends BaseService {

    private static final String FILENAME = "followed_teams.dat";

    private static TeamService service;
    /**
     * Followed teams, loaded from file on first use.
     */
    private List<Team> mFollowedTeams;

    private TeamService() {

    }

    public static TeamService getInstance() {
        if (service == null)
            service = new TeamService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "get_teams";
    }

    /**
     * A teamId above 0 asks for that team with its players and leagues. Otherwise -1 leaves out
     * the league and country filters, priority is the least team_priority (below 1: all) and
     * selectionType picks clubs (0), national teams (1) or both (-1).
     */
    public void getTeams(long teamId, long leagueId, long countryId, int priority, int selectionType, HttpClientCallBack<TeamResponse> callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("team_id", teamId);
            params.put("league_id", leagueId);
            params.put("country_id", countryId);
            params.put("priority", priority);
            params.put("team_national", selectionType);
            HttpClient.post(getFullURL(), params, TeamResponse.class, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Never null. The same list is returned every time, so changes made by followTeam show in it.
     */
    public List<Team> getFollowedTeams(Context context) {
        if (mFollowedTeams == null) {
            mFollowedTeams = new Vector<>();
            try {
                List<Team> prev = (List<Team>) FileUtil.loadSavedList(FILENAME);
                if (prev != null)
                    mFollowedTeams.addAll(prev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFollowedTeams;
    }

    /**
     * Follows the team and subscribes its push topics, or, when it is followed already, unfollows
     * it and unsubscribes them. The list is saved either way.
     */
    public void followTeam(Context context, Team team) {
        List<Team> teams = getFollowedTeams(context);
        if (teams.remove(team)) {
            PushService.getInstance().unsubscribeTeam(context, team);
        } else {
            teams.add(team);
            PushService.getInstance().subscribeTeam(context, team);
        }
        FileUtil.saveListToFile(FILENAME, new ArrayList<>(teams));
    }
}
