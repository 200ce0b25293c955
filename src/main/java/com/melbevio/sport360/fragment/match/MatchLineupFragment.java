/*
 * Shows one team's starting lineup as rows of player views on a pitch area, with a bench list
 * below and two buttons that switch between the home and away sides. updateFixture stores the
 * fixture, requires both lineups to be non-empty, labels the buttons and calls renderData, which
 * redraws whichever side lastSelectedTeamId names. The button handlers and renderData go through
 * showHomePlayers or showAwayPlayers, which record the side, call drawPlayers and recolour the
 * buttons. drawPlayers fills rows from the side's formation and attaches each player's match
 * events through populateEvents. onCreateView must run first, because it sets the inflater and
 * every layout field the drawing code uses.
 */
package com.melbevio.sport360.fragment.match;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.BaseFragmentWithMatchDetailsListener;
import com.melbevio.sport360.model.Event;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.LineupPlayer;
import com.melbevio.sport360.transformer.CircleTransform;
import com.melbevio.sport360.util.DisplayUtil;
import com.melbevio.sport360.util.IntentUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MatchLineupFragment extends BaseFragmentWithMatchDetailsListener {

    private Button mHomeBtn;
    private Button mAwayBtn;

    private NestedScrollView mScrollView;

    private LinearLayout mScrollLL;
    private LinearLayout mLineupLL;
    private LinearLayout mLineupPlayersLL;
    private LinearLayout mBenchLL;
    private TextView mFormationTV;

    /**
     * Kept from onCreateView so player and bench views can be inflated later; it is null before
     * the view is created.
     */
    private LayoutInflater mInflater;

    /**
     * Starts at 0, so renderData shows the home side first unless the away team id is itself 0.
     */
    private long lastSelectedTeamId;


    /**
     * Rows take consecutive 1-based formation positions: formation 4-4-2 becomes [1,4,4,2], so the
     * goalkeeper row gets position 1, then 2–5, 6–9 and 10–11. Rows are added in reverse, putting
     * the goalkeeper at the bottom and the last formation row at the top. Within a row, views are
     * added in reverse, so the lowest position sits on the right.
     */
    private void drawPlayers(Fixture f, boolean showHomePlayers) {
        try {
            hideErrorView();

            ArrayList<Integer> formationList = f.getFormationList(showHomePlayers ? f.home_team_id : f.away_team_id);
            // first row holds the goalkeeper
            if (formationList != null) formationList.add(0, 1);

            // A null list leads to the no-data view; a non-null list always has at least the
            // goalkeeper entry after the insert above.
            if (formationList!=null && formationList.size()>0) {
                mLineupPlayersLL.removeAllViews();
                mBenchLL.removeAllViews();

                // Forcing left-to-right stops right-to-left locales from mirroring the pitch.
                mLineupPlayersLL.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                final List<LineupPlayer> players = getLineupPlayers(f, showHomePlayers);
                List<LineupPlayer> benchPlayers = getBenchLineupPlayers(f, showHomePlayers);
                int playerPosition = 1;

                mFormationTV.setText(f.getFormation(showHomePlayers? f.home_team_id : f.away_team_id));

                // The earlier views are already cleared and the formation text is already set when
                // this check shows the error.
                if (players.size() == 0) {
                    showErrorView(false, R.string.no_data);
                    return;
                }

                Vector<LinearLayout> rows = new Vector<>();

                for (int i=0;i<formationList.size();i++) {
                    int numOfPlayers = formationList.get(i);

                    LinearLayout row = new LinearLayout(getContext());
                    row.setGravity(Gravity.CENTER);
                    row.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    rows.add(row);

                    Vector<View> playersView = new Vector<>();

                    for (int j=0;j<numOfPlayers;j++) {
                        // A position with no matching player yields null, and getPlayerView then
                        // draws a "??" placeholder in that slot.
                        playersView.add(getPlayerView(getLineupPlayer(playerPosition, players)));
                        playerPosition++;
                    }


                    for (int j=playersView.size()-1;j>-1;j--) {
                        LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        row.addView(playersView.get(j), playerParams);
                    }
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                for (int i=rows.size()-1;i>-1;i--) {
                    LinearLayout row = rows.get(i);
                    mLineupPlayersLL.addView(row, params);
                }


                for (LineupPlayer p: benchPlayers)
                    mBenchLL.addView(getPlayerBenchView(p));


            } else {
                showNoDataErrorView();
            }


        } catch (Exception e) {
            e.printStackTrace();
            showErrorView(false, R.string.failed_to_display_data);
        }
    }

    @NonNull
    private List<LineupPlayer> getBenchLineupPlayers(Fixture f, boolean showHomePlayers) {
        return showHomePlayers? f.home_team_substitutes : f.away_team_substitutes;
    }

    /**
     * Linear scan that keeps the last player whose lineup_formation_position equals position, or
     * returns null when none does.
     */
    private LineupPlayer getLineupPlayer(int position, List<LineupPlayer> players) {
        LineupPlayer player = null;

        for (LineupPlayer p: players) {
            if (p.lineup_formation_position == position)
               player = p;
        }

        return player;
    }



    @NonNull
    private List<LineupPlayer> getLineupPlayers(Fixture f, boolean showHomePlayers) {
        return showHomePlayers? f.home_team_lineup : f.away_team_lineup;
    }


    /**
     * Recording the id first lets a later renderData reselect the away side. The colours then give
     * the selected button a primary background with white text, and the other button the reverse.
     */
    private void showAwayPlayers() {
        lastSelectedTeamId = mFixture.away_team_id;

        drawPlayers(mFixture, false);

        mAwayBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        mAwayBtn.setTextColor(Color.WHITE);

        mHomeBtn.setBackgroundColor(Color.WHITE);
        mHomeBtn.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

    }


    private void showHomePlayers() {
        lastSelectedTeamId = mFixture.home_team_id;

        drawPlayers(mFixture, true);

        mHomeBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        mHomeBtn.setTextColor(Color.WHITE);

        mAwayBtn.setBackgroundColor(Color.WHITE);
        mAwayBtn.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Clearing both containers first lets a view be repopulated without duplicate icons. Events
     * with no bitmap are skipped entirely, including a substitution's minute label. Goal-type
     * events go to goalLL only when the inflated layout has one; otherwise they fall through to
     * eventsLL. Icons are 12 dp, so a density of 2.0 gives 24 px squares.
     */
    protected void populateEvents(final LineupPlayer lineupPlayer, View v, int textColor) {
        LinearLayout topLL = (LinearLayout) v.findViewById(R.id.linearlayout_top);
        LinearLayout eventsLL = (LinearLayout) v.findViewById(R.id.linearlayout_events);
        LinearLayout goalLL = (LinearLayout) v.findViewById(R.id.linearlayout_events_goals);

        eventsLL.removeAllViews();
        if (goalLL != null)
            goalLL.removeAllViews();

        for (Event e: mFixture.events) {

            if (e.player_id == lineupPlayer.player_id) {
                Bitmap bitmap = e.getIcon(getContext());
                ImageView iv;
                if (bitmap != null) {
                    iv = new ImageView(getContext());
                    iv.setImageBitmap(bitmap);

                    final int size = (int)( 12*DisplayUtil.getDensity(getActivity()));
                    iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));

                    if (goalLL != null && (e.event_type.equalsIgnoreCase("goal") || e.event_type.equalsIgnoreCase("penalty") || e.event_type.equalsIgnoreCase("missed_penalty") || e.event_type.equalsIgnoreCase("own_goal") || e.event_type.equalsIgnoreCase("pen_shootout_goal") || e.event_type.equalsIgnoreCase("pen_shootout_miss")))
                        goalLL.addView(iv);
                    else {
                        eventsLL.addView(iv);
                        if (e.event_type.equalsIgnoreCase("substitution_in") || e.event_type.equalsIgnoreCase("substitution_out")) {
                            TextView textView = new TextView(getActivity());
                            // The label is built from event_minute and event_extra_minute,
                            // followed by a prime mark.
                            textView.setText(e.event_minute + e.event_extra_minute + "\u2032");
                            textView.setTextSize(10);
                            textView.setTextColor(textColor);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            eventsLL.addView(textView);
                        }
                    }
                }

            }
        }

        // Raising eventsLL and then topLL leaves topLL drawn above the events row.
        eventsLL.bringToFront();

        if (topLL!=null)
            topLL.bringToFront();
    }


    /**
     * Inflated without a parent, so the layout params come from the later addView into mBenchLL.
     * Event text is black here, and a tap opens the player's profile; any exception from that is
     * only printed.
     */
    public View getPlayerBenchView(final LineupPlayer lineupPlayer) {
        final View v = mInflater.inflate(R.layout.custom_view_bench, null, false);

        ImageView profileIV = (ImageView) v.findViewById(R.id.imageview_picture);
        TextView playerName = (TextView) v.findViewById(R.id.textview_name);
        TextView playerPosition = (TextView) v.findViewById(R.id.textview_position);
        TextView playerNumber = (TextView) v.findViewById(R.id.textview_number);

        populateEvents(lineupPlayer, v, Color.BLACK);

        Picasso.with(getContext()).load(lineupPlayer.getIconURL()).placeholder(R.drawable.player_placeholder).transform(new CircleTransform()).into(profileIV);
        playerName.setText(lineupPlayer.getName());
        playerPosition.setText(LineupPlayer.getPosition(getContext(), lineupPlayer.lineup_position));
        // Concatenating with an empty string passes text, because setText with a bare int would be
        // treated as a string resource id.
        playerNumber.setText(""+lineupPlayer.Number);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    IntentUtil.openPlayerProfile(getActivity(), lineupPlayer.player);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return v;
    }


    /**
     * Accepts a null player for a formation slot with no match and shows "??" with the
     * unknown-player image. Events and the shirt number are only filled for a real player, with
     * white event text.
     */
    public View getPlayerView(final LineupPlayer lineupPlayer) {
        final View v = mInflater.inflate(R.layout.custom_view_lineup_player, null, false);

        ImageView logoIV = (ImageView) v.findViewById(R.id.imageview_logo);
        TextView nameTV = (TextView) v.findViewById(R.id.textview_name);
        TextView numberTV = (TextView) v.findViewById(R.id.textview_number);

        if (lineupPlayer != null) {
            populateEvents(lineupPlayer, v, Color.WHITE);

            numberTV.setText(""+lineupPlayer.Number);

            Picasso.with(getContext()).load(lineupPlayer.getIconURL()).placeholder(R.drawable.player_placeholder).transform(new CircleTransform()).into(logoIV);
            nameTV.setText(lineupPlayer.getName());
        } else {
            nameTV.setText("??");
            Picasso.with(getContext()).load(R.drawable.unknown_player).transform(new CircleTransform()).into(logoIV);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    IntentUtil.openPlayerProfile(getActivity(), lineupPlayer.player);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return v;
    }



    @Override
    public void hideViewsForLoading() {
        // Hides the whole scrolling content while loading, and only while the fragment is active.
        if (isActive()) {
            mScrollLL.setVisibility(View.GONE);
        }
    }


    @Override
    public void loadData() {
        super.loadData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mInflater = inflater;

        // The inflated container is reused, so views, listeners and sizing are set up only on the
        // first call.
        if (container == null) {
            try {
                container = (ViewGroup) inflater.inflate(R.layout.fragment_match_lineups, parent, false);
                mScrollView = (NestedScrollView) container.findViewById(R.id.scrollview);
                mScrollLL = (LinearLayout) container.findViewById(R.id.linearlayout_scroll);
                mLineupLL = (LinearLayout) container.findViewById(R.id.linearlayout_lineup);
                mLineupPlayersLL = (LinearLayout) container.findViewById(R.id.linearlayout_players);
                mBenchLL = (LinearLayout) container.findViewById(R.id.linearlayout_bench);
                mFormationTV = (TextView) container.findViewById(R.id.textview_formation);

                try {
                    // Height scales with screen width at 672/512. For a 1080 px wide screen,
                    // 1080*672/512 = 1417 after integer division. Multiplying before dividing
                    // avoids truncating the ratio to 1.
                    mLineupLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (DisplayUtil.getScreenWidthPixels(getActivity()) * 672) / 512));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHomeBtn = (Button) container.findViewById(R.id.button_home);
                mAwayBtn = (Button) container.findViewById(R.id.button_away);

                mHomeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showHomePlayers();
                    }
                });

                mAwayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAwayPlayers();
                    }
                });

                // Button labels are set here if the fixture is already present, else by
                // updateFixture.
                if (mFixture != null) {
                    mHomeBtn.setText(mFixture.getHomeTeam().getName());
                    mAwayBtn.setText(mFixture.getAwayTeam().getName());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return container;
    }

    @Override
    public void renderData() {
        super.renderData();

        if (isActive()) {
            // Any selection other than the away team id, including the initial 0, draws the home
            // side.
            if(lastSelectedTeamId == mFixture.away_team_id)
                showAwayPlayers();
            else
                showHomePlayers();
        }
    }

    @Override
    public void showViewsForLoading() {
        if (isActive())
            mScrollLL.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateFixture(final Fixture f) {
        setFixture(f);

        // The status becomes LOADED even when the fragment is inactive and nothing is drawn.
        status = LOADED;

        if (isActive()) {

            // An empty or missing lineup on either side shows no data for both tabs and returns
            // before the buttons are labelled.
            if ((f.home_team_lineup == null || f.home_team_lineup.size() == 0) || (f.away_team_lineup == null || f.away_team_lineup.size() == 0)) {
                showNoDataErrorView();
                return;
            }

            hideLoadingView();

            mHomeBtn.setText(f.getHomeTeam().getName());
            mAwayBtn.setText(f.getAwayTeam().getName());
            renderData();
        }
    }
}
