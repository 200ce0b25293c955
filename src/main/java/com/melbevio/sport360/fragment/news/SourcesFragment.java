/*
 * Lists news sources grouped by category in an expandable list. loadData fetches the categories
 * through CategoryService and stores them before posting renderData to the UI thread. renderData
 * attaches a SourcesAdapter once, the first time a response is present. Every time the fragment
 * pauses, it hands the current categories back to CategoryService.saveFilteredCategories. All
 * failure paths go through handleError.
 */
package com.melbevio.sport360.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.expandablelistview.SourcesAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.news.CategoryService;
import com.melbevio.sport360.service.news.response.CategoryResponse;

public class SourcesFragment extends BaseFragment  {

    ExpandableListView sourcesList;

    /**
     * The categories shown in the list and written back in onPause. It stays null until a load
     * succeeds.
     */
    CategoryResponse categoryResponse;

    /**
     * Created once by renderData. While it is non-null, later renders keep the existing list and
     * adapter.
     */
    SourcesAdapter sourcesAdapter;

    /**
     * Used by every failure path in loadData and renderData: it logs the stack trace and swaps in
     * the error view.
     */
    protected void handleError(Exception e) {
        e.printStackTrace();
        showErrorView();
    }

    /**
     * Hides views for loading views
     */
    @Override
    public void hideViewsForLoading() {
        try {
            // GONE removes the list from the layout entirely while the loading view is shown.
            sourcesList.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Requests API and loads data
     */
    @Override
    public void loadData() {
        try {
            showLoadingView();


            CategoryService.getInstance().getCategories(getContext(),new HttpClientCallBack<CategoryResponse>() {
                @Override
                public void onFailure(Exception e) {
                    handleError(e);
                }

                @Override
                public void onSuccess(final CategoryResponse categoryResponse) {
                    try {
                        // The callback parameter shadows the field, hence the qualified
                        // assignment. The response is stored before rendering, so onPause saves it
                        // even if rendering fails.
                        SourcesFragment.this.categoryResponse = categoryResponse;
                        // The adapter is attached to a view, so rendering runs on the UI thread.
                        getAppCompatActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    renderData();
                                } catch (Exception e) {
                                    handleError(e);

                                }
                            }
                        });

                    } catch (Exception e) {
                        handleError(e);

                    }
                }
            });
        } catch (Exception e) {
            handleError(e);

        }


    }

    /**
     * Inflates the layout once, binds the sources list and sets up the toolbar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_sources, container, false);

            sourcesList = (ExpandableListView) this.container.findViewById(R.id.expandablelistview_sources);
            // The toolbar title is set only when the layout is first inflated, together with the
            // list lookup.
            setupToolbar(getString(R.string.resources));
        }
        return this.container;
    }

    /**
     * Saves the filtered categories when the fragment is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause with whatever categoryResponse holds at that moment, which is null
        // before the first successful load.
        CategoryService.getInstance().saveFilteredCategories(getContext(), categoryResponse);
    }


    /**
     * Binds or renders data after data loading or UI
     */
    @Override
    public void renderData() {
        try {
            super.renderData();
            // Both conditions are needed: there must be data to show, and an existing adapter is
            // never replaced.
            if(categoryResponse != null && sourcesAdapter == null) {
                sourcesAdapter = new SourcesAdapter(getAppCompatActivity(), categoryResponse);
                sourcesList.setAdapter(sourcesAdapter);
            }
        } catch (Exception e) {

            handleError(e);
        }
    }


    /**
     * Retry action when error view is displayed and retry button clicked
     */
    @Override
    public void retryAgain() {
        loadData();
    }


    /**
     * Shows views for loading views
     */
    @Override
    public void showViewsForLoading() {
        try {
            sourcesList.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
