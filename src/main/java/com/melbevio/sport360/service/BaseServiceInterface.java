/*
 * Declares cache lifetimes in seconds, where -1 turns caching off, and the accessors a service
 * exposes: its full URL and API name.
 */
package com.melbevio.sport360.service;

public interface BaseServiceInterface {

    int CACHE_PERIOD_DISABLED  = -1;
    int CACHE_PERIOD_30S       = 30;
    int CACHE_PERIOD_1M        = 60;
    int CACHE_PERIOD_1H        = 60 * 60;
    int CACHE_PERIOD_6H        = 6 * 60 * 60;
    int CACHE_PERIOD_12H       = 12 * 60 * 60;
    int CACHE_PERIOD_ONE_DAY   = 24 * 60 * 60;
    int CACHE_PERIOD_ONE_WEEK  = 7 * 24 * 60 * 60;

    String getFullURL();
    String getAPIName();
    
}
