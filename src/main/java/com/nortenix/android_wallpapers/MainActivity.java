/*
 * Builds the main screen: a ViewPager whose pages follow the TABS array, with a TabLayout that
 * shows each RequestType's description as the tab title. The categories, featured and liked tabs
 * get their own fragments, and every other type becomes a ThumbnailFragment that is given its type
 * by name in its arguments. The pager adapter records the categories fragment whenever that page
 * is instantiated, so the colour buttons in its header, which call into the activity, can be
 * forwarded to it. The search menu action opens SearchActivity, and snack messages are anchored to
 * the pager.
 */
package com.nortenix.android_wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.nortenix.android_wallpapers.network.NetworkRequest;

/**
 * The launcher: a toolbar and one tab a RequestType, in index order.
 */
public class MainActivity extends TICKTempActivity {
    /**
     * Array order is tab order, so index 1 is DAILY and index 3 is FEATURED; getCount, getItem and
     * getPageTitle all index this one array.
     */
    private static final NetworkRequest.RequestType[] TABS = {
            NetworkRequest.RequestType.CATEGORIES, NetworkRequest.RequestType.DAILY,
            NetworkRequest.RequestType.HOT, NetworkRequest.RequestType.FEATURED,
            NetworkRequest.RequestType.LIKED};
    private ViewPager mViewPager;
    private CategoriesFragment mCategoriesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (TABS[position]) {
                    case CATEGORIES:
                        return new CategoriesFragment();
                    case FEATURED:
                        return new FeaturedFragment();
                    case LIKED:
                        return new LikedFragment();
                    default:
                        Fragment fragment = new ThumbnailFragment();
                        Bundle args = new Bundle();
                        // DAILY and HOT land here, and the type travels as the enum's name string,
                        // e.g. "DAILY".
                        args.putString(ThumbnailFragment.FRAGMENT_TYPE, TABS[position].name());
                        fragment.setArguments(args);
                        return fragment;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // When the FragmentManager has restored a fragment, the superclass returns it
                // without calling getItem, so the reference is taken here to cover both new and
                // restored fragments.
                Object fragment = super.instantiateItem(container, position);
                if (fragment instanceof CategoriesFragment) {
                    mCategoriesFragment = (CategoriesFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position].getDescription();
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mViewPager);

        requestPermissions(0x100000 | 0x1000000);
    }

    /**
     * The categories header's colour buttons call this through android:onClick.
     */
    public void onColorButtonClicked(View view) {
        // Relies on the categories page having been instantiated first, since only instantiateItem
        // sets mCategoriesFragment.
        mCategoriesFragment.onColorButtonClicked(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void makePostRequestSnack(String msg) {
        Snackbar.make(mViewPager, msg, Snackbar.LENGTH_LONG).show();
    }
}
