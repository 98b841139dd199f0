package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this API 36 class in a method signature;
 * android-all 15 lacks it, so the shadow can't load on SDK 35 without this empty stand-in.
 */
public final class WallpaperDescription {
}
