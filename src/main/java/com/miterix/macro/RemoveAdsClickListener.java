/*
 * On each click, inflates a fresh remove-ads view without a parent and hands it to
 * MainActivity.showOverlay.
 */
package com.miterix.macro;

import android.view.View;

/**
 * Shows the panel that tells about removing ads.
 */
class RemoveAdsClickListener implements View.OnClickListener
{
    private final MainActivity activity;

    RemoveAdsClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.showOverlay(activity.getLayoutInflater().inflate(R.layout.remove_ads, null));
    }
}
