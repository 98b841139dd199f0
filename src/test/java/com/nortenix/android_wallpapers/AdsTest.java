/*
 * Robolectric tests of ad placement. One test follows the viewer's banner as the image is tapped,
 * the info sheet is anchored and closed and the activity pauses, then checks that a grid activity
 * shows the banner again. The other checks that native ad slots in the daily grid keep their
 * positions at no height, and that a tap on an image past them reports the image's own index. Both
 * tests depend on the twelve-image pages that the daily tab loads.
 */
package com.nortenix.android_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.AdsManager;
import com.common.android.ads.platform.mopub.MkBannerMopub;
import com.nortenix.android_wallpapers.image.ImageActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The banner that the viewer and the grids move, and the native ad slots. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void bannerFollowsTheViewersBarsAndSheet() throws Exception {
        AdsManager ads = AdsManager.getInstance(main);
        // MainActivity's DAILY tab loads the first page, and the viewer pages over the same static
        // list, so the list must be filled first.
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mDailyImagesList.size() == 12));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("KEY_FRAGMENT_TYPE", "DAILY");
        ActivityController<ImageActivity> controller = Robolectric.buildActivity(ImageActivity.class, intent).setup();
        ImageActivity viewer = controller.get();
        // shown on resume, just below the toolbar
        assertTrue(ads.isShown(0));
        FrameLayout.LayoutParams banner = MkBannerMopub.getInstance(viewer).getLayout();
        assertEquals(viewer.findViewById(R.id.toolbar).getLayoutParams().height, banner.topMargin);
        assertEquals(Gravity.TOP, banner.gravity & Gravity.VERTICAL_GRAVITY_MASK);

        ViewPager pager = viewer.findViewById(R.id.container);
        assertTrue(TestSupport.waitUntil(() -> pager.findViewWithTag(0) != null
                && pager.findViewWithTag(0).findViewById(R.id.zoomimageview).hasOnClickListeners()));
        View image = pager.findViewWithTag(0).findViewById(R.id.zoomimageview);
        View footer = viewer.findViewById(R.id.activity_image_footer_view);
        image.performClick();
        assertFalse(ads.isShown(0));
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, footer.getVisibility());
        // The second tap brings the bars back at once but the banner only after a delay, which
        // idling the main looper for 200 ms lets pass.
        image.performClick();
        assertFalse(ads.isShown(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ads.isShown(0));
        assertTrue(viewer.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, footer.getVisibility());

        SlidingUpPanelLayout sheet = viewer.findViewById(R.id.sliding_layout);
        // the panel slides as it is drawn: computeScroll stands for the frames
        sheet.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        assertTrue(TestSupport.waitUntil(() -> {
            sheet.computeScroll();
            return sheet.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED && !ads.isShown(0);
        }));
        // Back closes the sheet, not the viewer
        viewer.onBackPressed();
        // The viewer stays open, and the banner returns once the sheet has slid closed.
        assertFalse(viewer.isFinishing());
        assertTrue(TestSupport.waitUntil(() -> {
            sheet.computeScroll();
            return ads.isShown(0);
        }));

        // removed on pause, moved back to the bottom
        controller.pause();
        assertFalse(ads.isShown(0));
        assertEquals(Gravity.BOTTOM, MkBannerMopub.getInstance(viewer).getLayout().gravity & Gravity.VERTICAL_GRAVITY_MASK);

        Intent grid = new Intent(main, ThumbnailActivity.class)
                .putExtra("TITLE_TAG", "night").putExtra("FRAGMENT_TYPE", "FEATURED");
        Robolectric.buildActivity(ThumbnailActivity.class, grid).setup();
        // The AdsManager taken from the main activity reports the banner as shown again once a
        // thumbnail grid is set up.
        assertTrue(ads.isShown(0));
    }

    @Test
    public void emptyAdSlotsKeepTheirPlaceAtZeroHeight() throws Exception {
        // Tab index 1 is DAILY in MainActivity's TABS order.
        RecyclerView daily = TestSupport.showTab(main, 1).getView().findViewById(R.id.rv);
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mDailyImagesList.size() == 12));
        // Scrolling to the end of the first page makes the grid load the next page, which grows
        // the static list from 12 to 24.
        daily.scrollToPosition(12);
        daily.scrollBy(0, 10);
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mDailyImagesList.size() == 24));
        // an ad slot after every 3 columns x 2 rows of images: the Facebook SDK loads no ad here
        for (int slot : new int[]{6, 13}) {
            // Six images fill positions 0 to 5, so the first slot is at 6; images follow at 7 to
            // 12, so the second slot is at 13.
            daily.scrollToPosition(slot);
            assertTrue(TestSupport.waitUntil(() -> daily.findViewHolderForAdapterPosition(slot) != null));
            assertEquals(R.id.fastadapter_native_ads_item_id, daily.getAdapter().getItemViewType(slot));
            assertEquals(0, daily.findViewHolderForAdapterPosition(slot).itemView.getHeight());
        }
        // the image after two slots is the thirteenth
        daily.scrollToPosition(14);
        assertTrue(TestSupport.waitUntil(() -> daily.findViewHolderForAdapterPosition(14) != null));
        // Position 14 minus the two slots before it is 12, the index that CustomFastItemAdapter
        // reports and the viewer receives.
        daily.findViewHolderForAdapterPosition(14).itemView.performClick();
        Intent intent;
        do { // past the permission request
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        // KEY_IMAGE_POSITION is the index into the daily list, not the adapter position that
        // counts the ads.
        assertEquals(12, intent.getIntExtra("KEY_IMAGE_POSITION", -1));
        assertEquals("DAILY", intent.getStringExtra("KEY_FRAGMENT_TYPE"));
    }
}
