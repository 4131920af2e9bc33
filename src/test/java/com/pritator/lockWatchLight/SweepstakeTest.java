/*
 * Robolectric test of the sweepstake activity. Opened with contest terms, it must show them and
 * capture the clock drawn in its surface into the preview. It must then show the submit form,
 * which refuses an entry with only a name.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritator.lockWatchLight.standalone.WpSweepstake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SweepstakeTest {

	/**
	 * The surface is drawn through Frames.show before the screenshot button is clicked, so the
	 * preview has a frame to take; package-visible for reuse by other tests.
	 */
	static WpSweepstake openWithCapturedFrame() {
		Intent terms = new Intent(RuntimeEnvironment.getApplication(), WpSweepstake.class)
				.putExtra("terms", "Draw on 1 March");
		WpSweepstake sweepstake = Robolectric.buildActivity(WpSweepstake.class, terms).setup().get();
		Frames.show(sweepstake.findViewById(R.id.sweepstakeSurfaceView));
		sweepstake.findViewById(R.id.takeScreenshotButton).performClick();
		return sweepstake;
	}

	@Test
	public void capturesFrameIntoPreviewAndRefusesIncompleteForm() {
		// Sticky, so the clock drawn in the sweepstake's surface shows this level as "BAT:55%" as
		// soon as its receiver registers.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 55));
		WpSweepstake sweepstake = openWithCapturedFrame();
		assertTrue(Frames.texts().toString(), Frames.texts().contains("BAT:55%"));
		assertEquals("Draw on 1 March", ((TextView) sweepstake.findViewById(R.id.termsCondsText)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) sweepstake.findViewById(R.id.previewImageView)).getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, sweepstake.findViewById(R.id.submitScreenshotLayout).getVisibility());

		((TextView) sweepstake.findViewById(R.id.nameTextEdit)).setText("Ann");
		// With the e-mail left empty, submit must give the contestFormError toast.
		sweepstake.findViewById(R.id.submitButton).performClick();
		assertEquals(sweepstake.getString(R.string.contestFormError), ShadowToast.getTextOfLatestToast());
	}
}
