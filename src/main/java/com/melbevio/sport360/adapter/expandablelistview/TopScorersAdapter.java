/*
 * Builds the groups once in the constructor and never changes them afterwards. The two lists run
 * in parallel: kinds holds the constant for each group and groups holds its sorted copy, so index
 * n in both describes the same group. getGroupView turns the kind into a title string.
 * getChildView uses the kind to choose which statistic fills the value column.
 */
package com.melbevio.sport360.adapter.expandablelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.TopScorer;
import com.melbevio.sport360.service.sport.response.TopScorersResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A league's top players in three groups: goals, assists and cards. Each group is ranked by
 * position, and a list that is missing or empty gives no group.
 */
public class TopScorersAdapter extends BaseExpandableListAdapter {
    /**
     * Kind codes stored in kinds. They pick the group title and the number shown in each row.
     */
    public static final int GOALS = 0;
    public static final int ASSISTS = 1;
    public static final int CARDS = 2;

    Context context;
    LayoutInflater inflater;
    /**
     * kinds and groups are only appended together in addGroup, so they always have equal length. A
     * skipped list shifts later groups up: with no assists, kinds is [GOALS, CARDS] and cards sit
     * at position 1.
     */
    List<Integer> kinds = new ArrayList<>();
    List<List<TopScorer>> groups = new ArrayList<>();

    public TopScorersAdapter(Context context, TopScorersResponse response) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The call order fixes the group order as goals, assists, cards among the lists present.
        // response.data must not be null.
        addGroup(GOALS, response.data.top_goal_scorers);
        addGroup(ASSISTS, response.data.top_assist_scorers);
        addGroup(CARDS, response.data.top_card_scorers);
    }

    private void addGroup(int kind, List<TopScorer> scorers) {
        if (scorers == null || scorers.isEmpty())
            return;
        // Sorting a copy leaves the response's own lists untouched. Order comes from TopScorer's
        // natural ordering, and Collections.sort is stable, so equal entries keep their response
        // order.
        List<TopScorer> sorted = new ArrayList<>(scorers);
        Collections.sort(sorted);
        kinds.add(kind);
        groups.add(sorted);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are used as ids, so hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_expandable_group, parent, false);
        // The kind is read at the same index as the group, relying on the parallel lists.
        int kind = kinds.get(groupPosition);
        ((TextView) view.findViewById(R.id.textview_name)).setText(kind == GOALS ? R.string.top_scorers_goals
                : kind == ASSISTS ? R.string.top_scorers_assists : R.string.top_scorers_cards);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_topscorers_item, parent, false);
        TopScorer item = (TopScorer) getChild(groupPosition, childPosition);
        int kind = kinds.get(groupPosition);

        ((TextView) view.findViewById(R.id.textview_position)).setText("" + item.position);
        Picasso.with(context).load(item.getIconURL()).placeholder(R.drawable.player_placeholder).into((ImageView) view.findViewById(R.id.imageview_player));
        ((TextView) view.findViewById(R.id.textview_player)).setText(item.getName());
        // item.team must not be null, since its icon and name are read here.
        Picasso.with(context).load(item.team.getIconURL()).placeholder(R.drawable.ic_teams).into((ImageView) view.findViewById(R.id.imageview_team));
        ((TextView) view.findViewById(R.id.textview_team)).setText(item.team.getName());
        // Cards show yellow and red apart, as "yellow/red".
        ((TextView) view.findViewById(R.id.textview_goals)).setText(kind == GOALS ? "" + item.goals
                : kind == ASSISTS ? "" + item.assists : item.yellow_cards + "/" + item.red_cards);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // False, so child rows are display-only and their clicks are not delivered as child
        // clicks.
        return false;
    }
}
