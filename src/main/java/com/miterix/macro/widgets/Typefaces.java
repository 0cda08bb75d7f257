package com.miterix.macro.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
	
    private static final String TAG = "Info";
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    /**
     * Gets font asset
     * @param context application context
     * @param assetPath path to font asset
     * @return asset from cache or retrieved from asset path
     */
    public static Typeface get(Context context, String assetPath) {
        // A null or empty path returns null without touching the cache.
        if(assetPath == null || assetPath.length() == 0)
            return null;
        
        // The check and put run under one lock, so concurrent callers load each font only once.
        // Fonts are read from "fonts/" + assetPath.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
