/*
 * Shows one NewsfeedFragment per selected news category, in the order the category response lists
 * them. Fragments are cached by category and reused for the adapter's lifetime. The same position
 * index also serves tab titles and icon URLs.
 */
package com.melbevio.sport360.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melbevio.sport360.fragment.news.NewsfeedFragment;
import com.melbevio.sport360.model.news.Category;
import com.melbevio.sport360.service.news.response.CategoryResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsfeedPagerAdapter extends BaseFragmentStatePagerAdapter {

    ArrayList<Category> selectedCategories = new ArrayList<>();
    /**
     * Keyed through Category's equals and hashCode, and entries are never removed.
     */
    HashMap<Category, NewsfeedFragment> fragmentCache = new HashMap<>();

    public NewsfeedPagerAdapter(FragmentManager fm, Context context, CategoryResponse categories) {
        super(fm);

        for (Category category : categories.getCategories()) {
            // Unselected categories are dropped, so positions count only selected ones. For
            // example, categories [A selected, B not, C selected] give page A at 0 and page C at
            // 1.
            if (category.isSelected()) selectedCategories.add(category);
        }
    }

    @Override
    public int getCount() {
        return selectedCategories.size();
    }

    @Override
    public Fragment getItem(int position) {

        /**
         * Return the fragment if already in the cache for the requested category else create a new
         * one.
         */
        Category category = selectedCategories.get(position);
        NewsfeedFragment fragment = fragmentCache.get(category);
        if (fragment == null) {
            fragment = new NewsfeedFragment().setChannelsIds(category.getFollowedChannelsIds());
            fragmentCache.put(category, fragment);
        }
        return fragment;
    }

    /**
     * Uses the same position indexing as getPageTitle; an out-of-range position throws.
     */
    public String getPageIconURL(int position) {
        return selectedCategories.get(position).getIconURL();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return selectedCategories.get(position).getName();
    }
}
