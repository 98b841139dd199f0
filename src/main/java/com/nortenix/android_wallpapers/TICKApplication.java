/*
 * Sets up process-wide state when the application starts: the static instance, the Volley request
 * queue and the liked list read back from its JSON file. Every screen shares the static image
 * lists, and cacheLiked writes a snapshot of the liked list back through a temporary file. The
 * permission helpers split denied permissions by whether they were asked for before, with the
 * asked flags kept in a private preferences file. The directory helpers create their folders on
 * demand.
 */
package com.nortenix.android_wallpapers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nortenix.android_wallpapers.network.ImagesBean;
import com.nortenix.android_wallpapers.network.JsonHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-wide request queue, the image lists every screen pages over, the liked list
 * (kept in LIKED_FILE across restarts), the permission bookkeeping and the app's folders.
 */
public class TICKApplication extends Application {
    private static final String TAG = "TICKApplication";
    private static final String PERMISSIONS_PREFS = "permissions";
    private static final String LIKED_DIR = "liked_images";

    /**
     * Null until onCreate runs, so getInstance and isDebugMode must only be used after the
     * application has started.
     */
    private static TICKApplication mInstance;

    public static RequestQueue mRequestQueue;

    public static final List<ImagesBean.Image> mHotImagesList = new ArrayList<>();
    public static final List<ImagesBean.Image> mDailyImagesList = new ArrayList<>();
    public static final List<ImagesBean.Image> mFeaturedImagesList = new ArrayList<>();
    public static final List<ImagesBean.Image> mCategoriesImagesList = new ArrayList<>();
    public static final List<ImagesBean.Image> mLikedImagesList = new ArrayList<>();

    public static TICKApplication getInstance() {
        return mInstance;
    }

    /**
     * A debuggable build talks to the dev server and registers the ads test device.
     */
    public static boolean isDebugMode() {
        return (mInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mRequestQueue = Volley.newRequestQueue(this);

        // The lists are static and outlive an Application instance, so clearing first keeps a
        // second onCreate in the same process from duplicating the liked entries.
        mLikedImagesList.clear();
        File liked = new File(getFilesDir(), JsonHandler.LIKED_FILE);
        if (liked.exists()) {
            try {
                List<ImagesBean.Image> images = new JsonHandler(liked).readJsonStream();
                // Entries are added only after the whole file has been read, so a read error
                // leaves the list empty rather than partly filled.
                if (images != null) {
                    mLikedImagesList.addAll(images);
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to read the liked list", e);
            }
        }
    }

    /**
     * Writes the liked list to LIKED_FILE_TMP and then puts it in place of LIKED_FILE, so a
     * failed write never leaves a half-written list behind.
     */
    public synchronized void cacheLiked() {
        File tmp = new File(getFilesDir(), JsonHandler.LIKED_FILE_TMP);
        try {
            // A copy is written, so the writer iterates a snapshot rather than the static list
            // that other code may change meanwhile.
            new JsonHandler(tmp).writeJsonStream(new ArrayList<>(mLikedImagesList));
            if (!tmp.renameTo(new File(getFilesDir(), JsonHandler.LIKED_FILE))) {
                Log.e(TAG, "Failed to replace the liked list");
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to write the liked list", e);
        }
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return the permissions that are not granted and were never asked for
     */
    public ArrayList<String> findUnAskedPermissions(List<String> permissions) {
        ArrayList<String> result = new ArrayList<>();
        for (String perm : permissions) {
            // Granted permissions appear in neither result. For example, with A granted, B denied
            // and never asked, and C denied after being asked, this returns [B] and
            // findRejectedPermissions returns [C].
            if (!hasPermission(perm) && !isAsked(perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    /**
     * @return the permissions that are not granted though they were asked for before
     */
    public ArrayList<String> findRejectedPermissions(List<String> permissions) {
        ArrayList<String> result = new ArrayList<>();
        for (String perm : permissions) {
            if (!hasPermission(perm) && isAsked(perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    public void markAsAsked(String permission) {
        // The key is the permission name itself; apply updates the in-memory preferences at once
        // and writes to disk in the background.
        getPermissionsPrefs().edit().putBoolean(permission, true).apply();
    }

    private boolean isAsked(String permission) {
        return getPermissionsPrefs().getBoolean(permission, false);
    }

    private SharedPreferences getPermissionsPrefs() {
        return getSharedPreferences(PERMISSIONS_PREFS, Context.MODE_PRIVATE);
    }

    public File getDiskCacheDir(String uniqueName) {
        return makeDir(new File(getCacheDir(), uniqueName));
    }

    public File getSaveImageDir() {
        return makeDir(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_display_name)));
    }

    public File getLikedImagesDirectory() {
        return makeDir(new File(getFilesDir(), LIKED_DIR));
    }

    private static File makeDir(File dir) {
        // The directory is returned even when creation fails, so callers may get a path that does
        // not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Failed to create " + dir);
        }
        return dir;
    }

    public Uri getUriForShareFile(File file) {
        // The authority must match the one declared for this package's FileProvider, and the file
        // must lie under one of that provider's configured paths.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty string rather than null.
            return "";
        }
    }
}
