/*
 * Drives the settings screens through the Settings helper and checks what the general rows store,
 * show and start. Instrumenting the core package makes ProtectedStorage's System.currentTimeMillis
 * follow Robolectric's shadow clock. The demo test needs this to move four days ahead. Each test
 * builds default presets first, and purchase state is read back through ProtectedStorage on the
 * global file.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.standalone.WpSweepstake;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pritator.lockWatchLight.core")
public class GeneralSettingsTest {
	private Context context;

	@Before
	public void setUp() {
		new DefaultPreferencePreset();
		context = RuntimeEnvironment.getApplication();
	}

	private static Intent nextStarted(PreferenceFragment screen) {
		return shadowOf(screen.getActivity()).getNextStartedActivity();
	}

	private boolean isFullVersion() {
		// Mode 0 is MODE_PRIVATE.
		return new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(), 0)).isFullVersion();
	}

	@Test
	public void orderMeetsUnpaidStoreAndRestoreFindsNothing() {
		PreferenceFragment general = Settings.open("General");
		Settings.click(general, "wpclock.general.orderFull");
		// With no payment made, the order ends in the cancel toast and the restore unlocks
		// nothing.
		assertEquals(context.getString(R.string.purchaseCanceled), ShadowToast.getTextOfLatestToast());
		Settings.click(general, "wpclock.general.restorePurchase");
		assertFalse(isFullVersion());
	}

	@Test
	public void demoUnlocksWeatherRowsAndItsExpiryResetsPresetsOnce() {
		// Starts the shadow clock at the host's current time, which is where the demo's three days
		// are counted from.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		PreferenceFragment general = Settings.open("General");
		View demoRow = Settings.click(general, "wpclock.general.startDemo");
		Settings.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling three seconds of looper time runs the work the confirmation posted before the
		// state is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(isFullVersion());
		assertTrue(((TextView) demoRow.findViewById(R.id.summary)).getText().toString()
				.startsWith(context.getString(R.string.demoExpires)));

		// The weather unit row takes the press only because the demo unlocked it, and the press
		// stores true.
		View unit = Settings.row(Settings.open("AppearanceWeather"), "wpclock.preset.weather.unit");
		unit.performClick();
		assertTrue(SharedPreference.getBoolean(context, "wpclock.preset.weather.unit"));
		SharedPreference.setBool(context, "wpclock.preset.time.format", true);

		// Four days go past the three-day demo, so the next wallpaper start sees a lapsed demo
		// with no purchase.
		ShadowSystemClock.advanceBy(Duration.ofDays(4));
		Frames.wallpaper();
		// That start reset the presets: the changed time format is back to false, and preset-1
		// carries the name default again.
		assertFalse(SharedPreference.getBoolean(context, "wpclock.preset.time.format"));
		assertEquals("default", context.getSharedPreferences("preset-1", 0).getString("presetName", null));

		SharedPreference.setBool(context, "wpclock.preset.time.format", true);
		// A second start keeps the new value, because checkDeletePreferences answers true only
		// once.
		Frames.wallpaper();
		assertTrue(SharedPreference.getBoolean(context, "wpclock.preset.time.format"));
	}

	@Test
	public void languageDialogStoresLanguageCountryVariant() {
		PreferenceFragment general = Settings.open("General");
		View row = Settings.row(general, "wpclock.preset.lang");
		assertEquals("English (United States)", ((TextView) row.findViewById(R.id.summary)).getText().toString());
		Settings.click(general, "wpclock.preset.lang");
		AlertDialog languages = Settings.latestDialog();
		ViewGroup list = languages.findViewById(R.id.linearLayout1);
		for (int i = 0; i < list.getChildCount(); i++) {
			View language = list.getChildAt(i);
			if (((TextView) language.findViewById(R.id.textView1)).getText().toString().equals("German (Germany)")) {
				language.findViewById(R.id.linearLayout1).performClick();
			}
		}
		// Language, country and variant are joined with hyphens, so an empty variant leaves a
		// trailing hyphen.
		assertEquals("de-DE-", SharedPreference.getString(context, "wpclock.preset.lang"));
		languages.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void linkRowsOpenTheirPages() {
		PreferenceFragment general = Settings.open("General");
		Settings.click(general, "wpclock.general.websiteLink");
		Intent website = nextStarted(general);
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://sample-app.example", website.getDataString());
		Settings.click(general, "wpclock.general.setRating");
		assertEquals("market://details?id=com.pritator.lockWatchLight", nextStarted(general).getDataString());
	}

	@Test
	public void bannerRowsHideBannerInFullVersion() {
		View banner = Settings.row(Settings.open("General"), "banner");
		assertEquals(View.VISIBLE, banner.findViewById(R.id.admobHolder).getVisibility());
		new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(), 0)).setFullVersionsPurchased(1L);
		banner = Settings.row(Settings.open("General"), "banner");
		// The screen is opened again after the purchase so the banner row is built with the new
		// state.
		assertEquals(View.GONE, banner.findViewById(R.id.mainAdMob).getVisibility());
	}

	@Test
	public void aboutShowsVersionLoadsPageAndOpensLocations() throws Exception {
		PreferenceFragment about = Settings.open("About");
		View row = Settings.row(about, "about");
		assertEquals("version: 1.0 (1)", ((TextView) row.findViewById(R.id.currVersion)).getText().toString());
		WebView page = row.findViewById(R.id.webview);
		assertEquals("https://app-site.example/inapp.html", shadowOf(page).getLastLoadedUrl());
		// The page reaches the app through the JavaScript interface registered as wpclock.
		// callFromPage calls its location method the way the page's script would.
		Object wpclock = shadowOf(page).getJavascriptInterface("wpclock");
		Settings.callFromPage(wpclock, "location", "http://app-site.example/help");
		assertEquals("http://app-site.example/help", nextStarted(about).getDataString());
	}

	@Test
	public void contestPageOpensSweepstakeWithItsTerms() throws Exception {
		PreferenceFragment contest = Settings.open("Contest");
		WebView page = Settings.row(contest, "contest").findViewById(R.id.webview);
		assertEquals("https://contest.example/contest.html", shadowOf(page).getLastLoadedUrl());
		Object aj = shadowOf(page).getJavascriptInterface("aj");
		// The started intent is read from the application's shadow, not the activity's, and it
		// must carry the terms as its extra.
		Settings.callFromPage(aj, "OpenContest", "Draw on 1 March");
		Intent sweepstake = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WpSweepstake.class.getName(), sweepstake.getComponent().getClassName());
		assertEquals("Draw on 1 March", sweepstake.getStringExtra("terms"));
	}
}
