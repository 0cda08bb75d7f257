package com.miterix.macro;

/**
 * Refreshes the media store of the activity once the delay has passed.
 */
class DelayedRunnable implements Runnable
{
    private final MainActivity activity;

    DelayedRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.refreshMediaStore();
    }
}
