package com.google.android.gms.ads.admanager;

/**
 * Stand-in for the Google Mobile Ads request (not served by any package registry): it carries
 * nothing, and the stand-in AdManagerAdView loads nothing with it.
 */
public class AdManagerAdRequest {

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
