/*
 * Grid cell for one wallpaper thumbnail. The layout carries a Volley NetworkImageView and a plain
 * ImageView. When isNetworkImageView returns true, binding hides the plain view and loads the
 * remote thumbnail with its like count. Subclasses that return false bind the plain view
 * themselves. The identifier is the item's position, and its parity picks one of two placeholder
 * drawables. The holder gives both image views one fixed height, computed from screen width,
 * column count and thumbnail aspect ratio.
 */
package com.nortenix.android_wallpapers.fastadapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.nortenix.android_wallpapers.R;
import com.nortenix.android_wallpapers.network.ImagesBean;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import java.util.List;

public class ThumbnailImageItem extends AbstractItem<ThumbnailImageItem, ThumbnailImageItem.ViewHolder> {
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    /**
     * Optional; without it the network view shows only its placeholder.
     */
    private ImageLoader mImageLoader;
    private ImagesBean.Image mImage;

    public ThumbnailImageItem(int position) {
        withIdentifier(position);
    }

    public ThumbnailImageItem withImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public ThumbnailImageItem withImagesBean(ImagesBean.Image image) {
        mImage = image;
        return this;
    }

    /**
     * Subclasses return false to skip the network branch of bindView and fill imageView
     * themselves.
     */
    protected boolean isNetworkImageView() {
        return true;
    }

    @Override
    public int getType() {
        return R.id.fastadapter_image_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fa_image_item;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        if (isNetworkImageView()) {
            viewHolder.imageView.setVisibility(View.GONE);
            // Odd positions get default_load_1 and even ones default_load_2, so neighbouring cells
            // in a row alternate while loading.
            if ((mIdentifier & 1) == 1) {
                viewHolder.networkImageView.setDefaultImageResId(R.drawable.default_load_1);
            } else {
                viewHolder.networkImageView.setDefaultImageResId(R.drawable.default_load_2);
            }
            // Binding reads mImage even without a loader, so withImagesBean must be called before
            // the item is bound. An empty URL leaves the placeholder in place.
            if (!TextUtils.isEmpty(mImage.getThumb_url()) && mImageLoader != null) {
                viewHolder.networkImageView.setImageUrl(mImage.getThumb_url(), mImageLoader);
            }
            viewHolder.likedTextView.setText(String.valueOf(mImage.getLikes()));
        }
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    /**
     * Holds both image views and the like badge. Sizes the image views once per holder, so every
     * bind reuses the same height.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView networkImageView;
        ImageView imageView;
        TextView likedTextView;
        View likedBg;

        ViewHolder(View view) {
            super(view);
            networkImageView = (NetworkImageView) view.findViewById(R.id.item_image_img_network);
            imageView = (ImageView) view.findViewById(R.id.item_image_img);
            likedTextView = (TextView) view.findViewById(R.id.item_image_liked_number);
            likedBg = view.findViewById(R.id.item_image_liked_bg);

            int columns = view.getContext().getResources().getInteger(R.integer.wall_splash_columns);
            float ratio = (float) NetworkRequest.ThumbnailSize.getHeight()
                    / NetworkRequest.ThumbnailSize.getWidth();
            int screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
            // Each cell's height is the column width times the thumbnail's height/width ratio; a
            // 1080 px screen with 3 columns gives 360 px times the ratio.
            int height = (int) (screenWidth * ratio / columns);

            networkImageView.setMinimumHeight(height);
            networkImageView.setMaxHeight(height);
            networkImageView.setAdjustViewBounds(false);

            imageView.setMinimumHeight(height);
            imageView.setMaxHeight(height);
            imageView.setAdjustViewBounds(false);

            // The cast throws unless the parent is a FrameLayout. One params object carries the
            // height to both image views.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.height = height;
            networkImageView.setLayoutParams(params);
            imageView.setLayoutParams(params);
        }

    }

    private static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
