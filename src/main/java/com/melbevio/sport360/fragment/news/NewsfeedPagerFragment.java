/*
 * Shows the news feed as a tab strip and a pager with one page per news category. loadData fetches
 * the categories through CategoryService and keeps the response in mCategoryResponse, then posts
 * renderData to the UI thread. renderData builds the pager adapter and the custom tab views only
 * while mPagerAdapter is null. The menu action that opens the sources screen clears both the
 * adapter and the cached categories, so the next render starts over. Only the category response is
 * saved to and restored from the fragment's state bundle.
 */
package com.melbevio.sport360.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.pager.NewsfeedPagerAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.news.CategoryService;
import com.melbevio.sport360.service.news.response.CategoryResponse;
import com.melbevio.sport360.util.IntentUtil;
import com.squareup.picasso.Picasso;

/**
 * A fragment containing the Newsfeed content, with one tab per news category.
 */
public class NewsfeedPagerFragment extends BaseFragment {


    /**
     * Null means the tabs have not been built yet. renderData builds them only while it is null,
     * and both the first inflate and the add-items action reset it to force a rebuild.
     */
    private NewsfeedPagerAdapter mPagerAdapter;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    /**
     * The latest categories from the service. They are the source for the pager adapter and the
     * only data kept across state saves.
     */
    private CategoryResponse mCategoryResponse;


    /**
     * Saves fragment state and data
     *
     * @param outState : stores fragment state and data
     */
    @Override
    protected void saveFragmentState(@NonNull Bundle outState) {
        try {
            super.saveFragmentState(outState);
            if (outState != null) {

                // A response is stored only once one has loaded. restoreFragmentState reads it
                // back under the same key, so the two keys must stay identical.
                if (mCategoryResponse != null)
                    outState.putParcelable("mCategoryResponse", mCategoryResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores fragment state and data
     *
     * @param savedInstanceState : stores fragment state and data
     */
    @Override
    protected void restoreFragmentState(@Nullable Bundle savedInstanceState) {
        try {
            super.restoreFragmentState(savedInstanceState);
            // A missing bundle leaves mCategoryResponse as it was. A bundle saved before any load
            // yields null, and the next render then has no categories to pass on.
            if (savedInstanceState != null)
                mCategoryResponse = savedInstanceState.getParcelable("mCategoryResponse");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns menu resource Id
     *
     * @return menu resource Id
     */

    @Override
    public int getMenuResourceId() {
        return R.menu.add_items_menu;
    }

    /**
     * Hides views for loading views
     */
    @Override
    public void hideViewsForLoading() {
        // INVISIBLE keeps the tab strip and pager in the layout, so showing them again does not
        // shift the screen. SourcesFragment uses GONE instead.
        mTabLayout.setVisibility(View.INVISIBLE);
        mPager.setVisibility(View.INVISIBLE);
    }


    /**
     * Requests API and loads data
     */
    @Override
    public void loadData() {
        try {
            showLoadingView();


            // The response is stored before rendering, so it is also what saveFragmentState writes
            // out.
            CategoryService.getInstance().getCategories(getAppCompatActivity(), new HttpClientCallBack<CategoryResponse>() {


                @Override
                public void onFailure(Exception e) {
                    showErrorView();
                }

                @Override
                public void onSuccess(final CategoryResponse categoryResponse) {
                    try {
                        mCategoryResponse = categoryResponse;
                        // renderData changes views, so it is posted to the UI thread. Any
                        // exception while rendering switches to the error view instead of leaving
                        // a half-built pager.
                        getAppCompatActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    renderData();
                                } catch (Exception e) {
                                    showErrorView();
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        showErrorView();
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout once and binds the tab layout and pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is cached in container, so later calls return the same view tree.
        // The adapter is cleared only on that first inflate, so renderData builds tabs for the new
        // pager.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.fragment_newsfeed_pager, container, false);
            mTabLayout = (TabLayout) this.container.findViewById(R.id.tablayout_categories);
            mPager = (ViewPager) this.container.findViewById(R.id.viewpager_categories);
            mPagerAdapter = null;
        }
        return this.container;
    }

    /**
     * Called whenever the options item is selected
     *
     * @param item : selected menu item
     * @return : true for action_add_items or super.onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opens the sources screen and drops the adapter and cached categories. The next
            // renderData then builds fresh tabs instead of keeping the old ones.
            case R.id.action_add_items:
                IntentUtil.openSources(getActivity());
                mPagerAdapter = null;
                mCategoryResponse = null;
                showLoadingView();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds or renders data after data loading or UI
     */
    @Override
    public void renderData() {
        super.renderData();
        try {
            // This guard makes repeated renders harmless: once the tabs exist, later calls change
            // nothing.
            if (mPagerAdapter == null) {
                mPagerAdapter = new NewsfeedPagerAdapter(getChildFragmentManager(), getAppCompatActivity(), mCategoryResponse);
                mPager.setAdapter(mPagerAdapter);
                // The true argument makes TabLayout refresh its tabs when the adapter's data
                // changes. The tabs created from the adapter then get custom views in the loop
                // below.
                mTabLayout.setupWithViewPager(mPager, true);

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Each page index i gets a tab view filled with the adapter's icon and title for
                // that index.
                for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                    View view = inflater.inflate(R.layout.custom_view_teams_pager_tabview, null, false);
                    // A tab keeps any custom view it already has, but the newly inflated view is
                    // filled either way.
                    if (mTabLayout.getTabAt(i).getCustomView() == null)
                        mTabLayout.getTabAt(i).setCustomView(view);

                    ImageView logoImageView = (ImageView) view.findViewById(R.id.imageview_logo);
                    TextView nameTextView = (TextView) view.findViewById(R.id.textview_name);

                    // Icon URLs of five characters or fewer are skipped, and the image view stays
                    // as inflated. Longer URLs load with a placeholder and are scaled to fit
                    // inside 64 by 64 pixels without cropping.
                    if (mPagerAdapter.getPageIconURL(i) != null && mPagerAdapter.getPageIconURL(i).length() > 5)
                        Picasso.with(getActivity()).load(mPagerAdapter.getPageIconURL(i)).placeholder(R.drawable.ic_drawer_resources).resize(64, 64).centerInside().into(logoImageView);

                    nameTextView.setText(mPagerAdapter.getPageTitle(i));
                }
            }
        } catch (Exception e) {
            // A failure anywhere in building the adapter or the tabs replaces the feed with the
            // error view.
            showErrorView();
            e.printStackTrace();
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
        mTabLayout.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.VISIBLE);
    }
}
