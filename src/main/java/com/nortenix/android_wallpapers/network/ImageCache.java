package com.nortenix.android_wallpapers.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache over an LruCache sized in KiB. The shared cache serves every loader of
 * thumbnails and icons; a loader of full-size images keeps a cache of its own.
 */
public class ImageCache implements ImageLoader.ImageCache {
    private static final int CACHE_SIZE_KB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    private static LruCache<String, Bitmap> sSharedCache;
    private final LruCache<String, Bitmap> mCache;

    public ImageCache() {
        this(true);
    }

    public ImageCache(boolean shared) {
        if (!shared) {
            mCache = newCache();
        } else {
            if (sSharedCache == null) {
                sSharedCache = newCache();
            }
            mCache = sSharedCache;
        }
    }

    private static LruCache<String, Bitmap> newCache() {
        return new LruCache<String, Bitmap>(CACHE_SIZE_KB) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
