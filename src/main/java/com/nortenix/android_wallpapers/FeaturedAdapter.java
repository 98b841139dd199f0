/*
 * Binds a list of catalog entries to RecyclerView rows, showing each entry's name and loading its
 * icon through one ImageLoader that the adapter keeps for its lifetime. The rows reuse
 * SearchHotTagFragment's view holder and layout, so both screens draw an entry the same way.
 */
package com.nortenix.android_wallpapers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.nortenix.android_wallpapers.network.CatalogBean;
import com.nortenix.android_wallpapers.network.ImageCache;

import java.util.List;

/**
 * The featured catalog: each row its name over its icon.
 */
public class FeaturedAdapter extends RecyclerView.Adapter<SearchHotTagFragment.HotTagViewHolder> {
    private final List<CatalogBean.Catalog> mCatalogList;
    /**
     * Built with the adapter, so TICKApplication.onCreate must already have set the request queue;
     * ImageCache(true) puts the icons in the process-wide LRU cache that other loaders share.
     */
    private final ImageLoader mImageLoader = new ImageLoader(TICKApplication.mRequestQueue,
            new ImageCache(true));

    public FeaturedAdapter(List<CatalogBean.Catalog> catalogList) {
        mCatalogList = catalogList;
    }

    @Override
    public SearchHotTagFragment.HotTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchHotTagFragment.HotTagViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.universal_hot_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchHotTagFragment.HotTagViewHolder holder, int position) {
        CatalogBean.Catalog catalog = mCatalogList.get(position);
        holder.bind(catalog.getName(), catalog.getIcon(), mImageLoader);
    }

    @Override
    public int getItemCount() {
        return mCatalogList.size();
    }
}
