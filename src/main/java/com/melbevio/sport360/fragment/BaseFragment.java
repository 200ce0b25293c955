/*
 * Base class for the app's content fragments: it tracks one load status and swaps a loading view,
 * an error view with retry, and the subclass's own views inside the container the subclass
 * assigns. Subclasses supply loadData, retryAgain, and the hide/show hooks, and call
 * showLoadingView, renderData, showErrorView or showNoDataErrorView as a load moves along;
 * onResume and setShowing read the saved status to decide whether to reload, re-render or show the
 * error again. The model objects and status are written to the instance-state Bundle and read back
 * on recreation. View calls made off the main thread are posted to the container so they run on
 * the UI thread. Scroll listeners hide the toolbar and an optional top view when the list moves
 * down and show them again when it moves back up.
 */
package com.melbevio.sport360.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.BaseSportAdapter;
import com.melbevio.sport360.model.Country;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.Player;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.util.DisplayUtil;
import com.melbevio.sport360.widget.ScrollView;
import com.melbevio.sport360.widget.SegmentedControl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseFragment extends Fragment {

    /**
     * Values of status. FAILED and FAILED_NO_DATA are negative; NONE (0) means nothing has been
     * loaded yet, so onResume and setShowing start a fresh loadData for NONE or FAILED.
     */
    public static final int FAILED = -1;
    public static final int FAILED_NO_DATA = -2;
    public static final int LOADED = 2;
    public static final int LOADING = 1;
    public static final int NONE = 0;
    /**
     * Optional header above the list, set through setTopView. Every top-view animation and scroll
     * handler first checks it for null.
     */
    View topView;
    /**
     * The three failed* fields hold the arguments of the last showErrorView call and are saved
     * with the state. In handleErrorView, -1 hides the matching widget, a positive id sets it, and
     * any other value (the initial -2, or 0 after a restore) leaves the widget as it is.
     */
    protected int failedIconResId = -2;
    protected int failedRetryResId = -2;
    protected int failedTitleResId = -2;
    private boolean fullScreen;
    protected View loadingView;
    protected View errorView;
    /**
     * Model objects passed in through the chained setters. All of them are saved and restored by
     * saveFragmentState/restoreFragmentState.
     */
    public Country mCountry;
    public Fixture mFixture;
    public League mLeague;
    public ArrayList<League> mLeagues;
    public Player mPlayer;
    /**
     * Tag handed to HttpClient.cancelRequest in onDestroyView, so in-flight requests tagged with
     * it are cancelled when the view goes away.
     */
    public String mRequestTag;
    public Team mTeam;
    public ArrayList<Team> mTeams;
    /**
     * Load state. It outlives the view, so after onDestroyView a later onResume can tell whether
     * data has to be fetched again or only re-rendered.
     */
    protected int status = NONE;
    protected ViewGroup container;
    /**
     * Starts true, so a fragment that never gets a visibility hint loads in onResume. A pager that
     * sends false defers the load to setShowing(true).
     */
    private boolean showing = true;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected ListView listView;
    protected ExpandableListView expandableListView;
    /**
     * Scroll position and selected tab captured in onDestroyView and reapplied in renderData,
     * which lets a recreated view return to where the user was.
     */
    protected int savedRecyclerPosition;
    protected int savedTabPosition;
    protected SegmentedControl segmentedControl;
    private DisplayTopViewListener displayTopViewListener;
    /**
     * Set when onResume runs while the fragment is not showing; setShowing(true) consumes it and
     * performs the deferred load step.
     */
    protected boolean pendingLoad = false;

    /**
     * Fills and shows the error view. It must run on the main thread, which is why showErrorView
     * posts it when called from elsewhere. The view is looked up once in the container and cached,
     * and each argument is handled with the -1/positive/other rule described on failedIconResId.
     */
    private void handleErrorView(int retryTextResId, int iconResId, int messageResId) {
        try {
            hideViewsForLoading();

            if (errorView == null) {
                errorView = container.findViewById(R.id.customview_error_with_retry);
            }
            Button retryButton = (Button) errorView.findViewById(R.id.button_error_retry);
            final TextView messageTextView = (TextView) errorView.findViewById(R.id.textview_error_message);
            final ImageView imageView = (ImageView) errorView.findViewById(R.id.imageView_error_icon);

            // Example: showNoDataErrorView passes retryTextResId -1, so the retry button is set to
            // GONE while the icon and message are shown.
            if (messageResId == -1) {
                messageTextView.setVisibility(View.GONE);
            } else if (messageResId > 0) {
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(messageResId);
            }

            if (iconResId == -1) {
                imageView.setVisibility(View.GONE);
            } else if (iconResId > 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(iconResId);
            }

            if (retryTextResId == -1) {
                retryButton.setVisibility(View.GONE);
            } else if (retryTextResId > 0) {
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setText(retryTextResId);
            }

            // The listener is replaced on every call, so the button always calls the current
            // fragment's retryAgain. Exceptions thrown by a subclass's retry are caught here.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        retryAgain();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Showing is delayed 100 ms and followed by bringToFront and relayout so the error
            // view lands on top of whatever hideViewsForLoading just changed. The boolean that
            // postDelayed returns (whether the task was queued) is printed.
            System.out.println(container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.bringToFront();
                        errorView.invalidate();
                        errorView.requestFocus();
                        errorView.requestLayout();
                        container.requestLayout();
                        container.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-thread half of showLoadingView. It looks up and caches the loading view the same way
     * handleErrorView caches the error view, then brings it in front of the container's other
     * children.
     */
    private void handleShowLoadingView() {
        try {
            hideViewsForLoading();
            if (loadingView == null) {
                loadingView = container.findViewById(R.id.customview_loading);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();

            hideViewsForLoading();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the action bar only if it is currently hidden, and slides the toolbar back to
     * translation 0 over 128 ms. This reverses hideActionBar.
     */
    protected void showActionBar() {
        try {

            final ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
            if (actionBar == null) return;
            if (actionBar.isShowing()) return;
            actionBar.show();
            if (getToolbar() != null) {
                getToolbar().animate()
                        .translationY(0f)
                        .setDuration(128)
                        .start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ties the top view's visibility to the scroll position of whichever list the subclass set,
     * preferring listView over recyclerView. Nothing happens without a top view, or below API 23,
     * where View.setOnScrollChangeListener does not exist.
     */
    protected void attachTopViewScrollListener() {
        try {
            if (getTopView() == null)
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (listView != null) {
                    listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        Date lastChangeTime = null;
                        int topViewHeight = -1;

                        @Override
                        public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            try {
                                // The height is read once and cached, with -1 as the "not read
                                // yet" marker; it is stored but not used further in this handler.
                                if (topViewHeight == -1)
                                    topViewHeight = getTopView().getLayoutParams().height;
                                // Visibility changes are throttled to one per 250 ms. Example: a
                                // change at t=1000 ms means events up to t=1249 return early, and
                                // t=1250 may toggle again.
                                if (lastChangeTime != null && (new Date().getTime() - lastChangeTime.getTime()) < 250) {
                                    return;
                                }
                                if (listView.getFirstVisiblePosition() > 0) {
                                    if (getTopView().getVisibility() == View.INVISIBLE)
                                        return;
                                    getTopView().setVisibility(View.INVISIBLE);
                                } else {
                                    if (getTopView().getVisibility() == View.VISIBLE)
                                        return;
                                    getTopView().setVisibility(View.VISIBLE);

                                }
                                lastChangeTime = new Date();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (recyclerView != null) {
                    // Same rule as the ListView branch, but with no throttle. It relies on the
                    // RecyclerView's layout manager being a LinearLayoutManager, and any other
                    // type ends in the catch.
                    recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            try {
                                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0) {
                                    if (getTopView().getVisibility() == View.INVISIBLE)
                                        return;
                                    getTopView().setVisibility(View.INVISIBLE);
                                } else {
                                    if (getTopView().getVisibility() == View.VISIBLE)
                                        return;
                                    getTopView().setVisibility(View.VISIBLE);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the activity-level toolbar_home and falls back to a toolbar inside this fragment's
     * container. Returns null if neither exists or the lookup throws.
     */
    protected Toolbar getToolbar() {
        Toolbar toolbar = null;
        try {
            if (getAppCompatActivity() != null) {
                toolbar = (Toolbar) getAppCompatActivity().findViewById(R.id.toolbar_home);
            }
            // Either the activity is detached or it has no toolbar_home, so the fragment's own
            // layout is tried next.
            if (toolbar == null)
                toolbar = (Toolbar) container.findViewById(R.id.toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toolbar;
    }

    /**
     * Installs the found toolbar as the activity's support action bar, with the given title and a
     * back arrow that calls the activity's onBackPressed. Nothing happens when getToolbar returns
     * null.
     */
    protected void setupToolbar(final String title) {
        try {
            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                try {
                    getAppCompatActivity().setSupportActionBar(toolbar);
                    getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
                    getAppCompatActivity().setTitle(title);
                    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                getAppCompatActivity().onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the non-null models, plus status and the three error ids, into outState. Every key
     * ends with the runtime class name, for example "mStatus-" followed by the subclass's full
     * name, and restoreFragmentState must build the same keys.
     */
    protected void saveFragmentState(@NonNull Bundle outState) {
        if (outState != null) {
            try {
                if (mFixture != null) {
                    // Puts the model itself into the Bundle as a Parcelable, so each model type
                    // has to implement Parcelable.
                    outState.putParcelable("mFixture-" + getClass().getName(), mFixture);
                }
                if (mCountry != null) {
                    outState.putParcelable("mCountry-" + getClass().getName(), mCountry);
                }
                if (mLeague != null) {
                    outState.putParcelable("mLeague-" + getClass().getName(), mLeague);
                }
                if (mLeagues != null) {
                    outState.putParcelableArrayList("mLeagues-" + getClass().getName(), mLeagues);
                }
                if (mTeam != null) {
                    outState.putParcelable("mTeam-" + getClass().getName(), mTeam);
                }
                if (mTeams != null) {
                    outState.putParcelableArrayList("mTeams-" + getClass().getName(), mTeams);
                }
                if (mPlayer != null) {
                    outState.putParcelable("mPlayer-" + getClass().getName(), mPlayer);
                }
                // Status and error ids are always written, even when unchanged, so a restore sees
                // exactly what the view last showed.
                outState.putInt("mStatus-" + getClass().getName(), status);
                outState.putInt("mFailedRetryResID-" + getClass().getName(), failedRetryResId);
                outState.putInt("mFailedIconResID-" + getClass().getName(), failedIconResId);
                outState.putInt("mFailedTitleResID-" + getClass().getName(), failedTitleResId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity) getActivity();
    }

    public DisplayTopViewListener getDisplayTopViewListener() {
        return displayTopViewListener;
    }

    /**
     * Always returns null here. getOnScrollListener compares ids against this, so a subclass has
     * to override it for that listener to act.
     */
    public ListView getListView() {
        return null;
    }

    public int getMenuResourceId() {
        return R.menu.empty_menu;
    }

    /**
     * Builds a fresh listener each time, for subclasses to attach to their ListView. On scroll it
     * hides the action bar and top view when the first visible row moves down, and shows them when
     * it moves up, with at most one toggle per second.
     */
    public AbsListView.OnScrollListener getOnScrollListener() {
        return new AbsListView.OnScrollListener() {
            int previousFirstVisible = 0;
            int previousCount = 0;
            long blockUntil = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                try {
                    // Scroll callbacks can arrive while the fragment is detached or has no view.
                    // Those are dropped before the activity or list is touched.
                    if (!isActive())
                        return;
                    // A shared listener reacts only to the list returned by getListView.
                    if (absListView.getId() == getListView().getId()) {

                        int firstVisiblePosition = getListView().getFirstVisiblePosition();
                        // A change in adapter item count (new data arriving) only records the new
                        // count and blocks toggling for 1000 ms, so the jump in row positions is
                        // not taken as a user scroll.
                        if (getListView().getAdapter() != null && previousCount != getListView().getAdapter().getCount()) {
                            previousCount = getListView().getAdapter().getCount();
                            blockUntil = Calendar.getInstance().getTimeInMillis() + 1000;
                        } else if (blockUntil <= Calendar.getInstance().getTimeInMillis()) {
                            // Hiding only starts while the bar is showing, so a repeated downward
                            // scroll does not restart the block window.
                            if (firstVisiblePosition > previousFirstVisible) {
                                if (getAppCompatActivity().getSupportActionBar().isShowing()) {
                                    blockUntil = Calendar.getInstance().getTimeInMillis() + 1000;
                                    hideActionBar();

                                    hideTopView();
                                }
                            } else if (firstVisiblePosition < previousFirstVisible) {
                                if (!getAppCompatActivity().getSupportActionBar().isShowing()) {
                                    blockUntil = Calendar.getInstance().getTimeInMillis() + 1000;
                                    showActionBar();

                                    showTopView();
                                }
                            }
                        }
                        previousFirstVisible = firstVisiblePosition;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public ScrollView.OnScrollListener getOnScrollViewListener() {
        return null;
    }

    /**
     * Used by every top-view path in place of the field, so a subclass override changes which view
     * is animated.
     */
    public View getTopView() {
        return topView;
    }

    /**
     * Reads back what saveFragmentState wrote, using the same class-suffixed keys. A key that is
     * missing yields null, or the default given, so restoring replaces the current field values
     * even when a setter filled them before.
     */
    protected void restoreFragmentState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            try {
                // The typed Parcelable reads infer their type from the field being assigned.
                mFixture = savedInstanceState.getParcelable("mFixture-" + getClass().getName());
                mCountry = savedInstanceState.getParcelable("mCountry-" + getClass().getName());
                mLeague = savedInstanceState.getParcelable("mLeague-" + getClass().getName());
                mTeam = savedInstanceState.getParcelable("mTeam-" + getClass().getName());
                mPlayer = savedInstanceState.getParcelable("mPlayer-" + getClass().getName());
                mLeagues = savedInstanceState.getParcelableArrayList("mLeagues-" + getClass().getName());
                mTeams = savedInstanceState.getParcelableArrayList("mTeams-" + getClass().getName());
                // NONE is the default, so a Bundle without a saved status makes onResume start a
                // normal load.
                status = savedInstanceState.getInt("mStatus-" + getClass().getName(), NONE);
                // The fallback of 0 is neither -1 nor positive, so the error view's widgets keep
                // their layout defaults in that case.
                failedRetryResId = savedInstanceState.getInt("mFailedRetryResID-" + getClass().getName(), 0);
                failedIconResId = savedInstanceState.getInt("mFailedIconResID-" + getClass().getName(), 0);
                failedTitleResId = savedInstanceState.getInt("mFailedTitleResID-" + getClass().getName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Always posted to the container, even on the main thread, so it runs after whatever is
     * already queued, including a pending handleShowLoadingView. Returns early once onDestroyView
     * or onDestroy has cleared the container.
     */
    public void hideErrorView() {
        try {
            if (this.container == null)
                return;
            this.container.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (errorView == null) {
                            errorView = container.findViewById(R.id.customview_error_with_retry);
                        }
                        errorView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Runs immediately on the main thread. From other threads it posts the same work to the
     * container, and does nothing once the container has been cleared.
     */
    public void hideLoadingView() {
        try {
            if (isMainThread()) {
                if (loadingView == null) {
                    loadingView = container.findViewById(R.id.customview_loading);
                }

                loadingView.setVisibility(View.GONE);
            } else {

                if (this.container == null)
                    return;
                this.container.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadingView == null) {
                                loadingView = container.findViewById(R.id.customview_loading);
                            }

                            loadingView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the top view up 150 pixels over 128 ms and sets it to GONE when the animation ends.
     * It acts only while the action bar is showing, which is why the scroll listener calls it
     * right after starting hideActionBar, whose own hide happens only at that animation's end.
     */
    protected void hideTopView() {
        try {
            final ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
            if (actionBar == null) return;
            if (!actionBar.isShowing()) return;
            if (getTopView() == null) return;
            getTopView().animate()
                    .translationY(-150f)
                    .setDuration(128)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                getTopView().setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook that hides its content views while the loading or error view is shown.
     * renderData calls showViewsForLoading to undo it.
     */
    public abstract void hideViewsForLoading();

    /**
     * True only while the fragment has both an activity and a created view, so lifecycle-late
     * callbacks can tell whether UI work still applies.
     */
    public boolean isActive() {
        return getActivity() != null && getView() != null;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Compares the current thread's Looper with the main Looper. Threads without a Looper get null
     * and therefore report false.
     */
    public boolean isMainThread() {
        try {
            return Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Subclass hook that starts fetching data. It is called from onResume and setShowing for
     * statuses NONE, FAILED and LOADING, and is expected to end in renderData or one of the
     * showErrorView variants.
     */
    public abstract void loadData();

    /**
     * Restores the saved state before any subclass code that runs after super.onCreate, so the
     * models are available when the view is built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreFragmentState(savedInstanceState);
        // Passes the language code "ar" to DisplayUtil on every creation, before the fragment's
        // views are inflated.
        DisplayUtil.setLanguage(getContext(), "ar");

    }

    /**
     * Drops the references to the list and container when the fragment itself is destroyed. Views
     * that onDestroyView already cleared are null here and get skipped.
     */
    @Override
    public void onDestroy() {
        try {

            if (listView != null)
                listView.setAdapter(null);
            listView = null;

            expandableListView = null;
            if (this.container != null)
                this.container.removeAllViews();
            this.container = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Saves the tab and scroll position, lets BaseSportAdapter adapters destroy their ads,
     * detaches the adapters, and drops every view reference, because the fragment instance can
     * outlive its view. It also cancels the tagged network request.
     */
    @Override
    public void onDestroyView() {
        try {
            // The tab position has to be read before the reference is dropped, because renderData
            // reselects it on the next view.
            if (segmentedControl != null) {
                savedTabPosition = segmentedControl.getSelectedItemPosition();
                segmentedControl = null;
            }

            if (listView != null) {
                if (listView.getAdapter() instanceof BaseSportAdapter) {
                    ((BaseSportAdapter) listView.getAdapter()).destroyAds(null);
                }
                listView.setAdapter(null);
                listView = null;

            }

            if (expandableListView != null) {
                if (expandableListView.getAdapter() instanceof BaseSportAdapter) {
                    ((BaseSportAdapter) expandableListView.getAdapter()).destroyAds(null);
                }
                expandableListView = null;

            }


            if (recyclerView != null) {

                try {
                    // A missing layout manager resets the saved position to 0, which renderData
                    // treats as "don't scroll".
                    if (layoutManager != null)
                        savedRecyclerPosition = layoutManager.findFirstVisibleItemPosition();
                    else
                        savedRecyclerPosition = 0;
                    layoutManager = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                recyclerView.setLayoutManager(null);
                recyclerView.setAdapter(null);
                recyclerView = null;
            }

            if (this.container != null)
                this.container.removeAllViews();
            this.container = null;
            loadingView = null;
            errorView = null;
            // Cancels only requests made with mRequestTag, so any fetch the subclass started
            // without that tag keeps running.
            HttpClient.cancelRequest(mRequestTag);

            // A load cut off by the view's destruction returns to NONE. The next onResume then
            // calls loadData alone instead of showing a loading view for a request that was
            // cancelled.
            if (status == LOADING)
                status = NONE;
        } catch (Exception e) {
            e.printStackTrace();
            status = NONE;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On each resume the fragment either acts on its saved status or, when it is not showing,
     * leaves pendingLoad set so setShowing(true) does the same work later.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            // Set before checking visibility and cleared straight away when the fragment is
            // showing, so only a hidden fragment keeps the pending flag.
            pendingLoad = true;
            if (isShowing()) {
                pendingLoad = false;
                // NONE and FAILED fetch again. LOADING shows the spinner and fetches again,
                // because the earlier request may have been cancelled. FAILED_NO_DATA shows the
                // empty state again without fetching.
                switch (status) {
                    case NONE:
                    case FAILED:
                        loadData();
                        break;
                    case LOADING:
                        showLoadingView();
                        loadData();
                        break;
                    case LOADED:
                        // LOADED re-renders only when no list has an adapter yet, as after
                        // onDestroyView detached them. If an adapter is still attached, the view
                        // is already showing the data.
                        if ((recyclerView != null && recyclerView.getAdapter() != null) || (listView != null && listView.getAdapter() != null) || (expandableListView != null && expandableListView.getAdapter() != null))
                            break;
                        renderData();
                        break;
                    case FAILED_NO_DATA:
                        showNoDataErrorView();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFragmentState(outState);
    }

    /**
     * Restores the same Bundle a second time, after the view's own saved state comes back. It
     * reads the same keys as the call from onCreate.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreFragmentState(savedInstanceState);
    }

    /**
     * Common finishing step for subclasses after they bind data: it shows the content, removes the
     * loading and error views, marks the status LOADED, and reapplies any saved scroll position
     * and tab. A saved value of 0 is skipped because it is already the starting position.
     */
    public void renderData() {
        try {
            showViewsForLoading();
            hideLoadingView();
            hideErrorView();
            status = LOADED;
            // Needs both the RecyclerView and its LinearLayoutManager, which subclasses assign
            // when they build the view.
            if (recyclerView != null && layoutManager != null && savedRecyclerPosition > 0) {
                layoutManager.scrollToPosition(savedRecyclerPosition);
            }
            if (segmentedControl != null && savedTabPosition > 0) {
                segmentedControl.selectedTabAtPosition(savedTabPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook wired to the error view's retry button by handleErrorView.
     */
    public abstract void retryAgain();

    /**
     * The model setters return this so a caller can chain them when building the fragment before
     * it is attached.
     */
    public BaseFragment setCountry(Country country) {
        this.mCountry = country;
        return this;
    }

    public void setDisplayTopViewListener(DisplayTopViewListener displayTopViewListener) {
        this.displayTopViewListener = displayTopViewListener;
    }

    public BaseFragment setFixture(Fixture fixture) {
        this.mFixture = fixture;
        return this;
    }

    public BaseFragment setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public BaseFragment setLeague(League league) {
        this.mLeague = league;
        return this;
    }

    public BaseFragment setLeagues(ArrayList<League> leagues) {
        this.mLeagues = leagues;
        return this;
    }

    public BaseFragment setPlayer(Player player) {
        this.mPlayer = player;
        return this;
    }

    /**
     * Records visibility and, when it becomes true, runs the load step that a hidden onResume
     * deferred. A true value without a pending load changes only the flag.
     */
    public void setShowing(boolean showing) {


        try {
            this.showing = showing;

            // The nested if has no braces, and the whole pending block depends on showing being
            // true.
            if (showing)
                if (pendingLoad) {
                    pendingLoad = false;
                    switch (status) {
                        case NONE:
                        case FAILED:
                            loadData();
                            break;
                        case LOADING:
                            showLoadingView();
                            loadData();
                            break;
                        // Unlike onResume, LOADED always re-renders here, without checking whether
                        // an adapter is attached.
                        case LOADED:
                            this.renderData();
                            break;
                        case FAILED_NO_DATA:
                            showNoDataErrorView();
                            break;
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BaseFragment setTeam(Team team) {
        this.mTeam = team;
        return this;
    }

    public BaseFragment setTeams(ArrayList<Team> teams) {
        this.mTeams = teams;
        return this;
    }


    public BaseFragment setTopView(View topView) {

        this.topView = topView;
        return this;
    }

    /**
     * The support library calls this when a pager changes which page is visible. Forwarding it to
     * setShowing makes off-screen pages hold their load until they are shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            setShowing(isVisibleToUser);
            Log.d("gogo", "setUserVisibleHint: " + isVisibleToUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupListView() {

    }

    /**
     * Default error: a retry button, the error icon, and the generic failed-to-load message.
     */
    public void showErrorView() {
        showErrorView(true, R.string.failed_to_load_data);
    }

    /**
     * Records the error ids for state saving, sets the status, and shows the error view on the UI
     * thread. The loading view is hidden first, so the two are never shown together.
     */
    public void showErrorView(final int retryTextResId, final int iconResId, final int messageResId) {
        try {
            hideLoadingView();
            failedRetryResId = retryTextResId;
            failedIconResId = iconResId;
            failedTitleResId = messageResId;
            // A load that fails after the fragment has lost its activity or view goes back to
            // NONE, so the next resume retries automatically instead of showing a stale error.
            if (status == LOADING && !isActive()) {
                status = NONE;
            } else
                status = FAILED;
            // Off the main thread the work is posted to the container, and nothing is shown once
            // onDestroyView has cleared the container.
            if (isMainThread()) {
                handleErrorView(retryTextResId, iconResId, messageResId);
            } else {
                if (this.container == null)
                    return;
                this.container.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleErrorView(retryTextResId, iconResId, messageResId);
                        } catch (Exception ex) {

                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the retry flag into the -1 convention: false passes -1, so handleErrorView hides
     * the retry button.
     */
    public void showErrorView(boolean retry, int messageId) {
        showErrorView(retry ? R.string.retry_again : -1, R.drawable.ic_error, messageId);
    }

    /**
     * Enters the LOADING state and shows the loading view on the UI thread. It then queues
     * hideErrorView, which always posts, so on the main thread the error view is hidden after the
     * loading view is already showing.
     */
    public void showLoadingView() {
        try {
            // The status is set before the view work and before the container check, so a later
            // resume knows a load was in progress even if the view could not be updated.
            status = LOADING;
            if (isMainThread()) {
                handleShowLoadingView();
            } else {

                if (this.container == null)
                    return;

                this.container.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleShowLoadingView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            hideErrorView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty-result variant with no retry button, the no-data icon, and the no-data message.
     */
    public void showNoDataErrorView() {
        showErrorView(-1, R.drawable.ic_no_data, R.string.no_data);
        // Set after showErrorView, which has just written FAILED (or NONE), so the final state is
        // FAILED_NO_DATA and a resume shows this screen again instead of refetching.
        status = FAILED_NO_DATA;
    }

    /**
     * Makes the top view visible and slides it back to translation 0 over 128 ms. It acts only
     * while the action bar is showing, so the scroll listener calls it after showActionBar.
     */
    protected void showTopView() {
        try {

            final ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
            if (actionBar == null) return;
            if (!actionBar.isShowing()) return;
            if (getTopView() == null) return;
            getTopView().setVisibility(View.VISIBLE);
            getTopView().animate()
                    .translationY(0f)
                    .setDuration(128)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Subclass hook that reverses hideViewsForLoading; renderData calls it before removing the
     * loading and error views.
     */
    public abstract void showViewsForLoading();

    /**
     * Hides the action bar only while it is showing. With a toolbar, the toolbar first slides up
     * 83 pixels over 128 ms and the bar is hidden when that animation ends.
     */
    protected void hideActionBar() {
        try {
            final ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
            if (actionBar == null) return;
            if (!actionBar.isShowing()) return;
            // Without a toolbar there is nothing to animate, so the bar is hidden at once.
            if (getToolbar() != null) {
                getToolbar().animate()
                        .translationY(-83f)
                        .setDuration(128)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    actionBar.hide();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
            } else {
                actionBar.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
