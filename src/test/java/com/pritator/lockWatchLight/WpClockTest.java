package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WpClockTest {

	@Test
	public void engineDrawsFrameWithPresetBackgroundColour() {
		WpClock clock = Robolectric.buildService(WpClock.class).create().get();
		WallpaperService.Engine engine = clock.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);

		Bitmap frame = UtilityManager.getInstance().getWorkerThread().getScreenshot();

		assertEquals(0xff000000, frame.getPixel(2, 2));
	}
}
