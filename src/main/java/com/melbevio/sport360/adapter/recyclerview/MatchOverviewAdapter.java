/*
 * Builds a vertical match timeline for a RecyclerView from a fixture's events. The constructor
 * sorts the events, keeps only those marked for the overview, and wraps them in synthetic
 * start/finish or start/live markers depending on the match state; that list backs every position.
 * Each bind inflates a fresh row into the holder's LinearLayout, showing either a start or finish
 * icon, or the event on the home or away side with a minute label. Context and fixture are held
 * through soft references and are read again on every bind.
 */
package com.melbevio.sport360.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Event;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class MatchOverviewAdapter
        extends RecyclerView.Adapter<MatchOverviewAdapter.ViewHolder> {
    private SoftReference<Context> mContext;
    private SoftReference<Fixture> mFixture;
    /**
     * Display list built once in the constructor; it stays null if building it throws, because the
     * exception is only printed.
     */
    private List<Event> mEvents;

    public MatchOverviewAdapter(Context context, Fixture fixture) {
        try {
            this.mContext = new SoftReference<>(context);
            this.mFixture = new SoftReference<>(fixture);
            mEvents = getEvents(fixture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Context getContext() {
        return this.mContext.get();
    }

    /**
     * Sorts fixture.events in place by Event's natural ordering, so the fixture's own list is
     * reordered as well, then copies only the events that pass shouldDisplayInOverview into a new
     * Vector.
     */
    private static List<Event> getEvents(Fixture fixture) {
        Collections.sort(fixture.events);

        Vector<Event> events = new Vector<>();

        for (Event record : fixture.events) {
            if (record.shouldDisplayInOverview()) events.add(record);
        }

        // A finished match is framed by both markers, e.g. [goal 23, card 40] becomes [start, goal
        // 23, card 40, finish]; a match in none of the three states gets no markers at all.
        if (fixture.isFinished()) {
            Event start = new Event();
            start.event_minute = 0;
            start.event_type = "start";

            events.insertElementAt(start, 0);

            Event finish = new Event();
            finish.event_minute = 0;
            finish.event_type = "finish";

            events.add(finish);

        } else if (fixture.isBreak() || fixture.isLive()) {
            Event start = new Event();
            start.event_minute = 0;
            start.event_type = "start";

            events.insertElementAt(start, 0);

            Event live = new Event();
            live.event_minute = fixture.match_minute;
            live.event_extra_minute = fixture.match_extra_minute;
            live.event_type = "live";

            events.add(live);
        }

        return events;
    }

    private Event getItem(int position) {
        return this.mEvents.get(position);
    }

    @Override
    public int getItemCount() {
        return this.mEvents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.update(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one holder type wrapping an empty LinearLayout; parent and viewType are
        // ignored because update fills the container on each bind.
        return new ViewHolder(new LinearLayout(getContext()));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        public ViewHolder(LinearLayout v) {
            super(v);
            this.container = v;

            this.container.setGravity(Gravity.CENTER);
            this.container.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Inflates the away-side event row, sets the action icon synchronously from the event,
         * starts an asynchronous player-photo load that shows a placeholder until it finishes, and
         * sets the player name.
         */
        private View getAwayView(Context context, Event event) {
            View newView = ((LayoutInflater)MatchOverviewAdapter.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_row_match_overview_away, null, false);
            ImageView awayActionIcon = (ImageView)newView.findViewById(R.id.imageview_event_away_action);
            ImageView awayPlayerIcon = (ImageView)newView.findViewById(R.id.imageview_event_away_player);
            TextView awayPlayerName = (TextView)newView.findViewById(R.id.textview_event_away_player);

            awayActionIcon.setImageBitmap(event.getIcon(context));
            Picasso.with(context).load(event.getIconURL()).placeholder(R.drawable.player_placeholder).into(awayPlayerIcon);
            awayPlayerName.setText(event.getName());

            return newView;
        }

        /**
         * Mirror of getAwayView using the home-side layout and view ids.
         */
        private View getHomeView(Context context, Event event) {
            View newView = ((LayoutInflater)MatchOverviewAdapter.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_row_match_overview_home, null, false);
            ImageView homeActionIcon = (ImageView)newView.findViewById(R.id.imageview_event_home_action);
            ImageView homePlayerIcon = (ImageView)newView.findViewById(R.id.imageview_event_home_player);
            TextView homePlayerName = (TextView)newView.findViewById(R.id.textview_event_home_player);

            homeActionIcon.setImageBitmap(event.getIcon(context));
            Picasso.with(context).load(event.getIconURL()).placeholder(R.drawable.player_placeholder).into(homePlayerIcon);
            homePlayerName.setText(event.getName());

            return newView;
        }

        /**
         * Inflates a new timeline row for each bind rather than reusing views, so the cost of
         * inflation is paid on every scroll.
         */
        public View getView(int position) {
            View newView = ((LayoutInflater)MatchOverviewAdapter.this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom_row_match_overview, null, false);
            TextView minutesView = (TextView)newView.findViewById(R.id.textview_minutes);
            ImageView startView = (ImageView)newView.findViewById(R.id.imageview_start);
            ImageView finishView = (ImageView)newView.findViewById(R.id.imageview_finish);
            LinearLayout verticalLine = (LinearLayout)newView.findViewById(R.id.linearlayout_vertical_line);

            Event event = MatchOverviewAdapter.this.getItem(position);
            Event previousEvent = null;

            // Marker types are compared by reference; this matches because getEvents assigns the
            // same string literals, which Java interns.
            if (event.event_type == "start") {
                startView.setVisibility(View.VISIBLE);
                minutesView.setVisibility(View.GONE);
                finishView.setVisibility(View.GONE);
                startView.setImageBitmap(event.getIcon(MatchOverviewAdapter.this.getContext()));

                // Only the start row gets a top padding of 39 density-scaled pixels; the context
                // is cast to Activity here, so the adapter must be created with an Activity.
                newView.setPadding(0, (int)(39 * DisplayUtil.getDensity((Activity) MatchOverviewAdapter.this.getContext())), 0, 0);

                return newView;
            }
            if (event.event_type == "finish") {
                startView.setVisibility(View.GONE);
                minutesView.setVisibility(View.GONE);
                finishView.setVisibility(View.VISIBLE);
                finishView.setImageBitmap(event.getIcon(MatchOverviewAdapter.this.getContext()));
                return newView;
            }

            // The live marker hides the vertical line but still falls through to show its minute
            // label.
            if (event.event_type == "live") {
                verticalLine.setVisibility(View.GONE);
            }

            startView.setVisibility(View.GONE);
            finishView.setVisibility(View.GONE);

            if (position > 0) {
                previousEvent = MatchOverviewAdapter.this.getItem(position - 1);
            }

            LinearLayout sideLayout;
            View subView;
            // The away team id is checked first; an event whose team_id matches neither team gets
            // no side view but still shows its minute.
            if (event.team_id == mFixture.get().away_team_id) {
                sideLayout = (LinearLayout)newView.findViewById(R.id.linearlayout_away);
                subView = getAwayView(MatchOverviewAdapter.this.getContext(), event);
                sideLayout.addView(subView);
            } else if (event.team_id == mFixture.get().home_team_id) {
                sideLayout = (LinearLayout)newView.findViewById(R.id.linearlayout_home);
                subView = getHomeView(MatchOverviewAdapter.this.getContext(), event);
                sideLayout.addView(subView);
            }

            // Consecutive events in the same minute show the label once, e.g. two events at 67
            // show "67'" only on the first; the live marker always shows its own. The start marker
            // has minute 0, so an event at minute 0 directly after it also hides its label.
            if (previousEvent != null && previousEvent.event_minute == event.event_minute && event.event_type != "live") {
                minutesView.setVisibility(View.GONE);
            } else {
                minutesView.setVisibility(View.VISIBLE);
            }

            // A positive extra minute replaces the regular minute, e.g. minute 90 with extra 2
            // shows "+2'", while minute 34 with extra 0 shows "34'".
            minutesView.setText(
                    (event.event_extra_minute > 0 ? "+" + event.event_extra_minute : event.event_minute + "") + "'");

            return newView;
        }

        /**
         * Clears the container before adding the new row, so a recycled holder never keeps the row
         * it showed for its previous position.
         */
        public void update(int position) {
            View view = getView(position);
            this.container.removeAllViews();
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            this.container.addView(view);
        }
    }
}
