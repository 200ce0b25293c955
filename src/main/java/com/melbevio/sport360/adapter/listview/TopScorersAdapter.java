/*
 * Shows a sorted top-scorers table as one list: a header row marked "0", then scorer rows, with
 * banner-ad markers "2" inserted at fixed intervals. getItemViewType parses marker strings into
 * HEADER or AD and treats everything else as a scorer. getView picks the header layout, the scorer
 * binding or a banner ad from that type.
 */
package com.melbevio.sport360.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.BaseSportAdapter;
import com.melbevio.sport360.model.TopScorer;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopScorersAdapter extends BaseSportAdapter {

    public static final int HEADER = 0;
    public static final int ITEM = 1;
    public static final int AD = 2;

    /**
     * Held weakly, so get() may return null once the context is gone.
     */
    WeakReference<Context> contextRef;
    List<Object> items;
    LayoutInflater inflater;

    public TopScorersAdapter(Context context, List<TopScorer> items) {
        prepareBannerAds(context);

        this.contextRef = new WeakReference<Context>(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sorts the caller's list in place before its rows are copied.
        Collections.sort(items);
        this.items = new ArrayList<>();
        this.items.add("0");

        // The header counts toward cycle, so the first marker follows the second scorer at index
        // 3. After that, one is added each time the size reaches 33, 63 and so on, so 40 scorers
        // give markers at 3 and 33 in a 43-row list.
        int cycle = 3;
        for (TopScorer scorer : items) {
            this.items.add(scorer);
            if (this.items.size() == cycle) {
                cycle+=30;
                this.items.add("2");
            }
        }
    }

    /**
     * Binds rank, player photo and name, team logo and name, and goal count. Placeholders show
     * until Picasso loads the images.
     */
    private View getScorerView(TopScorer item, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.custom_row_topscorers_item, null, false);

        TextView
                positionView = (TextView) view.findViewById(R.id.textview_position);
        ImageView
                playerImage = (ImageView) view.findViewById(R.id.imageview_player);
        TextView
                playerName = (TextView) view.findViewById(R.id.textview_player);
        ImageView
                teamLogo = (ImageView) view.findViewById(R.id.imageview_team);
        TextView
                teamName = (TextView) view.findViewById(R.id.textview_team),
                goalsView = (TextView) view.findViewById(R.id.textview_goals);


        positionView.setText("" + item.position);
        Picasso.with(contextRef.get()).load(item.getIconURL()).placeholder(R.drawable.player_placeholder).into(playerImage);
        playerName.setText(item.getName());
        Picasso.with(contextRef.get()).load(item.team.getIconURL()).placeholder(R.drawable.ic_teams).into(teamLogo);
        teamName.setText(item.team.getName());
        goalsView.setText("" + item.goals);

        return view;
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
        // Only the strings "0" and "2" are stored, so string rows parse to HEADER or AD.
        // Everything else is a scorer.
        Object o = getItem(position);
        if (o instanceof String)
            return Integer.parseInt((String) o);
        else
            return ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == HEADER)
            return inflateHeaderView(contextRef.get(), R.layout.custom_row_topscorers_header, convertView);

        if (getItemViewType(position) == ITEM)
            return getScorerView((TopScorer) getItem(position), convertView);

        if (getItemViewType(position) == AD)
            return getBannerAdView(contextRef.get(), convertView);
        
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Three types: HEADER, ITEM and AD.
        return 3;
    }
}
