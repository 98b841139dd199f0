/*
 * Starts the app under Robolectric and checks the first screen: the toolbar title, the five tab
 * titles in order, a category list and a daily list filled from the local API server, and the
 * storage permission request made at start. What it finds is printed with a "[screen]" prefix, so
 * a run shows the screen as text.
 */
package com.nortenix.android_wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, and the README's start command: the app as Robolectric hosts it, printing what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsFiveTabsAndAsksForStorage() throws Exception {
        TestSupport.startApp();
        // setup runs create, start and resume, which sends the permission request checked at the
        // end and starts the network loads.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns each tab's CharSequence into text for comparing with plain strings.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        ListView categories = activity.findViewById(R.id.category_listView);
        // The adapter count includes the list's header views, which the loop below skips; both
        // lists arrive on the main looper, which waitUntil idles.
        assertTrue(TestSupport.waitUntil(() -> categories.getAdapter().getCount() > 1
                && TICKApplication.mDailyImagesList.size() > 0));
        List<Object> names = new ArrayList<>();
        // Starting at the header count leaves only the category items in the printed names.
        for (int i = categories.getHeaderViewsCount(); i < categories.getAdapter().getCount(); i++) {
            names.add(categories.getAdapter().getItem(i));
        }
        System.out.println("[screen] toolbar: " + toolbar.getTitle() + ", tabs: " + titles
                + "\n[screen] categories: " + names
                + "\n[screen] daily grid: " + TICKApplication.mDailyImagesList.size() + " images");
        assertEquals("Wallpapers", String.valueOf(toolbar.getTitle()));
        assertEquals(List.of("Categories", "Daily", "Hot", "Featured", "Liked"), titles);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same request code is passed back in PermissionsTest; both permissions are asked in
        // one request, write before read.
        assertEquals(0x100000 | 0x1000000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }
}
