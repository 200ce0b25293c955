/*
 * Checks three ways the models travel through the app. Models parsed by Gson from JSON that holds
 * only an id go into an Intent as parcelable extras without file descriptors. Two Teams parsed
 * with the same id count as one entry of a HashSet. ExtraTeamStats comes back out of a Parcel as
 * its own type.
 */
package com.melbevio.sport360.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The models as the app passes them on: in intents, parcels and sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private final Gson gson = new Gson();

    @Test
    public void modelsWithOddIdsGoIntoAnIntentWithoutFileDescriptors() {
        // Each model gets only its id field, so every other field stays as Gson leaves it when the
        // JSON omits it.
        List<Parcelable> models = Arrays.asList(
                gson.fromJson("{\"league_id\":41}", League.class),
                gson.fromJson("{\"team_id\":101}", Team.class),
                gson.fromJson("{\"venue_id\":7}", Venue.class),
                gson.fromJson("{\"match_id\":1107}", Fixture.class),
                gson.fromJson("{\"player_id\":10101}", LineupPlayer.class),
                gson.fromJson("{\"country_id\":3}", Country.class),
                gson.fromJson("{\"player_id\":10101}", Player.class));
        // The simple class name is the failure message, so a failure names the model that broke.
        for (Parcelable model : models)
            assertFalse(model.getClass().getSimpleName(), new Intent().putExtra("model", model).hasFileDescriptors());
    }

    @Test
    public void teamsWithTheSameIdAreOneInASet() {
        HashSet<Team> teams = new HashSet<>(Arrays.asList(gson.fromJson("{\"team_id\":101}", Team.class)));
        // The second JSON adds a name, yet contains finds it: equality and hash go by team_id, not
        // by the name.
        assertTrue(teams.contains(gson.fromJson("{\"team_id\":101,\"team_name_en\":\"Nile\"}", Team.class)));
    }

    @Test
    public void teamStatsComeBackFromAParcelAsTeamStats() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new ExtraTeamStats(), 0);
        // Rewinds to the start before reading; reading from the write position would find nothing.
        parcel.setDataPosition(0);
        assertTrue(parcel.readParcelable(ExtraTeamStats.class.getClassLoader()) instanceof ExtraTeamStats);
        parcel.recycle();
    }
}
