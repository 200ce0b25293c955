/*
 * Turns a fixture's events into a vertical timeline, one row per event, with home actions on one
 * side and away actions on the other. The static getEvents runs before the adapter exists: it
 * sorts the fixture's events, keeps those meant for the overview and frames them with marker
 * events that depend on the match state. getView then picks a row shape from each event: a start
 * marker with extra top padding, a finish marker, or an action row. An action row's side comes
 * from comparing the event's team id with the fixture's home and away ids. Minute labels are
 * hidden when the row above has the same minute.
 */
package com.melbevio.sport360.adapter.listview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Event;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Event List Adapter
 */
public class MatchOverviewAdapter extends ArrayAdapter<Event> {


    /**
     * Kept for the team ids getView compares against; set only after the super call, because
     * getEvents is handed to the constructor before this field exists.
     */
    Fixture fixture;

    public MatchOverviewAdapter(@NonNull Context context, Fixture fixture) {
        super(context, R.layout.custom_row_match_overview, getEvents(fixture));
        this.fixture = fixture;
    }

    private View getAwayView(Context context, Event event) {
        // The row is inflated without a parent so getView can add it to the away container.
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.custom_row_match_overview_away, null, false);
        ImageView awayActionIcon = (ImageView) v.findViewById(R.id.imageview_event_away_action);
        ImageView awayPlayerIcon = (ImageView) v.findViewById(R.id.imageview_event_away_player);
        TextView awayPlayerName = (TextView) v.findViewById(R.id.textview_event_away_player);
        awayActionIcon.setImageBitmap(event.getIcon(context));
        Picasso.with(context).load(event.getIconURL()).placeholder(R.drawable.player_placeholder).into(awayPlayerIcon);
        awayPlayerName.setText(event.getName());

        return v;
    }

    /**
     * Static because it is evaluated as an argument to super, before instance fields are set; it
     * sorts fixture.events in place, so the fixture's own list order changes too.
     */
    private static List<Event> getEvents(Fixture fixture) {
        Collections.sort(fixture.events);
        Vector<Event> eventList = new Vector<>();
        for (Event e : fixture.events) {
            if (e.shouldDisplayInOverview()) {
                eventList.add(e);
            }
        }		//Add 'start' and 'finish' events to get the correct displays for those.
        // A finished match gets a start marker at index 0 and a finish marker at the end. A match
        // on a break or live gets a start marker and a trailing live marker carrying the current
        // minute and extra minute. Any other state gets no markers. The Vector supplies
        // insertElementAt for the front insert.
        if (fixture.isFinished()) {
            Event e = new Event();
            e.event_minute = 0;
            e.event_type = "start";
            eventList.insertElementAt(e, 0);
            e = new Event();
            e.event_minute = 0;
            e.event_type = "finish";
            eventList.add(e);
        } else if (fixture.isBreak() || fixture.isLive()) {
            Event e = new Event();
            e.event_minute = 0;
            e.event_type = "start";
            eventList.insertElementAt(e, 0);
            e = new Event();
            e.event_minute = fixture.match_minute;
            e.event_extra_minute = fixture.match_extra_minute;
            e.event_type = "live";
            eventList.add(e);
        }
        return eventList;
    }

    private View getHomeView(Context context, Event event) {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.custom_row_match_overview_home, null, false);
        ImageView homeActionIcon = (ImageView) v.findViewById(R.id.imageview_event_home_action);
        ImageView homePlayerIcon = (ImageView) v.findViewById(R.id.imageview_event_home_player);
        TextView homePlayerName = (TextView) v.findViewById(R.id.textview_event_home_player);
        homeActionIcon.setImageBitmap(event.getIcon(context));
        Picasso.with(context).load(event.getIconURL()).placeholder(R.drawable.player_placeholder).into(homePlayerIcon);
        homePlayerName.setText(event.getName());

        return v;
    }


    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row instead of reusing convertView, so the home or away child
        // added below never piles up on a recycled row.
        View v = vi.inflate(R.layout.custom_row_match_overview, null, false);
        TextView minutesView = (TextView) v.findViewById(R.id.textview_minutes);
        ImageView startView = (ImageView) v.findViewById(R.id.imageview_start);
        ImageView finishView = (ImageView) v.findViewById(R.id.imageview_finish);


        LinearLayout verticalLine = (LinearLayout) v.findViewById(R.id.linearlayout_vertical_line);
        Event event = getItem(position);
        Event previousEvent = null;
        if (event.event_type == "start") {
            startView.setVisibility(View.VISIBLE);
            minutesView.setVisibility(View.GONE);
            finishView.setVisibility(View.GONE);
            startView.setImageBitmap(event.getIcon(getContext()));
            int startHeightPadding = 39;
            // Scales 39 by the density DisplayUtil returns, e.g. a density of 2.0 gives 78 pixels
            // of top padding; the cast requires the adapter's context to be an Activity.
            int startPadding = (int) (DisplayUtil.getDensity((Activity) getContext()) * startHeightPadding);
            v.setPadding(0, startPadding, 0, 0);
            return v;
        }
        if (event.event_type == "finish") {
            startView.setVisibility(View.GONE);
            minutesView.setVisibility(View.GONE);
            finishView.setVisibility(View.VISIBLE);
            finishView.setImageBitmap(event.getIcon(getContext()));
            return v;
        }
        if (event.event_type == "live") {
            // The live marker is always the last row built by getEvents, and its vertical line is
            // hidden.
            verticalLine.setVisibility(View.GONE);
        }
        startView.setVisibility(View.GONE);
        finishView.setVisibility(View.GONE);
        // The first row has no predecessor, so its minute label is always shown.
        if (position > 0) {
            previousEvent = getItem(position - 1);
        }
        // An event whose team id matches neither side gets no player view, only the minute column.
        if (event.team_id == fixture.away_team_id) {
            //Away Event
            LinearLayout awayLinearLayout = (LinearLayout) v.findViewById(R.id.linearlayout_away);
            View awayView = getAwayView(getContext(), event);
            awayLinearLayout.addView(awayView);
        } else if (event.team_id == fixture.home_team_id) {
            //Home Event
            LinearLayout homeLinearLayout = (LinearLayout) v.findViewById(R.id.linearlayout_home);
            View homeView = getHomeView(getContext(), event);
            homeLinearLayout.addView(homeView);
        }
        // Hide minutes if previous event happened also in this minute
        // Special case: live event is always visible
        if (previousEvent != null && previousEvent.event_minute == event.event_minute && event.event_type != "live") {
            minutesView.setVisibility(View.GONE);
        } else {
            minutesView.setVisibility(View.VISIBLE);
        }
        // Extra time replaces the minute: minute 45 with extra 2 shows "+2'", minute 45 with extra
        // 0 shows "45'".
        minutesView.setText((event.event_extra_minute > 0 ? "+" + event.event_extra_minute : event.event_minute + "") + "'");
        return v;
    }

}
