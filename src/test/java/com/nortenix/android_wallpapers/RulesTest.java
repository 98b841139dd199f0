/*
 * Checks three rules directly, without the API server: how ImageActivity shortens like counts, how
 * CategoriesFragment writes a colour as hex text, and where NativeAdsWrapAdapter puts ad slots
 * among grid images. The ad checks run on a wrapper over an empty image adapter first, then count
 * places as images are added.
 */
package com.nortenix.android_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.nortenix.android_wallpapers.fastadapter.NativeAdsItem;
import com.nortenix.android_wallpapers.fastadapter.NativeAdsWrapAdapter;
import com.nortenix.android_wallpapers.fastadapter.ThumbnailImageItem;
import com.nortenix.android_wallpapers.image.ImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the grids and the viewer rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void formatLikeNumber() {
        // Below 1000 the number is printed as it is; above, one decimal is kept only while the
        // scaled part has one digit: 1234 gives 1.2K but 12345 gives 12K.
        assertEquals("999", ImageActivity.formatLikeNumber(999));
        assertEquals("1K", ImageActivity.formatLikeNumber(1000));
        assertEquals("1.2K", ImageActivity.formatLikeNumber(1234));
        assertEquals("12K", ImageActivity.formatLikeNumber(12345));
        // 999999 gives 999K, not 1M, so the scaled value is cut off and not rounded.
        assertEquals("999K", ImageActivity.formatLikeNumber(999_999));
        assertEquals("1.5M", ImageActivity.formatLikeNumber(1_500_000));
        // The sign is kept: -1234 scales like 1234.
        assertEquals("-1.2K", ImageActivity.formatLikeNumber(-1234));
        // Long.MIN_VALUE, which has no positive counterpart in a long, still formats, using E for
        // the 10^18 step.
        assertEquals("-9.2E", ImageActivity.formatLikeNumber(Long.MIN_VALUE));
    }

    @Test
    public void toHexEncoding() {
        // The alpha byte is dropped and each remaining channel takes two lowercase digits, keeping
        // leading zeros; true adds a 0x prefix.
        assertEquals("0a0b0c", CategoriesFragment.toHexEncoding(0xFF0A0B0C, false));
        assertEquals("0xff0000", CategoriesFragment.toHexEncoding(0x80FF0000, true));
    }

    @Test
    public void adSlotsFollowEachColumnsTimesRowsImages() {
        // 3 columns x 2 rows: an ad after every 6 images, at 6, 13, 20 ...
        NativeAdsWrapAdapter<NativeAdsItem> ads = new NativeAdsWrapAdapter<>(RuntimeEnvironment.getApplication(), null);
        FastItemAdapter<ThumbnailImageItem> images = new FastItemAdapter<>();
        // The slot rules hold even before any image is added to the wrapped adapter.
        ads.wrap(images);
        // With 3 columns and 2 rows, a slot follows each 6 images, so slots repeat every 7 places:
        // 6, 13, 20.
        assertTrue(ads.shouldInsertItemAtPosition(6));
        assertTrue(ads.shouldInsertItemAtPosition(13));
        assertFalse(ads.shouldInsertItemAtPosition(7));
        // Position 7 has one slot before it (6); position 13 is itself a slot and counts only the
        // slot at 6; position 14 counts both.
        assertEquals(1, ads.getItemInsertedBeforeCount(7));
        assertEquals(1, ads.getItemInsertedBeforeCount(13));
        assertEquals(2, ads.getItemInsertedBeforeCount(14));
        // getItem returns nothing at 5, which is not a slot, and an ad item at 13, which is.
        assertNull(ads.getItem(5));
        assertTrue(ads.getItem(13) instanceof NativeAdsItem);

        for (int i = 0; i < 12; i++) {
            images.add(new ThumbnailImageItem(i));
        }
        // never ends on an ad: 12 images take 13 places, 13 images 15
        assertEquals(13, ads.getItemCount());
        images.add(new ThumbnailImageItem(12));
        assertEquals(15, ads.getItemCount());
    }
}
