package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner view (not served by any package registry): an empty
 * view that takes no room, shows nothing and loads nothing.
 */
public class AdManagerAdView extends View {

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void loadAd(AdManagerAdRequest request) {
    }
}
