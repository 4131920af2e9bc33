package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WpClockTest {

	@Test
	public void engineDrawsWidgetsOverPresetBackgroundColour() {
		Bitmap frame = Frames.wallpaper();

		assertEquals(0xff000000, frame.getPixel(2, 2));
		assertTrue(Frames.drawnPixels(frame) > 500);
	}
}
