/*
 * Robolectric tests that press the image viewer's footer buttons and menus on the second daily
 * image, then check the files, like counts, toasts, wallpaper and share intent that result. setUp
 * opens the viewer at position 1 through TestSupport and waits for that page's bitmap. Each test
 * then clicks footer children by index (2 save, 3 set wallpaper, 4 screen) or menu items. The
 * expected values come from the stub server's catalog, so image 110 with 118 likes and image 121
 * at daily index 0 must stay as they are. The like test reads and clears TICKApplication's static
 * liked list, which other code in the same process also sees.
 */
package com.nortenix.android_wallpapers.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortenix.android_wallpapers.R;
import com.nortenix.android_wallpapers.TICKApplication;
import com.nortenix.android_wallpapers.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The viewer's like, save, set wallpaper, share, report and screen menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Robolectric draws the watermark's text only here
public class ImageActionsTest {
    /**
     * Kept, and not just the activity, so the like test can pause and resume the viewer's
     * lifecycle.
     */
    private ActivityController<ImageActivity> controller;
    private ImageActivity viewer;
    /**
     * Its children are addressed by index in the tests below, so reordering the footer layout
     * breaks them.
     */
    private ViewGroup footer;
    /**
     * The zoom view of page 1; its bitmap is what the set-wallpaper test expects to be handed to
     * WallpaperManager.
     */
    private STZoomImageView shown;

    @Before
    public void setUp() throws Exception {
        // the second newest image, 110 of catalog.tsv, has 118 likes
        controller = TestSupport.openDailyViewer(1);
        viewer = controller.get();
        footer = viewer.findViewById(R.id.activity_image_footer_view);
        ViewPager pager = viewer.findViewById(R.id.container);
        // Pages fill in asynchronously, so the test polls until the page view tagged 1 exists and
        // its zoom view holds a decoded bitmap; without this, shown could be null or still empty.
        assertTrue(TestSupport.waitUntil(() -> pager.findViewWithTag(1) != null && ((STZoomImageView)
                pager.findViewWithTag(1).findViewById(R.id.zoomimageview)).getImageBitmap() != null));
        shown = pager.findViewWithTag(1).findViewById(R.id.zoomimageview);
    }

    @Test
    public void likeSavesAndUnlikeRemovesTheLikedFile() throws Exception {
        CheckBox like = viewer.findViewById(R.id.footer_like_btn);
        TextView count = viewer.findViewById(R.id.liked_num);
        File likedDir = TICKApplication.getInstance().getLikedImagesDirectory();
        like.performClick();
        // The liked file is written off the click, so the test polls for it; exactly one file
        // means a second like was not written.
        assertTrue(TestSupport.waitUntil(() -> likedDir.list().length == 1));
        assertTrue(likedDir.list()[0].matches("\\d+_110_like\\.jpg"));
        assertEquals(110, TICKApplication.mLikedImagesList.get(0).getId());
        // One more than the catalog's 118 likes.
        assertEquals("119", count.getText().toString());
        assertEquals("Added to your liked wallpapers", ShadowToast.getTextOfLatestToast());

        // leaving the screen writes the list; the next start reads it back
        controller.pause();
        TICKApplication.mLikedImagesList.clear();
        TICKApplication.getInstance().onCreate();
        assertEquals(110, TICKApplication.mLikedImagesList.get(0).getId());
        // Resumed again so the second click reaches a running activity.
        controller.resume();

        like.performClick();
        // Checked right after the click with no wait, so unliking must delete the file before
        // performClick returns.
        assertEquals(0, likedDir.list().length);
        assertTrue(TICKApplication.mLikedImagesList.isEmpty());
        assertEquals("118", count.getText().toString());
        assertEquals("Removed from your liked wallpapers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheMarkedImageOnce() throws Exception {
        // The saved copy is named by the image id alone, here 110.jpg.
        File saved = new File(TICKApplication.getInstance().getSaveImageDir(), "110.jpg");
        footer.getChildAt(2).performClick();
        assertTrue(TestSupport.waitUntil(saved::exists));
        assertEquals("Wallpaper saved", ShadowToast.getTextOfLatestToast());
        // the plain image is one colour; the mark ("from Wallpapers") is light text at the bottom right
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // The top-left pixel lies outside the bottom-right mark region, so it gives the plain
        // colour.
        int plain = bitmap.getPixel(0, 0);
        boolean marked = false;
        // Scans the bottom tenth and the right half; for a 1080x1920 bitmap that is rows 1728 to
        // 1919 and columns 540 to 1079. Any pixel whose red channel is more than 60 above the
        // plain one counts as part of the light mark.
        for (int y = bitmap.getHeight() * 9 / 10; y < bitmap.getHeight(); y++) {
            for (int x = bitmap.getWidth() / 2; x < bitmap.getWidth(); x++) {
                marked |= Color.red(bitmap.getPixel(x, y)) - Color.red(plain) > 60;
            }
        }
        assertTrue(marked);

        // saving again reports success at once, with no download
        ShadowToast.reset();
        // Asserted with no wait: the file already exists, so the second save must report at once.
        footer.getChildAt(2).performClick();
        assertEquals("Wallpaper saved", ShadowToast.getTextOfLatestToast());

        // an image that has to be downloaded first is reported once, when it is saved
        List<String> reports = new ArrayList<>();
        // Saves daily index 0, image 121, which the viewer has not shown, so it must be
        // downloaded; the list records every callback, and equality with a one-item list fails on
        // a failure or on two reports.
        ImageSaveHelper.getInstance().save(TICKApplication.mDailyImagesList.get(0).getUrl(), 121,
                new ImageSaveHelper.ImageSaveListener() {
                    @Override
                    public void onSaveSucceed(Uri imageUri) {
                        reports.add("saved");
                    }

                    @Override
                    public void onSaveFail() {
                        reports.add("failed");
                    }
                });
        assertTrue(TestSupport.waitUntil(() -> !reports.isEmpty()));
        assertEquals(List.of("saved"), reports);
    }

    @Test
    public void setWallpaperGivesTheShownBitmap() {
        footer.getChildAt(3).performClick();
        // Robolectric's WallpaperManager shadow keeps the bitmap set for each flag; sameAs
        // compares size, config and every pixel.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(viewer))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(wallpaper.sameAs(shown.getImageBitmap()));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHoldsAContentUriOfTheImage() throws Exception {
        // The provider has no getter for its intent, so the test reads the private history file
        // name and asks the support library's chooser model for that file, which holds the intent
        // the provider was given.
        Field field = ImageActivity.class.getDeclaredField("shareActionProvider");
        field.setAccessible(true);
        ShareActionProvider provider = (ShareActionProvider) field.get(viewer);
        Field history = ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
        history.setAccessible(true);
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, viewer, history.get(provider)));

        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI under the app's FileProvider authority, so receivers open the image
        // through a content resolver rather than a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.nortenix.android_wallpapers.fileprovider", stream.getAuthority());
        // the JPEG of the shown image, in the share folder
        assertTrue(new File(TICKApplication.getInstance().getDiskCacheDir("share"), stream.getLastPathSegment()).length() > 0);
    }

    @Test
    public void reportAndScreenMenus() throws Exception {
        // Clicks the report item of the activity's options menu as if chosen by the user.
        shadowOf(viewer).clickMenuItem(R.id.action_report);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the report reasons from resources, in the same order.
        assertEquals(Arrays.asList(viewer.getResources().getStringArray(R.array.report_content)),
                Arrays.asList(dialog.getItems().toArray()));
        // The recycler lays out its rows later, so the test waits for row 0 before tapping it.
        assertTrue(TestSupport.waitUntil(() -> dialog.getRecyclerView().findViewHolderForAdapterPosition(0) != null));
        dialog.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Thanks, your report was sent", ShadowToast.getTextOfLatestToast());

        // The fifth footer child is a check box that stays checked while its popup is open and
        // unchecks when the popup is dismissed.
        CheckBox screen = (CheckBox) footer.getChildAt(4);
        screen.performClick();
        assertTrue(screen.isChecked());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Three targets, with the lock screen first.
        assertEquals(3, popup.getMenu().size());
        assertEquals(R.id.lock_screen, popup.getMenu().getItem(0).getItemId());
        popup.dismiss();
        assertFalse(screen.isChecked());
    }
}
