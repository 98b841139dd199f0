/*
 * Robolectric tests of the viewer opened on the daily list at position 11, covering the like
 * label, loading further pages of 12 as the pager reaches the last loaded image, and the
 * recommendations sheet. The sheet shows similar images two to a row, loads its next page when
 * scrolled to the end, and opens a new viewer over the recommended list when an image is tapped.
 * The counts expected (40 daily images, 16 and 7 similar images) come from the stub server's
 * catalog and its 12-image pages. Requests finish asynchronously, so each step polls with
 * TestSupport.waitUntil.
 */
package com.nortenix.android_wallpapers.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.nortenix.android_wallpapers.R;
import com.nortenix.android_wallpapers.TICKApplication;
import com.nortenix.android_wallpapers.TestSupport;
import com.nortenix.android_wallpapers.fastadapter.RecommendedImageItem;
import com.nortenix.android_wallpapers.network.ImagesBean;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The viewer over the daily list, and its recommendations sheet. */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
    private ImageActivity viewer;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Position 11 is the twelfth image, the last of the first page, so opening here starts the
        // load of page 2.
        viewer = TestSupport.openDailyViewer(11).get();
        pager = viewer.findViewById(R.id.container);
    }

    @Test
    public void viewerPagesOnAndLoadsTheNextPageAtTheLast() throws Exception {
        assertEquals("Daily", viewer.getSupportActionBar().getTitle());
        TextView likes = viewer.findViewById(R.id.liked_num);
        // image 134 of catalog.tsv has 1422 likes
        assertEquals("1.4K", likes.getText().toString());
        // the twelfth image is the last loaded: the next page follows
        assertTrue(TestSupport.waitUntil(() -> pager.getAdapter().getCount() == 24));
        // Item 12 is the first image of page 2; the label must follow the page now shown.
        pager.setCurrentItem(12);
        assertEquals(ImageActivity.formatLikeNumber(TICKApplication.mDailyImagesList.get(12).getLikes()),
                likes.getText().toString());

        // Reaching item 23, the last of 24 loaded, fetches page 3 (36 images); item 35 fetches
        // page 4, which holds only the last 4 of 40.
        pager.setCurrentItem(23);
        assertTrue(TestSupport.waitUntil(() -> pager.getAdapter().getCount() == 36));
        pager.setCurrentItem(35);
        assertTrue(TestSupport.waitUntil(() -> pager.getAdapter().getCount() == 40));
        // page 5 is empty: loading stops there
        AtomicInteger lastPage = TestSupport.finished("/all/5");
        pager.setCurrentItem(39);
        assertTrue(TestSupport.waitUntil(() -> lastPage.get() == 1));
        // Leaving the last image and returning, then running every task queued on the main looper,
        // gives the viewer a chance to ask again; the page counter still reads 6, one past the
        // empty page 5.
        pager.setCurrentItem(36);
        pager.setCurrentItem(39);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, NetworkRequest.loadingDailyPage);
    }

    @Test
    public void sheetFillsTwoARowPagesAndOpensTheViewerOverIt() throws Exception {
        RecyclerView sheet = viewer.findViewById(R.id.recommend_wallpapers_list);
        // image 134 shares a category or keyword with 16 others: 12 on page 1, in rows of two
        assertTrue(TestSupport.waitUntil(() -> sheet.getAdapter().getItemCount() == 6));
        sheet.scrollToPosition(5);
        // Scrolling a little past the last row loads page 2: its 4 images add 2 rows, for 8.
        sheet.scrollBy(0, 10);
        assertTrue(TestSupport.waitUntil(() -> sheet.getAdapter().getItemCount() == 8));

        sheet.scrollToPosition(1);
        assertTrue(TestSupport.waitUntil(() -> sheet.findViewHolderForAdapterPosition(1) != null));
        // item1 is the left image of row 1, that is image 2 of the sheet, hence position 2 in the
        // intent.
        sheet.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bottom_sheet_list_item1).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("INVALID", intent.getStringExtra("KEY_FRAGMENT_TYPE"));
        assertEquals(2, intent.getIntExtra("KEY_IMAGE_POSITION", -1));
        List<ImagesBean.Image> list = intent.getParcelableArrayListExtra("RECOMMENED_IMAGE_LIST");
        // The extra carries both loaded pages, all 16 images, not just the row tapped.
        assertEquals(16, list.size());

        // A viewer built from that intent pages over the 16 passed images and opens at the tapped
        // one, under its own title.
        ImageActivity recommended = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertEquals("Recommended wallpapers", recommended.getSupportActionBar().getTitle());
        ViewPager recommendedPager = recommended.findViewById(R.id.container);
        assertEquals(2, recommendedPager.getCurrentItem());
        assertEquals(16, recommendedPager.getAdapter().getCount());

        // on another page the sheet starts over, and a tap opens the image tapped
        pager.setCurrentItem(0);
        // image 121 shares a category or keyword with 7 others
        assertTrue(TestSupport.waitUntil(() -> sheet.getAdapter().getItemCount() == 4
                && sheet.findViewHolderForAdapterPosition(0) != null));
        sheet.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bottom_sheet_list_item1).performClick();
        intent = shadowOf(viewer).getNextStartedActivity();
        list = intent.getParcelableArrayListExtra("RECOMMENED_IMAGE_LIST");
        @SuppressWarnings("unchecked")
        RecommendedImageItem tapped = ((FastItemAdapter<RecommendedImageItem>) sheet.getAdapter()).getAdapterItem(0);
        // The position sent must index the tapped row's image in the list sent.
        assertEquals(tapped.getImage().getId(), list.get(intent.getIntExtra("KEY_IMAGE_POSITION", -1)).getId());
    }

    @Test
    public void sheetKeepsToTheLastImageAskedFor() throws Exception {
        RecyclerView sheet = viewer.findViewById(R.id.recommend_wallpapers_list);
        assertTrue(TestSupport.waitUntil(() -> sheet.getAdapter().getItemCount() == 6));
        // two pages chosen before either answer comes: only the last one's rows show
        AtomicInteger answered = TestSupport.finished("/similar/");
        // Two pages chosen back to back: item 10's answer may arrive after item 0's, and must not
        // replace its rows.
        pager.setCurrentItem(10);
        pager.setCurrentItem(0);
        assertTrue(TestSupport.waitUntil(() -> answered.get() == 2));
        // image 121 shares a category or keyword with 7 others
        assertEquals(4, sheet.getAdapter().getItemCount());

        // with the activity gone, an empty answer (no image 1 in the catalog) shows no toast
        Field field = ImageActivity.class.getDeclaredField("mSTBottomSheet");
        field.setAccessible(true);
        STBottomSheet bottomSheet = (STBottomSheet) field.get(viewer);
        Field parent = STBottomSheet.class.getDeclaredField("mParentActivity");
        parent.setAccessible(true);
        ((WeakReference<?>) parent.get(bottomSheet)).clear();
        // The stub server answers a similar request for an unknown id with an empty page; the test
        // waits for that third answer to be handled with no activity to reach.
        bottomSheet.getRecommendedImages(1, null);
        assertTrue(TestSupport.waitUntil(() -> answered.get() == 3));
    }
}
