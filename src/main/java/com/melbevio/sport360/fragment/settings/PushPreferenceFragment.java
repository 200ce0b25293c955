/*
 * Shows the push settings screen from the settings_push resource and, each time the fragment
 * pauses, turns the values stored in the default shared preferences into a list of event codes
 * that is handed to PushService.
 */
package com.melbevio.sport360.fragment.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.melbevio.sport360.R;
import com.melbevio.sport360.service.notification.PushService;

import java.util.ArrayList;

public class PushPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_push, rootKey);
    }

    // Collects the codes of the enabled push events and hands them to the push service
    protected void savePushPreferences() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            ArrayList<String> events = new ArrayList<>();
            // The reminder value is kept only when it is exactly five characters long; null or any
            // other length adds nothing.
            String value = preferences.getString("reminder", null);
            if (value != null && value.length() == 5) {
                events.add(value);
            }
            // Each enabled switch adds its code in this fixed order, so with a valid reminder set
            // and only goal and card on, the list is [reminder, GOL, CRD].
            if (preferences.getBoolean("status", false))
                events.add("STS");
            if (preferences.getBoolean("goal", false))
                events.add("GOL");
            if (preferences.getBoolean("card", false))
                events.add("CRD");
            if (preferences.getBoolean("substitution", false))
                events.add("SBN");
            if (preferences.getBoolean("lineups", false))
                events.add("LNP");
            if (preferences.getBoolean("highlight", false))
                events.add("HLT");
            if (preferences.getBoolean("hot_matches", false))
                events.add("HOT");
            // An empty list is still sent when nothing is enabled. Any failure, such as a
            // non-boolean stored under one of these keys, is only printed.
            PushService.getInstance().savePushEvents(getContext(), events);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here sends the current choices every time the user leaves the screen.
        savePushPreferences();
    }
}
