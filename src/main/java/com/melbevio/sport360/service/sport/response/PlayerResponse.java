/*
 * Holds players read from JSON and can be passed between Android components as a Parcelable.
 * Unlike most list responses here, it keeps the list Gson filled and serves getItem and getSize
 * straight from it. The Parcel constructor and writeToParcel round-trip only that list, as an
 * array of Player parcelables.
 */
package com.melbevio.sport360.service.sport.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayerResponse extends BaseResponse implements Parcelable {
    public static final long serialVersionUID = 1L;
    /**
     * Null if the JSON lacks a data field; getSize and writeToParcel then throw
     * NullPointerException.
     */
    public List<Player> data;


    public PlayerResponse() {
    }

    /**
     * Restores the list in the order writeToParcel wrote it, with the Player class loader. Base
     * fields such as status_code keep their defaults.
     */
    public PlayerResponse(Parcel in) {
        data = new ArrayList<>();
        Parcelable[] parcelables = in.readParcelableArray(Player.class.getClassLoader());
        for (Parcelable p : parcelables) {
            data.add((Player) p);
        }

    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.player);
    }

    @Override
    public int getSize() {
        return data.size();
    }

    @Override
    public BaseResponse parseResponse(String data) throws Exception {
        // Returns Gson's result as it is, with no copy into a second list, so data remains the
        // field the accessors read.
        return new Gson().fromJson(data, PlayerResponse.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Copies the list into a typed array for writeParcelableArray, keeping index order.
        Player[] players = new Player[data.size()];
        for (int i = 0; i < data.size(); i++) {
            players[i] = data.get(i);
        }
        dest.writeParcelableArray(players, 0);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public PlayerResponse createFromParcel(Parcel in) {
            return new PlayerResponse(in);
        }

        @Override
        public PlayerResponse[] newArray(int size) {
            return new PlayerResponse[size];
        }
    };
}
