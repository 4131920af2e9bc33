/*
 * Robolectric shadow of WallpaperManager that overrides only getDrawable; everything else comes
 * from ShadowWallpaperManager.
 */
package com.pritator.lockWatchLight;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The host's system wallpaper: a device always has one, Robolectric's WallpaperManager has none,
 * so getDrawable() gives a blank one of the display's size.
 */
@Implements(WallpaperManager.class)
public class SystemWallpaperShadow extends ShadowWallpaperManager {
	@Implementation
	protected Drawable getDrawable() {
		DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
		Drawable wallpaper = new BitmapDrawable(Resources.getSystem(),
				Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888));
		wallpaper.setBounds(0, 0, display.widthPixels, display.heightPixels);
		return wallpaper;
	}
}
