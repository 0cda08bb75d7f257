package com.miterix.macro;

import android.app.Application;
import android.content.Context;

import com.miterix.macro.utils.AdRewardState;

/**
 * The application: keeps its context for the classes that have none of their own.
 */
public class NVApplication extends Application
{
    /**
     * Local broadcast sent when a photo has been saved.
     */
    public static final String BROADCAST_ACTION = "com.miterix.macro.PHOTO_SAVED";

    private static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext()
    {
        return context;
    }

    /**
     * Ads show unless they are removed or a reward is still valid.
     */
    public static boolean shouldShowAds()
    {
        AdRewardState state = AdRewardState.getInstance();
        return !state.adsRemoved && !state.isRewardValid();
    }
}
