/*
 * One row of a two-column list of recommended images. Each half shows a thumbnail loaded through
 * Volley's ImageLoader and that image's like count. The item's identifier is its row index, and
 * clicks report flat image positions derived from it: left is identifier × 2 and right is
 * identifier × 2 + 1, so row 3 reports 6 and 7. The click listener is read when a click happens,
 * so it may be set after binding. The holder fixes the thumbnail height once from the screen
 * width.
 */
package com.nortenix.android_wallpapers.fastadapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.nortenix.android_wallpapers.R;
import com.nortenix.android_wallpapers.network.ImagesBean;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import java.util.List;

public class RecommendedImageItem extends AbstractItem<RecommendedImageItem, RecommendedImageItem.ViewHolder> {
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    /**
     * Either image may be null. A row with only one image shows one half and hides the other.
     */
    private ImagesBean.Image mLeftImage;
    private ImagesBean.Image mRightImage;

    /**
     * May be null; binding then sets no image, listener or like count for either half.
     */
    private ImageLoader mImageLoader;

    private ImageClickListener mImageClickListener;

    public RecommendedImageItem(ImageLoader imageLoader, int identifier) {
        withIdentifier(identifier);
        mImageLoader = imageLoader;
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    public RecommendedImageItem withLeftImage(ImagesBean.Image leftImage) {
        mLeftImage = leftImage;
        return this;
    }

    public RecommendedImageItem withRightImage(ImagesBean.Image rightImage) {
        mRightImage = rightImage;
        return this;
    }

    /**
     * Gives the left image, falling back to the right one when the row has no left image.
     */
    public ImagesBean.Image getImage() {
        return mLeftImage == null ? mRightImage : mLeftImage;
    }

    @Override
    public int getType() {
        return R.id.fastadapter_recommended_image_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_image_bottom_sheet_list_item;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        // Holders are recycled, so both views are made visible again in case an earlier row hid
        // them.
        viewHolder.left.setVisibility(View.VISIBLE);
        viewHolder.right.setVisibility(View.VISIBLE);
        // Placeholders shown until the URL loads; the left and right halves use different
        // drawables.
        viewHolder.left.setDefaultImageResId(R.drawable.default_load_1);
        viewHolder.right.setDefaultImageResId(R.drawable.default_load_2);
        if (mImageLoader != null) {
            if (mLeftImage != null && !TextUtils.isEmpty(mLeftImage.getThumb_url())) {
                viewHolder.left.setImageUrl(mLeftImage.getThumb_url(), mImageLoader);
                viewHolder.left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mImageClickListener != null) {
                            // Read when the click happens, so the position follows the identifier
                            // this item holds at that moment.
                            int index = (int) mIdentifier;
                            mImageClickListener.onImageClick(mLeftImage, index * 2);
                        }
                    }
                });
                viewHolder.leftLikeLabel.setText(String.valueOf(mLeftImage.getLikes()));
            } else {
                // Hidden like the right one below, so an earlier row's image and click stay out.
                viewHolder.left.setVisibility(View.INVISIBLE);
            }
            if (mRightImage != null && !TextUtils.isEmpty(mRightImage.getThumb_url())) {
                viewHolder.right.setImageUrl(mRightImage.getThumb_url(), mImageLoader);
                viewHolder.right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mImageClickListener != null) {
                            int index = (int) mIdentifier;
                            mImageClickListener.onImageClick(mRightImage, index * 2 + 1);
                        }
                    }
                });
                viewHolder.rightLikeLabel.setText(String.valueOf(mRightImage.getLikes()));
            } else {
                viewHolder.right.setVisibility(View.INVISIBLE);
                // The like badge is hidden with the missing right image, so no count is left
                // floating over an empty cell.
                viewHolder.rightLikeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setOnImageClickListener(ImageClickListener l) {
        mImageClickListener = l;
    }

    /**
     * Gets the clicked image and its flat position across the two-column list.
     */
    public interface ImageClickListener {
        void onImageClick(ImagesBean.Image image, int position);
    }

    /**
     * Holds both halves of a row and sizes them once when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView left;
        private NetworkImageView right;
        private TextView leftLikeLabel;
        private TextView rightLikeLabel;
        private LinearLayout leftLikeLayout;
        private LinearLayout rightLikeLayout;

        ViewHolder(View itemView) {
            super(itemView);

            left = (NetworkImageView) itemView.findViewById(R.id.bottom_sheet_list_item1);
            right = (NetworkImageView) itemView.findViewById(R.id.bottom_sheet_list_item2);
            leftLikeLabel = (TextView) itemView.findViewById(R.id.bottom_sheet_list_item_liked_number1);
            rightLikeLabel = (TextView) itemView.findViewById(R.id.bottom_sheet_list_item_liked_number2);
            leftLikeLayout = (LinearLayout) itemView.findViewById(R.id.bottom_sheet_list_item_liked1);
            rightLikeLayout = (LinearLayout) itemView.findViewById(R.id.bottom_sheet_list_item_liked2);

            // Both like badges start hidden.
            leftLikeLayout.setVisibility(View.INVISIBLE);
            rightLikeLayout.setVisibility(View.INVISIBLE);

            float ratio = (float) NetworkRequest.ThumbnailSize.getHeight()
                    / NetworkRequest.ThumbnailSize.getWidth();
            // 80 percent of the screen width is shared by the two columns; a 1080 px screen gives
            // 864 px, and each thumbnail is 432 px times the ratio tall.
            float width = itemView.getContext().getResources().getDisplayMetrics().widthPixels * 0.8f;
            int height = (int) (width * ratio / 2);

            left.setMinimumHeight(height);
            left.setMaxHeight(height);
            // With view bounds not adjusted, each image keeps the fixed height instead of resizing
            // to the bitmap's aspect ratio.
            left.setAdjustViewBounds(false);

            right.setMinimumHeight(height);
            right.setMaxHeight(height);
            right.setAdjustViewBounds(false);

            // The cast throws unless the parent is a FrameLayout. One params object carries the
            // height to both views.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) left.getLayoutParams();
            params.height = height;
            left.setLayoutParams(params);
            right.setLayoutParams(params);

        }
    }

    private static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

}
