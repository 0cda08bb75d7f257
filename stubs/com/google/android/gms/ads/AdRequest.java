/*
 * Stand-in for the Google Mobile Ads SDK: an ad service is not rebuilt or reached. It "loads" at
 * once, "shows" a plain dialog and calls the listener; no network. See README.md.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
