/*
 * Feeds a grid of selectable teams or leagues, showing each one's name, a round logo and a mark
 * when the user follows it. Batches arrive through addList, which routes a TeamResponse or
 * LeagueResponse to the matching add method. Each add method flags followed items, sorts the batch
 * and appends it to one shared list, then asks the grid to redraw. getView checks the followed
 * lists again for every row, so the mark tracks the services' current state rather than the flag
 * set at load time.
 */
package com.melbevio.sport360.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.BaseModel;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.sport.LeagueService;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.service.sport.response.BaseResponse;
import com.melbevio.sport360.service.sport.response.LeagueResponse;
import com.melbevio.sport360.service.sport.response.TeamResponse;
import com.melbevio.sport360.transformer.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectModelItemsAdapter extends BaseAdapter {
    /**
     * Holds teams and leagues together; each batch is sorted on its own before being appended, so
     * order is guaranteed only within a batch.
     */
    List<BaseModel> items;
    Context context;

    public SelectModelItemsAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void addLeaguesList(List<League> dataArr) {
        // A null followed list leaves every league's followed flag as it was; contains relies on
        // League equality to match entries.
        List<League> followedLeagues = LeagueService.getInstance().getFollowedLeagues(context);
        if (followedLeagues!=null){for (League league : dataArr) {
            league.followed = followedLeagues.contains(league);
        }

        }
        // Sorts the caller's list in place by League's natural order before appending.
        Collections.sort(dataArr);
        this.items.addAll(dataArr);
        this.notifyDataSetChanged();
    }

    /**
     * Any other response type is ignored and the grid is not refreshed.
     */
    public void addList(BaseResponse response) {
        if (response instanceof TeamResponse) {
            addTeamsList(((TeamResponse) response).dataArr);
        } else if (response instanceof LeagueResponse) {
            addLeaguesList(((LeagueResponse) response).dataArr);
        }
    }

    public void addTeamsList(List<Team> dataArr) {
        List<Team> followedTeams = TeamService.getInstance().getFollowedTeams(context);
        if (followedTeams!=null){
        for (Team team : dataArr) {
            team.followed = followedTeams.contains(team);
        }}
        // Same steps as for leagues: flag followed teams, sort the caller's list in place, append,
        // redraw.
        Collections.sort(dataArr);
        this.items.addAll(dataArr);
        this.notifyDataSetChanged();
    }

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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_row_select_items_details_item, null, false);
        }

        ImageView addIcon = (ImageView) v.findViewById(R.id.imageview_add_icon);
        ImageView logoView = (ImageView) v.findViewById(R.id.imageview_logo);
        TextView nameView = (TextView) v.findViewById(R.id.textview_name);

        BaseModel model = (BaseModel) getItem(position);
        nameView.setText(model.getName());
        // Decides both the follow mark and which default logo, teams or leagues, is used below.
        boolean isTeamModel = model instanceof Team;
        if (isTeamModel) {
            Team team = (Team) model;
            List<Team> followedTeams = TeamService.getInstance().getFollowedTeams(context);
            if (followedTeams != null && followedTeams.contains(team)) {
                addIcon.setImageResource(R.drawable.ic_circle_selected);
            } else {
                // Clearing the image matters because convertView may be a recycled row that still
                // shows the mark.
                addIcon.setImageBitmap(null);
            }
        } else if (model instanceof League) {
            League league = (League) model;
            List<League> followedLeagues = LeagueService.getInstance().getFollowedLeagues(context);
            if (followedLeagues != null && followedLeagues.contains(league)) {
                addIcon.setImageResource(R.drawable.ic_circle_selected);
            } else {
                addIcon.setImageBitmap(null);
            }
        }

        if (model.getIconURL() != null) {
            Picasso.with(context).load(model.getIconURL()).transform(new CircleTransform()).placeholder(isTeamModel ? R.drawable.ic_teams :R.drawable.ic_leagues).into(logoView);
        } else {
            // Cancelling first stops a Picasso load started earlier for this recycled ImageView
            // from replacing the default logo set next.
            Picasso.with(context).cancelRequest(logoView);
            logoView.setImageResource(isTeamModel ? R.drawable.ic_teams : R.drawable.ic_leagues);
        }

        return v;
    }
}
