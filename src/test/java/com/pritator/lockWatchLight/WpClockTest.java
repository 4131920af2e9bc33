/*
 * Starts the wallpaper through Frames.wallpaper and checks its first frame and the stored version.
 * It then checks the battery level drawn after a broadcast and the telephony text after preference
 * changes.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;

import com.pritator.lockWatchLight.core.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WpClockTest {

	@Test
	public void engineDrawsWidgetsStoresVersionAndFollowsBattery() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap frame = Frames.wallpaper();
		assertEquals(0xff000000, frame.getPixel(2, 2));
		assertTrue(Frames.drawnPixels(frame) > 500);
		// The engine must store wpclock.version as 1 in the global file; 0 is the default when the
		// key is absent.
		assertEquals(1, context.getSharedPreferences(SharedPreference.getGlobalFile(), 0).getInt("wpclock.version", 0));

		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 55).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		// Idling delivers the plain broadcast to the wallpaper's receiver before the drawn texts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Frames.texts().toString(), Frames.texts().contains("BAT:55%"));

		// With signal strength hidden, the telephony line still shows its text.
		SharedPreference.setBool(context, "wpclock.preset.telephony.signalStrength", false);
		SharedPreference.setString(context, "wpclock.preset.telephony.indicator", "NO PHONE");
		// loadConfig runs after both writes, so the running wallpaper uses them before the texts
		// are checked.
		SharedPreference.loadConfig(context);
		assertTrue(Frames.texts().toString(), Frames.texts().contains("NO PHONE"));
	}
}
