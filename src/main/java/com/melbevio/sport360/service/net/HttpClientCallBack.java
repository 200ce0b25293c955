package com.melbevio.sport360.service.net;

/**
 * This defines the general callback for all response objects.
 *
 * {@link com.melbevio.sport360.service.sport.response.BaseResponse} is the base for the responses coming from the backend.
 */
public interface HttpClientCallBack<T> {

    /**
     * Called from background threads, never on the requesting thread.
     */
    void onSuccess( T result );

    void onFailure( Exception error );

}
