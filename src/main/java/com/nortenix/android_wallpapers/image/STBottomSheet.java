/*
 * Drives a sliding-up panel listing images recommended for one image, loaded page by page.
 * getRecommendedImages resets the state and calls request, which fetches the current page through
 * NetworkRequest and appends rows of two images to a FastItemAdapter. An endless-scroll listener
 * moves to the next page and calls request again. isRequest keeps requests from overlapping, and
 * comparing mImageId by identity drops answers meant for an earlier image. A floating button shows
 * once the list scrolls past its first row; it scrolls back to the top and anchors the panel.
 */
package com.nortenix.android_wallpapers.image;

import android.app.Activity;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.anysdk.framework.PluginWrapper;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.nortenix.android_wallpapers.R;
import com.nortenix.android_wallpapers.TICKApplication;
import com.nortenix.android_wallpapers.fastadapter.RecommendedImageItem;
import com.nortenix.android_wallpapers.network.ImageCache;
import com.nortenix.android_wallpapers.network.ImagesBean;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class STBottomSheet {

    private static final String TAG = "STBottomSheet";

    /**
     * Set while a page request is pending, and request does nothing while it is set. It is cleared
     * on every response or error for the current image, and by getRecommendedImages.
     */
    private boolean isRequest = false;
    /**
     * The page number sent to the server, starting at 1. onLoadMore raises it before requesting,
     * and an error lowers it again.
     */
    private int currentPageNum = 1;

    /**
     * Held weakly, so every use checks for null before showing a toast or attaching a click
     * listener.
     */
    private final WeakReference<Activity> mParentActivity;

    /**
     * Compared by reference in the callbacks, so each getRecommendedImages call gives it a fresh
     * identity.
     */
    private String mImageId;

    //RecyclerView Items adapter
    private FastItemAdapter<RecommendedImageItem> mAdapter;

    //recommended data listener
    private OnRecommendedDataGet onRecommendedDataGet;

    //slide panel
    private SlidingUpPanelLayout mLayout;

    private final ImageLoader mImageLoader;

    /**
     * The activity's layout must contain sliding_layout, floating_action_button and
     * recommend_wallpapers_list, because each view is cast and used at once. The panel anchors at
     * 0.618 of its range, and the button starts hidden.
     */
    public STBottomSheet(Activity activity){
        mParentActivity = new WeakReference<>(activity);
        mLayout = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        mLayout.setAnchorPoint(0.618f);
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        final FloatingActionButton floatingActionButton = (FloatingActionButton) activity.findViewById(R.id.floating_action_button);
        floatingActionButton.setVisibility(View.INVISIBLE);

        mAdapter = new FastItemAdapter<>();
        final RecyclerView recommendedList = (RecyclerView) activity.findViewById(R.id.recommend_wallpapers_list);
        recommendedList.setLayoutManager(new LinearLayoutManager(PluginWrapper.getContext()));
        recommendedList.setAdapter(mAdapter);
        recommendedList.setHasFixedSize(true);
        recommendedList.addOnScrollListener(new EndlessRecyclerOnScrollListener(){

            @Override
            public void onLoadMore(int currentPage) {
                Log.d(TAG, "currentPage: " + currentPage);
                currentPageNum ++;
                request(mImageId);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Index 0 means the top row is in view, so the button goes away. From the second
                // row on it shows again and is re-enabled.
                final int firstItemVisible = getFirstVisibleItem();
                if(firstItemVisible < 1){
                    if(floatingActionButton.getVisibility() != View.GONE){
                        floatingActionButton.setVisibility(View.GONE);
                    }
                }else{
                    if(floatingActionButton.getVisibility() != View.VISIBLE){
                        floatingActionButton.setVisibility(View.VISIBLE);
                        floatingActionButton.setEnabled(true);
                    }
                }
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps do nothing. Scrolling to row 0 hides it, and
                // onScrolled enables it the next time it becomes visible.
                floatingActionButton.setEnabled(false);
                recommendedList.scrollToPosition(0);
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            }
        });

        // One loader with its own cache, handed to every row item this sheet creates.
        mImageLoader = new ImageLoader(TICKApplication.mRequestQueue, new ImageCache());
    }

    /**
     * Clearing isRequest lets the new request start even if an old one is still pending. That old
     * answer is then ignored, because mImageId no longer refers to the same String.
     */
    public void getRecommendedImages(int imageId, OnRecommendedDataGet listener){
        mAdapter.clear();
        isRequest = false;
        currentPageNum = 1;
        onRecommendedDataGet = listener;
        mImageId = String.valueOf(imageId);
        request(mImageId);
    }

    public void addPanelSlideListener(SlidingUpPanelLayout.PanelSlideListener listener){
        if(null != listener){
            mLayout.addPanelSlideListener(listener);
        }
    }

    /**
     * Only EXPANDED and ANCHORED count as shown. COLLAPSED and HIDDEN do not.
     */
    public boolean isShown(){
        return (null != mLayout) && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    public void dismiss(){
        if(null != mLayout){
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Maps View visibility constants to panel states; any other value is ignored. VISIBLE brings a
     * hidden panel back only to COLLAPSED, not to where it was before.
     */
    public void setVisible(int visible){
        switch (visible){
            case View.INVISIBLE:
            case View.GONE:
                if(mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN){
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                break;
            case View.VISIBLE:
                if(mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN){
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;
        }
    }

    public void refreshList(){
        mAdapter.notifyAdapterDataSetChanged();
    }

    /**
     * Requests the current page of images recommended for the given image
     * and appends them to the list, two images per row.
     */
    private void request(final String imageId){
        if(!isRequest && !TextUtils.isEmpty(imageId)){
            isRequest = true;
            NetworkRequest.recommendedImagesRequest(imageId, currentPageNum,
                    new NetworkRequest.NetworkRequestListener<ImagesBean>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error != null){
                        error.printStackTrace();
                    }
                    // An answer for an earlier getRecommendedImages call is dropped: mImageId is a
                    // new String object on every call, even for the same image.
                    if (imageId != mImageId)
                        return;
                    // Rolls the page counter back by one and frees the guard so a later scroll can
                    // retry. The toast needs the activity, which may be gone by now.
                    if (mParentActivity.get() != null)
                        Toast.makeText(mParentActivity.get(), "onErrorResponse", Toast.LENGTH_SHORT).show();
                    currentPageNum --;
                    isRequest = false;
                }

                @Override
                public void onResponse(ImagesBean data) {
                    if (imageId != mImageId)
                        return;
                    final ArrayList<ImagesBean.Image> results = data.getImages();
                    if (null != results && !results.isEmpty()) {
                        if (onRecommendedDataGet!= null){
                            onRecommendedDataGet.receiveRecommendedData(results);
                        }

                        boolean isAdd;
                        boolean isLoop = true;
                        // New rows continue numbering from the items already in the adapter, so
                        // later pages get indices after the earlier ones.
                        int idx = mAdapter.getAdapterItemCount();
                        final int resultsSize = results.size();
                        int position = 0;
                        // Fills rows two at a time. Five results give rows (0,1), (2,3) and (4),
                        // where the last has only a left image. With four results a third item is
                        // built, finds no data at j = 0 and is dropped because isAdd stays false.
                        while (isLoop) {
                            RecommendedImageItem item = new RecommendedImageItem(mImageLoader, idx);
                            // Rows get the activity as click listener only when it is still alive
                            // and implements the interface.
                            if(mParentActivity.get() instanceof RecommendedImageItem.ImageClickListener){
                                item.setOnImageClickListener((RecommendedImageItem.ImageClickListener) mParentActivity.get());
                            }

                            isAdd = false;
                            for (int j = 0; j < 2; j++) {
                                if (position >= resultsSize) {
                                    isLoop = false;
                                    break;
                                }
                                final ImagesBean.Image img = results.get(position++);
                                if ((j & 1) == 1) { // % 2
                                    item.withRightImage(img);
                                } else {
                                    item.withLeftImage(img);
                                }
                                isAdd = true;
                            }
                            if (isAdd) {
                                mAdapter.add(item);
                                idx++;
                            }
                        }
                    }else if (mParentActivity.get() != null){
                        Toast.makeText(mParentActivity.get(), "Nothing to show", Toast.LENGTH_SHORT).show();
                    }
                    isRequest = false;
                }
            });
        }
    }

    /**
     * Receives each non-empty page before its rows are added to the list.
     */
    public interface OnRecommendedDataGet{
        void receiveRecommendedData(ArrayList<ImagesBean.Image> results);
    }
}
