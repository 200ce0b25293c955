/*
 * Adapts a CategoryResponse for an ExpandableListView. Response items are read as Category groups,
 * and each category's Channels.ALL list gives its children. Child rows draw a followed or add icon
 * from the channel's status. Clicks write the new status straight into those Channel objects and
 * redraw, because the adapter keeps no separate selection state.
 */
package com.melbevio.sport360.adapter.expandablelistview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.news.Category;
import com.melbevio.sport360.model.news.Channel;
import com.melbevio.sport360.service.news.response.CategoryResponse;
import com.squareup.picasso.Picasso;

/**
 * News categories as groups and their channels as children. A tap on a channel toggles its status
 * on the response's own objects, so saving the response keeps the choice.
 */
public class SourcesAdapter extends BaseExpandableListAdapter {
    Activity activity;
    CategoryResponse categoryResponse;
    LayoutInflater inflater;

    public SourcesAdapter(Activity activity, CategoryResponse categoryResponse) {
        this.activity = activity;
        this.categoryResponse = categoryResponse;
        // The inflater is fetched from the activity once and reused for every group and child row.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return categoryResponse.getSize();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category with no Channels object or no ALL list counts as having zero children, so it
        // still shows as a group but expands to nothing.
        Category category = getGroup(groupPosition);
        return category.Channels == null || category.Channels.ALL == null ? 0 : category.Channels.ALL.size();
    }

    @Override
    public Category getGroup(int groupPosition) {
        return (Category) categoryResponse.getItem(groupPosition);
    }

    @Override
    public Channel getChild(int groupPosition, int childPosition) {
        // There is no null check here. The list only asks for positions below getChildrenCount,
        // which is 0 whenever Channels or ALL is null.
        return getGroup(groupPosition).Channels.ALL.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the models' Id fields rather than positions, matching hasStableIds
        // returning true, so the list can follow a category across data changes.
        return getGroup(groupPosition).Id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).Id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.custom_row_source_category, parent, false);
        }
        Category category = getGroup(groupPosition);
        ((TextView) v.findViewById(R.id.textview_name)).setText(category.DisplayName);
        // Picasso is asked again on each bind. A new request into the same recycled ImageView
        // replaces any request still pending for it.
        Picasso.with(activity).load(category.ImgUrl).placeholder(R.drawable.ic_drawer_resources)
                .into((ImageView) v.findViewById(R.id.imageview_logo));
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.custom_row_source_channel, parent, false);
        }
        // Declared final so the click listener below captures the channel of this bind.
        final Channel channel = getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(R.id.textview_name)).setText(channel.Name);
        Picasso.with(activity).load(channel.ImageUrl).placeholder(R.drawable.ic_source_placeholder)
                .into((ImageView) v.findViewById(R.id.imageview_logo));
        ((ImageView) v.findViewById(R.id.imageview_add_icon)).setImageResource(
                channel.status == Channel.STATUS_FOLLOWED ? R.drawable.ic_circle_selected : R.drawable.ic_add);
        // The listener is set on every bind, so a recycled row toggles the channel it shows now.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Followed becomes unfollowed, and any other status becomes followed. For example,
                // an unfollowed channel tapped once turns followed, and its icon switches from
                // ic_add to ic_circle_selected.
                channel.status = channel.status == Channel.STATUS_FOLLOWED ? Channel.STATUS_UNFOLLOWED : Channel.STATUS_FOLLOWED;
                // Rebinding the rows is what updates the add icon, since the listener changes only
                // the model.
                notifyDataSetChanged();
            }
        });
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True so child rows count as selectable in the list.
        return true;
    }
}
