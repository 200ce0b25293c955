/*
 * Hosts a tab strip bound to a ViewPager whose pages come from VideosPagerAdapter. The view and
 * pager are built only on the first onCreateView and reused afterwards, and the loading and retry
 * hooks are left empty.
 */
package com.melbevio.sport360.fragment.video;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.pager.VideosPagerAdapter;
import com.melbevio.sport360.fragment.BaseFragment;

public class VideosPagerFragment extends BaseFragment {

    private TabLayout mTabLayout;
    private ViewPager mPager;
    private VideosPagerAdapter mPagerAdapter;

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adapter and tabs are wired only when the view is first inflated, so later calls return
        // the same pager with its pages intact.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(
                    R.layout.fragment_videos_pager, container, false);
            mTabLayout = (TabLayout) this.container.findViewById(R.id.tablayout_videos);
            mPager = (ViewPager) this.container.findViewById(R.id.viewpager_videos);
            // Uses the child fragment manager, so the page fragments are nested in this fragment's
            // lifecycle.
            mPagerAdapter = new VideosPagerAdapter(getChildFragmentManager(), getContext());
            mPager.setAdapter(mPagerAdapter);
            // Creates one tab per adapter page and keeps the tab selection and the current page in
            // step.
            mTabLayout.setupWithViewPager(mPager);
        }

        return this.container;
    }

    @Override
    public void retryAgain() {

    }

    @Override
    public void showViewsForLoading() {

    }
}
