package com.miterix.macro.utils;

/**
 * Whether ads may show: removed for good, or held back until a reward runs out. timestamp is
 * when the last interstitial was shown.
 */
public class AdRewardState {

    private static final AdRewardState instance = new AdRewardState();

    public boolean adsRemoved;
    public long timestamp;
    /**
     * Time in milliseconds until which a reward keeps ads away.
     */
    public long rewardUntil;

    private AdRewardState() {
    }

    public static AdRewardState getInstance() {
        return instance;
    }

    public boolean isRewardValid() {
        return System.currentTimeMillis() < rewardUntil;
    }
}
