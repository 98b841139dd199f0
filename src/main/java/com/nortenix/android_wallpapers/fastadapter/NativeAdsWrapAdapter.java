/*
 * Wraps another adapter and inserts a native ad item after each full block of image items in the
 * grid. A block is the column count times the ad span rows, both read from integer resources. With
 * 2 columns and 3 rows the period is 7, so ads sit at positions 6, 13, 20 and so on. getItemCount
 * adds one slot per full block except one that ends the list. getItem creates ad items lazily and
 * caches them in mNativeAdsList, so the same slot returns the same item.
 */
package com.nortenix.android_wallpapers.fastadapter;

import android.content.Context;

import com.facebook.ads.NativeAdsManager;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.AbstractWrapAdapter;
import com.nortenix.android_wallpapers.R;

import java.util.ArrayList;
import java.util.Collections;

public class NativeAdsWrapAdapter<Item extends NativeAdsItem> extends AbstractWrapAdapter {

    private ArrayList<NativeAdsItem> mNativeAdsList = new ArrayList<>();

    private final int mGridColumns;
    private final int mAdsSpanRows;
    private NativeAdsManager mAdsManager;

    public NativeAdsWrapAdapter(Context context, NativeAdsManager nativeAdsManager) {
        // Starts with no items and then hands over the list of ads, which getItem fills as ad
        // slots are reached.
        super(Collections.EMPTY_LIST);
        mGridColumns = context.getResources().getInteger(R.integer.wall_splash_columns);
        mAdsSpanRows = context.getResources().getInteger(R.integer.native_ads_span_rows);
        mAdsManager = nativeAdsManager;

        setItems(mNativeAdsList);
    }

    @Override
    public boolean shouldInsertItemAtPosition(int position) {
        int flag = (position + 1) % (mGridColumns * mAdsSpanRows + 1);
        return flag == 0;
    }

    @Override
    public int itemInsertedBeforeCount(int position) {
        return getItemInsertedBeforeCount(position);
    }

    public int getItemInsertedBeforeCount(int position) {
        // Counts the ad slots at or before the position. With period 7, position 13 gives 13 / 7 =
        // 1.
        return position / (mGridColumns * mAdsSpanRows + 1);
    }

    @Override
    public int getItemCount() {
        int itemCount = getAdapter().getItemCount();
        int temp = itemCount / (mGridColumns * mAdsSpanRows);
        if (itemCount > 0 && itemCount % (mGridColumns * mAdsSpanRows) == 0) {
            temp--;
        }
        return itemCount + temp;
    }

    /**
     * @return the native ads item inserted at the position, or null if none is inserted there
     */
    @Override
    public IItem getItem(int position) {
        IItem item = null;
        if (shouldInsertItemAtPosition(position)) {
            // Counts the ads before this slot, which is this ad's index: position 6 gives 5 / 7 =
            // 0, and position 13 gives 12 / 7 = 1.
            int pos = itemInsertedBeforeCount(position - 1);
            if (pos >= mNativeAdsList.size()) {
                // The bound is re-read on each pass as the list grows. From an empty list at
                // position 6 the loop adds four items, with identifiers 0 to 3, each equal to its
                // index.
                for (int i = 0; i < position + 1 - mNativeAdsList.size(); i++) {
                    NativeAdsItem nativeAdsItem = new NativeAdsItem(mAdsManager).withIdentifier(mNativeAdsList.size());
                    mNativeAdsList.add(nativeAdsItem);
                }
            }
            item = mNativeAdsList.get(pos);
        }
        return item;
    }

}
