package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in its method signatures; SDK 35
 * lacks it, so this empty class lets the shadow load.
 */
public final class WallpaperDescription {
}
