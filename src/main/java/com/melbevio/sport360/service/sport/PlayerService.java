/*
 * Lazily created singleton around get_players. getPlayers posts a single player_id and hands the
 * parsed PlayerResponse, or any exception, to the callback.
 */
package com.melbevio.sport360.service.sport;

import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.response.PlayerResponse;

import java.util.HashMap;

public class PlayerService extends BaseService {

    private static PlayerService service;

    private PlayerService() {

    }

    public static PlayerService getInstance() {
        if (service == null)
            service = new PlayerService();
        return service;
    }

    @Override
    public String getAPIName() {
        return "get_players";
    }

    /**
     * The player's full profile, with club, national team and country.
     */
    public void getPlayers(long playerId, HttpClientCallBack<PlayerResponse> callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("player_id", playerId);
            // Calls the post overload that takes no cache period, unlike the country and fixture
            // requests.
            HttpClient.post(getFullURL(), params, PlayerResponse.class, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // The method returns nothing, so the callback is the only way a failure is reported.
            callback.onFailure(e);
        }
    }
}
