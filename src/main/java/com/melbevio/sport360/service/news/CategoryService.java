/*
 * Loads the list of recommended sport categories and their channels, and keeps the user's
 * per-channel statuses in a local file. getCategories downloads a fresh list and, before handing
 * it on, copies statuses from the saved list returned by getFilteredCategories. That saved list is
 * read from Categories.dat once and then held in a static field, which saveFilteredCategories
 * replaces after each successful write, so later reads skip the file.
 */
package com.melbevio.sport360.service.news;

import android.content.Context;

import com.melbevio.sport360.model.news.Category;
import com.melbevio.sport360.model.news.Channel;
import com.melbevio.sport360.service.net.HttpClient;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.news.response.CategoryResponse;
import com.melbevio.sport360.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryService extends BaseService {
    private static CategoryService service;
    /**
     * Shared cache of the saved categories; once set it is returned without reading the file
     * again, and only a successful save replaces it.
     */
    private static CategoryResponse mCategoryResponse;
    private static final String FILENAME = "Categories.dat";

    private CategoryService() {

    }

    public static CategoryService getInstance() {
        if (service == null)
            service = new CategoryService();
        return service;
    }

    @Override
    public String getAPIName() {
        // Because this name starts with http, getFullURL uses it as the whole URL instead of
        // joining it to BASE_URL.
        return "http://api.newsfeed.example/json/sp_recommended_channels.json";
    }

    /**
     * Downloads categories, cached for a week (CACHE_PERIOD_ONE_WEEK). Before calling
     * the callback it copies each channel's status from the saved copy.
     */
    public void getCategories(final Context context, final HttpClientCallBack<CategoryResponse> callback) {
        try {

            HttpClient.get(getFullURL(), CategoryResponse.class, new HttpClientCallBack<CategoryResponse>() {
                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }

                @Override
                public void onSuccess(CategoryResponse response) {
                    // carry over the saved channel statuses onto the fresh categories
                    CategoryResponse prev = getFilteredCategories(context);
                    // With no saved list, as on a first run, the fresh response goes to the
                    // callback unchanged.
                    if (prev != null) {
                        for (int i = 0; i < response.getSize(); i++) {
                            // Matching uses Category and Channel equality. If a category is
                            // missing from the saved list, indexOf gives -1 and get throws; the
                            // exception is printed and that category keeps its fresh statuses. A
                            // channel missing from the saved category keeps its fresh status.
                            try {
                                Category c = (Category) response.getItem(i);
                                int idx = prev.getCategories().indexOf(c);
                                Category oldCat = prev.getCategories().get(idx);
                                for (int k = 0; k < c.Channels.ALL.size(); k++) {
                                    Channel channel = c.Channels.ALL.get(k);
                                    int chnIdx = oldCat.Channels.ALL.indexOf(channel);
                                    Channel oldChannel = chnIdx < 0 ? null : oldCat.Channels.ALL.get(chnIdx);
                                    if (oldChannel != null)
                                        channel.status = oldChannel.status;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.onSuccess(response);
                }
            }, CACHE_PERIOD_ONE_WEEK);

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }

    }

    /**
     * Returns null when nothing is saved, the saved list is empty or reading throws; a non-empty
     * list is wrapped in a new CategoryResponse holding a copy of it.
     */
    public CategoryResponse getFilteredCategories(Context context) {
        try {
            if (mCategoryResponse != null)
                return mCategoryResponse;

            List<Category> list = (List<Category>) FileUtil.loadSavedList(FILENAME);
            if (list != null && list.size() > 0) {
                mCategoryResponse = new CategoryResponse();
                mCategoryResponse.setCategories(new ArrayList<>(list));
                return mCategoryResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Writes a copy of the categories and reports whether the write succeeded; a failed write
     * leaves the cached response as it was, and a null data or category list throws inside the try
     * and yields false.
     */
    public boolean saveFilteredCategories(Context context, CategoryResponse data) {
        try {
            boolean saved = FileUtil.saveListToFile(FILENAME, new ArrayList<>(data.getCategories()));
            if (saved)
                mCategoryResponse = data;
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
