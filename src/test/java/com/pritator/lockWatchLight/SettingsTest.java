/*
 * Robolectric tests of the settings. The Preferences activity must build eight headers, each
 * naming a fragment, and every screen in SCREENS must open through Settings.open with rows that
 * all inflate. The welcome dialog must keep showing until its positive button is pressed.
 * PreferenceGenerator must nest generated rows into screens by their dotted prefix.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.pritator.lockWatchLight.core.AbstractWidgetPreference;
import com.pritator.lockWatchLight.core.PreferenceGenerator;
import com.pritator.lockWatchLight.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Names handed to Settings.open, one per screen; each must give a screen with at least one
	 * row, so a name added here needs a matching screen.
	 */
	private static final String[] SCREENS = { "General", "Appearance", "AppearanceGlobal", "AppearanceGeneral",
			"AppearanceTime", "AppearanceWeekday", "AppearanceMonth", "AppearanceDate", "AppearanceYear",
			"AppearanceElementOfYear", "AppearanceThelephony", "AppearanceWifi", "AppearanceBattery",
			"AppearanceWeather", "Background", "Animations", "Effects", "Presets", "Contest", "About" };

	@Test
	public void everyHeaderOpensItsScreenAndEveryRowBinds() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		List<PreferenceActivity.Header> headers = new ArrayList<>();
		// onBuildHeaders fills the list passed to it; a header without a fragment would open no
		// screen, hence the null check on each.
		settings.onBuildHeaders(headers);
		assertEquals(8, headers.size());
		for (PreferenceActivity.Header header : headers) {
			assertNotNull(header.fragment);
		}
		for (String name : SCREENS) {
			PreferenceFragment screen = Settings.open(name);
			PreferenceGroup rows = screen.getPreferenceScreen();
			assertTrue(name, rows.getPreferenceCount() > 0);
			for (int i = 0; i < rows.getPreferenceCount(); i++) {
				// getView with no view to reuse makes each row build and bind a fresh view inside
				// the screen's list, so a row that throws or gives null fails, labelled with its
				// screen name.
				assertNotNull(name, rows.getPreference(i).getView(null, screen.getListView()));
			}
		}
	}

	@Test
	public void welcomeShowsUntilOkDontShowAgain() {
		Robolectric.buildActivity(Preferences.class).setup();
		AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		welcome.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs what the click posted before the next activity is built, so
		// the next start sees the stored choice.
		shadowOf(Looper.getMainLooper()).idle();

		// Without the reset, getLatestDialog could still return the previous activity's dialog,
		// and the check after the next start would test the wrong one.
		ShadowDialog.reset();
		Robolectric.buildActivity(Preferences.class).setup();
		welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowDialog.reset();
		Robolectric.buildActivity(Preferences.class).setup();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	private static AbstractWidgetPreference widgetPreference(String screenPrefix) {
		// AbstractWidgetPreference is abstract, so an empty anonymous subclass is made;
		// screenPrefix fills both of the last two arguments.
		return new AbstractWidgetPreference(RuntimeEnvironment.getApplication(), "wpclock.preset", screenPrefix, screenPrefix) {
		};
	}

	@Test
	public void generatedSettingsHangEveryScreenUnderTheShallowestPrefix() {
		// The last dotted part names the row and the rest its screen: "screen1.time" lands
		// straight in "screen1", while "screen1.weather.location.city" lands in
		// "screen1.weather.location", so "screen1" ends with two children, this row and the screen
		// "screen1.weather".
		AbstractWidgetPreference time = widgetPreference("screen1.time");
		AbstractWidgetPreference city = widgetPreference("screen1.weather.location.city");
		PreferenceGenerator.addPreferenceConfigToGenerator(time);
		PreferenceGenerator.addPreferenceConfigToGenerator(city);
		Robolectric.buildActivity(PreferenceGenerator.class).setup();

		PreferenceScreen first = (PreferenceScreen) PreferenceGenerator.getPreferenceRoot().getPreference(0);
		assertEquals("screen1", first.getTitle());
		assertEquals(2, first.getPreferenceCount());
		// Identity, not equality: the generator hangs the very object registered, not a copy.
		assertTrue(first.getPreference(0) == time);
		// "screen1.weather" holds no preference of its own, yet gets the screen between.
		PreferenceScreen weather = (PreferenceScreen) first.getPreference(1);
		assertEquals("screen1.weather", weather.getTitle());
		PreferenceScreen location = (PreferenceScreen) weather.getPreference(0);
		assertEquals("screen1.weather.location", location.getTitle());
		assertTrue(location.getPreference(0) == city);
	}
}
