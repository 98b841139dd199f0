/*
 * Binds one Facebook Audience Network native ad into a list row. Every bind pulls the next ad from
 * the shared NativeAdsManager, so a row that is bound again can show a different ad. When the
 * manager has none, the ad container collapses to zero height. The ViewHolder looks up the ad's
 * views once, and the static factory builds holders from the layout returned by getLayoutRes.
 */
package com.nortenix.android_wallpapers.fastadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.nortenix.android_wallpapers.R;

import java.util.List;

public class NativeAdsItem extends AbstractItem<NativeAdsItem, NativeAdsItem.ViewHolder> {
    /**
     * One factory instance is shared by every ad item, because holder creation needs no per-item
     * state.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    private NativeAdsManager mAdsManager;

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    public NativeAdsItem(NativeAdsManager adsManager) {
        mAdsManager = adsManager;
    }

    @Override
    public int getType() {
        // The adapter uses this view type id to keep ad rows apart from image rows when it
        // recycles holders.
        return R.id.fastadapter_native_ads_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fa_native_ads_item;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);
        // Called on each bind, not once per item, so scrolling a row back into view asks the
        // manager for another ad.
        NativeAd nativeAd = mAdsManager.nextNativeAd();

        ViewGroup.LayoutParams linearParams = viewHolder.nativeAdsContainer.getLayoutParams();
        if (nativeAd == null) {
            // The row is collapsed rather than removed, so the positions the wrap adapter computes
            // for later rows stay valid.
            linearParams.height = 0;
        } else {
            // Restores the height in case this recycled holder was collapsed by an earlier bind
            // that got no ad.
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            viewHolder.nativeAdTitle.setText(nativeAd.getAdTitle());
            viewHolder.nativeAdBody.setText(nativeAd.getAdBody());

            // Download and display the ad icon.
            NativeAd.Image adIcon = nativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, viewHolder.nativeAdIcon);

            // Download and display the cover image.
            NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
            NativeAd.downloadAndDisplayImage(adCoverImage, viewHolder.nativeAdCover);

            // Add the AdChoices icon
            if (viewHolder.choicesHolder.getChildCount() == 0) {
                AdChoicesView adChoicesView = new AdChoicesView(viewHolder.itemView.getContext(), nativeAd, true);
                viewHolder.choicesHolder.addView(adChoicesView);
            }

            // Register the ad container to listen for clicks.
            nativeAd.registerViewForInteraction(viewHolder.nativeAdsContainer);
        }
    }

    /**
     * Caches the ad row's child views so each bind skips the findViewById lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nativeAdsContainer;

        ImageView nativeAdIcon;
        TextView nativeAdTitle;
        TextView nativeAdBody;
        Button nativeAdCallToAction;
        ImageView nativeAdCover;
        LinearLayout choicesHolder;

        ViewHolder(View itemView) {
            super(itemView);

            nativeAdsContainer = (LinearLayout) itemView.findViewById(R.id.ad_unit);
            nativeAdIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            nativeAdTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            nativeAdBody = (TextView) itemView.findViewById(R.id.native_ad_body);
            nativeAdCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            nativeAdCover = (ImageView) itemView.findViewById(R.id.native_ad_cover);
            choicesHolder = (LinearLayout) itemView.findViewById(R.id.native_ad_choices_view);
        }
    }

    /**
     * Builds a holder from an inflated fa_native_ads_item view.
     */
    private static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

}
