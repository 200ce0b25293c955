/*
 * Turns stages, fixtures and standings into one flat list of rows for a RecyclerView, with
 * banner-ad rows spaced through it, and highlights rows tied to a selected fixture. The
 * constructor does all the flattening, sorting and ad placement, then scrolls to the first
 * highlighted row. getItemViewType classifies each list object by its runtime type, and
 * onCreateViewHolder inflates a matching layout. ViewHolder.update refills the view through
 * getView and adds a click handler. On team rows that have a result, a tap slides a result label
 * in from the right, and a timer slides it out again three seconds later.
 */
package com.melbevio.sport360.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.helper.StandingHelper;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.Standing;
import com.melbevio.sport360.model.StandingTeam;
import com.melbevio.sport360.util.AdUtil;
import com.melbevio.sport360.util.DateTimeUtil;
import com.melbevio.sport360.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandingsAdapter extends RecyclerView.Adapter<StandingsAdapter.ViewHolder> {
    List<Standing> standings;
    SoftReference<Context> contextRef;
    Fixture selectedFixture;
    /**
     * Mixed rows in display order: stage objects, ad markers, Standing headers and their
     * StandingTeam rows; every adapter method indexes this list.
     */
    List<Object> items;
    /**
     * Index of the first row tied to the selected fixture, or -1 while none is found.
     */
    int highlightPosition = -1;
    Handler handler;
    LayoutInflater inflater;
    public static final int HEADER_STANDING = 0;
    public static final int ITEM_TEAM = 1;
    public static final int AD = 2;
    public static final int HEADER_STAGE = 3;
    public static final int HEADER_FIXTURE = 4;
    public static final int ITEM_FIXTURE = 5;

    /**
     * Ad placement settings, read only while the constructor builds the list, so changing them
     * later does not affect an existing adapter.
     */
    public static int AD_SPACE = 20;
    public static int AD_START_POSITION = 3;

    public StandingsAdapter(Context context, List<Standing> standings, List<Object> stages, RecyclerView recyclerView, Fixture selectedFixture) {
        this.standings = standings;
        // A SoftReference can be cleared under memory pressure, so every contextRef.get() below
        // may return null.
        this.contextRef = new SoftReference<>(context);
        this.selectedFixture = selectedFixture;
        this.items = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Sorts the caller's list in place, not a copy, so the caller sees the new order too.
        Collections.sort(standings);

        // An ad row is added whenever the list size reaches adPosition exactly, and the next
        // target then moves AD_SPACE further on.
        int adPosition = AD_START_POSITION;

        // Stages come before any standing. This lets a matching fixture claim highlightPosition
        // before any team row can.
        for (Object stage : stages) {
            items.add(stage);
            if(stage instanceof Fixture) {
                Fixture f = (Fixture) stage;
                if(selectedFixture!=null) {

                    // Only the first fixture with the selected match_id is recorded; later matches
                    // are ignored.
                    if(highlightPosition==-1) {
                        if( f.match_id==selectedFixture.match_id) {
                            highlightPosition = items.size() - 1;
                        }
                    }

                }
            }

            if(items.size()==adPosition){
                adPosition+=AD_SPACE;
                // The string "2" is the ad marker: getItemViewType parses it to AD. Trace with the
                // defaults: once the list holds 3 rows, the ad becomes index 3 and the next target
                // is 23. The ad itself makes the size 4, so the next check that can match is at
                // size 23.
                items.add("2");
            }
        }
        for (Standing s : standings) {

            items.add(s);
            if(items.size()==adPosition){
                adPosition+=AD_SPACE;
                items.add("2");
            }
            // Teams inside each standing are sorted in place before they are appended, so their
            // row order follows the sort.
            Collections.sort(s.standing_teams);
            for (StandingTeam t : s.standing_teams) {
                items.add(t);
                // Gives each team a back reference to the standing it is listed under.
                t.standingSoftReference = new SoftReference<>(s);
                // A team row qualifies when it is the home or the away side of the selected
                // fixture. Only the first such row is kept, and only if no fixture row matched
                // earlier.
                if (selectedFixture != null) {
                    if ((selectedFixture.home_team_id == t.team_id
                        || selectedFixture.away_team_id == t.team_id) && highlightPosition == -1) {
                            highlightPosition = items.size() - 1;
                    }
                }
                if(items.size()==adPosition){
                    adPosition+=AD_SPACE;
                    items.add("2");
                }
            }
        }

        // Scrolls so the highlighted row is on screen when the list first shows.
        recyclerView.getLayoutManager().scrollToPosition(highlightPosition);
        // Without an argument, the Handler binds to the constructing thread's Looper, so the
        // auto-hide runnables run on that thread.
        handler = new Handler();

    }

    private View getFixtureHeaderView(StandingHelper.FixturesResult item, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_standing_fixture_header, null, false);
        }
        ImageView homeLogo = (ImageView) convertView.findViewById(R.id.imageview_home_logo);
        TextView homeName = (TextView) convertView.findViewById(R.id.textview_home_name);
        TextView homeResult = (TextView) convertView.findViewById(R.id.textview_home_result);
        ImageView awayLogo = (ImageView) convertView.findViewById(R.id.imageview_away_logo);
        TextView awayName = (TextView) convertView.findViewById(R.id.textview_away_name);
        TextView awayResult = (TextView) convertView.findViewById(R.id.textview_away_result);
        TextView dateTimeView = (TextView) convertView.findViewById(R.id.textview_datetime);
        Picasso.with(contextRef.get()).load(item.home_team.getIconURL()).placeholder(R.drawable.ic_teams).into(homeLogo);
        homeName.setText(item.home_team.getName());
        // The header shows a single total per side: regular plus shootout goals, e.g. 1 and 4 give
        // "5". The date field is cleared, not filled.
        homeResult.setText("" + (item.home_team_shootout_score + item.home_team_score));
        awayResult.setText("" + (item.away_team_score + item.away_team_shootout_score));
        awayName.setText(item.away_team.getName());
        Picasso.with(contextRef.get()).load(item.away_team.getIconURL()).placeholder(R.drawable.ic_teams).into(awayLogo);
        dateTimeView.setText("");

        return convertView;
    }

    private View getFixtureView(Fixture item, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_standing_fixture_item, null, false);
        }
        ImageView homeLogo = (ImageView) convertView.findViewById(R.id.imageview_home_logo);
        TextView homeName = (TextView) convertView.findViewById(R.id.textview_home_name);
        TextView homeResult = (TextView) convertView.findViewById(R.id.textview_home_result);
        ImageView awayLogo = (ImageView) convertView.findViewById(R.id.imageview_away_logo);
        TextView awayName = (TextView) convertView.findViewById(R.id.textview_away_name);
        TextView awayResult = (TextView) convertView.findViewById(R.id.textview_away_result);
        TextView dateTimeView = (TextView) convertView.findViewById(R.id.textview_datetime);
        Picasso.with(contextRef.get()).load(item.home_team.getIconURL()).placeholder(R.drawable.ic_teams).into(homeLogo);
        homeName.setText(item.home_team.getName());
        // The home side puts any shootout score after its regular score, e.g. "2(4)". The away
        // side at 194 puts it in front, e.g. "(3)2". A shootout score of 0 adds nothing.
        homeResult.setText(
                item.home_team_score+
                        (item.home_team_shootout_score>0 ? "(" +item.home_team_shootout_score+  ")"  : "")
        );
        awayResult.setText(
                (item.away_team_shootout_score>0 ? "(" +item.away_team_shootout_score+  ")"  : "")+
                        item.away_team_score
        );
        awayName.setText(item.away_team.getName());
        Picasso.with(contextRef.get()).load(item.away_team.getIconURL()).placeholder(R.drawable.ic_teams).into(awayLogo);
        dateTimeView.setText(DateTimeUtil.shortDateNoYear(item.getDateTime()));

        // Views are reused for other fixtures, so every branch sets a background. Otherwise a
        // highlight would stay on a recycled row.
        if(selectedFixture!=null) {
            if(selectedFixture.match_id == item.match_id) {
                convertView.setBackgroundResource(R.color.colorHighlight);
            }
            else {

                convertView.setBackgroundResource(R.color.colorTransparent);
            }
        }
        else {

            convertView.setBackgroundResource(R.color.colorTransparent);
        }
        return convertView;
    }

    private View getHeaderView(Standing item, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_standing_header, null, false);
        }
        ((TextView) convertView.findViewById(R.id.textview_name)).setText(item.getName());
        return convertView;
    }

    private View getStageHeaderView(StandingHelper.Stage item, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_standing_stage_header, null, false);
        }
        ((TextView) convertView.findViewById(R.id.textview_name)).setText(item.name);
        return convertView;
    }

    private View getTeamView(StandingTeam item, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_standing_team, null, false);
        }
        final TextView resultView = (TextView) convertView.findViewById(R.id.textview_result);
        TextView colorView = (TextView) convertView.findViewById(R.id.textview_color);
        TextView positionView = (TextView) convertView.findViewById(R.id.textview_position);
        ImageView teamLogo = (ImageView) convertView.findViewById(R.id.imageview_team_logo);
        TextView teamName = (TextView) convertView.findViewById(R.id.textview_team_name);
        TextView playsView = (TextView) convertView.findViewById(R.id.textview_plays);
        TextView winsView = (TextView) convertView.findViewById(R.id.textview_wins);
        TextView lossesView = (TextView) convertView.findViewById(R.id.textview_losses);
        TextView drawsView = (TextView) convertView.findViewById(R.id.textview_draws);
        TextView goalsView = (TextView) convertView.findViewById(R.id.textview_goals);
        TextView pointsView = (TextView) convertView.findViewById(R.id.textview_points);
        try {
            resultView.setVisibility(View.GONE);
            // Each bind resets the result label: hidden, and slid to 10px short of the screen
            // width. If the context is not an Activity, the cast throws; the catch swallows it and
            // the label simply stays hidden.
            resultView.animate().translationX(DisplayUtil.getScreenWidthPixels((Activity) contextRef.get())-10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        colorView.setBackgroundColor(item.getResultColor(contextRef.get()));

        positionView.setText("" + item.position);
        Picasso.with(contextRef.get()).load(item.getIconURL()).placeholder(R.drawable.ic_teams).into(teamLogo);
        teamName.setText(item.getName());
        // Games played is derived from the tallies, e.g. 5 wins, 2 losses and 3 draws give "10".
        // Goals show as scored/conceded, e.g. "12/7".
        playsView.setText("" + (item.wins + item.losses + item.draws));
        winsView.setText("" + item.wins);
        lossesView.setText("" + item.losses);
        drawsView.setText("" + item.draws);
        goalsView.setText("" + item.goals + "/" + item.goal_against);
        pointsView.setText("" + item.points);

        // Highlights every row of a team playing in the selected fixture, not just the first. The
        // transparent branches clear a highlight left over from recycling.
        if(selectedFixture!=null) {
            if(selectedFixture.home_team_id == item.team_id
                    || selectedFixture.away_team_id == item.team_id) {
                convertView.setBackgroundResource(R.color.colorHighlight);
            }
            else {

                convertView.setBackgroundResource(R.color.colorTransparent);
            }
        }
        else {

            convertView.setBackgroundResource(R.color.colorTransparent);
        }

        return convertView;
    }

    private void hideResult(boolean hide, final TextView resultView) {
        // Cancelling first stops an unfinished slide-in from fighting the slide-out. With hide
        // false, nothing more happens, so the label keeps its position and visibility.
        resultView.animate().cancel();
        if (hide) {
            try {
                resultView.animate().translationX(DisplayUtil.getScreenWidthPixels((Activity) contextRef.get()) - 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Waits 256ms so the slide-out can play before the label is removed from layout.
            resultView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        resultView.setVisibility(View.GONE);
                        // Clearing the tag marks the label as idle, so the next tap in
                        // showHideResult can show it again.
                        resultView.setTag(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },256L);


        }
    }

    /**
     * Handles a tap on a row. It acts only on team rows whose team has a result; any other row, or
     * any exception, leaves the view unchanged.
     */
    private void showHideResult( View convertView, final int position, boolean animate) {
        if (getItemViewType(position) == ITEM_TEAM) {
            try {
                final StandingTeam standingTeam = (StandingTeam) getItem(position);
                if (standingTeam.hasResult()) {
                    final TextView resultView = (TextView) convertView.findViewById(R.id.textview_result);
                    // A non-null tag means the auto-hide runnable is queued or the slide-out is
                    // still finishing, so taps during that time are ignored.
                    if(resultView.getTag()!=null){
                        return;
                    }
                    if(resultView.getVisibility()==View.GONE){
                        if(resultView.getTag()!=null) {
                            try {
                                Runnable runnable = (Runnable) resultView.getTag();
                                handler.removeCallbacks(runnable);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // This runnable slides the label out; storing it as the tag is what blocks
                        // further taps until hideResult clears it.
                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    hideResult(true, resultView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        };

                        resultView.setTag(runnable);
                        // Shows the result now and schedules the hide 3000ms later on the
                        // adapter's handler.
                        handler.postDelayed(runnable, 3000);
                        showResult(animate, standingTeam, resultView);

                    }
                    else {

                        hideResult(animate, resultView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the label's colour and text from the team, makes it visible and animates it back to x
     * offset 0 from its parked off-screen position.
     */
    private void showResult(boolean show, StandingTeam item, final TextView resultView) {
        resultView.animate().cancel();
        resultView.setBackgroundColor(item.getResultColor(contextRef.get()));
        resultView.setText(item.result);
        resultView.setVisibility(View.VISIBLE);
        resultView.animate().translationX(0);
    }

    /**
     * A new banner is created only when no view is passed in; a passed-in view is returned
     * untouched, so ad rows are never refilled.
     */
    protected View getAdView(Context context, View convertView) {
        if (convertView == null) {
            convertView = AdUtil.getBannerAdView(context);
        }
        return convertView;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change whenever rows before them are added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Any String in the list is parsed as the view type itself; only the ad marker "2" is
        // added, which yields AD.
        if(item instanceof String){
            return Integer.parseInt((String) item);
        }
        if (item instanceof StandingHelper.Stage) {
            return HEADER_STAGE;
        }
        if (item instanceof StandingHelper.FixturesResult) {
            return HEADER_FIXTURE;
        }
        if (item instanceof Fixture) {
            return ITEM_FIXTURE;
        }
        if (item instanceof Standing) {
            return HEADER_STANDING;
        }

        // Any object not caught above is treated as a team row, and getView then casts it to
        // StandingTeam.
        return ITEM_TEAM;
    }

    /**
     * Fills the given view for the row at position by dispatching on its view type. A null view
     * gets a fresh layout; an unknown type yields null.
     */
    public View getView(int position, View convertView) {
        if(getItemViewType(position) == AD){
            return getAdView(contextRef.get(), convertView);
        }
        if(getItemViewType(position) == HEADER_STANDING){
            return getHeaderView((Standing) getItem(position), convertView);
        }
        if(getItemViewType(position) == ITEM_TEAM){
            return getTeamView((StandingTeam) getItem(position), convertView);
        }
        if(getItemViewType(position) == HEADER_STAGE){
            return getStageHeaderView((StandingHelper.Stage) getItem(position), convertView);
        }
        if(getItemViewType(position) == HEADER_FIXTURE){
            return getFixtureHeaderView((StandingHelper.FixturesResult) getItem(position), convertView);
        }
        if(getItemViewType(position) == ITEM_FIXTURE){
            return getFixtureView((Fixture) getItem(position), convertView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.update(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layouts are inflated with no parent, so they carry no layout params; the ViewHolder
        // constructor supplies full-width, wrap-content params.
        View view = null;
        if (viewType == AD) {
            view = getAdView(contextRef.get(), null);
        } else if (viewType == HEADER_STANDING) {
            view = inflater.inflate(R.layout.custom_row_standing_header, null, false);
        } else if (viewType == ITEM_TEAM) {

            view = inflater.inflate(R.layout.custom_row_standing_team, null, false);
        } else if (viewType == HEADER_STAGE) {

            view = inflater.inflate(R.layout.custom_row_standing_stage_header, null, false);
        } else if (viewType == HEADER_FIXTURE) {

            view = inflater.inflate(R.layout.custom_row_standing_fixture_header, null, false);
        } else if (viewType == ITEM_FIXTURE) {

            view = inflater.inflate(R.layout.custom_row_standing_fixture_item, null, false);
        }
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        /**
         * This field holds the same view as the inherited itemView.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        }

        /**
         * Binds by reusing getView with this holder's view, so the helpers only refill it and
         * never inflate.
         */
        public void update(final int position) {
            try {
                getView(position, itemView);
                // The listener captures the position passed at bind time, so a tap acts on that
                // index even if rows have shifted since the last bind.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showHideResult(itemView,position,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
