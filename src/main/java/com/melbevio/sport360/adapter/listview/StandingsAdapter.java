/*
 * Builds one flat list for a competition view: fixture-related objects first, then each sorted
 * standing followed by its sorted teams, with banner-ad marker strings inserted at fixed
 * intervals. While building the list, it records the first row tied to the highlighted fixture,
 * scrolls the ListView there shortly after, and gives matching rows a highlight background when
 * drawn. Tapping a team row that has a result slides a result label in from the right and
 * schedules an automatic hide on a Handler. The label's tag makes further taps be ignored until
 * that hide completes. getItemViewType maps each row object to one of six layouts that getView
 * dispatches on.
 */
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

public class StandingsAdapter extends BaseSportAdapter {

    /**
     * View type values. Ad rows are stored as the string "2", so parsing a marker yields AD.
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
    /**
     * Runs the delayed result hides on the looper of the thread that built the adapter.
     */
    Handler handler;

    /**
     * Fixture whose match and teams are highlighted, and may be null. highlightPosition stays -1
     * until the constructor finds a matching row.
     */
    Fixture highlightFixture;
    int highlightPosition = -1;

    /**
     * Sorts the caller's standings list, and every standing_teams list, in place. Gives each team
     * a soft back-reference to its standing. Replaces the ListView's item click listener and posts
     * a scroll to it.
     */
    public StandingsAdapter(Context context, List<Standing> standings, List<Object> objects, final ListView listView, Fixture highlightFixture) {
        prepareBannerAds(context);

        this.standings = standings;

        this.contextRef = new SoftReference<Context>(context);
        this.highlightFixture = highlightFixture;
        this.items = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Collections.sort(standings);

        // A marker follows whichever row brings the size to cycle, first 3 and then every 30 more.
        // With 40 content rows, markers sit at indexes 3 and 33: after the first marker the size
        // is 4, and it reaches 33 after 29 more rows. The one counter runs across fixtures,
        // standing headers and teams.
        int cycle = 3;
        for (Object obj : objects) {
            items.add(obj);

            if (obj instanceof Fixture) {
                Fixture f = (Fixture) obj;
                // Only the first fixture with the same match_id is taken. The -1 check keeps later
                // matches from moving it.
                if (highlightFixture != null && highlightPosition == -1 && f.match_id == highlightFixture.match_id) {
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
            Collections.sort(s.standing_teams);
            for (StandingTeam t : s.standing_teams) {
                items.add(t);

                t.standingSoftReference = new SoftReference<>(s);
                // A team row matches when it is either side of the highlighted fixture. A fixture
                // found earlier in the list still wins, because highlightPosition is already set
                // by then.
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
            // Waits 100 ms before scrolling. Targets below position 30 are scrolled to smoothly,
            // and farther ones are jumped to with setSelection.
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

        handler = new Handler();

        // Every tap goes to showHideResult, which ignores rows other than teams with a result.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showHideResult(view, position, true);
            }
        });

    }

    /**
     * Each side shows a single number, the regular score plus the shootout score, so 1 and 3 give
     * "4". The date line is cleared.
     */
    private View getFixtureHeaderView(StandingHelper.FixturesResult fixturesResult, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_fixture_header, null, false);

        ImageView
                homeLogo = (ImageView) view.findViewById(R.id.imageview_home_logo),
                awayLogo = (ImageView) view.findViewById(R.id.imageview_away_logo);
        TextView
                homeName = (TextView) view.findViewById(R.id.textview_home_name),
                homeResult = (TextView) view.findViewById(R.id.textview_home_result),
                awayResult = (TextView) view.findViewById(R.id.textview_away_result),
                awayName = (TextView) view.findViewById(R.id.textview_away_name),
                dateTimeView = (TextView) view.findViewById(R.id.textview_datetime);

        Picasso.with(contextRef.get()).load(fixturesResult.home_team.getIconURL()).placeholder(R.drawable.ic_teams).into(homeLogo);
        homeName.setText(fixturesResult.home_team.getName());
        homeResult.setText((fixturesResult.home_team_shootout_score + fixturesResult.home_team_score) + "");
        awayResult.setText((fixturesResult.away_team_score + fixturesResult.away_team_shootout_score) + "");
        awayName.setText(fixturesResult.away_team.getName());
        Picasso.with(contextRef.get()).load(fixturesResult.away_team.getIconURL()).placeholder(R.drawable.ic_teams).into(awayLogo);
        dateTimeView.setText("");

        return view;
    }
    
    private View getFixtureView(Fixture fixture, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_fixture_item, null, false);

        ImageView
                homeLogo = (ImageView) view.findViewById(R.id.imageview_home_logo),
                awayLogo = (ImageView) view.findViewById(R.id.imageview_away_logo);
        TextView
                homeName = (TextView) view.findViewById(R.id.textview_home_name),
                homeResult = (TextView) view.findViewById(R.id.textview_home_result),
                awayResult = (TextView) view.findViewById(R.id.textview_away_result),
                awayName = (TextView) view.findViewById(R.id.textview_away_name),
                dateTimeView = (TextView) view.findViewById(R.id.textview_datetime);

        Picasso.with(contextRef.get()).load(fixture.home_team.getIconURL()).placeholder(R.drawable.ic_teams).into(homeLogo);
        homeName.setText(fixture.home_team.getName());
        // Shootout scores appear in parentheses only when above zero: after the home score and
        // before the away score. So home 2 with shootout 4 reads "2(4)", and away 2 with shootout
        // 3 reads "(3)2".
        homeResult.setText(fixture.home_team_score + (fixture.home_team_shootout_score > 0 ? "(" + fixture.home_team_shootout_score + ")" : ""));
        awayResult.setText((fixture.away_team_shootout_score > 0 ? "(" + fixture.away_team_shootout_score + ")" : "") + fixture.away_team_score);
        awayName.setText(fixture.away_team.getName());
        Picasso.with(contextRef.get()).load(fixture.away_team.getIconURL()).placeholder(R.drawable.ic_teams).into(awayLogo);
        dateTimeView.setText(DateTimeUtil.shortDateNoYear(fixture.getDateTime()));

        // The background is set on every bind, either way, so a recycled row doesn't keep another
        // match's highlight.
        view.setBackgroundResource(highlightFixture!= null && highlightFixture.match_id == fixture.match_id ? R.color.colorHighlight : R.color.colorTransparent);

        return view;
    }

    private View getHeaderView(Standing standing, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_header, null, false);

        TextView nameView = (TextView) view.findViewById(R.id.textview_name);
        nameView.setText(standing.getName());

        return view;
    }

    private View getStageHeaderView(StandingHelper.Stage item, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_stage_header, null, false);

        TextView nameView = (TextView) view.findViewById(R.id.textview_name);
        nameView.setText(item.name);

        return view;
    }

    private View getTeamView(StandingTeam team, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_standing_team, null, false);

        final TextView
                resultView = (TextView) view.findViewById(R.id.textview_result),
                colorView = (TextView) view.findViewById(R.id.textview_color),
                positionView = (TextView) view.findViewById(R.id.textview_position);
        ImageView
                teamLogo = (ImageView) view.findViewById(R.id.imageview_team_logo);
        TextView
                teamName = (TextView) view.findViewById(R.id.textview_team_name),
                playsView = (TextView) view.findViewById(R.id.textview_plays),
                winsView = (TextView) view.findViewById(R.id.textview_wins),
                lossesView = (TextView) view.findViewById(R.id.textview_losses),
                drawsView = (TextView) view.findViewById(R.id.textview_draws),
                goalsView = (TextView) view.findViewById(R.id.textview_goals),
                pointsView = (TextView) view.findViewById(R.id.textview_points);


        try{
            // Each bind starts with the result label hidden and moved right by the value
            // getScreenWidthPixels returns, less 10, ready for showResult to slide it back. If the
            // cast to Activity fails, the exception is only printed.
            resultView.setVisibility(View.GONE);
            resultView.animate().translationX(DisplayUtil.getScreenWidthPixels((Activity) contextRef.get()) - 10);
        } catch (Exception ex){
            ex.printStackTrace();
        }

        colorView.setBackgroundColor(team.getResultColor(contextRef.get()));
        positionView.setText("" + team.position);
        Picasso.with(contextRef.get()).load(team.getIconURL()).placeholder(R.drawable.ic_teams).into(teamLogo);
        teamName.setText(team.getName());
        // Games played are derived as wins + losses + draws, so 5, 2 and 3 give 10.
        playsView.setText("" + (team.wins + team.losses + team.draws));
        winsView.setText("" + team.wins);
        lossesView.setText("" + team.losses);
        drawsView.setText("" + team.draws);
        goalsView.setText(team.goals + "/" + team.goal_against);
        pointsView.setText("" + (team.points));

        // The highlight applies when this team is either side of the highlighted fixture, and is
        // cleared otherwise for recycled rows.
        view.setBackgroundResource(highlightFixture!= null && (highlightFixture.home_team_id == team.team_id || highlightFixture.away_team_id == team.team_id) ? R.color.colorHighlight : R.color.colorTransparent);
        
        return view;
    }

    /**
     * Cancels any running slide first. With animated true, it slides the label off to the right
     * and, 256 ms later, sets it GONE and clears its tag, which lets the next tap show it again.
     * With animated false, it only cancels the animation.
     */
    private void hideResult(boolean animated, final TextView resultView) {
        resultView.animate().cancel();
        if (animated) {
            try{
                resultView.animate().translationX(DisplayUtil.getScreenWidthPixels((Activity) contextRef.get()) - 10);
            } catch (Exception ex){
                ex.printStackTrace();
            }
            resultView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultView.setVisibility(View.GONE);
                    resultView.setTag(null);
                }
            }, 256);
        }
    }

    private void showHideResult(View view, final int position, final boolean animated) {
        // Only team rows whose team has a result react.
        if (getItemViewType(position) == ITEM_TEAM) {
            try {
                final StandingTeam team = (StandingTeam) getItem(position);
                if (team.hasResult()) {
                    final TextView
                            resultView = (TextView) view.findViewById(R.id.textview_result);

                    // A non-null tag means a hide is scheduled or still running, so taps are
                    // ignored until hideResult clears it.
                    if (resultView.getTag() != null)
                        return;

                    if (resultView.getVisibility() == View.GONE) {
                        if (resultView.getTag() != null) {
                            try {
                                Runnable oldRun = (Runnable) resultView.getTag();
                                handler.removeCallbacks(oldRun);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Hide the result again after 3 seconds
                        Runnable newRun = new Runnable() {
                            @Override
                            public void run() {
                                hideResult(true, resultView);
                            }
                        };
                        // The runnable is stored as the tag, serving both as the busy flag checked
                        // above and as the callback the handler may remove.
                        resultView.setTag(newRun);
                        handler.postDelayed(newRun, 3000);
                        showResult(animated, team, resultView);
                    } else {
                        // A visible label with no tag is hidden straight away.
                        hideResult(animated, resultView);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cancels any hide slide, colours and fills the label, makes it visible, and slides it back to
     * a resting offset of zero.
     */
    private void showResult(boolean animated, final StandingTeam team, TextView resultView) {
        resultView.animate().cancel();
        resultView.setBackgroundColor(team.getResultColor(contextRef.get()));
        resultView.setText(team.result);
        resultView.setVisibility(View.VISIBLE);
        resultView.animate().translationX(0);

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
        // Strings are ad markers parsed to their type. The remaining checks run in this order, and
        // any object matching none of them, such as a StandingTeam, is treated as a team row.
        Object o = getItem(position);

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
        return ITEM_TEAM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each view type has its own binding method. ListView hands back a convertView of the same
        // type, so each method may reuse the layout it inflated.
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
        // Six types, 0 to 5, one per constant.
        return 6;
    }
}
