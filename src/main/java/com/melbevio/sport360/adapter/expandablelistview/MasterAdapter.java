/*
 * Feeds an ExpandableListView from a list of responses that only grows. Each addResponse appends
 * one group, and getChildrenCount and getChild pass through to that response's getSize and
 * getItem. setSelectedRow stores one group/child pair, and getChildView compares every bound child
 * against it to paint the highlight. Both mutators end with notifyDataSetChanged, so visible rows
 * rebind at once.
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
import com.melbevio.sport360.model.BaseModel;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.service.sport.response.BaseResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Master list of the follow screens: one group per added response, titled by the response's name,
 * whose children are its items (countries or leagues). One child at a time shows as selected.
 */
public class MasterAdapter extends BaseExpandableListAdapter {
    Context context;
    List<BaseResponse> responses = new ArrayList<>();
    /**
     * -1 in both fields means nothing is selected, because no row has position -1.
     */
    int selectedGroup = -1;
    int selectedChild = -1;

    public MasterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Responses are appended in call order and never removed, so a group keeps its position once
     * it is added.
     */
    public void addResponse(BaseResponse response) {
        responses.add(response);
        notifyDataSetChanged();
    }

    /**
     * The highlight test needs both values to match, so rows bound earlier keep a stale highlight
     * until notifyDataSetChanged rebinds them. Passing -1, -1 clears the selection.
     */
    public void setSelectedRow(int groupPosition, int childPosition) {
        selectedGroup = groupPosition;
        selectedChild = childPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return responses.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return responses.get(groupPosition).getSize();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return responses.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return responses.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, and child ids repeat across groups, which is
        // why hasStableIds returns false.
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
            view = LayoutInflater.from(context).inflate(R.layout.custom_row_expandable_group, parent, false);
        ((TextView) view.findViewById(R.id.textview_name)).setText(responses.get(groupPosition).getName(context));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.custom_row_master_item, parent, false);
        // The cast assumes every item a response returns is a BaseModel.
        BaseModel model = (BaseModel) getChild(groupPosition, childPosition);
        ImageView logoView = (ImageView) view.findViewById(R.id.imageview_logo);
        // Leagues get the league icon and every other model gets the source icon; the same
        // drawable shows while Picasso loads and when there is no usable URL.
        int placeholder = model instanceof League ? R.drawable.ic_leagues : R.drawable.ic_source_placeholder;

        ((TextView) view.findViewById(R.id.textview_name)).setText(model.getName());
        // Icon URLs of five characters or fewer count as absent, as elsewhere in the app.
        if (model.getIconURL() != null && model.getIconURL().length() > 5) {
            Picasso.with(context).load(model.getIconURL()).placeholder(placeholder).into(logoView);
        } else {
            logoView.setImageResource(placeholder);
        }
        // The background is set on every bind because a recycled row may still carry an earlier
        // highlight. With selection (0, 2), group 0 child 2 is highlighted and group 1 child 2
        // turns transparent.
        view.setBackgroundResource(groupPosition == selectedGroup && childPosition == selectedChild
                ? R.color.colorHighlight : R.color.colorTransparent);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the ExpandableListView deliver clicks on child rows.
        return true;
    }
}
