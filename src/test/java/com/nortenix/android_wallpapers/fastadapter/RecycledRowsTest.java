/*
 * Binds one row view holder to two items in turn, as RecyclerView does when it reuses a row, and
 * checks that only the second item shows. For LikedImageItem the file decodes run as AsyncTasks
 * whose executor is replaced by a list, so the test can finish them in reverse order. For
 * RecommendedImageItem a left image with an empty thumbnail URL must leave the left view hidden
 * instead of keeping the earlier image. jpeg writes square JPEG files of a given size, so a
 * decoded bitmap's width tells which file it came from.
 */
package com.nortenix.android_wallpapers.fastadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.nortenix.android_wallpapers.R;
import com.nortenix.android_wallpapers.TICKApplication;
import com.nortenix.android_wallpapers.network.ImageCache;
import com.nortenix.android_wallpapers.network.ImagesBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Rows of the recommendations sheet and the liked tab: one that RecyclerView binds to another
 * item shows that item alone. */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {
    /**
     * The parent only serves for inflating the view holders.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * The first file is 10 pixels wide and the second 20, so the shown bitmap's width shows which
     * decode ended up in the view.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the files for real
    public void aLateDecodeLeavesAReboundLikedRowAlone() throws Exception {
        LikedImageItem first = new LikedImageItem(1).withFile(jpeg("1000_1_like.jpg", 10));
        LikedImageItem second = new LikedImageItem(2).withFile(jpeg("1001_2_like.jpg", 20));
        List<Runnable> decodes = new ArrayList<>();
        // Decodes are collected instead of run: index 0 is the first bind's, index 1 the second's.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        ThumbnailImageItem.ViewHolder holder = first.getViewHolder(parent);
        first.bindView(holder, Collections.emptyList());
        // Binding the same holder to the second item is what a reused row goes through.
        second.bindView(holder, Collections.emptyList());
        // the first file's decode ends last
        decodes.get(1).run();
        decodes.get(0).run();
        // Idling runs the results each decode posts to the main looper, in the order they
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = holder.itemView.findViewById(R.id.item_image_img);
        // A width of 20 shows the late result for the first item was not applied to the reused
        // row.
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRowWithNoLeftThumbnailHidesTheLeftView() {
        // The loader goes through the app's request queue with an ImageCache; this test checks
        // only visibility, not loaded images.
        ImageLoader loader = new ImageLoader(TICKApplication.mRequestQueue, new ImageCache());
        Gson gson = new Gson();
        ImagesBean.Image shown = gson.fromJson("{\"id\":101,\"thumb_url\":\"https://api-server.example/img/101/208x369.jpg\"}", ImagesBean.Image.class);
        // An empty thumb_url stands for an image with no left thumbnail to load.
        ImagesBean.Image noThumb = gson.fromJson("{\"id\":102,\"thumb_url\":\"\"}", ImagesBean.Image.class);
        RecommendedImageItem row = new RecommendedImageItem(loader, 0).withLeftImage(shown).withRightImage(shown);
        RecommendedImageItem.ViewHolder holder = row.getViewHolder(parent);
        row.bindView(holder, Collections.emptyList());
        // A second row at position 1 reuses the holder that just showed a left image.
        new RecommendedImageItem(loader, 1).withLeftImage(noThumb).withRightImage(shown)
                .bindView(holder, Collections.emptyList());
        // INVISIBLE hides the left view while keeping its space in the row.
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.bottom_sheet_list_item1).getVisibility());
    }

    private static File jpeg(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is blank; only its size matters, and the JPEG is written at quality 90.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
