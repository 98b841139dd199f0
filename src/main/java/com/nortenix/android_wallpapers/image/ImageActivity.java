/*
 * Shows a full-screen, swipeable pager of wallpaper images, each fetched with Volley's ImageLoader
 * into a zoomable view, with footer controls to like, save, share or set the current image as
 * wallpaper. onCreate picks the image list from a static list on TICKApplication by the request
 * type in the intent, or copies a parcelled list for recommended images. When the pager builds its
 * last page, loadMore requests the next page, and onResponse appends it to that same list.
 * Selecting a page refreshes the like state, share intent, like count and the bottom sheet's
 * recommended images. A banner ad in slot 0 is shown or removed by lifecycle, sheet state and
 * tap-to-toggle UI.
 */
package com.nortenix.android_wallpapers.image;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.common.android.ads.AdsManager;
import com.common.android.ads.platform.mopub.MkBannerMopub;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.nortenix.android_wallpapers.R;
import com.nortenix.android_wallpapers.TICKApplication;
import com.nortenix.android_wallpapers.fastadapter.RecommendedImageItem;
import com.nortenix.android_wallpapers.network.ImageCache;
import com.nortenix.android_wallpapers.network.ImagesBean;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Receives paged image results as a NetworkRequest listener and recommended-image taps from the
 * bottom sheet's rows.
 */
public class ImageActivity extends AppCompatActivity implements NetworkRequest.NetworkRequestListener<ImagesBean>,
        RecommendedImageItem.ImageClickListener {
    private static final String TAG = "ImageActivity";
    /**
     * Intent extra key for the parcelled recommended list, read back by onCreate's default branch.
     */
    private static final String RECOMMENED_IMAGE_LIST = "RECOMMENED_IMAGE_LIST";
    /**
     * Backing list for the pager; for most request types this is the very list held by
     * TICKApplication, so appends made here also change the shared list.
     */
    private List<ImagesBean.Image> mData;
    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private ShareActionProvider shareActionProvider;
    private CheckBox mLikeBtn;
    private TextView mLikesNum;
    private PopupMenu mPopupMenu;
    private CheckBox mScreenBtn;
    /**
     * Chooses both the data source in onCreate and the request made in loadMore.
     */
    private NetworkRequest.RequestType mFragmentType;
    /**
     * Set only for CATEGORIES; when non-null, loadMore requests by color instead of by name.
     */
    private String mColorHexString;
    private String mFeaturedName;
    /**
     * Becomes true only after a final empty page, which stops instantiateItem from calling
     * loadMore again.
     */
    private boolean isLoading = false;
    /**
     * Images the bottom sheet has delivered for the current page, in delivery order; onImageClick
     * passes it whole to the next activity.
     */
    private ArrayList<ImagesBean.Image> mRecommendedImagesList;
    private STBottomSheet mSTBottomSheet;
    /**
     * Banner top margin, so adjustAdLayout places the ad just below the toolbar.
     */
    private int mToolBarHeight;

    /**
     * Maps each power of 1000 to its unit letter; floorEntry picks the largest key not above the
     * value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    /**
     * Formats a count with at most one decimal and a unit: 1234 gives 1.2K, 2000 gives 2K, 15000
     * gives 15K.
     */
    public static String formatLikeNumber(long value) {
        // Long.MIN_VALUE has no positive counterpart, so it is formatted as one above it rather
        // than negated into overflow.
        if (value == Long.MIN_VALUE) return formatLikeNumber(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatLikeNumber(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Divides by a tenth of the unit, keeping one extra digit: 1234 / (1000 / 10) = 12, which
        // stands for 1.2.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only for values below 10 units whose tenth digit is non-zero: 12
        // gives 1.2, but 20 gives 2 and 150 gives 15.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
    static {
        // Filled in class initialisation right after the map field is created, before
        // formatLikeNumber can run.
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Status bar is hidden before setContentView so the layout is measured full screen.
        super.onCreate(savedInstanceState);

        // Hide the status bar for this activity.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Uses the layout height declared for the toolbar, which is known before the view is
        // measured.
        mToolBarHeight = toolbar.getLayoutParams().height;

        // get request type
        String typename = getIntent().getStringExtra("KEY_FRAGMENT_TYPE");

        // With no type extra, mData stays null and the list lookups below would fail, so callers
        // must always supply the type.
        if (typename != null) {
            mFragmentType = NetworkRequest.RequestType.valueOf(typename);
            getSupportActionBar().setTitle(mFragmentType.getDescription());
            switch (mFragmentType) {
                case HOT:
                    mData = TICKApplication.mHotImagesList;
                    break;
                case DAILY:
                    mData = TICKApplication.mDailyImagesList;
                    break;
                // A copy, because onLikeBtnClicked adds to and removes from the shared liked list;
                // sharing it would shrink or grow the pager under the user.
                case LIKED:
                    mData = new ArrayList<>();
                    mData.addAll(TICKApplication.mLikedImagesList);
                    break;
                case FEATURED:
                    mData = TICKApplication.mFeaturedImagesList;
                    mFeaturedName = getIntent().getStringExtra("KEY_FEATURED_NAME");
                    getSupportActionBar().setTitle(mFeaturedName);
                    break;
                case CATEGORIES:
                    mData = TICKApplication.mCategoriesImagesList;
                    getSupportActionBar().setTitle(getIntent().getStringExtra("KEY_FEATURED_NAME"));
                    mFeaturedName = getIntent().getStringExtra("KEY_FEATURED_NAME");
                    mColorHexString = getIntent().getStringExtra("FRAGMENT_CATEGORIES_EXTRA_INFO");
                    break;
                // Reached for INVALID, the type onImageClick sends; the list comes from the
                // parcelled extra.
                default:
                    getSupportActionBar().setTitle(getString(R.string.image_activity_recommended_wallpapers));
                    ArrayList<ImagesBean.Image> list = getIntent().getParcelableArrayListExtra(RECOMMENED_IMAGE_LIST);
                    mData = new ArrayList<>();
                    mData.addAll(list);
                    break;
            }
        }

        // Defaults to the first image when no position is given.
        int imagePosition = getIntent().getIntExtra("KEY_IMAGE_POSITION", 0);

        // Set up the ViewPager with the sections adapter.
        ImageLoader.ImageCache imageCache = new ImageCache(false);
        mViewPager = (ViewPager) findViewById(R.id.container);
        mAdapter = new ViewPagerAdapter(imageCache);
        mViewPager.setAdapter(mAdapter);
        // Set before the page listener is added, so onPageSelected does not fire for the first
        // page; the like state, count and recommendations for it are set up by hand further down.
        mViewPager.setCurrentItem(imagePosition);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                checkLikedImage(position);
                setupShareIntent(position);
                // mLikesNum and mSTBottomSheet are assigned later in onCreate, but this callback
                // only runs after that, on later page changes.
                mLikesNum.setText(formatLikeNumber(mData.get(position).getLikes()));

                // The sheet starts over for each selected page, and so does the list its rows
                // index into.
                mRecommendedImagesList = null;
                // Each callback appends to the list reset just above, so rows keep lining up with
                // positions in mRecommendedImagesList.
                mSTBottomSheet.getRecommendedImages(mData.get(position).getId(), new STBottomSheet.OnRecommendedDataGet() {
                    @Override
                    public void receiveRecommendedData(ArrayList<ImagesBean.Image> list) {
                        if (mRecommendedImagesList == null)
                            mRecommendedImagesList = new ArrayList<>();
                        mRecommendedImagesList.addAll(list);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // set like button state
        mLikeBtn = (CheckBox) findViewById(R.id.footer_like_btn);
        // Initial like state for the starting page, since onPageSelected is not called for it.
        checkLikedImage(imagePosition);

        mLikesNum = (TextView) findViewById(R.id.liked_num);
        mLikesNum.setText(formatLikeNumber(mData.get(imagePosition).getLikes()));

        mVisible = true;
        mFooterView = findViewById(R.id.activity_image_footer_view);

        // recommended images
        mSTBottomSheet = new STBottomSheet(ImageActivity.this);
        // Removes the ad when the sheet leaves COLLAPSED and shows it again when the sheet returns
        // to COLLAPSED, each after a 10 ms post.
        mSTBottomSheet.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdsManager.getInstance(ImageActivity.this).removeAd(0);
                        }
                    }, 10);
                else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdsManager.getInstance(ImageActivity.this).showAd(0);
                        }
                    }, 10);
            }
        });

        // Fetches recommendations for the starting page; later pages are handled in
        // onPageSelected.
        mSTBottomSheet.getRecommendedImages(mData.get(imagePosition).getId(), new STBottomSheet.OnRecommendedDataGet() {
            @Override
            public void receiveRecommendedData(ArrayList<ImagesBean.Image> list) {
                if (mRecommendedImagesList == null)
                    mRecommendedImagesList = new ArrayList<>();
                mRecommendedImagesList.addAll(list);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_image, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem shareItem = menu.findItem(R.id.action_share);

        // Fetch and store ShareActionProvider
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        // Return true to display menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled; unknown items go to the superclass.
        boolean result = true;
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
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

                    // If Parent activity was launched in singleTop or singleTask mode,
                    // you will receive the existing parent instance through onNewIntent(),
                    // so do not forget to add Intent.FLAG_ACTIVITY_CLEAR_TOP.
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                }
                break;
            case R.id.action_report:
                // Picking any reason only shows a success toast; nothing is sent from here.
                new MaterialDialog.Builder(this)
                        .title(R.string.action_report)
                        .items(R.array.report_content)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                Toast.makeText(ImageActivity.this, R.string.report_successful, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .negativeText(R.string.button_negative) // Brings up a negative button
                        .show();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Populate the share intent with the current image URI information. Call
     * this whenever the page changes, or the image has changed.
     */
    private void setupShareIntent(int position) {
        // Only the current page's intent is set, so a neighbour page finishing its load does not
        // replace the share target.
        if (position == mViewPager.getCurrentItem() && !mData.isEmpty()) {
            // Finds the page view by the position tag set in instantiateItem; it is null if that
            // page is not built yet, and the image-load callback calls this again once the bitmap
            // arrives.
            View rootView = mViewPager.findViewWithTag(position);
            if (rootView != null) {
                STZoomImageView zoomImageView = (STZoomImageView) rootView.findViewById(R.id.zoomimageview);

                Bitmap bitmap = zoomImageView.getImageBitmap();
                ImagesBean.Image image = mData.get(mViewPager.getCurrentItem());
                // The helper builds a URI from the bitmap; when it returns null, the previous
                // share intent stays in place.
                Uri bmpUri = ImageSaveHelper.getInstance().share(image.getUrl(), image.getId(), bitmap);
                if (bmpUri != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    // Make sure it's an image
                    shareIntent.setType("image/jpeg");
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
    }

    /**
     * When the sheet is open, the ad is left hidden and the sheet's list is refreshed instead.
     */
    private void restoreAd() {
        adjustAdLayout();
        if (!mSTBottomSheet.isShown())
            AdsManager.getInstance(this).showAd(0);
        else
            mSTBottomSheet.refreshList();
    }

    /**
     * Moves the banner to the top, under the toolbar.
     */
    private void adjustAdLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        layoutParams.topMargin = mToolBarHeight;
        MkBannerMopub.getInstance(this).setLayout(layoutParams);
    }

    /**
     * Puts the banner layout back at the bottom before removing the ad.
     */
    private void removeAd() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        MkBannerMopub.getInstance(this).setLayout(layoutParams);
        AdsManager.getInstance(this).removeAd(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs before the ad teardown each time the activity leaves the foreground.
        TICKApplication.getInstance().cacheLiked();
        removeAd();
    }

    //---------------------------------------------------Control visible or not
    private boolean mVisible;
    private View mFooterView;
    /**
     * Runs the delayed show on the main thread; hide() uses it to cancel a pending show.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Shows the toolbar, footer, sheet and ad together.
     */
    private final Runnable mShowActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            mFooterView.setVisibility(View.VISIBLE);
            mSTBottomSheet.setVisible(View.VISIBLE);
            AdsManager.getInstance(ImageActivity.this).showAd(0);
        }
    };

    // Delay in milliseconds before the UI controls are shown again.
    private static final int UI_ANIMATION_DELAY = 200;

    /**
     * Called on each tap of a loaded image.
     */
    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Hides right away and cancels any show still waiting, so a quick tap pair ending in hide
     * leaves the UI hidden.
     */
    private void hide() {
        AdsManager.getInstance(this).removeAd(0);
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mFooterView.setVisibility(View.INVISIBLE);
        mSTBottomSheet.setVisible(View.INVISIBLE);
        mVisible = false;

        // Cancel any pending show of the UI elements
        mHideHandler.removeCallbacks(mShowActionBarRunnable);
    }

    /**
     * mVisible flips at once, but the controls appear only after UI_ANIMATION_DELAY (200 ms).
     */
    private void show() {
        mVisible = true;

        // Schedule a runnable to display UI elements after a delay
        mHideHandler.postDelayed(mShowActionBarRunnable, UI_ANIMATION_DELAY);
    }
    //---------------------------------------------------Control visible or not

    private void loadMore() {
        // Fetches the next page for the active type; types without a case here (such as LIKED and
        // INVALID) request nothing.
        switch (mFragmentType) {
            case HOT:
                NetworkRequest.hotImagesBeanRequest(this);
                break;
            case DAILY:
                NetworkRequest.dailyImagesBeanRequest(this);
                break;
            case FEATURED:
                NetworkRequest.featuredImagesBeanRequest(mFeaturedName, this);
                break;
            case CATEGORIES:
                if (mColorHexString == null)
                    NetworkRequest.categoriesImagesBeanRequestWithName(mFeaturedName, this);
                else
                    NetworkRequest.categoriesImagesBeanRequestWithColor(mColorHexString, this);
                break;
        }
    }

    /**
     * Sets the like checkbox from whether the image id is stored as liked.
     */
    private void checkLikedImage(int position) {
        ImagesBean.Image image = mData.get(position);
        boolean liked = ImageSaveHelper.getInstance().isImageLiked(image.getId());
        mLikeBtn.setChecked(liked);
    }

    /**
     * Takes the bitmap already shown on the current page, found by its position tag; nothing
     * happens if that page view is missing.
     */
    public void onSetWallpaperClicked(View view) {
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        try {
            View rootView = mViewPager.findViewWithTag(mViewPager.getCurrentItem());
            if (rootView != null) {
                STZoomImageView zoomImageView = (STZoomImageView) rootView.findViewById(R.id.zoomimageview);
                Bitmap bitmap = zoomImageView.getImageBitmap();
                if (bitmap != null)
                    myWallpaperManager.setBitmap(bitmap);
                Toast.makeText(ImageActivity.this, R.string.image_activity_set_wallpaper, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup and its listeners are built once, on the first click, and bound to the view from
     * that click.
     */
    public void showMenu(View v) {
        if (mScreenBtn == null)
            mScreenBtn = (CheckBox) v;
        if (mPopupMenu == null) {
            mPopupMenu = new PopupMenu(this, v);
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.lock_screen:
                            Toast.makeText(ImageActivity.this, "lock screen", Toast.LENGTH_SHORT).show();
                            return true;
                        case R.id.home_screen:
                            Toast.makeText(ImageActivity.this, "home screen", Toast.LENGTH_SHORT).show();
                            return true;
                        case R.id.both_screen:
                            Toast.makeText(ImageActivity.this, "both screen", Toast.LENGTH_SHORT).show();
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // Unchecks the button when the popup closes, so the next click that checks it opens
            // the popup again.
            mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    if (mScreenBtn.isChecked())
                        mScreenBtn.setChecked(false);
                }
            });
            mPopupMenu.inflate(R.menu.activity_image_menu_screen);
        }
        // The popup opens only when this click left the button checked.
        if (mScreenBtn.isChecked())
            mPopupMenu.show();
    }

    public void onLikeBtnClicked(View view) {
        // The checkbox has already toggled when this runs, so isChecked is the new state.
        final ImagesBean.Image image = mData.get(mViewPager.getCurrentItem());
        int num = image.getLikes();
        if (mLikeBtn.isChecked()) {
            // The liked list is updated only when the helper reports a successful save, and a
            // duplicate is not added.
            ImageSaveHelper.getInstance().addLike(image.getThumb_url(),
                    image.getId(), new ImageSaveHelper.ImageSaveListener() {
                @Override
                public void onSaveSucceed(Uri bitmapUri) {
                    if (!TICKApplication.mLikedImagesList.contains(image))
                        TICKApplication.mLikedImagesList.add(0, image);
                    String tip = getString(R.string.image_activity_add_like);
                    Toast.makeText(ImageActivity.this, tip, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSaveFail() {

                }
            });
            // The count is changed right away, without waiting for the save result.
            num++;
        } else {
            // Removal from the liked list happens at once; the toast only appears when the helper
            // reports the like was removed.
            TICKApplication.mLikedImagesList.remove(image);
            if (ImageSaveHelper.getInstance().removeLike(image.getId())) {
                String tip = getString(R.string.image_activity_remove_like);
                Toast.makeText(ImageActivity.this, tip, Toast.LENGTH_SHORT).show();
            }
            num--;
        }
        // Stored on the image object, so the new count is shown again when this page is selected
        // later.
        image.setLikes(num);
        mLikesNum.setText(formatLikeNumber(num));
    }

    public void onSaveBtnClicked(View view) {
        final ImagesBean.Image image = mData.get(mViewPager.getCurrentItem());
        // Downloads and stores the full-size image through the helper; a failure is ignored here.
        ImageSaveHelper.getInstance().save(image.getUrl(), image.getId(), new ImageSaveHelper.ImageSaveListener() {
            @Override
            public void onSaveSucceed(Uri bitmapUri) {
                String tip = getString(R.string.image_activity_save_successfully);
                Toast.makeText(ImageActivity.this, tip, Toast.LENGTH_SHORT).show();
                // Tell the media scanner about the new file so that it is immediately available to the user.
                MediaScannerConnection.scanFile(ImageActivity.this,
                        new String[]{bitmapUri.getPath()}, null, null);
            }

            @Override
            public void onSaveFail() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the recommendation sheet; only a second press leaves the activity.
        if (mSTBottomSheet.isShown())
            mSTBottomSheet.dismiss();
        else
            super.onBackPressed();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (volleyError != null) {
            volleyError.printStackTrace();
            Log.e(TAG, "Image Activity request error!");
        }

        // Decrements the shared page counter of the active type; other types leave all counters
        // alone.
        switch (mFragmentType) {
            case HOT:
                NetworkRequest.loadingHotPage--;
                break;
            case DAILY:
                NetworkRequest.loadingDailyPage--;
                break;
            case FEATURED:
                NetworkRequest.loadingFeaturedPage--;
                break;
            case CATEGORIES:
                NetworkRequest.loadingCategoriesPage--;
                break;
        }
        // Cleared so that reaching the last page again retries the request.
        isLoading = false;
    }

    @Override
    public void onResponse(ImagesBean imagesBean) {
        List<ImagesBean.Image> results = imagesBean.getImages();
        // New images are appended to mData, which for most types is the shared list, then the
        // pager is told its count changed.
        if (! results.isEmpty()) {
            mData.addAll(results);
            mAdapter.notifyDataSetChanged();
        } else {
            // An empty page while the server total is still above what is loaded (for example
            // total 50, loaded 40) leaves loading allowed so the next visit to the last page asks
            // again.
            if (imagesBean.getTotal() > mData.size()) {
                isLoading = false;
                return;
            }
            Log.i(TAG, "No more images!");
            // Otherwise all images are loaded, and isLoading stays true so instantiateItem stops
            // calling loadMore.
            isLoading = true;
            return;
        }
        isLoading = false;
    }

    @Override
    public void onImageClick(ImagesBean.Image image, int position) {
        // Opens a new instance with the INVALID type, so its onCreate reads the parcelled list and
        // starts at the tapped position, which indexes mRecommendedImagesList.
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("KEY_FRAGMENT_TYPE", NetworkRequest.RequestType.INVALID.name());
        intent.putExtra("KEY_IMAGE_POSITION", position);
        intent.putParcelableArrayListExtra(RECOMMENED_IMAGE_LIST, mRecommendedImagesList);
        startActivity(intent);
    }

    /**
     * A {@link PagerAdapter} allow the ImageActivity fully browse the image in ViewPager.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * Screen size is passed as the maximum decode size for each image request.
         */
        private final DisplayMetrics metrics = getResources().getDisplayMetrics();
        private final ImageLoader imageLoader;

        public ViewPagerAdapter(ImageLoader.ImageCache imageCache) {
            // All pages share one loader over the application's request queue and the given memory
            // cache.
            this.imageLoader = new ImageLoader(TICKApplication.mRequestQueue, imageCache);
        }

        @Override
        public int getCount() {
            // Grows as onResponse appends pages to mData.
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Recycles the page's bitmap before the view is removed.
            View view = (View) object;
            STZoomImageView zoom = (STZoomImageView) view.findViewById(R.id.zoomimageview);
            Bitmap bitmap = zoom.getImageBitmap();
            if (bitmap != null)
                bitmap.recycle();
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // get data from online
            if (!isLoading && position == getCount()-1) {
                // load more data
                loadMore();
            }

            View view = LayoutInflater.from(ImageActivity.this)
                    .inflate(R.layout.activity_image_zoomimageview, null);
            container.addView(view);

            final STZoomImageView zoomImageView = (STZoomImageView) view.findViewById(R.id.zoomimageview);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            String url = mData.get(position).getUrl();

            // Loads the image at up to screen size; until it arrives, the progress bar stays
            // visible.
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    if (imageContainer.getBitmap() != null) {
                        // The tap-to-toggle listener is attached only once a bitmap is shown, so
                        // taps on a page still loading do nothing.
                        zoomImageView.setImageBitmapResetBase(imageContainer.getBitmap(), true);
                        progressBar.setVisibility(View.GONE);
                        // Refreshes the share intent now that this page's bitmap exists; it has no
                        // effect unless this is the current page.
                        setupShareIntent(position);
                        zoomImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggle();
                            }
                        });
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }, metrics.widthPixels, metrics.heightPixels, ImageView.ScaleType.CENTER_CROP);
            // This tag is how setupShareIntent and onSetWallpaperClicked find the page view for a
            // position.
            view.setTag(position);
            return view;
        }
    }
}
