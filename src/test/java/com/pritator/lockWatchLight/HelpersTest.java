/*
 * Exercises the helper classes against Robolectric's application context: PrefManager's typed
 * writes and bulk read, DebugLog's dumps and clears of a named preferences file, and the print of
 * the default preference pool. The printers' output is checked through the log, which logged
 * collects under the printing class's full name, so every assertion depends on the exact text
 * those printers emit.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pritator.lockWatchLight.core.DefaultPreferencePool;
import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.debug.DebugLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * Joins every message ShadowLog holds for a tag equal to the class's full name, one per line,
	 * and returns an empty string when nothing was logged under that tag.
	 */
	private static String logged(Class<?> source) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(source.getName())) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	@Test
	public void helpersReadWriteAndPrintPreferences() {
		Context context = RuntimeEnvironment.getApplication();
		PrefManager prefs = new PrefManager();
		prefs.saveIntPref(context, "fontOpacity", 80);
		prefs.saveStringPref(context, "weatherCity", "Bern");
		// getPrefs loads the stored values into the object's fields; bgOpacity is never saved
		// here, so the expected 100 comes without any write in this test.
		prefs.getPrefs(context);
		assertEquals(80, prefs.fontOpacity);
		assertEquals("Bern", prefs.weatherCity);
		assertEquals(100, prefs.bgOpacity);

		DebugLog.putSharedPreferencesXMLConfig(context, "preset-9", "wpclock.preset.time.fontColor", "red");
		DebugLog.printSharedPreferencesXMLConfig(context, "preset-9");
		assertTrue(logged(DebugLog.class).contains("key / value: wpclock.preset.time.fontColor / red"));
		// Clearing must leave the named file empty, which is checked by opening the same name
		// again.
		DebugLog.clearSharedPreferencesXMLConfig(context, "preset-9");
		assertTrue(context.getSharedPreferences("preset-9", 0).getAll().isEmpty());

		context.getSharedPreferences(SharedPreference.getGlobalFile(), 0).edit()
				.putString("wpclock.general.currentWpPreset", "preset-3").commit();
		// The key written just above contains the text passed here, and the log must show that key
		// with its value.
		DebugLog.printAllSharedPreferencesForWidget(context, "currentWp");
		assertTrue(logged(DebugLog.class).contains("key / value: wpclock.general.currentWpPreset / preset-3"));

		// The preset is constructed before the pool is printed, as the other classes do in setUp;
		// the assertion expects the weather location entry in that print.
		new DefaultPreferencePreset();
		DefaultPreferencePool.printDefaultPreferencePool();
		assertTrue(logged(DefaultPreferencePool.class).contains("wpclock.preset.weather.location=Frankfurt am Main (DE)"));
	}
}
