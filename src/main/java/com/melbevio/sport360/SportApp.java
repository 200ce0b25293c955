/*
 * Process-wide application object that keeps a static reference to itself, applies the "ar"
 * language to its own contexts and to each activity it tracks, and records the activity most
 * recently brought forward by lifecycle callbacks. onCreate sets the language, publishes the
 * instance, creates the shared cache helper and registers the tracking callbacks, then clears the
 * file cache and starts the push sync. Under low memory it clears the image and video memory
 * caches.
 */
package com.melbevio.sport360;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.melbevio.sport360.helper.ImageLoader;
import com.melbevio.sport360.helper.VideoDataLoader;
import com.melbevio.sport360.service.notification.PushService;
import com.melbevio.sport360.util.CacheUtil;
import com.melbevio.sport360.util.DisplayUtil;
import com.melbevio.sport360.util.FileUtil;

public class SportApp extends MultiDexApplication {
    /**
     * Current foreground activity as set by the lifecycle callbacks; it may be null.
     */
    private Activity activity;

    private static CacheUtil cacheUtil;

    /**
     * Set in onCreate; getSportApp returns null before that point.
     */
    private static SportApp sportApp;

    public static SportApp getSportApp() {
        return sportApp;
    }

    public static void setSportApp(SportApp sportApp) {
        SportApp.sportApp = sportApp;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load by
        // the time any app code runs.
        MultiDex.install(this);
    }

    public Activity getTopActivity() {
        return activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change such as a device locale switch would bring back the system
        // language, so "ar" is applied again.
        DisplayUtil.setLanguage(this, "ar");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The language goes onto the application, its application context and its base context, so
        // resources loaded through any of them use "ar".
        DisplayUtil.setLanguage(this, "ar");
        DisplayUtil.setLanguage(getApplicationContext(), "ar");
        DisplayUtil.setLanguage(getBaseContext(), "ar");

        // Published before the rest of onCreate, so code started below can reach the instance
        // through getSportApp.
        setSportApp(this);

        cacheUtil = new CacheUtil();

        // The stored activity follows the latest activity to be created, started or resumed.
        // Pause clears it, as do stop and destroy of the stored one, so getTopActivity() can return
        // null between screens.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                setActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (getTopActivity() == activity) setActivity(null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                setActivity(null);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (getTopActivity() == activity) setActivity(null);
            }
        });

        // Runs on each process start, after the activity callbacks are registered.
        FileUtil.cleanCache();
        PushService.getInstance().syncHotMatches(this);
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
            // An exception from either cache is swallowed; one thrown by ImageLoader skips the
            // video cache clear.
            ImageLoader.cleanMemoryCache();
            VideoDataLoader.cleanMemoryCache();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Each activity that becomes the stored one, whether created, started or resumed, has "ar"
        // applied again; the pause callback makes this same call with null.
        DisplayUtil.setLanguage(this.activity, "ar");
    }
}
