package com.melbevio.sport360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdView;
import com.noqoush.adfalcon.android.sdk.nativead.ADFNativeAd;
import com.melbevio.sport360.util.AdUtil;

import java.util.ArrayList;

/**
 * Base of the list adapters that mix ad rows into their data. An ad view is made ahead by
 * prepare...Ads, so it can load before its row shows; a recycled ad row keeps its view. Every ad
 * view made is held until destroyAds(null).
 */
public abstract class BaseSportAdapter extends BaseAdapter {

    private static final int BANNER = 0, NATIVE = 1, MRECT = 2;

    private final View[] preparedAdViews = new View[3];
    private final ArrayList<View> adViews = new ArrayList<>();

    private View newAdView(Context context, int type) {
        View adView = type == BANNER ? AdUtil.getBannerAdView(context)
                : type == MRECT ? AdUtil.getMRectAdView(context)
                : new ADFNativeAd(context);
        adViews.add(adView);
        return adView;
    }

    private View getAdView(Context context, int type, View convertView) {
        if (convertView != null)
            return convertView;
        View adView = preparedAdViews[type];
        preparedAdViews[type] = null;
        return adView != null ? adView : newAdView(context, type);
    }

    protected void prepareBannerAds(Context context) {
        preparedAdViews[BANNER] = newAdView(context, BANNER);
    }

    protected void prepareNativeAds(Context context) {
        preparedAdViews[NATIVE] = newAdView(context, NATIVE);
    }

    protected void prepareMRectAds(Context context) {
        preparedAdViews[MRECT] = newAdView(context, MRECT);
    }

    protected View getBannerAdView(Context context, View convertView) {
        return getAdView(context, BANNER, convertView);
    }

    protected View getNativeAdView(Context context, View convertView) {
        return getAdView(context, NATIVE, convertView);
    }

    protected View getMRectAdView(Context context, View convertView) {
        return getAdView(context, MRECT, convertView);
    }

    protected View inflateHeaderView(Context context, int layoutId, View convertView) {
        if (convertView != null)
            return convertView;
        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    /**
     * Destroys the ad views in the given view's tree; null means every ad view this adapter made.
     * Returns whether any was destroyed.
     */
    public boolean destroyAds(View view) {
        boolean destroyed = false;
        if (view == null) {
            for (View adView : adViews)
                destroyed |= destroyAds(adView);
            adViews.clear();
        } else if (view instanceof AdView) {
            ((AdView) view).destroy();
            destroyed = true;
        } else if (view instanceof ADFNativeAd) {
            ((ADFNativeAd) view).destroy();
            destroyed = true;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
                destroyed |= destroyAds(viewGroup.getChildAt(i));
        }
        return destroyed;
    }
}
