/*
 * Robolectric tests of the two stand-alone clock activities, WpStandAlone and WpSA, which share
 * one check. The clock's surface must draw a black frame with the clock on it. A wake lock must be
 * held only while the activity is visible and on power, as power and battery broadcasts arrive. A
 * third test keeps the draw thread alive when the surface's canvas is not ready.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.pritator.lockWatchLight.standalone.WpSA;
import com.pritator.lockWatchLight.standalone.WpStandAlone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StandAloneTest {

	/**
	 * surfaceParent must hold the clock's surface view as its first child, and the controller must
	 * already be set up and visible.
	 */
	private static void assertDrawsAndHoldsWakeLockOnPower(ActivityController<? extends Activity> controller,
			ViewGroup surfaceParent) {
		Bitmap frame = Frames.show(surfaceParent.getChildAt(0));
		// 0xff000000 is opaque black at the corner, and Frames.drawnPixels must count more than
		// 500 for the frame.
		assertEquals(0xff000000, frame.getPixel(0, 0));
		assertTrue(Frames.drawnPixels(frame) > 500);
		assertTrue(UtilityManager.getInstance().isStandAlone());

		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		controller.get().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wakeLock.isHeld());
		controller.get().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wakeLock.isHeld());
		// The battery broadcast alone also switches the lock: EXTRA_PLUGGED 0 means on battery and
		// releases it, and BATTERY_PLUGGED_USB takes it again.
		controller.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wakeLock.isHeld());
		controller.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wakeLock.isHeld());
		// Stopping the activity releases the lock even though the last broadcast said plugged in.
		controller.stop();
		assertFalse(wakeLock.isHeld());

		// Hidden, the clock takes no lock on power; shown again on battery, it lets the lock go.
		controller.get().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wakeLock.isHeld());
		// Sent sticky so that the receiver registered again on restart gets this unplugged state
		// at once, as the current battery state.
		controller.get().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		controller.restart();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wakeLock.isHeld());
		controller.stop();

		// Every registration ends with the activity, so the wallpaper started next registers its own.
		controller.destroy();
		assertTrue(shadowOf(controller.get().getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
		Frames.wallpaper();
		// EXTRA_LEVEL 55 reaches the new wallpaper's receiver and is drawn as "BAT:55%".
		controller.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 55));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Frames.texts().toString(), Frames.texts().contains("BAT:55%"));
	}

	@Test
	public void standAloneClockDrawsAndKeepsScreenOnWhileOnPower() {
		ActivityController<WpStandAlone> controller = Robolectric.buildActivity(WpStandAlone.class).setup();
		assertDrawsAndHoldsWakeLockOnPower(controller,
				(ViewGroup) controller.get().findViewById(android.R.id.content));
	}

	@Test
	public void secondScreenClockDrawsInItsLayoutAndKeepsScreenOnWhileOnPower() {
		ActivityController<WpSA> controller = Robolectric.buildActivity(WpSA.class).setup();
		assertDrawsAndHoldsWakeLockOnPower(controller,
				(ViewGroup) controller.get().findViewById(R.id.linearLayout1));
	}

	@Test
	public void drawThreadOutlivesASurfaceThatIsNotReady() throws Exception {
		WpStandAlone clock = Robolectric.buildActivity(WpStandAlone.class).setup().get();
		ViewGroup content = clock.findViewById(android.R.id.content);
		// The surface is created without its canvas yet, so lockCanvas gives null.
		clock.surfaceCreated(((SurfaceView) content.getChildAt(0)).getHolder());
		// 300 ms gives the worker thread time to try a draw with the null canvas; it must still be
		// alive afterwards.
		Thread.sleep(300);
		assertTrue(UtilityManager.getInstance().getWorkerThread().isAlive());
	}
}
