/*
 * Declares calls that return a MatchDetailsFragment and calls that take a Fixture to start loading
 * it, set it, update it, or mark it as failed.
 */
package com.melbevio.sport360.fragment.match;

import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.Fixture;

public interface MatchDetailsFragmentListener {
    MatchDetailsFragment getMatchDetailsFragment();
    void startLoadingFixture(Fixture fixture);
    BaseFragment setFixture(Fixture fixture);
    void updateFixture(Fixture fixture);
    void failedToLoadingFixture(Fixture fixture);
}
