/*
 * Stand-in for the ads SDK's MoPub banner, which no package registry serves: it shows no
 * banner and only keeps the layout it was given.
 */
package com.common.android.ads.platform.mopub;

import android.content.Context;
import android.widget.FrameLayout;

public class MkBannerMopub {
    private static MkBannerMopub sInstance;
    private FrameLayout.LayoutParams mLayout;

    public static MkBannerMopub getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MkBannerMopub();
        }
        return sInstance;
    }

    public void setLayout(FrameLayout.LayoutParams layoutParams) {
        mLayout = layoutParams;
    }

    public FrameLayout.LayoutParams getLayout() {
        return mLayout;
    }
}
