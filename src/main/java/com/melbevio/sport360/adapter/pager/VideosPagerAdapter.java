/*
 * Three fixed video tabs, each a YoutubeFragment with its own filter, titled from string resources
 * in the same order.
 */
package com.melbevio.sport360.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.video.YoutubeFragment;

public class VideosPagerAdapter extends BaseFragmentStatePagerAdapter {
    private String [] tabTitles = null;

    public VideosPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        tabTitles = new String[] {
                context.getString(R.string.videos_mix),
                context.getString(R.string.videos_summary),
                context.getString(R.string.videos_live)
        };
    }

    @Override
    public int getCount() {
        // Must stay equal to the length of tabTitles and to the number of branches in getItem.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on every call, with no caching. Positions outside 0 to 2
        // return null, but a getCount of 3 keeps the pager from requesting them.
        if (position == 0) {
            return new YoutubeFragment().setFilter(YoutubeFragment.YOUTUBE_FILTER_MIX);
        } else if (position == 1) {
            return new YoutubeFragment().setFilter(YoutubeFragment.YOUTUBE_FILTER_SUMMARY);
        } else if (position == 2) {
            return new YoutubeFragment().setFilter(YoutubeFragment.YOUTUBE_FILTER_LIVE);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
