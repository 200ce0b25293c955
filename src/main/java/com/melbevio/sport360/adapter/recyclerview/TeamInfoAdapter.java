/*
 * Builds a single-team detail list for a RecyclerView grid from the first item of a TeamResponse:
 * an optional team header, then player rows grouped under position sections, then the team's
 * active leagues. The constructor flattens these into an ordered list of RowInfo entries, each
 * tagged with a ViewType. That tag drives the view type, the layout picked in onCreateViewHolder,
 * the binding branch in ViewHolder.update and the span size reported to the GridLayoutManager. The
 * Context is held through a SoftReference, so binding stops early once it has been cleared.
 */
package com.melbevio.sport360.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.LineupPlayer;
import com.melbevio.sport360.model.Player;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.service.sport.response.TeamResponse;
import com.melbevio.sport360.transformer.CircleTransform;
import com.melbevio.sport360.util.IntentUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TeamInfoAdapter extends RecyclerView.Adapter<TeamInfoAdapter.ViewHolder> {

    /**
     * Flat, ordered rows in display order; an index here is both the adapter position and the
     * span-lookup position.
     */
    private ArrayList<RowInfo> mDataSet = new ArrayList<>();

    private SoftReference<Context> mContext;

    /**
     * Rows are appended as header, players, then leagues, and that order is the on-screen order.
     * Any exception stops building but is swallowed, so the adapter keeps whatever rows were added
     * before it.
     */
    public TeamInfoAdapter(Context context, TeamResponse response, GridLayoutManager gridLayoutManager, boolean fillMainHeader){
        try {
            this.mContext = new SoftReference<>(context);

            Team team = (Team) response.getItem(0);

            if(fillMainHeader){
                mDataSet.add(RowInfo.getMainHeader(team));
            }

            preparePlayers(team);
            prepareLeagues(team);

            setGridLayoutManager(gridLayoutManager);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always adds the "current leagues" section row, even if no league is active. After it comes
     * one LEAGUE row per league whose league_active equals 1, in the team's list order.
     */
    private void prepareLeagues(Team team){
        try {
            mDataSet.add(RowInfo.getSectionMain(mContext.get().getString(R.string.current_leagues)));

            for (League league : team.team_leagues) {
                if (league.league_active == 1) {
                    mDataSet.add(RowInfo.getLeague(league));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Groups players by the position label that LineupPlayer.getPosition returns, then emits
     * sections in the fixed order of playerPositions. A group whose label is not one of the four
     * listed strings gets no rows.
     */
    private void preparePlayers(Team team){
        try {
            if (team.team_players != null && team.team_players.size() > 0) {
                // Records the index the "players" header will take. For example, with the main
                // header present the size is 1, so the header is later inserted at index 1, ahead
                // of the first position section.
                int playersHeaderPosition = mDataSet.size();
                ArrayList<String> playerPositions = new ArrayList<>();

                playerPositions.add(mContext.get().getString(R.string.position_a));
                playerPositions.add(mContext.get().getString(R.string.position_m));
                playerPositions.add(mContext.get().getString(R.string.position_d));
                playerPositions.add(mContext.get().getString(R.string.position_g));

                // Keyed by the localized position label; each list keeps players in team order
                // until it is sorted below.
                HashMap<String, List<Player>> playerPositionsMap = new HashMap<String, List<Player>>();

                for (Player player : team.team_players) {
                    String position = LineupPlayer.getPosition(mContext.get(), player.position);

                    List<Player> playerList = playerPositionsMap.get(position);

                    if (playerList == null) {
                        playerList = new ArrayList<>();
                        playerPositionsMap.put(position, playerList);
                    }

                    playerList.add(player);

                    playerPositions.contains(position);
                }

                for (String position : playerPositions) {
                    List<Player> playerList = playerPositionsMap.get(position);

                    if (playerList != null) {
                        // Ordering follows Player's natural ordering, so Player must be Comparable
                        // or this throws.
                        Collections.sort(playerList);

                        mDataSet.add(RowInfo.getSectionPosition(position));

                        for (Player player : playerList) {
                            mDataSet.add(RowInfo.getPlayer(mContext.get(), player));
                        }
                    }
                }

                // the "players" header goes before the first position section, only if any player was added
                if(playersHeaderPosition < mDataSet.size()) {
                    mDataSet.add(playersHeaderPosition, RowInfo.getSectionMain(mContext.get().getString(R.string.players)));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum code is the view type, so onCreateViewHolder can map it back to a layout with
        // getLayoutResource.
        return mDataSet.get(position).type.code;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        viewHolder.update(mDataSet.get(position));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View mainView = LayoutInflater.from(viewGroup.getContext())
                .inflate(RowInfo.getLayoutResource(viewType), viewGroup, false);


        return new ViewHolder(mainView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        View rootView;

        public ViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
        }

        /**
         * Holders are recycled, so every branch resets its text, images and click listeners for
         * the new row rather than relying on an earlier bind.
         */
        public void update(final RowInfo info){
            try {
                // The Context is only softly held; once it is cleared, the row keeps whatever it
                // showed before.
                if(mContext.get() == null){
                    return;
                }

                if(info.type == ViewType.TEAM_INFO){
                    ImageView iconIV  = (ImageView) rootView.findViewById(R.id.imageview_team_logo);
                    ImageView countryIconIV  = (ImageView) rootView.findViewById(R.id.imageview_team_country_flag);
                    TextView nameTV  = (TextView) rootView.findViewById(R.id.textview_team_name);
                    TextView countryNameTV  = (TextView) rootView.findViewById(R.id.textview_team_country_name);
                    final Button followB  = (Button) rootView.findViewById(R.id.button_follow);

                    // The button label reflects whether the followed-teams list currently contains
                    // this team, which depends on Team equality.
                    if(TeamService.getInstance().getFollowedTeams(mContext.get()).contains(info.team)){
                        followB.setText(R.string.unfollow);
                    }
                    else{
                        followB.setText(R.string.follow);
                    }

                    followB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // followTeam is treated as a toggle. The label is re-derived from the
                            // followed list after the call instead of being flipped locally, so it
                            // matches what TeamService stored.
                            TeamService.getInstance().followTeam(mContext.get(), info.team);

                            if(TeamService.getInstance().getFollowedTeams(mContext.get()).contains(info.team)){
                                followB.setText(R.string.unfollow);
                            }
                            else{
                                followB.setText(R.string.follow);
                            }
                        }
                    });

                    Picasso.with(mContext.get()).load(info.team.getIconURL()).placeholder(R.drawable.ic_teams).into(iconIV);

                    nameTV.setText(info.team.getName());

                    // National teams, meaning team_national is non-zero, and teams without a
                    // country hide both country views.
                    if(info.team.country == null || info.team.team_national != 0){
                        countryIconIV.setVisibility(View.GONE);
                        countryNameTV.setVisibility(View.GONE);
                    }
                    else {
                        countryNameTV.setText(info.team.country.getName());

                        if(info.team.country.getIconURL() != null) {
                            Picasso.with(mContext.get()).load(info.team.country.getIconURL()).placeholder(R.drawable.ic_source_placeholder).into(countryIconIV);
                        }
                    }
                }
                else if(info.type == ViewType.SECTION_MAIN){
                    ((TextView)rootView.findViewById(R.id.textview_name)).setText(info.name);
                }
                else if(info.type == ViewType.SECTION_POSITION){
                    ((TextView)rootView.findViewById(R.id.textview_name)).setText(info.name);
                }
                else if(info.type == ViewType.LEAGUE){
                    ImageView iconIV  = (ImageView) rootView.findViewById(R.id.imageview_logo);

                    ((TextView)rootView.findViewById(R.id.textview_name)).setText(info.name);

                    // URLs of five characters or fewer are not loaded; the placeholder is shown.
                    if(info.iconUrl != null && info.iconUrl.length() > 5) {
                        Picasso.with(mContext.get()).load(info.iconUrl).placeholder(R.drawable.ic_leagues).into(iconIV);
                    } else {
                        // Cancels any load still pending from a previous bind of this recycled
                        // view, so it cannot overwrite the placeholder set next.
                        Picasso.with(mContext.get()).cancelRequest(iconIV);
                        iconIV.setImageResource(R.drawable.ic_leagues);
                    }
                }
                else if(info.type == ViewType.PLAYER){
                    ImageView iconIV  = (ImageView) rootView.findViewById(R.id.imageview_logo);
                    TextView nameTV  = (TextView)rootView.findViewById(R.id.textview_name);
                    TextView numberTV  = (TextView)rootView.findViewById(R.id.textview_number);

                    nameTV.setText(info.name);
                    numberTV.setText(info.numberText);

                    if(info.iconUrl != null && info.iconUrl.length() > 5) {
                        Picasso.with(mContext.get()).load(info.iconUrl).placeholder(R.drawable.player_placeholder).transform(new CircleTransform()).into(iconIV);
                    } else {
                        Picasso.with(mContext.get()).cancelRequest(iconIV);
                        iconIV.setImageResource(R.drawable.player_placeholder);
                    }

                    // The cast to Activity requires the adapter to have been built with an
                    // Activity context.
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.openPlayerProfile((Activity) mContext.get(), info.player);
                        }
                    });
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The lookup reads mDataSet on every call, so rows added after this is set still get correct
     * spans. Full-width rows span 3 while league and player cells span 1, so three such cells fill
     * the width of one header.
     */
    public void setGridLayoutManager(final GridLayoutManager gridLayoutManager){
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                RowInfo info =  mDataSet.get(position);

                // leagues and players share a row, every other item takes the full width
                if(info.type == ViewType.LEAGUE || info.type == ViewType.PLAYER){
                    return 1;
                }
                else{
                    return 3;
                }
            }

        });
    }

    /**
     * One display row. Which fields are filled depends on type: team only for TEAM_INFO, player
     * only for PLAYER, iconUrl for LEAGUE and PLAYER, numberText only for PLAYER.
     */
    private static class RowInfo{

        ViewType type;
        String iconUrl;
        String name;
        String numberText;

        Team team;
        Player player;

        public RowInfo(Team team, String name, String iconUrl, ViewType type, String numberText){
            this.team = team;
            this.iconUrl = iconUrl;
            this.name = name;
            this.type = type;
            this.numberText = numberText;
        }

        public static RowInfo getMainHeader(Team team){
            return new RowInfo(team, null, null, ViewType.TEAM_INFO, null);
        }

        public static RowInfo getSectionMain(String name){
            return new RowInfo(null, name, null, ViewType.SECTION_MAIN, null);
        }
        
        public static RowInfo getSectionPosition(String namePosition){
            return new RowInfo(null, namePosition, null, ViewType.SECTION_POSITION, null);
        }

        public static RowInfo getLeague(League league){
            return new RowInfo(null, league.getName(), league.getIconURL(), ViewType.LEAGUE, null);
        }

        /**
         * The number label is empty unless the shirt number is positive. For example, number 7
         * gives the "number" string, a space, then 7, while 0 gives "".
         */
        public static RowInfo getPlayer(Context context, Player player){
            String number = "";
            if(player.number > 0){
                number = context.getString(R.string.number) + " " + player.number;
            }

            RowInfo row = new RowInfo(null, player.getName(), player.getIconURL(), ViewType.PLAYER, number);

            row.player = player;

            return row;
        }

        /**
         * Unknown codes fall back to a generic item layout instead of throwing.
         */
        public static int getLayoutResource(int viewType) {
            if(viewType == ViewType.TEAM_INFO.code){
                return R.layout.custom_item_team_info_details;
            }
            else if(viewType == ViewType.SECTION_MAIN.code){
                return R.layout.custom_item_team_info_main_section;
            }
            else if(viewType == ViewType.SECTION_POSITION.code){
                return R.layout.custom_item_team_info_position_section;
            }
            else if(viewType == ViewType.PLAYER.code){
                return R.layout.custom_item_team_info_player;
            }
            else if(viewType == ViewType.LEAGUE.code){
                return R.layout.custom_item_team_info_league;
            }
            else{
                return R.layout.custom_row_select_items_details_item;
            }
        }
    }

    /**
     * Codes are the integers handed to RecyclerView as view types, so each must be unique.
     */
    private enum ViewType{
        TEAM_INFO(0),
        SECTION_MAIN(1),
        SECTION_POSITION(2),
        PLAYER(3),
        LEAGUE(4);

        int code;

        ViewType(int code){
            this.code = code;
        }
    }
}
