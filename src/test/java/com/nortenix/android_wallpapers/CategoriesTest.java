/*
 * Robolectric tests of the categories tab. A category row and a recommended keyword each start
 * ThumbnailActivity with a title and a type, and the grid then loads and takes the keyword as its
 * title. A colour button starts a grid of images matched to that colour. Each test first waits
 * until the list holds more than its header.
 */
package com.nortenix.android_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.nortenix.android_wallpapers.network.ImagesBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The categories tab and its colour buttons. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.category_listView);
        // The header alone makes the count 1, so a larger count means the categories have loaded.
        assertTrue(TestSupport.waitUntil(() -> list.getAdapter().getCount() > 1));
    }

    @Test
    public void categoryAndRecommendedOpenTheirGrids() throws Exception {
        assertEquals(1 + 5, list.getAdapter().getCount());
        // the header takes position 0: position 3 is the third category
        list.performItemClick(list, 3, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("city", intent.getStringExtra("TITLE_TAG"));
        assertEquals("CATEGORIES", intent.getStringExtra("FRAGMENT_TYPE"));

        RecyclerView recommended = activity.findViewById(R.id.categories_item_recommended);
        assertTrue(TestSupport.waitUntil(() -> recommended.getChildCount() > 0));
        assertEquals(5, recommended.getAdapter().getItemCount());
        // Recommended keywords open FEATURED grids, unlike category rows, which open CATEGORIES
        // grids.
        recommended.getChildAt(0).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // the most liked keyword comes first
        assertEquals("colorful", intent.getStringExtra("TITLE_TAG"));
        assertEquals("FEATURED", intent.getStringExtra("FRAGMENT_TYPE"));

        // Building the grid from the captured intent checks that its extras are enough to load
        // images and set the title.
        ThumbnailActivity grid = Robolectric.buildActivity(ThumbnailActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mFeaturedImagesList.size() > 0));
        assertEquals("colorful", grid.getSupportActionBar().getTitle());
        // Up returns to the parent that the manifest gives
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(grid));
    }

    @Test
    public void colourButtonOpensTheImagesNearItsColour() throws Exception {
        // The click reaches CategoriesFragment through MainActivity.onColorButtonClicked; the
        // extra carries the colour as hex digits without a leading hash.
        activity.findViewById(R.id.button_red).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Red", intent.getStringExtra("TITLE_TAG"));
        assertEquals("e53935", intent.getStringExtra("FRAGMENT_CATEGORIES_EXTRA_INFO"));

        // The colour grid fills the categories list, not the featured one.
        Robolectric.buildActivity(ThumbnailActivity.class, intent).setup();
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mCategoriesImagesList.size() > 0));
        // catalog.tsv: red (e53935) first, then e04030, d83a32 and the pink ec407a; nothing farther
        List<Integer> ids = new ArrayList<>();
        for (ImagesBean.Image image : TICKApplication.mCategoriesImagesList) {
            ids.add(image.getId());
        }
        // The ids are collected in the order the grid received them, so the assertion checks
        // ordering as well as membership.
        assertEquals(List.of(106, 123, 124, 107, 132, 136, 113, 128, 135, 130, 139), ids);
    }
}
