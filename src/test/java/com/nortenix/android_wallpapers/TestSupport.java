package com.nortenix.android_wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;

import com.android.volley.RequestQueue;
import com.nortenix.android_wallpapers.image.ImageActivity;
import com.nortenix.android_wallpapers.image.ImageSaveHelper;
import com.nortenix.android_wallpapers.network.ImagesBean;
import com.nortenix.android_wallpapers.network.NetworkRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Starts the API stand-in and resets what the app keeps in static fields between tests. */
public final class TestSupport {
    private static RequestQueue previousQueue;

    private TestSupport() {}

    public static void startApp() throws Exception {
        ApiServer.start();
        // nothing that an earlier test asked for may reach this one's screens
        if (previousQueue != null) {
            previousQueue.cancelAll(request -> true);
            previousQueue.stop();
        }
        previousQueue = TICKApplication.mRequestQueue;
        // as on a device without Play services: the Facebook SDK then loads no ad
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        TICKApplication.mHotImagesList.clear();
        TICKApplication.mDailyImagesList.clear();
        TICKApplication.mFeaturedImagesList.clear();
        TICKApplication.mCategoriesImagesList.clear();
        NetworkRequest.loadingDailyPage = 1;
        NetworkRequest.loadingHotPage = 1;
        NetworkRequest.loadingFeaturedPage = 1;
        NetworkRequest.loadingCategoriesPage = 1;
        // the helper and FileProvider keep the folders of the app they first served; each test
        // has an app, and folders, of its own
        Field helper = ImageSaveHelper.class.getDeclaredField("mInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Idles the main looper (where Volley delivers) until the condition holds. */
    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The ids of a list of images, in order. */
    public static List<Integer> ids(List<ImagesBean.Image> images) {
        List<Integer> ids = new ArrayList<>();
        for (ImagesBean.Image image : images) {
            ids.add(image.getId());
        }
        return ids;
    }

    /** The fragment that MainActivity's pager shows at that tab, once shown. */
    public static Fragment showTab(MainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + tab);
    }

    /** Counts the requests of the app's queue, whose URL holds that part, that have finished. */
    public static AtomicInteger finished(String urlPart) {
        AtomicInteger count = new AtomicInteger();
        TICKApplication.mRequestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains(urlPart)) {
                count.incrementAndGet();
            }
        });
        return count;
    }

    /** Starts the app, waits for the daily tab's first page and opens the viewer over it there. */
    public static ActivityController<ImageActivity> openDailyViewer(int position) throws Exception {
        startApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        if (!waitUntil(() -> TICKApplication.mDailyImagesList.size() == 12)) {
            throw new AssertionError("the daily list did not load");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("KEY_FRAGMENT_TYPE", "DAILY")
                .putExtra("KEY_IMAGE_POSITION", position);
        return Robolectric.buildActivity(ImageActivity.class, intent).setup();
    }
}
