/*
 * Shows a picture read from a local file in a grid cell, reusing its parent's thumbnail layout and
 * holder. Returning false from isNetworkImageView skips the parent's Volley branch. This bindView
 * then hides the network view and the like badge, decodes the file on an AsyncTask, and sets the
 * bitmap on the plain image view once the task finishes on the main thread. withFile must be
 * called before the item is bound, because the background task reads mFile.
 */
package com.nortenix.android_wallpapers.fastadapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class LikedImageItem extends ThumbnailImageItem {

    public LikedImageItem(int position) {
        super(position);
    }

    private File mFile;

    public LikedImageItem withFile(File file) {
        mFile = file;
        return this;
    }

    @Override
    protected boolean isNetworkImageView() {
        return false;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        if (!isNetworkImageView()) {
            viewHolder.networkImageView.setVisibility(View.GONE);
            viewHolder.likedBg.setVisibility(View.GONE);

            new AsyncTask<ViewHolder, Void, Bitmap>() {
                private ViewHolder holder;

                @Override
                protected Bitmap doInBackground(ViewHolder... params) {
                    // Kept in a field so onPostExecute, which gets only the bitmap, can reach the
                    // holder this task was started for.
                    holder = params[0];
                    Bitmap bitmap = null;
                    try {
                        FileInputStream inputStream = new FileInputStream(mFile);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 takes two bytes per pixel instead of four and drops alpha. With
                        // inSampleSize 1 the file is still decoded at full resolution.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 1;
                        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // If the file fails to open or decode, the result is null and imageView keeps
                    // whatever it showed before. A holder that was bound to another item meanwhile
                    // (bindView tags its view with the item) is left to that item's task.
                    if (result != null && holder.itemView.getTag() == LikedImageItem.this) {
                        holder.imageView.setImageBitmap(result);
                    }
                }
            }.execute(viewHolder);
        }
    }

}
