/*
 * Forwards every touch on the preview to MainActivity.onPreviewTouch, whose return value decides
 * whether the touch counts as consumed.
 */
package com.miterix.macro;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the preview's touches to the activity.
 */
class PreviewTouchListener implements View.OnTouchListener
{
    private final MainActivity activity;

    PreviewTouchListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return activity.onPreviewTouch(v, event);
    }
}
