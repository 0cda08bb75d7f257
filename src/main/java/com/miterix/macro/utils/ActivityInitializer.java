package com.miterix.macro.utils;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Start-up work shared by the screens: the image loader is set up once for the whole app.
 */
public class ActivityInitializer {

    private ActivityInitializer() {
    }

    public static void initialize(Activity activity) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }
    }
}
