/*
 * Tests the image grids of the daily, hot and featured tabs and of ThumbnailActivity against the
 * local API server. It checks the order of the loaded ids, paging when a grid is scrolled to its
 * end, the ad slots that shift adapter positions away from image positions, the intents a tap
 * starts, and the rollback of the page counter when a request fails. setUp resets the app's static
 * state and builds a new MainActivity before each test, and the image lists are static, so a
 * second MainActivity in the same test sees what the first loaded.
 */
package com.nortenix.android_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.nortenix.android_wallpapers.fastadapter.ThumbnailImageItem;
import com.nortenix.android_wallpapers.image.ImageActivity;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The daily, hot and featured tabs and the grid of ThumbnailActivity. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void dailyAndHotFillInTheirOrdersAndPageOnScroll() throws Exception {
        // Tab 1 is the daily tab; showing it starts the first page's request.
        RecyclerView daily = TestSupport.showTab(activity, 1).getView().findViewById(R.id.rv);
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mDailyImagesList.size() == 12));
        // newest first
        assertEquals(List.of(121, 110, 126, 104, 105, 135, 107, 124, 137, 130, 117, 134),
                TestSupport.ids(TICKApplication.mDailyImagesList));
        // 12 images and the ad slot after the first 6
        assertEquals(13, daily.getAdapter().getItemCount());
        // Scrolling to the last place and then a few pixels further makes the grid call its scroll
        // listener, which asks for the next page.
        daily.scrollToPosition(12);
        daily.scrollBy(0, 10);
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mDailyImagesList.size() == 24));
        // Page 2 is appended after page 1, so its first ids sit at indexes 12 to 15.
        assertEquals(List.of(102, 103, 114, 138), TestSupport.ids(TICKApplication.mDailyImagesList).subList(12, 16));
        // the thirteenth image, after the ad slots at 6 and 13, is item 12
        daily.scrollToPosition(14);
        assertTrue(TestSupport.waitUntil(() -> daily.findViewHolderForAdapterPosition(14) != null));
        // With slots at 6 and 13, adapter position 14 is image 14 - 2 = 12; the item's identifier
        // is its index in the list.
        assertEquals(12, ((ThumbnailImageItem) daily.findViewHolderForAdapterPosition(14).itemView.getTag()).getIdentifier());

        TestSupport.showTab(activity, 2);
        // Tab 2, the hot tab, loads its own list, ordered by likes.
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mHotImagesList.size() == 12));
        // most liked first
        assertEquals(List.of(107, 116, 121, 137, 133, 108, 101, 104, 115, 114, 125, 112),
                TestSupport.ids(TICKApplication.mHotImagesList));

        // a new daily tab shows the 24 images loaded before it, then the next page: 36 and 5 ads
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No startApp runs in between, so the 24 daily images stay in the static list and the new
        // tab asks for page 3.
        RecyclerView newDaily = TestSupport.showTab(again, 1).getView().findViewById(R.id.rv);
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mDailyImagesList.size() == 36));
        // 36 images make 6 blocks of 6; a slot follows each block except the last, since the grid
        // never ends on a slot: 36 + 5 = 41.
        assertEquals(41, newDaily.getAdapter().getItemCount());
    }

    @Test
    public void featuredEntryOpensItsGridAndAThumbnailOpensTheViewer() throws Exception {
        ViewPager pager = activity.findViewById(R.id.container);
        // Tab 3 is the featured tab.
        pager.setCurrentItem(3);
        // the catalog is delivered only when the main looper runs, so the observer sees it come
        RecyclerView catalog = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":3").getView().findViewById(R.id.recyclerview);
        List<Integer> insertedAt = new ArrayList<>();
        // The observer is registered before the looper is idled, so it sees the catalog's
        // insertion; a single entry at 0 means the whole catalog was inserted in one range.
        catalog.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                insertedAt.add(positionStart);
            }
        });
        assertTrue(TestSupport.waitUntil(() -> catalog.findViewHolderForAdapterPosition(3) != null));
        assertEquals(List.of(0), insertedAt);
        // Row 3 of the catalog is the entry whose tag is "colorful", as the intent's extras show.
        catalog.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("colorful", intent.getStringExtra("TITLE_TAG"));
        assertEquals("FEATURED", intent.getStringExtra("FRAGMENT_TYPE"));

        // ThumbnailActivity is built from the recorded intent, so it loads the "colorful" grid.
        ActivityController<ThumbnailActivity> controller = Robolectric.buildActivity(ThumbnailActivity.class, intent).setup();
        RecyclerView grid = controller.get().findViewById(R.id.rv);
        assertTrue(TestSupport.waitUntil(() -> grid.findViewHolderForAdapterPosition(7) != null));
        // position 6 is the ad slot: position 7 shows the seventh image
        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // Adapter position 7 minus the one slot before it gives image position 6, which is what
        // the viewer gets.
        assertEquals(6, viewer.getIntExtra("KEY_IMAGE_POSITION", -1));
        assertEquals("FEATURED", viewer.getStringExtra("KEY_FRAGMENT_TYPE"));
        assertEquals("colorful", viewer.getStringExtra("KEY_FEATURED_NAME"));
        // ThumbnailActivity finishes itself after starting the viewer.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void failedRequestRollsBackItsPage() throws Exception {
        // An extra that is not a colour makes the server answer with a failure for this category
        // grid.
        Intent intent = new Intent(activity, ThumbnailActivity.class)
                .putExtra("TITLE_TAG", "?")
                .putExtra("FRAGMENT_TYPE", "CATEGORIES")
                .putExtra("FRAGMENT_CATEGORIES_EXTRA_INFO", "not-a-colour");
        // The listener is added before the activity is built, so the request's finish cannot be
        // missed.
        AtomicInteger failed = TestSupport.finished("not-a-colour");
        Robolectric.buildActivity(ThumbnailActivity.class, intent).setup();
        // the stand-in answers 404 for page 1, so page 1 is asked for again
        assertTrue(TestSupport.waitUntil(() -> failed.get() == 1));
        // The counter is set back to 1 after the failure, so the next load asks for page 1 and not
        // page 2.
        assertEquals(1, NetworkRequest.loadingCategoriesPage);
    }
}
