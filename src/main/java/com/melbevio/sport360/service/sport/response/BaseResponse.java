/*
 * Abstract base for server responses that Gson fills from JSON. It holds the status, error text,
 * pagination and modification date that every response shares, and makes each subclass supply an
 * indexed view (getSize, getItem) and a display name. Each subclass shown overrides parseResponse
 * to build its own concrete type.
 */
package com.melbevio.sport360.service.sport.response;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

abstract public class BaseResponse<T> implements Serializable {
    public static final long serialVersionUID = 1L;
    public int status_code;
    public String error_description;
    public Pagination pagination;
    public Date last_modification_date;
    /**
     * Raw JSON text, set only through setJsonString; none of the parseResponse methods shown fill
     * it.
     */
    private String jsonString;

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public abstract String getName(Context context);

    abstract public T getItem(int pos);

    abstract public int getSize();

    public BaseResponse parseResponse(String data) throws Exception{
        return new Gson().fromJson(data, BaseResponse.class);
    }

}
