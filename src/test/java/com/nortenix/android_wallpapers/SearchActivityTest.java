/*
 * Opens SearchActivity through MainActivity's search menu item and follows its flow against the
 * local API server: the autocomplete suggestions for a typed letter, a tap on the first hot tag
 * that runs a search, and a search that finds nothing. Search results land in
 * TICKApplication.mFeaturedImagesList, which the assertions read.
 */
package com.nortenix.android_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Search from MainActivity's action, with suggestions, hot tags, results and the tip. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void suggestionsHotTagsResultsAndTip() throws Exception {
        TestSupport.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click is expected to start SearchActivity; Robolectric records the intent, and the
        // activity is then built from it, so it gets the extras MainActivity set.
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        AutoCompleteTextView keyword = search.findViewById(R.id.search_keyword);
        // The suggestion list is filled from the network, so the test waits for it before typing.
        assertTrue(TestSupport.waitUntil(() -> keyword.getAdapter().getCount() > 0));
        // typing filters the keywords and categories of the stand-in by their start
        keyword.requestFocus();
        // Filtering is done by the adapter's filter and posted back, so the wait below polls until
        // the count drops under 20.
        keyword.setText("s");
        ListAdapter suggestions = keyword.getAdapter();
        assertTrue(TestSupport.waitUntil(() -> suggestions.getCount() < 20));
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            shown.add(suggestions.getItem(i));
        }
        // Only words starting with "s" remain, in alphabetical order.
        assertEquals(List.of("sea", "shapes", "space", "stars", "street", "sunset"), shown);

        RecyclerView hotTags = search.findViewById(R.id.recyclerview);
        // The hot tags arrive from the network too; row 0 exists only once the list has laid out.
        assertTrue(TestSupport.waitUntil(() -> hotTags.findViewHolderForAdapterPosition(0) != null));
        // the keyword whose images have the most likes
        hotTags.findViewHolderForAdapterPosition(0).itemView.performClick();
        // its 13 images, on two pages
        assertTrue(TestSupport.waitUntil(() -> TICKApplication.mFeaturedImagesList.size() == 13));
        // Tapping a hot tag also puts that tag into the search box.
        assertEquals("colorful", keyword.getText().toString());

        keyword.setText("nothing-like-this");
        // Sending IME_ACTION_SEARCH acts like the keyboard's search key.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestSupport.waitUntil(() ->
                search.findViewById(R.id.thumbnail_textview_tip).getVisibility() == View.VISIBLE));
        // A search with no results empties the list left by the previous search and shows the tip.
        assertEquals(0, TICKApplication.mFeaturedImagesList.size());
    }
}
