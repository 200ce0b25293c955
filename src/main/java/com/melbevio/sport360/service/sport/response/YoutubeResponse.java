/*
 * Holds video entries read from JSON and can be passed between Android components as a Parcelable.
 * The JSON list arrives under items rather than data. parseResponse copies it into dataArr and
 * clears items, and getItem, getSize and writeToParcel read dataArr. Parceling carries only the
 * video array.
 */
package com.melbevio.sport360.service.sport.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Youtube;

import java.util.ArrayList;
import java.util.List;

public class YoutubeResponse extends BaseResponse implements Parcelable {
    public static final long serialVersionUID = 1L;

    /**
     * Matches the JSON key items. It is null after parseResponse, because the list moves to
     * dataArr.
     */
    public List<Youtube> items;
    public ArrayList<Youtube> dataArr;

    public YoutubeResponse() {
    }

    @Override
    public Object getItem(int pos) {
        return dataArr.get(pos);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.youtube);
    }

    @Override
    public int getSize() {
        return dataArr.size();
    }

    public YoutubeResponse(Parcel in) {
        // Rebuilds dataArr in written order, using the Youtube class loader for the elements. Base
        // fields keep their defaults.
        dataArr = new ArrayList<>();
        Parcelable[] parcelables = in.readParcelableArray(Youtube.class.getClassLoader());
        for (Parcelable p: parcelables) {
            dataArr.add((Youtube) p);
        }
    }

    @Override
    public BaseResponse parseResponse(String data) throws Exception{
        YoutubeResponse obj = new Gson().fromJson(data, YoutubeResponse.class);
        // Copies the parsed list before clearing items. A body without items makes this throw
        // NullPointerException.
        obj.dataArr = new ArrayList<>(obj.items);
        obj.items = null;
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Copied into a typed array because writeParcelableArray takes an array; index order is
        // kept for the read back.
        Youtube[] youtubes = new Youtube[dataArr.size()];
        for (int i = 0; i < dataArr.size(); i++) {
            youtubes[i] = dataArr.get(i);
        }
        dest.writeParcelableArray(youtubes, 0);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public YoutubeResponse createFromParcel(Parcel in) {
            return new YoutubeResponse(in);
        }

        @Override
        public YoutubeResponse[] newArray(int size) {
            return new YoutubeResponse[size];
        }
    };
}
