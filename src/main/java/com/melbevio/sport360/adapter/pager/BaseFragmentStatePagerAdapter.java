/*
 * Base for the pager adapters below. It keeps FragmentStatePagerAdapter paging but returns null
 * from saveState, so the adapter saves no page state.
 */
package com.melbevio.sport360.adapter.pager;

import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public BaseFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
