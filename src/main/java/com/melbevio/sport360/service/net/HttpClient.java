/*
 * Static helpers send GET and POST requests through one shared OkHttp client, keyed by an MD5 of
 * the URL plus the request parameters. Each call first looks up CacheUtil on a new background
 * thread. A cache hit is delivered on another new thread without touching the network. On a miss,
 * a request tagged with that key is enqueued. A successful reply is parsed into the given
 * BaseResponse subclass and cached when status_code is 0. A network failure falls back to a cached
 * entry. Callbacks therefore always run off the calling thread.
 */
package com.melbevio.sport360.service.net;

import com.melbevio.sport360.service.BaseServiceInterface;
import com.melbevio.sport360.service.sport.response.BaseResponse;
import com.melbevio.sport360.util.CacheUtil;
import com.melbevio.sport360.util.HashingUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    
    
    /**
     * Created lazily by getOkHttpClient, which is synchronized so that concurrent requests share
     * one instance.
     */
    static         OkHttpClient sharedClient;
    public final static MediaType JSON = MediaType.parse( "application/json; charset=utf-8" );
    
    /**
     * A non-2xx reply closes the body and throws, which the caller passes to onFailure.
     * responseClass must be a BaseResponse subclass with a public no-argument constructor. The raw
     * JSON is stored on the parsed object. The cache is written only after onSuccess returns and
     * only when status_code is 0. An exception from the callback is printed and also skips
     * caching.
     */
    protected static void handleResponse( Response response, Class responseClass, HttpClientCallBack callback, String tag, int cachePeriod ) throws Exception {
        if( !response.isSuccessful() ) {
            response.body().close();
            throw new IOException( "Unexpected code " + response );
        }
        
        String strResponse = response.body().string();
        
        BaseResponse responseObj = ( ( BaseResponse ) responseClass.newInstance() ).parseResponse( strResponse );
        
        responseObj.setJsonString( strResponse );
    
        try {
            callback.onSuccess( responseObj );
            
            if( responseObj.status_code == 0 ) {
                CacheUtil.putResponse( tag , responseObj, cachePeriod);
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Looks up the cache with true as the last argument, unlike the false used before each
     * request. The original error reaches onFailure only when nothing is cached. Exceptions thrown
     * by either callback are swallowed.
     */
    protected static void fallbackToCache( IOException originalException, String tag, Class responseClass, HttpClientCallBack callback ) {
        try {
            BaseResponse responseObj = CacheUtil.getResponse( tag, responseClass, true );
            if( responseObj != null ) {
                callback.onSuccess( responseObj );
            } else {
                callback.onFailure( originalException );
            }
            originalException.printStackTrace();
        } catch( Exception ignored ) {
        }
    }
    
    /**
     * The tag is the key that getAPIKey produced for the request; post returns it for this use.
     */
    public static void cancelRequest( String tag ) {
        try {
            getOkHttpClient().cancel( tag );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Uses a one-hour cache period.
     */
    public static void get( final String url,
                            final Class responseClass,
                            final HttpClientCallBack callback ) throws Exception {
        get( url, responseClass, callback, BaseServiceInterface.CACHE_PERIOD_1H);
    }
    public static void get( final String url,
                            final Class responseClass,
                            final HttpClientCallBack callback,
                            final int cachePeriod ) throws Exception {

        // The cache lookup and request setup run on a new thread, so the caller never blocks.
        // Setup exceptions are only printed, and the callback is not told.
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    // A GET key comes from the URL alone, so query-string differences give
                    // different keys.
                    final String apiKey = getAPIKey( url, null );
                    final BaseResponse response = CacheUtil.getResponse( apiKey, responseClass, false );
    
                    if( response != null ) {
                        // The hit is handed over on its own thread and the method returns before
                        // any request is built.
                        new Thread( new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess( response );
                            }
                        } ).start();
                        return;
                    }
                    
                    // Tagging with apiKey lets cancelRequest find this call. Every request carries
                    // the X-AppId header.
                    Request request = new Request.Builder().url( url ).tag( apiKey ).addHeader( "X-AppId", "YOUR_APP_ID" ).get().build();
                    getOkHttpClient().newCall( request ).enqueue( new Callback() {
                        @Override
                        public void onFailure( Request request, IOException e ) {
                            fallbackToCache( e, apiKey, responseClass, callback );
                        }
                        
                        
                        @Override
                        public void onResponse( Response response ) throws IOException {
                            try {
                                // Parse or HTTP-status errors go straight to onFailure, without
                                // the cache fallback used for network errors.
                                handleResponse( response, responseClass, callback, apiKey, cachePeriod );
                            } catch( Exception e ) {
                                callback.onFailure( e );
                            }
                        }
                    } );
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
        } ).start();
        
        
    }
    
    
    /**
     * Appends each parameter name followed by its value's string form to the URL, then hashes the
     * result. For example, "u" with {a:1} hashes "ua1". A null params hashes the URL alone.
     */
    private static String getAPIKey( String url, HashMap<String, Object> params ) {
        if( params != null ) {
            for( String param : params.keySet() ) {
                url += param + params.get( param );
            }
        }
        return HashingUtil.md5( url );
    }
    
    private static synchronized OkHttpClient getOkHttpClient() {
        if( sharedClient == null )
            sharedClient = new OkHttpClient();
        
        return sharedClient;
    }
    
    public static String post( final String url,
                               final HashMap<String, Object> params,
                               final Class responseClass,
                               final HttpClientCallBack callback ) throws Exception {
        return post( url, params, responseClass, callback, BaseServiceInterface.CACHE_PERIOD_1M );
    }
    
    /**
     * params must be non-null, because sortParameters reads its key set. The key is computed on
     * the calling thread before the worker starts, so it can be returned at once. A JSONException
     * from a non-numeric array element is thrown to the caller.
     */
    public static String post( final String url,
                               final HashMap<String, Object> params,
                               final Class responseClass,
                               final HttpClientCallBack callback,
                               final int cachePeriod ) throws Exception {
        
        // The same normalized map feeds both the cache key and the JSON body, so the two stay
        // consistent.
        final HashMap<String, Object> sortedParams = sortParameters( params );
        final String apiKey = getAPIKey( url, sortedParams );
        
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    
                    final BaseResponse response = CacheUtil.getResponse( apiKey, responseClass, false );
                    if( response != null ) {
                        new Thread( new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess( response );
                            }
                        } ).start();
                        return;
                    }
                    
                    OkHttpClient client = getOkHttpClient();
                    JSONObject jsonObject = new JSONObject( sortedParams );
                    RequestBody body = RequestBody.create( JSON, jsonObject.toString() );
                    Request request = new Request.Builder().url( url ).tag( apiKey ).addHeader( "X-AppId", "YOUR_APP_ID" ).post( body ).build();
                    
                    client.newCall( request ).enqueue( new Callback() {
                        @Override
                        public void onFailure( Request request, IOException e ) {
                            fallbackToCache( e, apiKey, responseClass, callback );
                        }
                        
                        @Override
                        public void onResponse( Response response ) throws IOException {
                            try {
                                // POST responses reach CacheUtil with CACHE_PERIOD_DISABLED as
                                // their period, whatever cachePeriod was passed.
                                handleResponse( response, responseClass, callback, apiKey, BaseServiceInterface.CACHE_PERIOD_DISABLED );
                            } catch( Exception e ) {
                                
                                callback.onFailure( e );
                            }
                        }
                    } );
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
        } ).start();
        
        // The caller can pass this key to cancelRequest while the request is still queued or
        // running.
        return apiKey;
    }
    
    
    /**
     * Copies params and replaces every JSONArray value with its elements read as longs and sorted
     * ascending. For example, [3,1,2] becomes [1,2,3], so two calls that differ only in array
     * order produce the same body and key. getLong throws JSONException for an element it cannot
     * read as a number. Other values are copied unchanged.
     */
    private static HashMap<String, Object> sortParameters( HashMap<String, Object> params ) throws JSONException {
        HashMap<String, Object> sortedParams = new HashMap<>();
        
        List<String> keys = new ArrayList<>( params.keySet() );
        Collections.sort( keys );
        
        for( String key : keys ) {

            Object value = params.get( key );
            if( value instanceof JSONArray ) {
                JSONArray jsonArray = ( JSONArray ) value;

                List<Long> list = new ArrayList<Long>();
                for( int i = 0; i < jsonArray.length(); i++ ) {
                    list.add( jsonArray.getLong( i ) );
                }

                Collections.sort( list );
                value = new JSONArray( list );
            }

            sortedParams.put( key, value );
        }
        
        return sortedParams;
    }
    
}
