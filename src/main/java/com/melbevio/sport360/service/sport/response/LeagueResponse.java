/*
 * Holds a list of leagues and can be passed between Android components as a Parcelable.
 * parseResponse lets Gson fill data, copies it into dataArr and then nulls data, so every accessor
 * and writeToParcel work from dataArr. Only the league array goes into the Parcel; status,
 * pagination and the date are dropped.
 */
package com.melbevio.sport360.service.sport.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melbevio.sport360.R;
import com.melbevio.sport360.model.League;

import java.util.ArrayList;
import java.util.List;

public class LeagueResponse extends BaseResponse implements Parcelable {
    public static final long serialVersionUID = 1L;
    public List<League> data;
    /**
     * Null until parseResponse or the Parcel constructor sets it; getSize and getItem depend on
     * it.
     */
    public ArrayList<League> dataArr;

    public LeagueResponse() {
    }

    @Override
    public Object getItem(int pos) {
        return dataArr.get(pos);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.leagues);
    }

    @Override
    public int getSize() {
        return dataArr.size();
    }

    /**
     * Reads the array in the order writeToParcel wrote it, using the League class loader to create
     * the elements. The base fields stay at their defaults.
     */
    public LeagueResponse(Parcel in) {
        dataArr = new ArrayList<>();
        Parcelable[] parcelables = in.readParcelableArray(League.class.getClassLoader());
        for (Parcelable p : parcelables) {
            dataArr.add((League) p);
        }
    }

    @Override
    public BaseResponse parseResponse(String data) throws Exception {
        LeagueResponse obj = new Gson().fromJson(data, LeagueResponse.class);
        // Copies the parsed list before clearing data. A body without a data field makes this
        // throw NullPointerException.
        obj.dataArr = new ArrayList<>(obj.data);
        obj.data = null;
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelableArray needs an array, so the list is copied element by element in order;
        // the constructor restores the same order.
        League[] leagues = new League[dataArr.size()];
        for (int i = 0; i < dataArr.size(); i++) {
            leagues[i] = dataArr.get(i);
        }
        dest.writeParcelableArray(leagues, 0);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public LeagueResponse createFromParcel(Parcel in) {
            return new LeagueResponse(in);
        }

        @Override
        public LeagueResponse[] newArray(int size) {
            return new LeagueResponse[size];
        }
    };
}
