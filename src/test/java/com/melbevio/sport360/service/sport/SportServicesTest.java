/*
 * Calls each sport service through HttpClient against the stub server and checks what comes back.
 * The areas covered are fixture paging, a live match in full, country, league and team filters, a
 * player profile, standings with the knockout rows built from fixtures, top scorers, video search,
 * and follow toggling for teams and leagues. Every call goes through Launch.await, which hands the
 * service callback's response back as a return value. The league and team helpers fetch stub
 * records that other tests then pass back into the services, so those tests also depend on the
 * league and team calls. The expected counts and ids are those of the stub data.
 */
package com.melbevio.sport360.service.sport;

import static host.Launch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.melbevio.sport360.helper.StandingHelper;
import com.melbevio.sport360.model.Country;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.Player;
import com.melbevio.sport360.model.Standing;
import com.melbevio.sport360.model.StandingTeam;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.model.TopScorer;
import com.melbevio.sport360.model.Youtube;
import com.melbevio.sport360.service.sport.response.CountryResponse;
import com.melbevio.sport360.service.sport.response.FixturesResponse;
import com.melbevio.sport360.service.sport.response.LeagueResponse;
import com.melbevio.sport360.service.sport.response.PlayerResponse;
import com.melbevio.sport360.service.sport.response.StandingsResponse;
import com.melbevio.sport360.service.sport.response.TeamResponse;
import com.melbevio.sport360.service.sport.response.TopScorersResponse;
import com.melbevio.sport360.service.sport.response.YoutubeResponse;
import com.melbevio.sport360.util.DateTimeUtil;
import com.melbevio.sport360.util.FileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import host.Launch;

/**
 * Each service call family through the service and HttpClient, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SportServicesTest {

    /**
     * One day in milliseconds, 86,400,000; windows are multiples of it, e.g. 180 * DAY on each
     * side of now.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @BeforeClass
    public static void useStubServer() throws Exception {
        Launch.useStubServer();
    }

    static League league(long id) throws Exception {
        // Fetches the list with -1 for both arguments and scans it for the id; an absent id fails
        // the test with an AssertionError instead of returning null.
        LeagueResponse leagues = await(cb -> LeagueService.getInstance().getLeagues(-1, -1L, cb));
        for (League league : leagues.dataArr)
            if (league.league_id == id)
                return league;
        throw new AssertionError("no league " + id);
    }

    static Team team(long id) throws Exception {
        // Only the first argument is set, to the team id, and the first returned team is taken; an
        // empty result throws IndexOutOfBoundsException.
        TeamResponse teams = await(cb -> TeamService.getInstance().getTeams(id, -1L, -1L, -1, -1, cb));
        return teams.dataArr.get(0);
    }

    @Test
    public void fixturesPageThroughAWindowAndAPastWindowStartsAtItsEnd() throws Exception {
        long now = System.currentTimeMillis();
        List<League> leagues = Collections.singletonList(league(11));
        Date from = new Date(now - 180 * DAY), to = new Date(now + 180 * DAY);
        // Page size 5 and no cursor give the first page; the second call passes the first page's
        // pagination back as its cursor.
        FixturesResponse first = await(cb -> FixtureService.getInstance().getFixtures(-1, null, leagues, from, to, null, 5, cb));
        FixturesResponse second = await(cb -> FixtureService.getInstance().getFixtures(-1, null, leagues, from, to, first.pagination, 5, cb));

        assertEquals(5, first.getSize());
        // The cursor after the first page points at page 2, and after the second page at 3.
        assertEquals(2, first.pagination.next_page);
        assertEquals(3, second.pagination.next_page);
        // In a window reaching into the future, pages run forward in time: the second page starts
        // after the first page's fifth fixture.
        assertTrue(second.dataArr.get(0).getDateTime().after(first.dataArr.get(4).getDateTime()));
        for (Fixture f : second.dataArr)
            assertEquals(11, f.league_id);

        List<Team> teams = Collections.singletonList(team(101));
        // This window ends yesterday, so it runs from its end backwards, newest first, and holds
        // only finished matches of team 101, three per page.
        FixturesResponse past = await(cb -> FixtureService.getInstance().getFixtures(-1, teams, null, from, new Date(now - DAY), null, 3, cb));
        assertEquals(3, past.getSize());
        assertTrue(past.dataArr.get(0).getDateTime().after(past.dataArr.get(1).getDateTime()));
        for (Fixture f : past.dataArr)
            assertTrue(f.isFinished() && (f.home_team_id == 101 || f.away_team_id == 101));
    }

    @Test
    public void aLiveMatchComesWithItsEventsLineupsExtrasAndHeadToHead() throws Exception {
        FixturesResponse response = await(cb -> FixtureService.getInstance().getFixture(1107L, cb));
        Fixture live = response.dataArr.get(0);

        assertTrue(live.isLive());
        assertEquals(4, live.events.size());
        // The display score pads the dash with three spaces on each side.
        assertEquals("1   -   1", live.getDisplayScore());
        assertEquals(11, live.home_team_lineup.size());
        assertEquals(3, live.away_team_substitutes.size());
        // The away formation comes back as a list of its numbers, here 4, 3, 3.
        assertEquals("[4, 3, 3]", live.getFormationList(live.away_team_id).toString());
        // The second extras entry carries team stats with a positive possession time.
        assertTrue(live.extras.get(1).getTeamStats().possessiontime > 0);
        assertFalse(live.head_to_head.isEmpty());
        // The fixture as fetched has no videos attached.
        assertTrue(live.getVideos().isEmpty());
    }

    @Test
    public void countriesAreFilteredByPriorityAndType() throws Exception {
        // Arguments -1, -1 return every country; the (1, 0) call returns only COUNTRY_TYPE_COUNTRY
        // entries, exactly two fewer.
        CountryResponse clubCountries = await(cb -> CountryService.getInstance().getCountries(1, 0, cb));
        CountryResponse all = await(cb -> CountryService.getInstance().getCountries(-1, -1, cb));

        for (Country country : clubCountries.dataArr)
            assertEquals(Country.COUNTRY_TYPE_COUNTRY, country.country_type);
        assertEquals(clubCountries.getSize() + 2, all.getSize());
    }

    @Test
    public void leaguesAreFilteredByPriorityAndCountry() throws Exception {
        // Priority 4 returns the three leagues at 4 or above; priority 1 with country 1 returns
        // that country's two leagues.
        LeagueResponse top = await(cb -> LeagueService.getInstance().getLeagues(4, -1L, cb));
        LeagueResponse egypt = await(cb -> LeagueService.getInstance().getLeagues(1, 1L, cb));

        assertEquals(3, top.getSize());
        for (League league : top.dataArr)
            assertTrue(league.league_priority >= 4);
        assertEquals(2, egypt.getSize());
        for (League league : egypt.dataArr)
            assertEquals(1, league.country.country_id);
    }

    @Test
    public void teamsAreListedByLeagueOrSelectionAndOneTeamComesWithPlayersAndLeagues() throws Exception {
        // The second argument 40 lists eight teams; the fourth and fifth arguments, 3 and 1,
        // return four teams, all national.
        TeamResponse cup = await(cb -> TeamService.getInstance().getTeams(-1L, 40L, -1L, -1, -1, cb));
        TeamResponse topNational = await(cb -> TeamService.getInstance().getTeams(-1L, -1L, -1L, 3, 1, cb));
        Team nile = team(101);

        assertEquals(8, cup.getSize());
        assertEquals(4, topNational.getSize());
        for (Team team : topNational.dataArr)
            assertEquals(Team.TEAM_TYPE_NATIONAL, team.team_national);
        assertEquals(14, nile.team_players.size());
        // contains goes through League equality, so the league fetched separately by league(40)
        // must equal the one nested in the team.
        assertTrue(nile.team_leagues.contains(league(40)));
    }

    @Test
    public void aPlayerComesWithHisFullProfile() throws Exception {
        PlayerResponse response = await(cb -> PlayerService.getInstance().getPlayers(10110L, cb));
        Player player = response.data.get(0);

        assertEquals(101, player.club_team.team_id);
        assertEquals(501, player.national_team.team_id);
        // The birth date is a UTC string on the player, parsed by dateFromUTC.
        assertEquals(2003, DateTimeUtil.getYear(DateTimeUtil.dateFromUTC(player.player_birth_date)));
        assertNotNull(player.player_twitter_owner);
    }

    @Test
    public void standingsHoldTheGroupTablesAndTheKnockoutStageIsBuiltFromFixtures() throws Exception {
        League cup = league(40);
        StandingsResponse standings = await(cb -> StandingsService.getInstance().getStandings(cup, cb));
        ArrayList<League> leagues = new ArrayList<>(Collections.singletonList(cup));
        long now = System.currentTimeMillis();
        FixturesResponse fixtures = await(cb -> FixtureService.getInstance().getFixtures(-1, null, leagues,
                new Date(now - 180 * DAY), new Date(now + 180 * DAY), null, 1000, cb));

        assertEquals(2, standings.getSize());
        for (Standing standing : standings.dataArr) {
            // Two groups of four; going down each table, points never rise and positions strictly
            // rise.
            assertEquals(4, standing.standing_teams.size());
            for (int i = 1; i < 4; i++) {
                StandingTeam above = standing.standing_teams.get(i - 1), below = standing.standing_teams.get(i);
                assertTrue(above.points >= below.points && above.position < below.position);
            }
        }
        // generate merges fixtures and standings into one list of Stage headers and Fixture rows;
        // a Stage comes first, and every fixture row is of stage 402.
        ArrayList<Object> stages = new StandingHelper().generate(fixtures, standings);
        assertTrue(stages.get(0) instanceof StandingHelper.Stage);
        for (Object row : stages)
            if (row instanceof Fixture)
                assertEquals(402, ((Fixture) row).stage_id);
    }

    @Test
    public void topScorersAreRankedByGoalsAssistsAndCards() throws Exception {
        League egypt = league(11);
        TopScorersResponse response = await(cb -> TopScorersService.getInstance().getTopScorers(egypt, cb));
        List<TopScorer> goals = response.data.top_goal_scorers;

        assertTrue(goals.get(0).goals > 0);
        // Goal scorers come sorted by goals, highest first.
        for (int i = 1; i < goals.size(); i++)
            assertTrue(goals.get(i - 1).goals >= goals.get(i).goals);
        assertTrue(response.data.top_assist_scorers.get(0).assists > 0);
        // The card list leads with a player who has at least one yellow or red card.
        assertTrue(response.data.top_card_scorers.get(0).yellow_cards + response.data.top_card_scorers.get(0).red_cards > 0);
    }

    @Test
    public void videosAreSearchedByQueryDateAndLiveFlag() throws Exception {
        FixturesResponse fixture = await(cb -> FixtureService.getInstance().getFixture(1107L, cb));
        Fixture live = fixture.dataArr.get(0);
        // Searches by match title and the live fixture's kickoff time; every hit names the home
        // side, in Arabic or English.
        YoutubeResponse match = await(cb -> YoutubeService.getInstance().getVideos("Cairo Stars vs Nile SC", live.getDateTime(), cb));
        String[] tag = new String[1];
        // This form also returns a value; a lambda cannot assign a local, so the value goes into a
        // one-element array and is checked non-null below.
        YoutubeResponse liveOnly = await(cb -> tag[0] = YoutubeService.getInstance().getVideos("بث مباشر مباراة", null, true, cb));

        assertTrue(match.getSize() > 0);
        for (Youtube video : match.dataArr)
            assertTrue(video.getTitle().contains("نجوم القاهرة") || video.getTitle().contains("Cairo Stars"));
        assertTrue(liveOnly.getSize() > 0);
        // With the live flag set, every video's snippet marks it live.
        for (Youtube video : liveOnly.dataArr)
            assertEquals("live", video.snippet.get("liveBroadcastContent"));
        assertNotNull(tag[0]);
    }

    @Test
    public void followingATeamSubscribesItsPushTopicsAndFollowingItAgainUnfollows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Team team = team(102);
        // followTeam toggles: the first call follows the team, keeps it in followed_teams.dat and
        // subscribes its topics; the second call undoes all three.
        TeamService.getInstance().followTeam(context, team);

        assertTrue(TeamService.getInstance().getFollowedTeams(context).contains(team));
        assertTrue(((List<Team>) FileUtil.loadSavedList("followed_teams.dat")).contains(team));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(
                Arrays.asList("TM-GOL-102", "TM-STS-102", "TM-LNP-102", "TM-HLT-102")));

        TeamService.getInstance().followTeam(context, team);

        assertFalse(TeamService.getInstance().getFollowedTeams(context).contains(team));
        assertFalse(((List<Team>) FileUtil.loadSavedList("followed_teams.dat")).contains(team));
        // After unfollowing, no subscribed topic may end in the team id.
        for (String topic : FirebaseMessaging.getInstance().getSubscribedTopics())
            assertFalse(topic, topic.endsWith("-102"));
    }

    @Test
    public void followingALeagueTwiceUnfollowsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        League cup = league(40);
        // followLeague toggles the same way and keeps its list in followed_leagues.dat.
        LeagueService.getInstance().followLeague(context, cup);

        assertTrue(LeagueService.getInstance().getFollowedLeagues(context).contains(cup));
        assertTrue(((List<League>) FileUtil.loadSavedList("followed_leagues.dat")).contains(cup));

        LeagueService.getInstance().followLeague(context, cup);

        assertFalse(LeagueService.getInstance().getFollowedLeagues(context).contains(cup));
    }
}
