/*
 * Holds standings read from JSON. parseResponse lets Gson fill data, copies it into dataArr and
 * clears data, so getItem and getSize only ever see dataArr. The class is not Parcelable.
 */
package com.melbevio.sport360.service.sport.response;

import android.content.Context;

import com.google.gson.Gson;
import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Standing;

import java.util.ArrayList;
import java.util.List;

public class StandingsResponse extends BaseResponse {
    public static final long serialVersionUID = 1L;

    public List<Standing> data;
    /**
     * Set only by parseResponse; it stays null for an instance built any other way.
     */
    public ArrayList<Standing> dataArr;

    @Override
    public Object getItem(int pos) {
        return dataArr.get(pos);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.match_standing);
    }

    @Override
    public int getSize() {
        return dataArr.size();
    }

    @Override
    public BaseResponse parseResponse(String data) throws Exception {
        StandingsResponse obj = new Gson().fromJson(data, StandingsResponse.class);
        // Copying needs a non-null data list; a body without a data field throws
        // NullPointerException here.
        obj.dataArr = new ArrayList<>(obj.data);
        obj.data = null;
        return obj;
    }

}
