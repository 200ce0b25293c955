/*
 * Holds a list of countries from the server and can be passed between Android components as a
 * Parcelable. parseResponse reads the JSON into data with Gson, moves the list into dataArr and
 * clears data, so getItem, getSize and writeToParcel all read dataArr. Parceling carries only the
 * country array; status, pagination and the other base fields are not written.
 */
package com.melbevio.sport360.service.sport.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryResponse extends BaseResponse implements Parcelable{

    public static final long serialVersionUID = 1L;
    public List<Country> data;
    /**
     * The working list of countries. It stays null until parseResponse or the Parcel constructor
     * fills it, so getItem and getSize must not be called before then.
     */
    public ArrayList<Country> dataArr;

    public CountryResponse() {
    }

    @Override
    public Object getItem(int pos) {
        return dataArr.get(pos);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.countries);
    }

    @Override
    public int getSize() {
        return dataArr.size();
    }

    /**
     * Rebuilds dataArr in the order writeToParcel wrote it; the Country class loader is needed to
     * create the elements. Base fields keep their defaults, for example status_code is 0.
     */
    public CountryResponse(Parcel in) {
        dataArr = new ArrayList<>();
        Parcelable[] parcelables = in.readParcelableArray(Country.class.getClassLoader());
        for (Parcelable p: parcelables) {
            dataArr.add((Country) p);
        }
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CountryResponse createFromParcel(Parcel in) {
            return new CountryResponse(in);
        }

        @Override
        public CountryResponse[] newArray(int size) {
            return new CountryResponse[size];
        }
    };

    @Override
    public BaseResponse parseResponse(String data) throws Exception{
        CountryResponse obj = new Gson().fromJson(data, CountryResponse.class);
        // new ArrayList copies the parsed list. If the JSON has no data field, data is null and
        // this line throws NullPointerException.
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
        // Copied into a typed array because writeParcelableArray takes an array; order is kept, so
        // element 0 here becomes element 0 when the Parcel is read back.
        Country[] countries = new Country[dataArr.size()];
        for (int i = 0; i < dataArr.size(); i++) {
            countries[i] = dataArr.get(i);
        }
        dest.writeParcelableArray(countries, 0);
    }
}
