/*
 * Lists the fixture's match events in a RecyclerView through a MatchOverviewAdapter, above a
 * legend of four event icons loaded from assets. loadData shows a no-data view when the fixture or
 * its event list is missing or empty, and otherwise calls renderData, which attaches a fresh
 * adapter. The loading hooks hide the list and drop its adapter, then make it visible again.
 */
package com.melbevio.sport360.fragment.match;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.recyclerview.MatchOverviewAdapter;
import com.melbevio.sport360.fragment.BaseFragmentWithMatchDetailsListener;
import com.melbevio.sport360.util.ImageUtil;

public class MatchOverviewFragment extends BaseFragmentWithMatchDetailsListener {

    private MatchOverviewAdapter mAdapter;

    private ImageView mGoalIV;
    private ImageView mOwnedGoalIV;
    private ImageView mPenaltyGoalIV;
    private ImageView mPenaltyMissedGoalIV;


    @Override
    public void hideViewsForLoading() {
        // Setting the adapter to null drops the old rows; renderData attaches a new adapter
        // afterwards.
        if (isActive() && recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void loadData() {
        super.loadData();

        if (mFixture == null || mFixture.events == null || mFixture.events.size() <=0)
            showNoDataErrorView();
        else
            renderData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The container is reused, so the list and the legend bitmaps are set up only once.
        if (container == null) {
            container = (ViewGroup) inflater.inflate(R.layout.fragment_match_overview, parent, false);

            recyclerView = (RecyclerView) container.findViewById(R.id.recyclerview_overview);
            layoutManager = new LinearLayoutManager(getContext());

            mGoalIV = (ImageView)container.findViewById(R.id.imageview_goal);
            mOwnedGoalIV = (ImageView)container.findViewById(R.id.imageview_owned_goal);
            mPenaltyGoalIV = (ImageView)container.findViewById(R.id.imageview_penalty_goal);
            mPenaltyMissedGoalIV = (ImageView)container.findViewById(R.id.imageview_penalty_miss_goal);

            mGoalIV.setImageBitmap(ImageUtil.getBitmapFromAsset(getContext(), "goal.png"));
            mOwnedGoalIV.setImageBitmap(ImageUtil.getBitmapFromAsset(getContext(), "own_goal.png"));
            mPenaltyGoalIV.setImageBitmap(ImageUtil.getBitmapFromAsset(getContext(), "pen_shootout_goal.png"));
            mPenaltyMissedGoalIV.setImageBitmap(ImageUtil.getBitmapFromAsset(getContext(), "pen_shootout_miss.png"));

            attachTopViewScrollListener();
        }

        return container;
    }



    @Override
    public void renderData() {
        super.renderData();
        try {
            // A new adapter is built from the current mFixture on every render. If this fails, the
            // exception is printed and the list keeps whatever it showed before.
            mAdapter = new MatchOverviewAdapter(getContext(), mFixture);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void showViewsForLoading() {
        if (isActive() && recyclerView != null) {
           recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
