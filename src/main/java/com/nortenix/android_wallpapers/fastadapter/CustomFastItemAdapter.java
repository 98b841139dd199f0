package com.nortenix.android_wallpapers.fastadapter;

import android.support.v7.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

/**
 * The FastItemAdapter that a NativeAdsWrapAdapter wraps: the RecyclerView reports positions
 * that count the ad slots, so a click is reported at the item's own position, less the ads
 * before it.
 */
public class CustomFastItemAdapter<Item extends IItem> extends FastItemAdapter<Item> {
    private final NativeAdsWrapAdapter mWrapAdapter;

    public CustomFastItemAdapter(NativeAdsWrapAdapter wrapAdapter) {
        mWrapAdapter = wrapAdapter;
    }

    @Override
    public int getHolderAdapterPosition(RecyclerView.ViewHolder holder) {
        int position = super.getHolderAdapterPosition(holder);
        return position - mWrapAdapter.getItemInsertedBeforeCount(position);
    }
}
