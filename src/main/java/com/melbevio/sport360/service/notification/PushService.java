/*
 * Manages Firebase Cloud Messaging topic subscriptions for match and team notifications. The
 * enabled event keys are kept in matches_events.dat and cached in mPushEvents; saving a new set
 * calls sync, which reconciles topics for every followed team, the global hot-matches topic and
 * the topics of those teams' fixtures. Topic names join a prefix, an event key and an id:
 * TM-<event>-<team id> for teams, MH-<event>-<match id> for matches and MH-HOT-ALL for hot
 * matches. Fixture ids come from an HTTP post whose success callback subscribes the match topics.
 */
package com.melbevio.sport360.service.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.BaseService;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.service.sport.response.FixturesIdsResponse;
import com.melbevio.sport360.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

public class PushService extends BaseService {


    private static final String FILENAME = "matches_events.dat";

    /**
     * Event keys; each is both a stored setting and the middle part of topic names.
     */
    public static final String PUSH_SETTINGS_REMINDER15_KEY = "RMR15";
    public static final String PUSH_SETTINGS_REMINDER30_KEY = "RMR30";
    public static final String PUSH_SETTINGS_REMINDER45_KEY = "RMR45";
    public static final String PUSH_SETTINGS_GOAL_KEY = "GOL";
    public static final String PUSH_SETTINGS_SUBSTITUTION_KEY = "SBN";
    public static final String PUSH_SETTINGS_CARD_KEY = "CRD";
    public static final String PUSH_SETTINGS_HIGHLIGHT_KEY = "HLT";
    public static final String PUSH_SETTINGS_LINEUP_KEY = "LNP";
    public static final String PUSH_SETTINGS_STATUS_KEY = "STS";
    public static final String PUSH_SETTINGS_HOT_MATCHES_KEY = "HOT";


    private Context mContext;
    private static PushService service;
    /**
     * Enabled event keys; null until first loaded or set, after which getPushEvents returns this
     * same list.
     */
    private List<String> mPushEvents;

    private PushService() {

    }

    public static PushService getInstance() {
        if (service == null)
            service = new PushService();
        return service;
    }

    /**
     * Posts the teams' ids as a JSON array under teams_ids, and a null list sends no teams_ids
     * parameter. A failed request is ignored, leaving match topics as they were, while a
     * successful one subscribes the returned fixture ids.
     */
    private void loadFixturesIds(List<Team> teams) throws Exception {
        try {
            HashMap<String, Object> params = new HashMap<>();
            if (teams != null) {
                List<Long> teamIds = new ArrayList<Long>();
                for (Team item : teams)
                    teamIds.add(item.team_id);

                params.put("teams_ids", new JSONArray(teamIds));
            }
            HttpClient.post(getFullURL(), params, FixturesIdsResponse.class, new HttpClientCallBack<FixturesIdsResponse>() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSuccess(FixturesIdsResponse response) {
                    subscribeMatchTopics(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The defaults are assigned to mPushEvents before saving, so they stay in memory even if the
     * file write fails; a successful save also starts sync.
     */
    protected void setDefaultPushEvents(Context context) {
        try {
            mPushEvents = new ArrayList<>();
            mPushEvents.add(PushService.PUSH_SETTINGS_GOAL_KEY);
            mPushEvents.add(PushService.PUSH_SETTINGS_STATUS_KEY);
            mPushEvents.add(PushService.PUSH_SETTINGS_LINEUP_KEY);
            mPushEvents.add(PushService.PUSH_SETTINGS_HIGHLIGHT_KEY);
            mPushEvents.add(PushService.PUSH_SETTINGS_HOT_MATCHES_KEY);
            savePushEvents(context, mPushEvents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Subscribes asynchronously; the completion listener only logs the outcome, so callers never
     * learn whether it failed.
     */
    protected void subscribeTopic(final String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "subscribed to " + topic + " successfully";

                        if (!task.isSuccessful()) {
                            msg = "failed to subscribed to " + topic;
                        }
                        Log.d("LIVESCORE-PUSH", msg);
                    }
                });
    }

    protected void unsubscribeTopic(final String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "unsubscribed from " + topic + " successfully";
                        if (!task.isSuccessful()) {
                            msg = "failed to unsubscribe from " + topic;
                        }
                        Log.d("LIVESCORE-PUSH", msg);
                    }
                });
    }

    @Override
    public String getAPIName() {
        return "get_matchesIds";
    }

    /**
     * Lists every event key, enabled or not, so unsubscribeTeam can cover topics the user has
     * since turned off.
     */
    public ArrayList<String> getAllPushTopics() {
        ArrayList<String> topics = new ArrayList<>();

        topics.add(PUSH_SETTINGS_REMINDER15_KEY);
        topics.add(PUSH_SETTINGS_REMINDER30_KEY);
        topics.add(PUSH_SETTINGS_REMINDER45_KEY);

        topics.add(PUSH_SETTINGS_GOAL_KEY);
        topics.add(PUSH_SETTINGS_STATUS_KEY);
        topics.add(PUSH_SETTINGS_HIGHLIGHT_KEY);
        topics.add(PUSH_SETTINGS_LINEUP_KEY);
        topics.add(PUSH_SETTINGS_CARD_KEY);
        topics.add(PUSH_SETTINGS_SUBSTITUTION_KEY);

        topics.add(PUSH_SETTINGS_HOT_MATCHES_KEY);
        return topics;
    }

    /**
     * Loads the enabled events from file once. If the file is missing, the defaults are used and
     * saved. After an exception the defaults are set and returned.
     */
    public List<String> getPushEvents(Context context) {
        try {
            if (mPushEvents != null)
                return mPushEvents;
            List<String> prev = (List<String>) FileUtil.loadSavedList(FILENAME);
            mPushEvents = new Vector<>();
            if (prev != null) {
                mPushEvents.addAll(prev);
            } else {
                // setDefaultPushEvents replaces the new Vector with the default list and saves it,
                // and the sync started by that save finds the list already set, so it does not
                // read the file again.
                setDefaultPushEvents(context);
            }
            return mPushEvents;
        } catch (Exception e) {
            e.printStackTrace();
            setDefaultPushEvents(context);
        }
        return mPushEvents;
    }

    /**
     * On success the given list itself becomes the cache and sync re-applies every subscription;
     * on failure neither the cache nor the subscriptions change.
     */
    public boolean savePushEvents(Context context, List<String> data) {
        boolean saved = FileUtil.saveListToFile(FILENAME, data);
        if (saved) {
            mPushEvents = data;
            sync(context);
        }
        return saved;
    }

    /**
     * Subscribes one topic per pair of match id and enabled event: match ids 55 and 56 with events
     * GOL and STS give MH-GOL-55, MH-STS-55, MH-GOL-56 and MH-STS-56. Nothing is subscribed if the
     * response, its data or the event list is null.
     */
    public void subscribeMatchTopics(FixturesIdsResponse response) {
        try {
            ArrayList<String> keys = new ArrayList<>();
            if (response != null && response.data != null) {
                if (mPushEvents != null) {
                    for (Long value : response.data)
                        for (String key : mPushEvents)
                            keys.add("MH-" + key + "-" + value);
                }
            }
            for (String key : keys) {
                subscribeTopic(key);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds TM-<event>-<team id> for each enabled event except HOT, which has its own global
     * topic; for team 7 with GOL and HOT enabled, only TM-GOL-7 is subscribed.
     */
    public void subscribeTeam(Context context, Team team) {
        try {
            ArrayList<String> events = new ArrayList<>(getPushEvents(context));
            ArrayList<String> keys = new ArrayList<>();
            for (String key : events) {
                if (key.equalsIgnoreCase(PUSH_SETTINGS_HOT_MATCHES_KEY))
                    continue;
                keys.add("TM-" + key + "-" + team.team_id);
            }
            for (String key : keys) {
                subscribeTopic(key);
                Log.e("livescore", "subscribeToTopic: " + key);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First removes team topics for disabled events, then subscribes the enabled ones, then
     * updates the global hot-matches topic and subscribes the match topics of the followed teams'
     * fixtures. Events are loaded before the loops run.
     */
    public void sync(Context context) {
        try {
            // A null team list throws at the first loop and ends the sync in the catch, skipping
            // the hot-matches and fixture steps.
            List<Team> followedTeams = TeamService.getInstance().getFollowedTeams(context);
            getPushEvents(context);
            for (Team team : followedTeams) {
                unsubscribeTeam(context, team, true);
            }
            for (Team team : followedTeams) {
                subscribeTeam(context, team);
            }
            syncHotMatches(context);
            loadFixturesIds(followedTeams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to or unsubscribes from the single MH-HOT-ALL topic, depending on whether HOT is
     * among the enabled events.
     */
    public void syncHotMatches(Context context) {
        try {
            List<String> events = getPushEvents(context);
            if (events.contains(PUSH_SETTINGS_HOT_MATCHES_KEY))
                subscribeTopic("MH-" + PUSH_SETTINGS_HOT_MATCHES_KEY + "-ALL");
            else
                unsubscribeTopic("MH-" + PUSH_SETTINGS_HOT_MATCHES_KEY + "-ALL");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every event topic of the team, enabled or not.
     */
    public void unsubscribeTeam(Context context, Team team) {
        unsubscribeTeam(context, team, false);
    }

    /**
     * With keepSubscription true only topics of disabled events are removed: with GOL and STS
     * enabled, team 7 loses TM-RMR15-7, TM-RMR30-7, TM-RMR45-7, TM-HLT-7, TM-LNP-7, TM-CRD-7 and
     * TM-SBN-7. HOT is skipped either way, as subscribeTeam never builds a team topic for it.
     */
    public void unsubscribeTeam(Context context, Team team, boolean keepSubscription) {
        try {
            ArrayList<String> subscribedEvents = new ArrayList<>(getPushEvents(context));
            List<String> events = getAllPushTopics();
            ArrayList<String> keys = new ArrayList<>();
            for (String key : events) {
                if(keepSubscription && subscribedEvents.contains(key))
                    continue;
                if (key.equalsIgnoreCase(PUSH_SETTINGS_HOT_MATCHES_KEY))
                    continue;
                keys.add("TM-" + key + "-" + team.team_id);
            }
            for (String key : keys) {
                unsubscribeTopic(key);
                Log.e("livescore", "unsubscribeFromTopic: " + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
