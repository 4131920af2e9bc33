/*
 * Checks ProtectedStorage's demo and purchase rules by moving Robolectric's system clock. The core
 * package is instrumented so its reads of the current time follow ShadowSystemClock, which
 * advanceBy then moves forward by days; each test starts from a fresh global preferences file.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pritator.lockWatchLight.core")
public class ProtectedStorageTest {
	private ProtectedStorage storage;

	@Before
	public void setUp() {
		new DefaultPreferencePreset();
		storage = new ProtectedStorage(RuntimeEnvironment.getApplication()
				.getSharedPreferences(SharedPreference.getGlobalFile(), Context.MODE_PRIVATE));
	}

	@Test
	public void demoUnlocksUntilExpiryOnceAndThenAsksForOneReset() {
		// A fresh install has no full version and may start a demo.
		assertFalse(storage.isFullVersion());
		assertTrue(storage.canStartDemo());

		storage.startDemo();
		assertTrue(storage.isFullVersion());
		assertFalse(storage.canStartDemo());
		// While the demo runs there is nothing to delete.
		assertFalse(storage.checkDeletePreferences());

		// Four days passes the expiry: a second startDemo grants nothing, and
		// checkDeletePreferences reports true once, then false.
		ShadowSystemClock.advanceBy(Duration.ofDays(4));
		assertFalse(storage.isFullVersion());
		storage.startDemo();
		assertFalse(storage.isFullVersion());
		assertTrue(storage.checkDeletePreferences());
		assertFalse(storage.checkDeletePreferences());
	}

	@Test
	public void clockSetBackBeforeTheDemoStartedGivesNoFullVersion() {
		storage.startDemo();
		SharedPreferences global = RuntimeEnvironment.getApplication()
				.getSharedPreferences(SharedPreference.getGlobalFile(), Context.MODE_PRIVATE);
		long expires = global.getLong("wpclock.general.demoExpires", 0);
		// Pushing the stored expiry two days later looks, from the stored values, like a clock set
		// back; the demo then gives no full version at all.
		global.edit().putLong("wpclock.general.demoExpires", expires + Duration.ofDays(2).toMillis()).commit();
		assertFalse(storage.isFullVersion());
	}

	@Test
	public void storedPurchaseGivesFullVersionAndKeepsPresetsAfterDemo() {
		storage.startDemo();
		// A recorded purchase count of one keeps the full version after the demo expires, and no
		// presets are flagged for deletion.
		storage.setFullVersionsPurchased(1L);
		ShadowSystemClock.advanceBy(Duration.ofDays(4));

		assertTrue(storage.isFullVersion());
		assertFalse(storage.checkDeletePreferences());
	}
}
