/*
 * Loads the countries, teams, leagues, players and fixtures from the server's data files once, in
 * the constructor, into maps keyed by id. It also works out each kickoff there: a fixture with "m"
 * starts that many minutes after the server's start (rounded down to the minute), and any other
 * starts "d" days after the UTC day of the start, at time "t". answer then dispatches each call by
 * name, and gives null for a name it does not know. Each fixture's state is rebuilt from the given
 * moment through Match, so the same call made later can answer differently. Standings and top
 * scorers are recounted on every call, from finished matches and from the events already shown.
 * Every answer is wrapped by envelope: fixtures come page by page, and all the others come on one
 * page.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sport API (api.matchfeed.example/api/...) over the data files. Kickoffs are placed relative
 * to the server's start; status, minute, visible events and scores follow the clock.
 */
class SportApi {

    static final String IMG = "http://img.example/";

    final Map<Long, JsonObject> countries = new LinkedHashMap<>();
    final Map<Long, JsonObject> leagues = new LinkedHashMap<>();
    final Map<Long, JsonObject> teams = new LinkedHashMap<>();
    final Map<Long, JsonArray> players = new LinkedHashMap<>();
    final Map<Long, JsonObject> fixtures = new LinkedHashMap<>();
    final Map<Long, Long> kickoffs = new HashMap<>();
    final Map<Long, Long> nationalTeams = new HashMap<>();

    SportApi(StubServer server) throws Exception {
        for (JsonElement e : server.read("countries.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("country_flag", IMG + "flags/" + c.get("country_code").getAsString() + ".png");
            countries.put(c.get("country_id").getAsLong(), c);
        }
        for (JsonElement e : server.read("teams.json").getAsJsonArray())
            teams.put(e.getAsJsonObject().get("team_id").getAsLong(), e.getAsJsonObject());
        for (JsonObject t : teams.values())
            if (t.get("team_national").getAsInt() == 1)
                nationalTeams.put(t.get("country_id").getAsLong(), t.get("team_id").getAsLong());
        for (JsonElement e : server.read("leagues.json").getAsJsonArray())
            leagues.put(e.getAsJsonObject().get("league_id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : server.read("players.json").getAsJsonArray())
            players.put(e.getAsJsonArray().get(0).getAsLong(), e.getAsJsonArray());
        long day0 = server.start - server.start % 86400000L;
        for (JsonElement e : server.read("fixtures.json").getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            long id = f.get("id").getAsLong();
            fixtures.put(id, f);
            kickoffs.put(id, f.has("m") ? server.start - server.start % 60000L + f.get("m").getAsLong() * 60000L
                    : day0 + f.get("d").getAsLong() * 86400000L + Instant.parse("1970-01-01T" + f.get("t").getAsString() + ":00Z").toEpochMilli());
        }
    }

    /**
     * The answer to one API call, or null for an API this server does not offer.
     */
    JsonObject answer(String api, JsonObject req, long now) {
        switch (api) {
            case "get_fixtures":
                return fixtures(req, now);
            case "get_matchesIds": {
                JsonArray ids = new JsonArray();
                Set<Long> teamIds = ids(req, "teams_ids");
                for (long id : fixtures.keySet()) {
                    JsonObject f = fixtures.get(id);
                    if ((teamIds == null || teamIds.contains(f.get("h").getAsLong()) || teamIds.contains(f.get("a").getAsLong()))
                            && !new Match(id, now).finished)
                        ids.add(id);
                }
                return envelope(ids, 1, 0, ids.size());
            }
            case "get_leagues": {
                JsonArray data = new JsonArray();
                for (JsonObject l : leagues.values())
                    if (l.get("league_priority").getAsInt() >= num(req, "priority", 0)
                            && (num(req, "country_id", -1) <= 0 || l.get("country_id").getAsLong() == num(req, "country_id", -1)))
                        data.add(league(l.get("league_id").getAsLong()));
                return envelope(data, 1, 0, data.size());
            }
            case "get_countries": {
                JsonArray data = new JsonArray();
                for (JsonObject c : countries.values())
                    if (c.get("country_priority").getAsInt() >= num(req, "priority", 0)
                            && (num(req, "country_type", -1) < 0 || c.get("country_type").getAsInt() == num(req, "country_type", -1)))
                        data.add(c.deepCopy());
                return envelope(data, 1, 0, data.size());
            }
            case "get_teams":
                return teams(req);
            case "get_players": {
                JsonArray data = new JsonArray();
                if (players.containsKey(num(req, "player_id", 0)))
                    data.add(profile(num(req, "player_id", 0)));
                return envelope(data, 1, 0, data.size());
            }
            case "get_standings":
                return standings(num(req, "league_id", 0), now);
            case "get_topscorers":
                return topScorers(num(req, "league_id", 0), now);
        }
        return null;
    }

    /**
     * The frame of every answer; paging counts items, size a page (0: everything on one page).
     */
    static JsonObject envelope(JsonElement data, int page, int size, int total) {
        size = size > 0 ? size : Math.max(1, total);
        JsonObject o = new JsonObject();
        o.addProperty("status_code", 0);
        o.add("error_description", null);
        JsonObject p = new JsonObject();
        p.addProperty("current_page", page);
        p.addProperty("next_page", page * size < total ? page + 1 : 0);
        p.addProperty("total_pages", Math.max(1, (total + size - 1) / size));
        p.addProperty("current_page_count", data.isJsonArray() ? data.getAsJsonArray().size() : 1);
        p.addProperty("total_pages_count", total);
        o.add("pagination", p);
        o.addProperty("last_modification_date", StubServer.iso(System.currentTimeMillis()));
        o.add("data", data);
        return o;
    }

    static long num(JsonObject req, String name, long absent) {
        return req.has(name) && !req.get(name).isJsonNull() ? req.get(name).getAsLong() : absent;
    }

    static Set<Long> ids(JsonObject req, String name) {
        if (!req.has(name))
            return null;
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : req.getAsJsonArray(name))
            ids.add(e.getAsLong());
        return ids;
    }

    // ---- fixtures ----

    JsonObject fixtures(JsonObject req, long now) {
        JsonArray data = new JsonArray();
        if (req.has("match_id")) {
            long id = num(req, "match_id", 0);
            if (fixtures.containsKey(id))
                data.add(fixture(id, now, true));
            return envelope(data, 1, 0, data.size());
        }
        Set<Long> teamIds = ids(req, "teams_ids"), leagueIds = ids(req, "leagues_ids");
        long from = req.has("from") ? Instant.parse(req.get("from").getAsString()).toEpochMilli() : Long.MIN_VALUE;
        long to = req.has("to") ? Instant.parse(req.get("to").getAsString()).toEpochMilli() : Long.MAX_VALUE;
        long priority = num(req, "priority", 0);
        List<Long> found = new ArrayList<>();
        for (long id : fixtures.keySet()) {
            JsonObject f = fixtures.get(id);
            long kickoff = kickoffs.get(id);
            if (kickoff < from || kickoff > to
                    || leagues.get(f.get("l").getAsLong()).get("league_priority").getAsInt() < priority
                    || leagueIds != null && !leagueIds.contains(f.get("l").getAsLong())
                    || teamIds != null && !teamIds.contains(f.get("h").getAsLong()) && !teamIds.contains(f.get("a").getAsLong()))
                continue;
            found.add(id);
        }
        // A window that ends in the past pages backwards from its end: the latest matches first.
        Comparator<Long> byKickoff = Comparator.comparing(kickoffs::get);
        found.sort(to < now ? byKickoff.reversed() : byKickoff);
        int page = (int) Math.max(1, num(req, "page", 1));
        int size = (int) Math.max(1, num(req, "page_size", 20));
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++)
            data.add(fixture(found.get(i), now, false));
        return envelope(data, page, size, found.size());
    }

    /**
     * A fixture's state at a moment: 45 minutes a half, 15 minutes of break.
     */
    class Match {
        final JsonObject f;
        final long home, away;
        String status;
        int minute, half;
        boolean finished;
        final List<JsonObject> events = new ArrayList<>();
        final int[] score = new int[2], shootout = new int[2];

        Match(long id, long now) {
            f = fixtures.get(id);
            home = f.get("h").getAsLong();
            away = f.get("a").getAsLong();
            long elapsed = Math.floorDiv(now - kickoffs.get(id), 60000L);
            if (elapsed < 0) {
                status = "NS";
            } else if (elapsed < 45) {
                status = "LIVE";
                minute = (int) elapsed + 1;
                half = 1;
            } else if (elapsed < 60) {
                status = "HT";
                minute = 45;
                half = 1;
            } else if (elapsed < 105) {
                status = "LIVE";
                minute = (int) elapsed - 14;
                half = 2;
            } else {
                status = "FT";
                minute = 90;
                half = 2;
                finished = true;
            }
            if (status.equals("NS") || !f.has("e"))
                return;
            for (JsonElement e : f.getAsJsonArray("e")) {
                String[] p = e.getAsString().split(" ");
                int min = Integer.parseInt(p[0]);
                if (!finished && min > minute)
                    continue;
                long player = Long.parseLong(p[2]);
                long team = teamOf(player);
                int side = team == home ? 0 : 1;
                switch (p[1]) {
                    case "goal":
                    case "penalty":
                        score[side]++;
                        break;
                    case "own_goal":
                        score[1 - side]++;
                        break;
                    case "pen_shootout_goal":
                        shootout[side]++;
                        status = "FT_PEN";
                        break;
                    case "pen_shootout_miss":
                        status = "FT_PEN";
                        break;
                }
                if (p[1].equals("sub")) {
                    events.add(event(min, "substitution_out", player, team));
                    events.add(event(min, "substitution_in", Long.parseLong(p[3]), team));
                } else {
                    JsonObject event = event(min, p[1], player, team);
                    if (p.length > 3)
                        event.addProperty("assist_player_id", Long.parseLong(p[3]));
                    events.add(event);
                }
            }
        }

        long teamOf(long player) {
            long club = players.get(player).get(1).getAsLong();
            return club == home || club == away ? club : nationalTeams.get(players.get(player).get(2).getAsLong());
        }

        JsonObject event(int min, String type, long player, long team) {
            JsonObject e = new JsonObject();
            e.addProperty("event_minute", min);
            e.addProperty("event_extra_minute", 0);
            e.addProperty("event_type", type);
            e.addProperty("player_id", player);
            e.add("player", player(player));
            e.addProperty("team_id", team);
            e.addProperty("match_half", min <= 45 ? 1 : 2);
            return e;
        }
    }

    JsonObject fixture(long id, long now, boolean details) {
        Match m = new Match(id, now);
        JsonObject f = m.f, o = new JsonObject();
        long league = f.get("l").getAsLong(), stageId = f.get("s").getAsLong();
        JsonObject stage = stage(league, stageId);
        o.addProperty("match_id", id);
        o.addProperty("match_minute", m.minute);
        o.addProperty("match_extra_minute", 0);
        o.addProperty("match_half", m.half);
        o.addProperty("dateTime", StubServer.iso(kickoffs.get(id)));
        o.addProperty("status", m.status);
        o.addProperty("league_id", league);
        o.add("league", league(league));
        o.addProperty("stage_id", stageId);
        o.addProperty("stage_name", stage.get("stage_name").getAsString());
        JsonObject group = group(stage, m.home);
        if (group != null) {
            o.addProperty("group_id", group.get("group_id").getAsLong());
            o.addProperty("group_name", group.get("group_name").getAsString());
        }
        int round = f.get("r").getAsInt();
        o.addProperty("round_id", stageId * 10 + round);
        o.addProperty("round_name", stage.get("rounds").isJsonArray() ? stage.getAsJsonArray("rounds").get(round - 1).getAsString()
                : String.format(stage.get("rounds").getAsString(), round));
        JsonObject venue = new JsonObject();
        JsonArray names = teams.get(m.home).getAsJsonArray("venue");
        venue.addProperty("venue_id", m.home);
        venue.addProperty("venue_name_ar", names.get(1).getAsString());
        venue.addProperty("venue_name_an", names.get(0).getAsString());
        o.addProperty("venue_id", m.home);
        o.add("venue", venue);
        o.addProperty("home_team_id", m.home);
        o.add("home_team", team(m.home));
        o.addProperty("home_team_score", m.score[0]);
        o.addProperty("home_team_shootout_score", m.shootout[0]);
        o.addProperty("away_team_id", m.away);
        o.add("away_team", team(m.away));
        o.addProperty("away_team_score", m.score[1]);
        o.addProperty("away_team_shootout_score", m.shootout[1]);
        if (!details)
            return o;

        JsonArray events = new JsonArray();
        m.events.forEach(events::add);
        o.add("events", events);
        JsonArray extras = new JsonArray();
        String[] lineupKeys = {"home_team_lineup", "away_team_lineup"}, subKeys = {"home_team_substitutes", "away_team_substitutes"};
        long[] sides = {m.home, m.away};
        boolean lineups = squad(m.home).size() >= 11 && squad(m.away).size() >= 11;
        for (int s = 0; s < 2; s++) {
            JsonArray lineup = new JsonArray(), subs = new JsonArray();
            List<Long> squad = squad(sides[s]);
            for (int i = 0; lineups && i < squad.size(); i++) {
                JsonArray p = players.get(squad.get(i));
                JsonObject lp = new JsonObject();
                lp.addProperty("player_id", squad.get(i));
                lp.add("player", player(squad.get(i)));
                lp.addProperty("Number", p.get(4).getAsInt());
                lp.addProperty("lineup_position", p.get(5).getAsString());
                lp.addProperty("lineup_formation_position", i < 11 ? i + 1 : 0);
                lp.addProperty("team_id", sides[s]);
                (i < 11 ? lineup : subs).add(lp);
            }
            o.add(lineupKeys[s], lineup);
            o.add(subKeys[s], subs);
            if (lineups)
                extras.add(extra("formation", "Formation", teams.get(sides[s]).get("formation").getAsString(), sides[s]));
            if (f.has("st") && !m.status.equals("NS"))
                extras.add(extra("stats", "stats", stats(f.getAsJsonArray("st").get(s).getAsJsonArray(), m, sides[s]), sides[s]));
        }
        for (int v = 1; m.finished && f.has("v") && v <= f.get("v").getAsInt(); v++)
            extras.add(extra("video", "highlight", "http://api.matchfeed.example/pages/video.html?id=" + id + "&n=" + v, 0));
        o.add("extras", extras);
        JsonArray h2h = new JsonArray();
        for (long other : fixtures.keySet()) {
            JsonObject g = fixtures.get(other);
            Set<Long> pair = Set.of(g.get("h").getAsLong(), g.get("a").getAsLong());
            if (other != id && pair.equals(Set.of(m.home, m.away)) && new Match(other, now).finished)
                h2h.add(fixture(other, now, false));
        }
        o.add("head_to_head", h2h);
        return o;
    }

    static JsonObject extra(String type, String key, String value, long team) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("Key", key);
        e.addProperty("value", value);
        e.addProperty("team_id", team);
        return e;
    }

    /**
     * Counters of the data (possession, attacks, dangerous attacks, shots total, on goal, off goal,
     * blocked, inside box, outside box, passes, accurate passes, fouls, offsides, corners, saves),
     * grown with the clock while the match is live; cards and substitutions come from its events.
     */
    static String stats(JsonArray v, Match m, long team) {
        double part = m.finished ? 1 : Math.min(90, m.minute) / 90.0;
        int[] n = new int[v.size()];
        for (int i = 0; i < n.length; i++)
            n[i] = i == 0 ? v.get(0).getAsInt() : (int) Math.round(v.get(i).getAsInt() * part);
        JsonObject s = new JsonObject(), shots = new JsonObject(), attacks = new JsonObject(), passes = new JsonObject();
        s.addProperty("possessiontime", n[0]);
        attacks.addProperty("attacks", n[1]);
        attacks.addProperty("dangerous_attacks", n[2]);
        String[] shotKeys = {"total", "ongoal", "offgoal", "blocked", "insidebox", "outsidebox"};
        for (int i = 0; i < shotKeys.length; i++)
            shots.addProperty(shotKeys[i], n[3 + i]);
        passes.addProperty("total", n[9]);
        passes.addProperty("accurate", n[10]);
        passes.addProperty("percentage", n[9] > 0 ? n[10] * 100 / n[9] : 0);
        s.add("attacks", attacks);
        s.add("shots", shots);
        s.add("passes", passes);
        s.addProperty("fouls", n[11]);
        s.addProperty("offsides", n[12]);
        s.addProperty("corners", n[13]);
        s.addProperty("saves", n[14]);
        s.addProperty("goal_attempts", n[3]);
        s.addProperty("ball_safe", n[1] - n[2]);
        int yellow = 0, red = 0, subs = 0;
        for (JsonObject e : m.events) {
            if (e.get("team_id").getAsLong() != team)
                continue;
            String type = e.get("event_type").getAsString();
            yellow += type.equals("yellowcard") || type.equals("yellowred") ? 1 : 0;
            red += type.equals("redcard") || type.equals("yellowred") ? 1 : 0;
            subs += type.equals("substitution_in") ? 1 : 0;
        }
        s.addProperty("yellowcards", yellow);
        s.addProperty("redcards", red);
        s.addProperty("substitutions", subs);
        return s.toString();
    }

    // ---- leagues, stages, teams, players ----

    JsonObject league(long id) {
        JsonObject l = leagues.get(id), o = new JsonObject();
        for (String key : new String[]{"league_id", "country_id", "league_name_ar", "league_name_en", "league_priority", "league_active", "is_cup"})
            o.add(key, l.get(key));
        o.addProperty("league_logo", IMG + "leagues/" + id + ".png");
        o.add("country", countries.get(l.get("country_id").getAsLong()).deepCopy());
        twitter(o, "league", l.get("twitter"));
        return o;
    }

    static void twitter(JsonObject o, String prefix, JsonElement list) {
        if (list == null)
            return;
        String[] ownerSlug = list.getAsString().split("/");
        o.addProperty(prefix + "_twitter_owner", ownerSlug[0]);
        o.addProperty(prefix + "_twitter_slug_en", ownerSlug[1]);
        o.addProperty(prefix + "_twitter_slug_ar", ownerSlug[1]);
    }

    JsonObject stage(long league, long stageId) {
        for (JsonElement s : leagues.get(league).getAsJsonArray("stages"))
            if (s.getAsJsonObject().get("stage_id").getAsLong() == stageId)
                return s.getAsJsonObject();
        throw new IllegalStateException("no stage " + stageId);
    }

    static JsonObject group(JsonObject stage, long team) {
        if (stage.has("groups"))
            for (JsonElement g : stage.getAsJsonArray("groups"))
                for (JsonElement t : g.getAsJsonObject().getAsJsonArray("teams"))
                    if (t.getAsLong() == team)
                        return g.getAsJsonObject();
        return null;
    }

    Set<Long> leagueTeams(JsonObject l) {
        Set<Long> ids = new HashSet<>();
        if (l.has("teams"))
            l.getAsJsonArray("teams").forEach(t -> ids.add(t.getAsLong()));
        for (JsonElement s : l.getAsJsonArray("stages"))
            if (s.getAsJsonObject().has("groups"))
                for (JsonElement g : s.getAsJsonObject().getAsJsonArray("groups"))
                    g.getAsJsonObject().getAsJsonArray("teams").forEach(t -> ids.add(t.getAsLong()));
        return ids;
    }

    JsonObject team(long id) {
        JsonObject t = teams.get(id), o = new JsonObject();
        for (String key : new String[]{"team_id", "country_id", "team_name_ar", "team_name_en", "team_national", "team_priority"})
            o.add(key, t.get(key));
        o.addProperty("team_logo", IMG + "teams/" + id + ".png");
        o.add("country", countries.get(t.get("country_id").getAsLong()).deepCopy());
        twitter(o, "team", t.get("twitter"));
        return o;
    }

    /**
     * A club's players in the data's order (the first eleven are its lineup), or a national
     * team's: the players of its country called up to it.
     */
    List<Long> squad(long team) {
        List<Long> squad = new ArrayList<>();
        boolean national = teams.get(team).get("team_national").getAsInt() == 1;
        long country = teams.get(team).get("country_id").getAsLong();
        for (JsonArray p : players.values())
            if (national ? p.get(2).getAsLong() == country && p.get(3).getAsInt() == 1 : p.get(1).getAsLong() == team)
                squad.add(p.get(0).getAsLong());
        return squad;
    }

    JsonObject teams(JsonObject req) {
        JsonArray data = new JsonArray();
        long teamId = num(req, "team_id", -1);
        if (teamId > 0) {
            if (teams.containsKey(teamId)) {
                JsonObject t = team(teamId);
                JsonArray squad = new JsonArray(), teamLeagues = new JsonArray();
                for (long p : squad(teamId))
                    squad.add(player(p));
                for (JsonObject l : leagues.values())
                    if (leagueTeams(l).contains(teamId))
                        teamLeagues.add(league(l.get("league_id").getAsLong()));
                t.add("team_players", squad);
                t.add("team_leagues", teamLeagues);
                data.add(t);
            }
            return envelope(data, 1, 0, data.size());
        }
        long leagueId = num(req, "league_id", -1), countryId = num(req, "country_id", -1), national = num(req, "team_national", -1);
        Set<Long> inLeague = leagues.containsKey(leagueId) ? leagueTeams(leagues.get(leagueId)) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : teams.values())
            if ((leagueId <= 0 || inLeague != null && inLeague.contains(t.get("team_id").getAsLong()))
                    && (countryId <= 0 || t.get("country_id").getAsLong() == countryId)
                    && t.get("team_priority").getAsInt() >= num(req, "priority", 0)
                    && (national < 0 || t.get("team_national").getAsLong() == national))
                found.add(t);
        found.sort(Comparator.comparing((JsonObject t) -> -t.get("team_priority").getAsInt()));
        for (JsonObject t : found)
            data.add(team(t.get("team_id").getAsLong()));
        return envelope(data, 1, 0, data.size());
    }

    /**
     * Players as in lineups, events and squads: every profile field but the nested teams.
     */
    JsonObject player(long id) {
        JsonArray p = players.get(id);
        JsonObject o = new JsonObject(), country = countries.get(p.get(2).getAsLong());
        o.addProperty("player_id", id);
        o.addProperty("player_name_en", p.get(6).getAsString());
        o.addProperty("player_name_ar", p.get(7).getAsString());
        o.addProperty("full_name_en", p.get(6).getAsString());
        o.addProperty("full_name_ar", p.get(7).getAsString());
        o.addProperty("player_birth_date", p.get(8).getAsString() + "T00:00:00Z");
        o.addProperty("player_birth_place", p.get(9).getAsString());
        o.addProperty("player_country_id", country.get("country_id").getAsLong());
        o.addProperty("player_nationality", country.get("country_name_ar").getAsString());
        o.addProperty("player_image", IMG + "players/" + id + ".png");
        o.addProperty("player_height", p.get(10).getAsInt() + " سم");
        o.addProperty("player_weight", p.get(11).getAsInt() + " كغ");
        o.addProperty("player_priority", p.get(5).getAsString().startsWith("F") ? 2 : 1);
        // The player's line (G, D, M or A), as a squad's sections group it; lineups keep the place.
        String place = p.get(5).getAsString();
        o.addProperty("position", place.equals("G") ? "G" : place.contains("M") ? "M" : place.startsWith("D") ? "D" : "A");
        o.addProperty("number", p.get(4).getAsInt());
        o.addProperty("national_number", p.get(3).getAsInt() == 1 ? p.get(4).getAsInt() : 0);
        twitter(o, "player", p.size() > 12 ? p.get(12) : null);
        return o;
    }

    JsonObject profile(long id) {
        JsonArray p = players.get(id);
        JsonObject o = player(id);
        o.add("club_team", team(p.get(1).getAsLong()));
        if (p.get(3).getAsInt() == 1)
            o.add("national_team", team(nationalTeams.get(p.get(2).getAsLong())));
        o.add("country", countries.get(p.get(2).getAsLong()).deepCopy());
        return o;
    }

    // ---- standings and top scorers ----

    /**
     * One table per stage (per group when it has groups) that has a table, from its finished
     * matches: 3 points a win, ordered by points, goal difference, goals, then name.
     */
    JsonObject standings(long leagueId, long now) {
        JsonArray data = new JsonArray();
        JsonObject l = leagues.get(leagueId);
        for (JsonElement se : l == null ? new JsonArray() : l.getAsJsonArray("stages")) {
            JsonObject stage = se.getAsJsonObject();
            if (!stage.has("table"))
                continue;
            List<JsonObject> groups = new ArrayList<>();
            if (stage.has("groups"))
                stage.getAsJsonArray("groups").forEach(g -> groups.add(g.getAsJsonObject()));
            else
                groups.add(null);
            for (JsonObject group : groups) {
                JsonArray ids = group != null ? group.getAsJsonArray("teams") : l.getAsJsonArray("teams");
                Map<Long, int[]> rows = new LinkedHashMap<>();
                ids.forEach(t -> rows.put(t.getAsLong(), new int[6]));
                for (long id : fixtures.keySet()) {
                    JsonObject f = fixtures.get(id);
                    Match m = new Match(id, now);
                    if (f.get("s").getAsLong() != stage.get("stage_id").getAsLong() || !m.finished || !rows.containsKey(m.home))
                        continue;
                    for (int s = 0; s < 2; s++) {
                        int[] row = rows.get(s == 0 ? m.home : m.away); // points, wins, draws, losses, for, against
                        int diff = m.score[s] - m.score[1 - s];
                        row[diff > 0 ? 1 : diff == 0 ? 2 : 3]++;
                        row[0] += diff > 0 ? 3 : diff == 0 ? 1 : 0;
                        row[4] += m.score[s];
                        row[5] += m.score[1 - s];
                    }
                }
                List<Long> order = new ArrayList<>(rows.keySet());
                order.sort(Comparator.comparing((Long t) -> -rows.get(t)[0])
                        .thenComparing(t -> -(rows.get(t)[4] - rows.get(t)[5]))
                        .thenComparing(t -> -rows.get(t)[4])
                        .thenComparing(t -> teams.get(t).get("team_name_en").getAsString()));
                JsonArray standingTeams = new JsonArray();
                JsonArray zones = l.getAsJsonArray("zones");
                for (int i = 0; i < order.size(); i++) {
                    int[] row = rows.get(order.get(i));
                    JsonObject st = new JsonObject();
                    st.addProperty("team_id", order.get(i));
                    st.addProperty("position", i + 1);
                    st.addProperty("points", row[0]);
                    st.addProperty("wins", row[1]);
                    st.addProperty("draws", row[2]);
                    st.addProperty("losses", row[3]);
                    st.addProperty("goals", row[4]);
                    st.addProperty("goal_against", row[5]);
                    st.add("team", team(order.get(i)));
                    st.add("result", zones != null && i < zones.size() ? zones.get(i) : null);
                    standingTeams.add(st);
                }
                JsonObject standing = new JsonObject();
                standing.addProperty("stage_id", stage.get("stage_id").getAsLong());
                standing.addProperty("stage_name", stage.get("stage_name").getAsString());
                standing.addProperty("round_id", 0);
                if (group != null) {
                    standing.addProperty("group_id", group.get("group_id").getAsLong());
                    standing.addProperty("group_name", group.get("group_name").getAsString());
                }
                standing.addProperty("standing_name_ar", group != null ? group.get("group_name").getAsString() : l.get("league_name_ar").getAsString());
                standing.addProperty("standing_name_en", group != null ? group.get("group_name_en").getAsString() : l.get("league_name_en").getAsString());
                standing.add("league", league(leagueId));
                standing.add("standing_teams", standingTeams);
                data.add(standing);
            }
        }
        return envelope(data, 1, 0, data.size());
    }

    /**
     * Goals, assists and cards counted from the events that have happened in the league's matches;
     * ten players a list.
     */
    JsonObject topScorers(long leagueId, long now) {
        Map<Long, int[]> counts = new LinkedHashMap<>(); // goals, penalty goals, assists, yellow, red
        Map<Long, Long> teamOf = new HashMap<>();
        for (long id : fixtures.keySet()) {
            if (fixtures.get(id).get("l").getAsLong() != leagueId)
                continue;
            for (JsonObject e : new Match(id, now).events) {
                String type = e.get("event_type").getAsString();
                long player = e.get("player_id").getAsLong();
                teamOf.put(player, e.get("team_id").getAsLong());
                int[] c = counts.computeIfAbsent(player, k -> new int[5]);
                c[0] += type.equals("goal") || type.equals("penalty") ? 1 : 0;
                c[1] += type.equals("penalty") ? 1 : 0;
                c[3] += type.equals("yellowcard") || type.equals("yellowred") ? 1 : 0;
                c[4] += type.equals("redcard") || type.equals("yellowred") ? 1 : 0;
                if (e.has("assist_player_id")) {
                    long assist = e.get("assist_player_id").getAsLong();
                    teamOf.put(assist, e.get("team_id").getAsLong());
                    counts.computeIfAbsent(assist, k -> new int[5])[2]++;
                }
            }
        }
        JsonObject top = new JsonObject();
        top.add("top_goal_scorers", ranking(counts, teamOf, c -> c[0]));
        top.add("top_assist_scorers", ranking(counts, teamOf, c -> c[2]));
        top.add("top_card_scorers", ranking(counts, teamOf, c -> c[4] * 100 + c[3]));
        return envelope(top, 1, 0, 1);
    }

    JsonArray ranking(Map<Long, int[]> counts, Map<Long, Long> teamOf, java.util.function.ToIntFunction<int[]> key) {
        List<Long> order = new ArrayList<>();
        counts.forEach((p, c) -> {
            if (key.applyAsInt(c) > 0)
                order.add(p);
        });
        order.sort(Comparator.comparing((Long p) -> -key.applyAsInt(counts.get(p))).thenComparing(p -> p));
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(10, order.size()); i++) {
            int[] c = counts.get(order.get(i));
            JsonObject s = new JsonObject();
            s.addProperty("position", i + 1);
            s.add("player", player(order.get(i)));
            s.add("team", team(teamOf.get(order.get(i))));
            s.addProperty("goals", c[0]);
            s.addProperty("penalty_goals", c[1]);
            s.addProperty("assists", c[2]);
            s.addProperty("yellow_cards", c[3]);
            s.addProperty("red_cards", c[4]);
            list.add(s);
        }
        return list;
    }
}
