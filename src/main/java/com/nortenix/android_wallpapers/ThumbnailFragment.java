/*
 * Shows a grid of image thumbnails for one request type, loading pages from NetworkRequest as the
 * user scrolls and interleaving native ads. onCreate picks a list shared through TICKApplication
 * static fields, resetting it and its page counter for FEATURED and CATEGORIES; onCreateView
 * builds the ad-wrapped adapter, the grid and the scroll listener and fires the first request.
 * requestJson and ThumbnailResponseListener share the isLoading flag so one page is in flight at a
 * time; responses append to the shared list and adapter, errors roll the page counter back.
 */
package com.nortenix.android_wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;
import com.nortenix.android_wallpapers.fastadapter.CustomFastItemAdapter;
import com.nortenix.android_wallpapers.fastadapter.NativeAdsItem;
import com.nortenix.android_wallpapers.fastadapter.NativeAdsWrapAdapter;
import com.nortenix.android_wallpapers.fastadapter.ThumbnailImageItem;
import com.nortenix.android_wallpapers.image.ImageActivity;
import com.nortenix.android_wallpapers.network.ImageCache;
import com.nortenix.android_wallpapers.network.ImagesBean;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Show a RecyclerView for displaying thumbnails.
 */
public class ThumbnailFragment extends Fragment {
    private static final String TAG = "ThumbnailFragment";
    /**
     * Argument keys filled by ThumbnailActivity; onItemClick also reuses
     * FRAGMENT_CATEGORIES_EXTRA_INFO as an ImageActivity extra.
     */
    protected static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";
    protected static final String KEY_FEATURED_NAME = "KEY_FEATURED_NAME";
    protected static final String FRAGMENT_CATEGORIES_EXTRA_INFO = "FRAGMENT_CATEGORIES_EXTRA_INFO";

    /**
     * For HOT, DAILY, FEATURED and CATEGORIES this is the same list object that TICKApplication
     * holds, so images appended here are seen by every other reader, and images others add are
     * picked up in onResume.
     */
    private List<ImagesBean.Image> mData;
    private RecyclerView mRecyclerView;
    private NetworkRequest.RequestType mType;
    private ImageLoader mImageLoader;
    private String mFeaturedName;
    /**
     * Set only for CATEGORIES from the extra-info argument; when non-null, requests go by color
     * instead of by name.
     */
    private String mColorHexString;
    private ThumbnailResponseListener mListener;
    private CustomFastItemAdapter<ThumbnailImageItem> fastAdapter;
    private NativeAdsWrapAdapter<NativeAdsItem> adsWrapAdapter;
    private FloatingActionButton floatingActionButton;
    /**
     * True while a request is in flight, and left true once the server reports no more images, so
     * later scroll triggers send nothing.
     */
    private boolean isLoading = false;
    private TextView tipsTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String value = getArguments().getString(FRAGMENT_TYPE);
        mType = NetworkRequest.RequestType.valueOf(value);

        // HOT and DAILY keep whatever their shared lists already hold; FEATURED and CATEGORIES
        // clear the list and set the page counter to 1, so each new fragment starts from the first
        // page. Any other type gets a private empty list, and requestJson has no branch for it.
        switch (mType) {
            case HOT:
                mData = TICKApplication.mHotImagesList;
                break;
            case DAILY:
                mData = TICKApplication.mDailyImagesList;
                break;
            case FEATURED:
                TICKApplication.mFeaturedImagesList.clear();
                NetworkRequest.loadingFeaturedPage = 1;
                mData = TICKApplication.mFeaturedImagesList;
                mFeaturedName = getArguments().getString(KEY_FEATURED_NAME);
                break;
            case CATEGORIES:
                NetworkRequest.loadingCategoriesPage = 1;
                TICKApplication.mCategoriesImagesList.clear();
                mData = TICKApplication.mCategoriesImagesList;
                mFeaturedName = getArguments().getString(KEY_FEATURED_NAME);
                mColorHexString = getArguments().getString(FRAGMENT_CATEGORIES_EXTRA_INFO);
                break;
            default:
                mData = new ArrayList<>();
                break;
        }
        // Thumbnails are fetched through TICKApplication's shared Volley request queue.
        mImageLoader = new ImageLoader(TICKApplication.mRequestQueue, new ImageCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thumbnail, container, false);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floating_action_button);
        floatingActionButton.setVisibility(View.INVISIBLE);
        tipsTextView = (TextView) view.findViewById(R.id.thumbnail_textview_tip);
        if (tipsTextView != null) {
            tipsTextView.setVisibility(View.GONE);
        }

        // Both values keep their initial values if the meta-data lookup below fails.
        String placementId = "";
        String fbtdevice = "";
        try {
            // The placement key is chosen by the isTablet resource; a NullPointerException, such
            // as from an application with no meta-data bundle, is logged and swallowed like a
            // missing package.
            ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (getResources().getBoolean(R.bool.isTablet)) {
                placementId = bundle.getString("FBNT");
            } else {
                placementId = bundle.getString("FBNP");
            }
            fbtdevice = bundle.getString("FBTDevice");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // The test device is registered only when TICKApplication reports debug mode.
        if (TICKApplication.isDebugMode()) {
            AdSettings.addTestDevice(fbtdevice);
        }

        // Instantiate a NativeAdsManager with a valid placement ID and the number of ads you would like
        // to preload.
        int preloadCount = getContext().getResources().getInteger(R.integer.native_ads_preload);
        // The manager preloads the count given by the native_ads_preload resource and caches all
        // their media; the wrap adapter draws its ads from this manager.
        NativeAdsManager manager = new NativeAdsManager(getContext(), placementId, preloadCount);
        manager.loadAds(NativeAd.MediaCacheFlag.ALL);
        adsWrapAdapter = new NativeAdsWrapAdapter<>(getContext(), manager);

        // The item adapter and the first page request are made only once per fragment instance, so
        // a rebuilt view keeps the existing adapter and items, while a new ad manager and wrap
        // adapter are made on every call.
        if (fastAdapter == null) {
            fastAdapter = new CustomFastItemAdapter<>(adsWrapAdapter);
            requestJson();
        }

        fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<ThumbnailImageItem>() {
            @Override
            public boolean onClick(View v, IAdapter<ThumbnailImageItem> adapter, ThumbnailImageItem item, int position) {
                // Returning true marks the click as consumed.
                onItemClick(position);
                return true;
            }
        });

        final int columns = getContext().getResources().getInteger(R.integer.wall_splash_columns);
        final int adsSpanRows = getContext().getResources().getInteger(R.integer.native_ads_span_rows);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // Positions repeat in cycles of columns*adsSpanRows+1, and the last position of
                // each cycle spans the whole row: with 2 columns and 3 rows, positions 6, 13 and
                // 20 get span 2 and all others span 1.
                int adInsert = (position + 1) % (columns * adsSpanRows + 1);
                if (adInsert == 0) {
                    spanSize = columns;
                }
                return spanSize;
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(layoutManager);
        // The RecyclerView is given the ad wrapper around the item adapter, so the positions it
        // lays out include the inserted ad cells.
        mRecyclerView.setAdapter(adsWrapAdapter.wrap(fastAdapter));
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int currentPage) {
                // Load the next page of images.
                Log.d(TAG, "Load more!");
                // currentPage is not used; NetworkRequest's counters track pages, and the
                // isLoading gate in requestJson drops calls made while a page is still loading.
                requestJson();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = getFirstVisibleItem();
                // Near the top, with first visible position below 3, the button is hidden; further
                // down it is shown and re-enabled. The visibility checks make each change happen
                // once per crossing instead of on every scroll event.
                if (firstVisibleItem < 3) {
                    if (floatingActionButton.getVisibility() != View.GONE) {
                        floatingActionButton.setVisibility(View.GONE);
                    }
                } else {
                    if (floatingActionButton.getVisibility() != View.VISIBLE) {
                        floatingActionButton.setVisibility(View.VISIBLE);
                        floatingActionButton.setEnabled(true);
                    }
                }
            }
        });

        // Restores the adapter state that onSaveInstanceState writes into the bundle.
        fastAdapter.withSavedInstanceState(savedInstanceState);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(fastAdapter.saveInstanceState(outState));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled after a tap; the scroll listener re-enables it only when it goes from
                // hidden back to visible.
                floatingActionButton.setEnabled(false);
                mRecyclerView.scrollToPosition(0);
            }
        });
        // 50 dp converted to pixels for this screen, e.g. 100 px at density 2.0, becomes the
        // bottom margin; the cast requires the button's parent to be a FrameLayout.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatingActionButton.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, dp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter takes the images of the shared list that it lacks: those loaded before this
        // fragment was made (HOT and DAILY keep them), or paged in by ImageActivity meanwhile.
        for (int i = fastAdapter.getAdapterItemCount(); i < mData.size(); i++) {
            // Each new item is given its index in mData.
            fastAdapter.add(new ThumbnailImageItem(i).withImageLoader(mImageLoader).withImagesBean(mData.get(i)));
        }
        if (fastAdapter.getAdapterItemCount() > 0)
            fastAdapter.notifyAdapterDataSetChanged();
    }

    private void requestJson() {
        // One request at a time; the listener is made once and reused for every page.
        if (!isLoading) {
            isLoading = true;
            if (mListener == null) {
                mListener = new ThumbnailResponseListener();
            }
            switch (mType) {
                case HOT:
                    NetworkRequest.hotImagesBeanRequest(mListener);
                    break;
                case DAILY:
                    NetworkRequest.dailyImagesBeanRequest(mListener);
                    break;
                case FEATURED:
                    NetworkRequest.featuredImagesBeanRequest(mFeaturedName, mListener);
                    break;
                case CATEGORIES:
                    // A CATEGORIES fragment with color info requests by color, otherwise by the
                    // category name.
                    if (mColorHexString == null) {
                        NetworkRequest.categoriesImagesBeanRequestWithName(mFeaturedName, mListener);
                    } else {
                        NetworkRequest.categoriesImagesBeanRequestWithColor(mColorHexString, mListener);
                    }
                    break;
            }
        }
    }

    /**
     * Passes the type and tapped position, plus the name for FEATURED and CATEGORIES and the color
     * for CATEGORIES, the same values requestJson uses for those types.
     */
    public void onItemClick(int position) {
        Intent intent = new Intent(getContext(), ImageActivity.class);
        intent.putExtra("KEY_FRAGMENT_TYPE", mType.name());
        intent.putExtra("KEY_IMAGE_POSITION", position);
        if (mType == NetworkRequest.RequestType.FEATURED || mType == NetworkRequest.RequestType.CATEGORIES) {
            intent.putExtra("KEY_FEATURED_NAME", mFeaturedName);
        }
        if (mType == NetworkRequest.RequestType.CATEGORIES) {
            intent.putExtra(FRAGMENT_CATEGORIES_EXTRA_INFO, mColorHexString);
        }
        startActivity(intent);
        Activity activity = getActivity();
        // Only a ThumbnailActivity host is finished; any other host is left running.
        if (activity instanceof ThumbnailActivity) {
            activity.finish();
        }
    }

    private class ThumbnailResponseListener implements NetworkRequest.NetworkRequestListener<ImagesBean> {

        @Override
        public void onResponse(ImagesBean imagesBean) {
            List<ImagesBean.Image> results = imagesBean.getImages();
            // An empty page ends loading only if the reported total is no more than the images
            // held: isLoading stays true so no more requests go out, and a SearchActivity host
            // with nothing loaded shows the tip. An empty page with a larger total falls through
            // and clears isLoading, so the next scroll tries again.
            if (results.isEmpty()) {
                if (imagesBean.getTotal() <= mData.size()) {
                    Log.i(TAG, "No more images!");
                    isLoading = true;
                    if (getActivity() instanceof SearchActivity && mData.isEmpty()) {
                        tipsTextView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            } else {
                int count = 0;
                ArrayList<ThumbnailImageItem> items = new ArrayList<>();
                // New items are numbered after the images already held: with 20 held and 10
                // returned, they get positions 20 to 29.
                int basePos = mData.size();
                for (ImagesBean.Image image : results) {
                    mData.add(image);
                    ThumbnailImageItem item = new ThumbnailImageItem(basePos + count++);
                    item.withImageLoader(mImageLoader).withImagesBean(image);
                    items.add(item);
                }
                // The adapter receives the whole page in one batch after every image is in mData.
                fastAdapter.add(items);
            }

            isLoading = false;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A null error is tolerated; the page counter is still rolled back.
            if (volleyError != null) {
                volleyError.printStackTrace();
                Log.e(TAG, "Thumbnail fragment request error!");
            }
            // Steps this type's page counter back by one and then clears isLoading, so a later
            // scroll can send another request.
            switch (mType) {
                case HOT:
                    NetworkRequest.loadingHotPage--;
                    break;
                case DAILY:
                    NetworkRequest.loadingDailyPage--;
                    break;
                case FEATURED:
                    NetworkRequest.loadingFeaturedPage--;
                    break;
                case CATEGORIES:
                    NetworkRequest.loadingCategoriesPage--;
                    break;
            }
            isLoading = false;
        }
    }
}
