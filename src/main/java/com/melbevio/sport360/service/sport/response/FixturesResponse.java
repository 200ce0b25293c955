/*
 * Holds fixtures read from JSON. Gson fills data, then parseResponse copies the list into dataArr
 * and clears data, and the accessors read only dataArr. The class does not implement Parcelable.
 */
package com.melbevio.sport360.service.sport.response;

import android.content.Context;

import com.google.gson.Gson;
import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Fixture;

import java.util.ArrayList;
import java.util.List;

public class FixturesResponse extends BaseResponse {
    public static final long serialVersionUID = 1L;

    public List<Fixture> data;
    /**
     * Filled only by parseResponse; an instance Gson builds by any other route leaves it null.
     */
    public ArrayList<Fixture> dataArr;

    @Override
    public Object getItem(int pos) {
        return dataArr.get(pos);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.fixtures);
    }

    @Override
    public int getSize() {
        return dataArr.size();
    }

    @Override
    public BaseResponse parseResponse(String data) throws Exception {
        FixturesResponse obj = new Gson().fromJson(data, FixturesResponse.class);
        obj.dataArr = new ArrayList<>(obj.data);
        obj.data = null;
        return obj;
    }

}
