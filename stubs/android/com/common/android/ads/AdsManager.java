/*
 * Stand-in for the ads SDK's AdsManager, which no package registry serves: it shows no ad and
 * only keeps whether each banner is shown.
 */
package com.common.android.ads;

import android.content.Context;
import android.util.SparseBooleanArray;

public class AdsManager {
    private static AdsManager sInstance;
    private final SparseBooleanArray mShown = new SparseBooleanArray();

    public static AdsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdsManager();
        }
        return sInstance;
    }

    public void showAd(int adType) {
        mShown.put(adType, true);
    }

    public void removeAd(int adType) {
        mShown.put(adType, false);
    }

    public boolean isShown(int adType) {
        return mShown.get(adType);
    }
}
