/*
 * Checks the dashboard activity with default presets. With nothing bought the banner layout shows,
 * and the buttons open a store page, the standalone screen and the live wallpaper chooser, the
 * last of which also closes the dashboard. The second test stores a purchase code before the
 * activity is built, so the banner layout is gone.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.standalone.WpDashboard;
import com.pritator.lockWatchLight.standalone.WpStandAlone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void setUp() {
		new DefaultPreferencePreset();
	}

	@Test
	public void buttonsOpenStoreChooserAndStandAlone() {
		WpDashboard dashboard = Robolectric.buildActivity(WpDashboard.class).setup().get();
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.admobLayout).getVisibility());

		dashboard.findViewById(R.id.flares).performClick();
		Intent store = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the scheme is checked, so any store page passes.
		assertEquals("market", store.getData().getScheme());

		dashboard.findViewById(R.id.imageButton4).performClick();
		assertEquals(WpStandAlone.class.getName(),
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

		dashboard.findViewById(R.id.imageButton1).performClick();
		// The chooser is started for a result, so it is read from the for-result record rather
		// than from getNextStartedActivity.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void bannerHiddenInFullVersion() {
		new ProtectedStorage(RuntimeEnvironment.getApplication().getSharedPreferences(
				SharedPreference.getGlobalFile(), Context.MODE_PRIVATE)).setFullVersionsPurchased(1L);
		WpDashboard dashboard = Robolectric.buildActivity(WpDashboard.class).setup().get();
		assertEquals(View.GONE, dashboard.findViewById(R.id.admobLayout).getVisibility());
	}
}
