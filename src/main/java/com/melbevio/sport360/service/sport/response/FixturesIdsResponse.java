/*
 * Reads a JSON list of fixture ids as Long values into data. getItem and getSize read that list
 * directly, with no copy into a second list.
 */
package com.melbevio.sport360.service.sport.response;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

public class FixturesIdsResponse extends BaseResponse {
    public static final long serialVersionUID = 1L;

    /**
     * Null if the JSON has no data field, in which case getSize and getItem throw.
     */
    public List<Long> data;

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public String getName(Context context) {
        return null;
    }

    @Override
    public int getSize() {
        return data.size();
    }

    @Override
    public BaseResponse parseResponse(String data) throws Exception{
        return new Gson().fromJson(data, FixturesIdsResponse.class);
    }

}
