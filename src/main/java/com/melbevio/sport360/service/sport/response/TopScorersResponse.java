/*
 * Wraps one TopPlayers object rather than a list, so getItem always returns null and getSize
 * always returns 0; callers read data directly. Gson fills data in parseResponse, and the
 * Parcelable methods write and read only that one object, dropping the base fields.
 */
package com.melbevio.sport360.service.sport.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melbevio.sport360.R;
import com.melbevio.sport360.model.TopPlayers;

public class TopScorersResponse extends BaseResponse implements Parcelable {
    public static final long serialVersionUID = 1L;

    /**
     * Null if the JSON has no data field. writeParcelable then writes a null marker, which
     * readParcelable turns back into null.
     */
    public TopPlayers data;


    public TopScorersResponse() {
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.match_top_scorers);
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public int getSize() {
        return 0;
    }

    public TopScorersResponse(Parcel in) {
        // Must mirror writeToParcel by reading exactly one parcelable, created with the TopPlayers
        // class loader.
        data = in.readParcelable(TopPlayers.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public TopScorersResponse createFromParcel(Parcel in) {
            return new TopScorersResponse(in);
        }

        @Override
        public TopScorersResponse[] newArray(int size) {
            return new TopScorersResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public BaseResponse parseResponse(String data) throws Exception{
        // Returns Gson's object unchanged, because there is no list to copy.
        return new Gson().fromJson(data, TopScorersResponse.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, 0);
    }
}
