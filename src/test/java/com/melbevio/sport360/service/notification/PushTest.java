/*
 * Drives the push settings screen in Robolectric against the stub server and reads the Firebase
 * topic set that results. changeSettings opens the screen from the home drawer, sets each
 * requested preference by clicking its row or dialog entry, and closes the screen. The tests then
 * check which team (TM-) and match (MH-) topics are subscribed. Other tests feed messages to
 * SportFirebaseMessagingService and count the toasts, or start home with a matchid extra as a
 * notification tap does. Before and after every test, restart sets the singleton fields of
 * PushService and TeamService to null.
 */
package com.melbevio.sport360.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.ContainerActivity;
import com.melbevio.sport360.activity.HomeActivity;
import com.melbevio.sport360.activity.PreferenceActivity;
import com.melbevio.sport360.fragment.settings.PushPreferenceFragment;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.service.sport.response.TeamResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import host.Launch;

/**
 * The push settings screen and its topics, incoming messages and a notification tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    @BeforeClass
    public static void useStubServer() throws Exception {
        // Points the services at the stub server once for the whole class.
        Launch.useStubServer();
    }

    /** A new process: the singletons that hold followed teams and push events start empty. */
    @Before
    @After
    public void restart() throws Exception {
        // Both classes keep their instance in a private static field named service; setAccessible
        // opens it, and set with a null target works only because the field is static.
        for (Class<?> type : new Class<?>[]{PushService.class, TeamService.class}) {
            Field field = type.getDeclaredField("service");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static Set<String> topics() {
        return FirebaseMessaging.getInstance().getSubscribedTopics();
    }

    /** Opens the settings from the drawer, sets each switch or list as given and leaves the screen. */
    private static PushPreferenceFragment changeSettings(Activity home, String... keysAndStates) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_teams_notification, 0);
        // The drawer item starts the settings screen through an intent; Robolectric records it
        // instead of launching it, so the test builds the activity from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class, next).setup();
        Launch.idle(300);
        PushPreferenceFragment fragment = (PushPreferenceFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.framelayout_content);
        RecyclerView list = fragment.getListView();
        // Arguments come as key, value pairs, e.g. "goal", "false" turns the goal switch off; an
        // odd count fails on the missing value.
        for (int i = 0; i < keysAndStates.length; i += 2) {
            Preference preference = fragment.findPreference(keysAndStates[i]);
            // A preference already in the wanted state is skipped, since clicking a switch would
            // flip it back and clicking a list would only reopen its dialog.
            if (preference instanceof ListPreference ? keysAndStates[i + 1].equals(((ListPreference) preference).getValue())
                    : ((TwoStatePreference) preference).isChecked() == Boolean.parseBoolean(keysAndStates[i + 1]))
                continue;
            // The adapter maps the key to its row; scrolling there first matters because a
            // RecyclerView holds view holders only for laid-out rows, and
            // findViewHolderForAdapterPosition gives null for the others.
            int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(keysAndStates[i]);
            list.scrollToPosition(position);
            Launch.idle(100);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            Launch.idle(100);
            if (preference instanceof ListPreference) {
                // A list opens its dialog; pick the entry of the given value.
                for (Fragment shown : fragment.getFragmentManager().getFragments())
                    if (shown instanceof DialogFragment) {
                        ListView entries = ((AlertDialog) ((DialogFragment) shown).getDialog()).getListView();
                        // The dialog row is chosen by the index of the wanted value among the
                        // list's entry values.
                        int index = ((ListPreference) preference).findIndexOfValue(keysAndStates[i + 1]);
                        entries.performItemClick(entries.getChildAt(index), index, index);
                    }
                Launch.idle(100);
            }
        }
        // The up arrow leads home (Robolectric does not carry out navigateUpTo); back leaves too.
        assertEquals(HomeActivity.class.getName(), NavUtils.getParentActivityName(controller.get()));
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // Carries the activity through pause, stop and destroy, then idles long enough for any
        // work those steps start.
        controller.pause().stop().destroy();
        Launch.idle(1500);
        // The fragment is returned after its activity is gone so callers can still read a
        // preference's final state, as the reminder summary check does.
        return fragment;
    }

    private static Activity homeWithTwoFollowedTeams() throws Exception {
        Activity home = Launch.start(new Intent());
        Launch.idle(600);
        // followTeam toggles, so following 101 and 102 once each relies on restart having left
        // nothing followed.
        TeamResponse league = Launch.await(cb -> TeamService.getInstance().getTeams(-1, 11, -1, -1, -1, cb));
        for (Team team : league.dataArr)
            if (team.team_id == 101 || team.team_id == 102)
                TeamService.getInstance().followTeam(home, team);
        return home;
    }

    @Test
    public void goalsOffCardsOnResubscribesTheFollowedTeamsAndTheirMatches() throws Exception {
        Activity home = homeWithTwoFollowedTeams();
        // Following alone already subscribes both teams' goal topics.
        assertTrue(topics().containsAll(Arrays.asList("TM-GOL-101", "TM-GOL-102")));

        changeSettings(home, "goal", "false", "card", "true");

        Set<String> topics = topics();
        assertFalse(topics.contains("TM-GOL-101") || topics.contains("TM-GOL-102"));
        assertTrue(topics.containsAll(Arrays.asList("TM-CRD-101", "TM-CRD-102", "TM-STS-101")));
        // Upcoming or live matches of 101 and 102; 1108 (104 v 103) and the finished 1101 are not.
        assertTrue(topics.containsAll(Arrays.asList("MH-CRD-1107", "MH-CRD-1109", "MH-CRD-1110", "MH-CRD-4015")));
        assertFalse(topics.contains("MH-CRD-1108") || topics.contains("MH-CRD-1101"));

        // A reminder value such as "RMR15" appears inside the team topics, e.g. TM-RMR15-101.
        changeSettings(home, "reminder", "RMR15");
        assertTrue(topics().containsAll(Arrays.asList("TM-RMR15-101", "TM-RMR15-102")));
        // The value "0" removes those reminder topics and sets the matching summary text.
        Preference reminder = changeSettings(home, "reminder", "0").findPreference("reminder");
        assertFalse(topics().contains("TM-RMR15-101") || topics().contains("TM-RMR15-102"));
        assertEquals("بدون تذكير", reminder.getSummary().toString());
    }

    @Test
    public void theChoicesSurviveARestart() throws Exception {
        changeSettings(homeWithTwoFollowedTeams(), "goal", "false", "card", "true");
        // Called mid-test to drop both singletons, so everything read afterwards must come from
        // what the app stored.
        restart();

        List<String> events = PushService.getInstance().getPushEvents(RuntimeEnvironment.getApplication());
        // The stored events use the same codes as the topic names: CRD after card was turned on,
        // no GOL after goal was turned off.
        assertTrue(events.contains("CRD"));
        assertFalse(events.contains("GOL"));
        // A fresh settings screen, built without the drawer intent, shows the stored choices.
        PushPreferenceFragment fragment = (PushPreferenceFragment) Robolectric.buildActivity(PreferenceActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.framelayout_content);
        assertFalse(((TwoStatePreference) fragment.findPreference("goal")).isChecked());
        assertTrue(((TwoStatePreference) fragment.findPreference("card")).isChecked());
    }

    @Test
    public void hotMatchesOffUnsubscribesTheHotTopic() throws Exception {
        Activity home = Launch.start(new Intent());
        Launch.idle(600);
        // Starting home alone subscribes MH-HOT-ALL.
        assertTrue(topics().contains("MH-HOT-ALL"));

        changeSettings(home, "hot_matches", "false");

        assertFalse(topics().contains("MH-HOT-ALL"));
    }

    @Test
    public void eachMessageToastsItsOwnBodyAndOneWithoutNotificationNone() {
        SportFirebaseMessagingService service = Robolectric.setupService(SportFirebaseMessagingService.class);
        // The third argument is the notification text; with null, the message raises no toast.
        service.onMessageReceived(new RemoteMessage("push", Collections.singletonMap("matchid", "1109"), null));
        // Runs the main looper so anything the service posted there has run before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        service.onMessageReceived(new RemoteMessage("push", Collections.singletonMap("matchid", "1109"), "هدف!"));
        service.onMessageReceived(new RemoteMessage("push", Collections.singletonMap("matchid", "1110"), "بطاقة حمراء"));
        shadowOf(Looper.getMainLooper()).idle();

        // Two messages with text give two toasts, and the latest holds the second body.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("هدف!"));
        assertEquals("بطاقة حمراء", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKnownMatchIdOpensItsDetails() throws Exception {
        // The match id arrives as a string extra.
        Activity home = Launch.start(new Intent().putExtra("matchid", "1109"));
        Launch.idle(1500);

        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(0, details.getIntExtra("FRAGMENT_TYPE", -1));
        assertEquals(1109, ((Fixture) details.getParcelableExtra("FIXTURE")).match_id);
    }

    @Test
    public void anUnknownMatchIdToastsNoData() throws Exception {
        // An id the stub server does not know ends in the no_data toast, and no activity is
        // started.
        Activity home = Launch.start(new Intent().putExtra("matchid", "999999"));
        Launch.idle(1500);

        assertEquals(home.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
