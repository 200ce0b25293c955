package com.melbevio.sport360.adapter.listview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.BaseSportAdapter;
import com.melbevio.sport360.helper.StandingHelper;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.Standing;
import com.melbevio.sport360.model.StandingTeam;
import com.melbevio.sport360.util.DateTimeUtil;
import com.melbevio.sport360.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows are fixtures and their headers first, then each standing followed by its teams. A String
 * "2" between rows marks an ad.
 */
public class StandingsAdapter extends BaseSportAdapter {

    /**
     * Ids returned by getItemViewType. They must stay in the range 0 to 5, matching
     * getViewTypeCount of 6.
     */
    public static final int HEADER_STANDING = 0;
    public static final int ITEM_TEAM = 1;
    public static final int AD = 2;
    public static final int HEADER_STAGE = 3;
    public static final int HEADER_FIXTURE = 4;
    public static final int ITEM_FIXTURE = 5;

    SoftReference<Context> contextRef;
    List<Object> items;
    List<Standing> standings;
    LayoutInflater inflater;
    Handler handler;

    Fixture highlightFixture;
    /**
     * -1 means nothing to highlight. Otherwise this is the index of the first matching row.
     */
    int highlightPosition = -1;

    public StandingsAdapter(Context context, List<Standing> standings, List<Object> objects, final ListView listView, Fixture highlightFixture) {
        prepareBannerAds(context);

        this.standings = standings;

        this.contextRef = new SoftReference<Context>(context);
        this.highlightFixture = highlightFixture;
        this.items = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Sorts the caller's list in place.
        Collections.sort(standings);

        // One counter spans both loops. Markers go at indices 3, 33, 63, and so on, with 29 rows
        // between each pair.
        int cycle = 3;
        for (Object obj : objects) {
            items.add(obj);

            if (obj instanceof Fixture) {
                Fixture f = (Fixture) obj;
                // A matching fixture is found first, so it wins over any team row below it.
                if (highlightFixture != null && highlightPosition == -1 && f.match_id == highlightFixture.match_id) {
                    // Taken before any marker is appended, so size - 1 is the row just added.
                    highlightPosition = items.size() - 1;
                }
            }

            if (items.size() == cycle) {
                cycle += 30;
                items.add("2");
            }
        }

        for (Standing s : standings) {
            items.add(s);
            // The standing header alone can reach cycle; the marker then follows it.
            if (items.size() == cycle) {
                cycle += 30;
                items.add("2");
            }
            // Each standing's team list is also sorted in place.
            Collections.sort(s.standing_teams);
            for (StandingTeam t : s.standing_teams) {
                items.add(t);

                // Gives each team a soft link back to the standing that holds it.
                t.standingSoftReference = new SoftReference<>(s);
                // If no fixture matched, the first team row of either side gets the highlight.
                if (highlightFixture != null && (highlightFixture.home_team_id == t.team_id || highlightFixture.away_team_id == t.team_id) && highlightPosition == -1) {
                    highlightPosition = items.size() - 1;
                }

                if (items.size() == cycle) {
                    cycle += 30;
                    items.add("2");
                }
            }
        }

        if (highlightPosition > -1) {
            // After 100 ms, targets in the first 30 rows get a smooth scroll. Farther ones jump
            // straight there.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (highlightPosition < 30)
                        listView.smoothScrollToPosition(highlightPosition);
                    else
                        listView.setSelection(highlightPosition);
                }
            }, 100);
        }

        // Runs the auto-hide runnables on the thread that built the adapter.
        handler = new Handler();

        // Replaces any item click listener already set on the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showHideResult(view, position, true);
            }
        });

    }

    private View getFixtureHeaderView(StandingHelper.FixturesResult fixturesResult, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_fixture_header, null, false);

        ImageView
                imageview_home_logo = (ImageView) view.findViewById(R.id.imageview_home_logo),
                imageview_away_logo = (ImageView) view.findViewById(R.id.imageview_away_logo);
        TextView
                textview_home_name = (TextView) view.findViewById(R.id.textview_home_name),
                textview_home_result = (TextView) view.findViewById(R.id.textview_home_result),
                textview_away_result = (TextView) view.findViewById(R.id.textview_away_result),
                textview_away_name = (TextView) view.findViewById(R.id.textview_away_name),
                textview_datetime = (TextView) view.findViewById(R.id.textview_datetime);

        Picasso.with(contextRef.get()).load(fixturesResult.home_team.getIconURL()).placeholder(R.drawable.ic_teams).into(imageview_home_logo);
        textview_home_name.setText(fixturesResult.home_team.getName());
        // The header shows regular and shootout goals added together. A score of 1 with a 3
        // shootout shows "4".
        textview_home_result.setText((fixturesResult.home_team_shootout_score + fixturesResult.home_team_score) + "");
        textview_away_result.setText((fixturesResult.away_team_score + fixturesResult.away_team_shootout_score) + "");
        textview_away_name.setText(fixturesResult.away_team.getName());
        Picasso.with(contextRef.get()).load(fixturesResult.away_team.getIconURL()).placeholder(R.drawable.ic_teams).into(imageview_away_logo);
        // Header rows never show a date.
        textview_datetime.setText("");

        return view;
    }
    
    private View getFixtureView(Fixture fixture, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_fixture_item, null, false);

        ImageView
                imageview_home_logo = (ImageView) view.findViewById(R.id.imageview_home_logo),
                imageview_away_logo = (ImageView) view.findViewById(R.id.imageview_away_logo);
        TextView
                textview_home_name = (TextView) view.findViewById(R.id.textview_home_name),
                textview_home_result = (TextView) view.findViewById(R.id.textview_home_result),
                textview_away_result = (TextView) view.findViewById(R.id.textview_away_result),
                textview_away_name = (TextView) view.findViewById(R.id.textview_away_name),
                textview_datetime = (TextView) view.findViewById(R.id.textview_datetime);

        Picasso.with(contextRef.get()).load(fixture.home_team.getIconURL()).placeholder(R.drawable.ic_teams).into(imageview_home_logo);
        textview_home_name.setText(fixture.home_team.getName());
        // Fixture rows keep the shootout apart. Home shows "1(3)", and away shows "(3)1".
        textview_home_result.setText(fixture.home_team_score + (fixture.home_team_shootout_score > 0 ? "(" + fixture.home_team_shootout_score + ")" : ""));
        textview_away_result.setText((fixture.away_team_shootout_score > 0 ? "(" + fixture.away_team_shootout_score + ")" : "") + fixture.away_team_score);
        textview_away_name.setText(fixture.away_team.getName());
        Picasso.with(contextRef.get()).load(fixture.away_team.getIconURL()).placeholder(R.drawable.ic_teams).into(imageview_away_logo);
        textview_datetime.setText(DateTimeUtil.shortDateNoYear(fixture.getDateTime()));

        // Set in both branches so a recycled row does not keep an old highlight.
        view.setBackgroundResource(highlightFixture!= null && highlightFixture.match_id == fixture.match_id ? R.color.colorHighlight : R.color.colorTransparent);

        return view;
    }

    private View getHeaderView(Standing standing, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_header, null, false);

        TextView textview_name = (TextView) view.findViewById(R.id.textview_name);
        textview_name.setText(standing.getName());

        return view;
    }

    private View getStageHeaderView(StandingHelper.Stage item, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_stage_header, null, false);

        TextView textview_name = (TextView) view.findViewById(R.id.textview_name);
        textview_name.setText(item.name);

        return view;
    }

    private View getTeamView(StandingTeam team, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_team, null, false);

        final TextView
                textview_result = (TextView) view.findViewById(R.id.textview_result),
                textview_color = (TextView) view.findViewById(R.id.textview_color),
                textview_position = (TextView) view.findViewById(R.id.textview_position);
        ImageView
                imageview_team_logo = (ImageView) view.findViewById(R.id.imageview_team_logo);
        TextView
                textview_team_name = (TextView) view.findViewById(R.id.textview_team_name),
                textview_plays = (TextView) view.findViewById(R.id.textview_plays),
                textview_wins = (TextView) view.findViewById(R.id.textview_wins),
                textview_losses = (TextView) view.findViewById(R.id.textview_losses),
                textview_draws = (TextView) view.findViewById(R.id.textview_draws),
                textview_goals = (TextView) view.findViewById(R.id.textview_goals),
                textview_points = (TextView) view.findViewById(R.id.textview_points);


        // Each bind hides the result and moves it to screen width minus 10 px. showResult slides
        // it back to 0. A non-Activity context throws, and that is caught here.
        try{
            textview_result.setVisibility(View.GONE);
            textview_result.animate().translationX(DisplayUtil.getScreenWidthPixels((Activity) contextRef.get()) - 10);
        } catch (Exception ex){
            ex.printStackTrace();
        }

        textview_color.setBackgroundColor(team.getResultColor(contextRef.get()));
        textview_position.setText("" + team.position);
        Picasso.with(contextRef.get()).load(team.getIconURL()).placeholder(R.drawable.ic_teams).into(imageview_team_logo);
        textview_team_name.setText(team.getName());
        // Games played is wins + losses + draws.
        textview_plays.setText("" + (team.wins + team.losses + team.draws));
        textview_wins.setText("" + team.wins);
        textview_losses.setText("" + team.losses);
        textview_draws.setText("" + team.draws);
        textview_goals.setText(team.goals + "/" + team.goal_against);
        textview_points.setText("" + (team.points));

        view.setBackgroundResource(highlightFixture!= null && (highlightFixture.home_team_id == team.team_id || highlightFixture.away_team_id == team.team_id) ? R.color.colorHighlight : R.color.colorTransparent);
        
        return view;
    }

    /**
     * With animated false, this only cancels the running animation, and visibility stays as it is.
     */
    private void hideResult(boolean animated, final TextView textview_result) {
        textview_result.animate().cancel();
        if (animated) {
            try{
                textview_result.animate().translationX(DisplayUtil.getScreenWidthPixels((Activity) contextRef.get()) - 10);
            } catch (Exception ex){
                ex.printStackTrace();
            }
            // After 256 ms the result is gone and its tag is cleared. Taps on the row work again
            // only after that.
            textview_result.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textview_result.setVisibility(View.GONE);
                    textview_result.setTag(null);
                }
            }, 256);
        }
    }

    private void showHideResult(View view, final int position, final boolean animated) {
        if (getItemViewType(position) == ITEM_TEAM) {
            try {
                final StandingTeam team = (StandingTeam) getItem(position);
                if (team.hasResult()) {
                    final TextView
                            textview_result = (TextView) view.findViewById(R.id.textview_result);

                    // A non-null tag means a hide is pending, so taps are ignored while the result
                    // is showing.
                    if (textview_result.getTag() != null)
                        return;

                    if (textview_result.getVisibility() == View.GONE) {
                        if (textview_result.getTag() != null) {
                            try {
                                Runnable oldRun = (Runnable) textview_result.getTag();
                                handler.removeCallbacks(oldRun);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Hide the result again after 3 seconds
                        Runnable newRun = new Runnable() {
                            @Override
                            public void run() {
                                hideResult(true, textview_result);
                            }
                        };
                        // The tag holds the pending hide runnable. hideResult clears it once the
                        // result is gone.
                        textview_result.setTag(newRun);
                        handler.postDelayed(newRun, 3000);
                        showResult(animated, team, textview_result);
                    } else {
                        // Reached only when the result is visible and no hide is pending.
                        hideResult(animated, textview_result);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void showResult(boolean animated, final StandingTeam team, TextView textview_result) {
        textview_result.animate().cancel();
        textview_result.setBackgroundColor(team.getResultColor(contextRef.get()));
        textview_result.setText(team.result);
        textview_result.setVisibility(View.VISIBLE);
        textview_result.animate().translationX(0);

    }

    /* BaseAdapter */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);

        // Marker strings: "2" parses to AD.
        if (o instanceof String)
            return Integer.parseInt((String) o);
        if (o instanceof StandingHelper.Stage)
            return HEADER_STAGE;
        if (o instanceof StandingHelper.FixturesResult)
            return HEADER_FIXTURE;
        if (o instanceof Fixture)
            return ITEM_FIXTURE;
        if (o instanceof Standing)
            return HEADER_STANDING;
        // Any other object is treated as a StandingTeam row.
        return ITEM_TEAM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == AD)
            return getBannerAdView(contextRef.get(), convertView);

        if (getItemViewType(position) == HEADER_STANDING) {
            return getHeaderView((Standing) getItem(position), convertView);
        }

        if (getItemViewType(position) == ITEM_TEAM) {
            return getTeamView((StandingTeam) getItem(position), convertView);
        }


        if (getItemViewType(position) == HEADER_STAGE) {
            return getStageHeaderView((StandingHelper.Stage) getItem(position), convertView);
        }

        if (getItemViewType(position) == HEADER_FIXTURE) {
            return getFixtureHeaderView((StandingHelper.FixturesResult) getItem(position), convertView);
        }

        if (getItemViewType(position) == ITEM_FIXTURE) {
            return getFixtureView((Fixture) getItem(position), convertView);
        }
        
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Covers the ids 0 to 5 above.
        return 6;
    }
}
