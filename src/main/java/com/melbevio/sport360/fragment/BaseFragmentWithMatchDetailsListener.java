/*
 * Base for fragments shown inside a MatchDetailsFragment that react to the parent's fixture
 * callbacks instead of fetching data themselves. Each callback records a status (LOADING, FAILED,
 * LOADED or FAILED_NO_DATA) even while the fragment is inactive, but changes views only while
 * isActive() holds. The parent is reached through a soft reference set by setParentFragmentBase,
 * and retries are passed up to it.
 */
package com.melbevio.sport360.fragment;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.match.MatchDetailsFragment;
import com.melbevio.sport360.fragment.match.MatchDetailsFragmentListener;
import com.melbevio.sport360.model.Fixture;

import java.lang.ref.SoftReference;

public abstract class BaseFragmentWithMatchDetailsListener extends BaseFragment implements MatchDetailsFragmentListener {
    private SoftReference<MatchDetailsFragment> parentFragmentReference;

    @Override
    public void failedToLoadingFixture(Fixture fixture) {
        if (isActive()) {
            showErrorView();
        }
        // The status tracks the fixture load, and is set whether or not the view is active.
        status = FAILED;
    }

    @Override
    public MatchDetailsFragment getMatchDetailsFragment() {
        // Throws if setParentFragmentBase has not run, since the reference field itself is still
        // null; returns null once the soft reference has been cleared.
        return parentFragmentReference.get();
    }

    @Override
    public void loadData() {
        // Only shows the loading view; the fixture arrives later through startLoadingFixture and
        // updateFixture.
        showLoadingView();
    }

    @Override
    public void retryAgain() {
        try {
            // Any failure, including a missing parent, is caught and printed, so the retry then
            // does nothing.
            this.getMatchDetailsFragment().retryAgain();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BaseFragment setFixture(Fixture fixture) {
        this.mFixture = fixture;
        return this;
    }

    public void setParentFragmentBase(MatchDetailsFragment parentFragmentBase) {
        this.parentFragmentReference = new SoftReference<>(parentFragmentBase);
    }

    @Override
    public void showNoDataErrorView() {
        if (mFixture.isNotStarted() || mFixture.isPaused())
            showErrorView(false, R.string.the_match_is_not_started);
        else
            super.showNoDataErrorView();
        status = FAILED_NO_DATA;
    }

    @Override
    public void startLoadingFixture(Fixture fixture) {
        if (isActive()) {
            showLoadingView();
        }
        status = LOADING;
    }

    @Override
    public void updateFixture(Fixture fixture) {
        this.setFixture(fixture);
        // Set to LOADED first, so an active fragment whose fixture is not started or paused ends
        // as FAILED_NO_DATA through showNoDataErrorView, while an inactive one stays LOADED.
        status = LOADED;
        if (isActive()) {
            if (fixture.isNotStarted() || fixture.isPaused())
                showNoDataErrorView();
            else {
                hideLoadingView();
                renderData();
            }
        }
    }


}
