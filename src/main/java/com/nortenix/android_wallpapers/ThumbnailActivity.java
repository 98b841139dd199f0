package com.nortenix.android_wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.common.android.ads.AdsManager;
import com.nortenix.android_wallpapers.network.NetworkRequest;

/**
 * Show images fragment, reuse {@link ThumbnailFragment}
 */
public class ThumbnailActivity extends AppCompatActivity {
    public static final String TITLE_TAG = "TITLE_TAG"; // string extra for the toolbar title
    private ThumbnailFragment mThumbnailFragment;
    private NetworkRequest.RequestType mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thumbnail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra(TITLE_TAG);
        getSupportActionBar().setTitle(title);

        String value = getIntent().getStringExtra(ThumbnailFragment.FRAGMENT_TYPE);
        // valueOf throws if the extra is missing or is not a RequestType name, so every caller
        // must put a valid name under FRAGMENT_TYPE.
        mType = NetworkRequest.RequestType.valueOf(value);

        mThumbnailFragment = new ThumbnailFragment();
        Bundle args = new Bundle();
        args.putString(ThumbnailFragment.FRAGMENT_TYPE, mType.name());
        // The toolbar title doubles as the fragment's KEY_FEATURED_NAME, which the fragment uses
        // as the name in FEATURED and CATEGORIES requests.
        args.putString(ThumbnailFragment.KEY_FEATURED_NAME, title);
        // Only CATEGORIES forwards the extra info. When it is present, the fragment requests by
        // color instead of by name.
        if (mType == NetworkRequest.RequestType.CATEGORIES) {
            String extraInfo = getIntent().getStringExtra(ThumbnailFragment.FRAGMENT_CATEGORIES_EXTRA_INFO);
            args.putString(ThumbnailFragment.FRAGMENT_CATEGORIES_EXTRA_INFO, extraInfo);
        }
        mThumbnailFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Using replace means a new fragment built from these arguments takes the holder on every
        // onCreate, including after recreation.
        transaction.replace(R.id.featured_fragment_thumbnail_holder, mThumbnailFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdsManager.getInstance(this).showAd(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;

        switch (id) {
            case android.R.id.home:
                // Up navigation depends on a parent activity declared for this activity in the
                // manifest.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
// when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }

        return handled;
    }
}
