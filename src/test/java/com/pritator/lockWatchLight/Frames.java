/*
 * Helpers that start drawing the way the system does and read back the result. show and wallpaper
 * bring up a 480x800 surface and return the current draw thread's screenshot. texts records each
 * drawText of one frame drawn into a spare canvas, and drawnPixels counts what differs from the
 * background.
 */
package com.pritator.lockWatchLight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests read off a drawn screen.
 */
public class Frames {
	/**
	 * Gives the surface view its surface, as the system does once it shows, and returns the frame
	 * that the running draw thread then draws.
	 */
	public static Bitmap show(View surfaceView) {
		BitmapSurfaceShadow.show(surfaceView, 480, 800);
		// Reads the singleton thread, so the surface's callbacks must already have started one.
		return DrawWorkerThread.getInstance().getScreenshot();
	}

	/**
	 * Starts the live wallpaper as the system does, with a 480x800 surface, and returns the frame
	 * that its engine draws.
	 */
	public static Bitmap wallpaper() {
		WpClock clock = Robolectric.buildService(WpClock.class).create().get();
		WallpaperService.Engine engine = clock.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		engine.onVisibilityChanged(true);
		return UtilityManager.getInstance().getWorkerThread().getScreenshot();
	}

	/**
	 * The texts that the running wallpaper draws in its next frame.
	 */
	public static List<String> texts() {
		final List<String> texts = new ArrayList<>();
		// drawText records each string and still draws it, so the frame itself is unchanged.
		Canvas recorder = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		UtilityManager.getInstance().getWorkerThread().drawNextFrame(recorder, RuntimeEnvironment.getApplication());
		return texts;
	}

	/**
	 * Pixels that differ from the frame's top-left corner, which shows the background.
	 */
	public static int drawnPixels(Bitmap frame) {
		int background = frame.getPixel(0, 0);
		int drawn = 0;
		// Steps by two in each direction, so only a quarter of the pixels are sampled. Example: a
		// 480x800 frame samples 240 * 400 = 96000.
		for (int y = 0; y < frame.getHeight(); y += 2) {
			for (int x = 0; x < frame.getWidth(); x += 2) {
				if (frame.getPixel(x, y) != background) {
					drawn++;
				}
			}
		}
		return drawn;
	}
}
