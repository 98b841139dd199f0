/*
 * Checks how the liked tab matches image files in the liked folder against the saved JSON list of
 * liked entries. Each test writes files whose names carry an id, writes the list, runs the
 * application's onCreate again so TICKApplication.mLikedImagesList is loaded from that list, and
 * then shows tab 4 of MainActivity. Showing the tab deletes files that have no entry and drops
 * entries that have no file, and a pause and resume of the activity runs that check again. The
 * second test shows that an id is matched as a whole number and not as part of another file's
 * name.
 */
package com.nortenix.android_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.nortenix.android_wallpapers.image.ImageActivity;
import com.nortenix.android_wallpapers.network.JsonHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The liked tab, reconciled with the saved list. */
@RunWith(RobolectricTestRunner.class)
public class LikedFragmentTest {

    @Test
    public void likedTabKeepsWhatHasBothFileAndEntry() throws Exception {
        // startApp clears the static image lists, resets the page counters and stops the previous
        // test's request queue, so nothing loaded earlier reaches this test.
        TestSupport.startApp();
        TICKApplication app = TICKApplication.getInstance();
        File dir = app.getLikedImagesDirectory();
        // The number between the underscores is what the test pairs with an entry id; 777 has no
        // entry in the list below, so the orphan is expected to be deleted.
        File liked = new File(dir, "5000_121_like.jpg");
        File orphan = new File(dir, "5001_777_like.jpg");
        // A single byte is enough, because this test checks only whether the files exist and never
        // decodes them.
        Files.write(liked.toPath(), new byte[]{1});
        Files.write(orphan.toPath(), new byte[]{1});
        // 121 has its file; 110 has none
        File list = new File(app.getFilesDir(), JsonHandler.LIKED_FILE);
        Files.write(list.toPath(), ("[{\"id\":121,\"likes\":5,\"url\":\"https://api-server.example/img/121/640x960.jpg\"},"
                + "{\"id\":110,\"likes\":7,\"url\":\"https://api-server.example/img/110/640x960.jpg\"}]")
                .getBytes(StandardCharsets.UTF_8));
        // Running onCreate again reads the list written just above; the size of 2 shows that
        // loading alone keeps the entry without a file.
        app.onCreate();
        assertEquals(2, TICKApplication.mLikedImagesList.size());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Tab 4 is the liked tab, the fifth of the titles checked in MainActivityTest.
        View tab = TestSupport.showTab(controller.get(), 4).getView();
        RecyclerView grid = tab.findViewById(R.id.rv);
        assertFalse(orphan.exists());
        assertTrue(liked.exists());
        // Only 121 has both a file and an entry, so the grid holds one item and the empty-list tip
        // stays hidden.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.thumbnail_textview_tip).getVisibility());
        // the entry without a file is dropped, and the list written again
        assertTrue(TestSupport.waitUntil(() -> {
            try {
                // The list is read back from disk on each poll because the rewrite may finish
                // after the tab shows; a failed read counts as not done yet, so polling goes on
                // until waitUntil's 10-second limit.
                List<?> saved = new JsonHandler(list).readJsonStream();
                return saved.size() == 1;
            } catch (java.io.IOException e) {
                return false;
            }
        }));
        // The one entry left is 121, the only id with a file.
        assertEquals(121, TICKApplication.mLikedImagesList.get(0).getId());

        // The row exists only once the grid has laid out, which happens while waitUntil idles the
        // main looper.
        assertTrue(TestSupport.waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the intent instead of starting the activity, so its extras can be
        // checked: the tab's type and the tapped position.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("LIKED", intent.getStringExtra("KEY_FRAGMENT_TYPE"));
        assertEquals(0, intent.getIntExtra("KEY_IMAGE_POSITION", -1));
        // The viewer is built from that same intent; its like box is checked because 121 is still
        // in the liked list.
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertTrue(((CheckBox) viewer.findViewById(R.id.footer_like_btn)).isChecked());

        // with no liked file left, the tip shows
        assertTrue(liked.delete());
        // Pausing and resuming runs the check again with the last file gone, so the list, the grid
        // and the tip all show the empty state.
        controller.pause().resume();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.thumbnail_textview_tip).getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(TICKApplication.mLikedImagesList.isEmpty());
    }

    @Test
    public void anIdInsideAnotherFileNameMatchesNoFile() throws Exception {
        TestSupport.startApp();
        TICKApplication app = TICKApplication.getInstance();
        // The id 1 is a substring of the file name carrying 12, so matching by text containment
        // would pair 1's entry with 12's file.
        File one = new File(app.getLikedImagesDirectory(), "5000_1_like.jpg");
        File twelve = new File(app.getLikedImagesDirectory(), "5001_12_like.jpg");
        Files.write(one.toPath(), new byte[]{1});
        Files.write(twelve.toPath(), new byte[]{1});
        // These entries carry only id and likes; no url is needed for the file check.
        Files.write(new File(app.getFilesDir(), JsonHandler.LIKED_FILE).toPath(),
                "[{\"id\":1,\"likes\":5},{\"id\":12,\"likes\":7}]".getBytes(StandardCharsets.UTF_8));
        app.onCreate();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.showTab(controller.get(), 4);
        // as many files as entries: each keeps its own
        assertTrue(one.exists());
        assertTrue(twelve.exists());
        // With a file for each entry, both entries stay, in the list's order.
        assertEquals(List.of(1, 12), TestSupport.ids(TICKApplication.mLikedImagesList));

        // fewer files than entries: the file of 12 stays 12's
        assertTrue(one.delete());
        // After 1's file is deleted, the check runs again and drops only 1; 12's file is not taken
        // as a match for 1.
        controller.pause().resume();
        assertEquals(List.of(12), TestSupport.ids(TICKApplication.mLikedImagesList));
    }
}
