/*
 * Builds a flat display list from match fixtures. It groups fixtures into stages by stage, round
 * and group ids, and within each stage into FixturesResult objects for each unordered team pair,
 * adding up the scores. The output interleaves Stage headers, FixturesResult headers for pairs
 * with more than one fixture, and Fixture rows, so readers must check each element's type. Stage
 * and FixturesResult are matched through equals on case-insensitive keys, which ArrayList.indexOf
 * uses to find existing groups. Stage ids found in the standings cut the grouping short, as
 * generate describes.
 */
package com.melbevio.sport360.helper;

import android.support.annotation.NonNull;
import android.util.Log;

import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.Standing;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.sport.response.FixturesResponse;
import com.melbevio.sport360.service.sport.response.StandingsResponse;
import com.melbevio.sport360.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;

public class StandingHelper {


    public ArrayList<Object> generate(FixturesResponse fixturesResponse, StandingsResponse standingsResponse) {
        // Sorts the response's list in place by the natural order of Fixture, so the caller's data
        // is reordered.
        Collections.sort(fixturesResponse.dataArr);
        ArrayList<Long> ignoreStageIds = getIgnoreStageIds(standingsResponse);
        ArrayList<Stage> stages = new ArrayList<>();
        ArrayList<Object> items = new ArrayList<>();

        for (int i = 0; i < fixturesResponse.getSize(); i++) {
            Fixture fixture = (Fixture) fixturesResponse.getItem(i);
            // A fixture whose stage id appears in the standings clears every stage gathered so
            // far, so the result holds only stages from fixtures sorted after the last such
            // fixture.
            if (ignoreStageIds.contains(fixture.stage_id)) {
                stages.clear();
            } else {
                String stageKey = getStageKey(fixture);
                Stage newStage = new Stage();
                newStage.key = stageKey;
                // Joins the names that are present, so stage "Final", no round and group "A" give
                // "Final A"; the name of the first fixture with a key is the one kept.
                newStage.name = (fixture.stage_name != null ? fixture.stage_name + " " : "")
                        + (fixture.round_name != null ? fixture.round_name + " " : "")
                        + (fixture.group_name != null ? fixture.group_name : "");
                int indexOfStage = stages.indexOf(newStage);
                if (indexOfStage > -1) {
                    newStage = stages.get(indexOfStage);
                } else {
                    stages.add(newStage);
                }
                newStage.addFixture(fixture);
            }

        }
        // Reverses the order of first appearance, so the stage created first is listed last.
        Collections.reverse(stages);
        for (Stage stage : stages) {
            items.add(stage);
            // Orders the pairs by their latest fixture, newest first.
            Collections.sort(stage.fixturesResults);
            Log.e("sport360", stage.name);
            for (FixturesResult fixturesResult : stage.fixturesResults) {
                // A pair header appears only when the pair has two or more fixtures, such as two
                // legs.
                if (fixturesResult.fixtures.size() > 1) {
                    items.add(fixturesResult);
                }
                Log.w("sport360", fixturesResult.home_team.getName() + fixturesResult.home_team_score + "-" + fixturesResult.home_team_shootout_score + " VS " + fixturesResult.away_team_score + "-" + fixturesResult.away_team_shootout_score + fixturesResult.away_team.getName());
                // Reverses each pair's fixture list in place before emitting its rows.
                Collections.reverse(fixturesResult.fixtures);
                for (Fixture fixture : fixturesResult.fixtures) {
                    items.add(fixture);
                    Log.w("sport360", DateTimeUtil.shortDateTime(fixture.getDateTime()) + ": " + fixture.home_team.getName() + " VS " + fixture.away_team.getName());
                }
            }
        }

        return items;
    }

    public String getFixtureKey(Fixture fixture) {
        // Independent of home and away: teams 7 and 3 give "7-3" in either order, so both legs
        // land in one FixturesResult.
        return Math.max(fixture.away_team_id, fixture.home_team_id)
                + "-" +
                Math.min(fixture.away_team_id, fixture.home_team_id);
    }

    public ArrayList<Long> getIgnoreStageIds(StandingsResponse standingsResponse) {
        ArrayList<Long> stageIds = new ArrayList<>();
        if (standingsResponse.dataArr != null) {
            for (Standing standing : standingsResponse.dataArr) {
                stageIds.add(Long.valueOf(standing.stage_id));
            }
        }
        return stageIds;
    }

    public String getStageKey(Fixture fixture) {
        return fixture.stage_id + "-" +
                fixture.round_id + "-" +
                fixture.group_id;
    }

    public String getStageKey(Standing standing) {
        return standing.stage_id + "-" +
                standing.round_id + "-" +
                standing.group_id;
    }

    /**
     * Scores are totalled from the point of view of the first fixture added: its home team stays
     * home_team for every later fixture.
     */
    public class FixturesResult implements Comparable<FixturesResult> {
        public String key;
        public Team home_team, away_team;
        public long home_team_id, away_team_id;
        public int away_team_score, away_team_shootout_score;
        public int home_team_score, home_team_shootout_score;
        public long max_date;
        public ArrayList<Fixture> fixtures = new ArrayList<>();

        public void addFixture(Fixture fixture) {
            fixtures.add(fixture);
            if (home_team == null) {
                home_team = fixture.home_team;
                home_team_id = fixture.home_team_id;
                home_team_score = fixture.home_team_score;
                home_team_shootout_score = fixture.home_team_shootout_score;

                away_team = fixture.away_team;
                away_team_id = fixture.away_team_id;
                away_team_score = fixture.away_team_score;
                away_team_shootout_score = fixture.away_team_shootout_score;
            } else if (home_team_id != fixture.home_team_id) {
                away_team_score += fixture.home_team_score;
                away_team_shootout_score += fixture.home_team_shootout_score;

                home_team_score += fixture.away_team_score;
                home_team_shootout_score += fixture.away_team_shootout_score;
            } else {
                home_team_score += fixture.home_team_score;
                home_team_shootout_score += fixture.home_team_shootout_score;

                away_team_score += fixture.away_team_score;
                away_team_shootout_score += fixture.away_team_shootout_score;
            }
            // Keeps the latest kickoff time in epoch milliseconds, which compareTo uses.
            if (max_date < fixture.getDateTime().getTime()) {
                max_date = fixture.getDateTime().getTime();
            }
        }

        @Override
        public int compareTo(@NonNull FixturesResult fixturesResult) {
            // Descending order: a max_date of 200 sorts before 100.
            if (fixturesResult.max_date > max_date) {
                return 1;
            } else if (fixturesResult.max_date < max_date) {
                return -1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            // Casts without a type check and compares keys ignoring case; indexOf in
            // Stage.addFixture relies on this.
            FixturesResult fixturesResult = (FixturesResult) obj;
            return key.equalsIgnoreCase(fixturesResult.key);
        }
    }

    public class Stage {
        public long id;
        public String name;
        public ArrayList<FixturesResult> fixturesResults = new ArrayList<>();
        public String key;

        public void addFixture(Fixture fixture) {
            // Finds the existing pair by key, or adds a new one, then adds the fixture to it.
            String fixtureKey = getFixtureKey(fixture);
            FixturesResult newFixtureResult = new FixturesResult();
            newFixtureResult.key = fixtureKey;
            int indexOfFixturesResult = fixturesResults.indexOf(newFixtureResult);
            if (indexOfFixturesResult > -1) {
                newFixtureResult = fixturesResults.get(indexOfFixturesResult);
            } else {
                fixturesResults.add(newFixtureResult);
            }
            newFixtureResult.addFixture(fixture);
        }

        @Override
        public boolean equals(Object obj) {
            // Equal when the stage-round-group keys match ignoring case; generate's indexOf relies
            // on this.
            Stage stage = (Stage) obj;
            return key.equalsIgnoreCase(stage.key);
        }
    }

}
