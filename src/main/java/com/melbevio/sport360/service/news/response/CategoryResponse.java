/*
 * Holds the category list parsed from the categories JSON and can be passed on both as a
 * Parcelable and as a Serializable. parseResponse builds a new, sorted response with Gson, leaving
 * the receiver untouched. The Parcel constructor and writeToParcel carry the list as one array of
 * Category parcelables in the same order, so the two must stay in step.
 */
package com.melbevio.sport360.service.news.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbevio.sport360.model.news.Category;
import com.melbevio.sport360.service.sport.response.BaseResponse;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryResponse extends BaseResponse implements Parcelable, Serializable {
    public static final long serialVersionUID = 1L;


    /**
     * Used by Android to rebuild instances from a Parcel; createFromParcel goes through the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator<CategoryResponse> CREATOR = new Parcelable.Creator<CategoryResponse>() {
        public CategoryResponse createFromParcel(Parcel in) {
            return new CategoryResponse(in);
        }

        public CategoryResponse[] newArray(int size) {
            return new CategoryResponse[size];
        }
    };

    private ArrayList<Category> categories;

    public CategoryResponse() {
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    @Override
    public BaseResponse parseResponse(String result) throws Exception {

        CategoryResponse response = new CategoryResponse();
        Gson gson = new Gson();

        Type listType = new TypeToken<List<Category>>() {
        }.getType();
        List<Category> entity = gson.fromJson(result, listType);
        // Sorting uses Category's natural order, so Category must implement Comparable; the stored
        // list keeps that order.
        Collections.sort(entity);
        response.setCategories(new ArrayList<Category>(entity));
        return response;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public String getName(Context context) {
        return null;
    }

    @Override
    public int getSize() {
        return categories.size();
    }

    /**
     * Reads back exactly what writeToParcel wrote, one Parcelable array whose entries are cast to
     * Category; Category's class loader is passed so those entries can be unmarshalled.
     */
    public CategoryResponse(Parcel in) {
        categories = new ArrayList<>();
        Parcelable[] parcelables = in.readParcelableArray(Category.class.getClassLoader());
        for (int i = 0; i < parcelables.length; i++)
            categories.add((Category) parcelables[i]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Copies the list into an array because writeParcelableArray takes an array; a null list
        // throws here.
        Category[] parcelables = new Category[categories.size()];
        for (int i = 0; i < categories.size(); i++)
            parcelables[i] = categories.get(i);
        dest.writeParcelableArray(parcelables, 0);
    }
}
