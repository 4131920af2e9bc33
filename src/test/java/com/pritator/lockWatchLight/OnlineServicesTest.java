/*
 * Drives the app's network-backed features end to end under Robolectric against the server held by
 * the SERVICES class rule: the promo code check, city suggestions in the weather location dialog,
 * image download from the online gallery page, and sweepstake submission. Each test opens a screen
 * or activity through Settings, acts on its views, then polls with Settings.waitFor until the
 * background work's result reaches the main thread as a toast, an adapter or a status text. It
 * runs with HttpClientTestRunner so that the httpclient classes come from the app's own library.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pritator.lockWatchLight.bitmap.OnlineGallery;
import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.preferences.PopupEditText;
import com.pritator.lockWatchLight.standalone.WpSweepstake;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(HttpClientTestRunner.class)
public class OnlineServicesTest {
	/**
	 * A class rule, so one server answers every test in the class; the sweepstake test reads the
	 * files it stored in its contestEntries directory.
	 */
	@ClassRule
	public static final StandInServer SERVICES = new StandInServer();

	private Context context;

	@Before
	public void setUp() {
		// Robolectric gives each test a fresh application, so preferences stored by the previous
		// test are gone before this runs.
		new DefaultPreferencePreset();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Wraps the global preferences file; tests use it to start the demo before a locked screen and
	 * to check the full-version state after a code is entered.
	 */
	private ProtectedStorage licence() {
		return new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(), 0));
	}

	@Test
	public void promoCodeIsRefusedAndUnlocksNothing() throws Exception {
		Settings.click(Settings.open("General"), "wpclock.general.promoCode");
		PopupEditText.editTextField.setText("FREE-2026");
		// Confirming the dialog returns before the code is checked; the refusal arrives later as a
		// toast, which is why the test polls for it.
		Settings.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String refused = context.getString(R.string.codeError1);
		Settings.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// A refused code must leave the licence state as it was.
		assertFalse(licence().isFullVersion());
	}

	@Test
	public void cityDialogSuggestsMatchingCitiesAndSavesTheChosenOne() throws Exception {
		// The demo is started so the weather screen runs as a full version; compare the locked
		// weather unit row in SettingsRowsTest, which shows naDemo without it.
		licence().startDemo();
		PreferenceFragment weather = Settings.open("AppearanceWeather");
		Settings.click(weather, "wpclock.preset.weather.location");
		AlertDialog dialog = Settings.latestDialog();
		AutoCompleteTextView city = dialog.findViewById(R.id.cityName);
		city.setText("Ber");
		// The adapter is set only once the lookup answers; for the prefix typed, the server
		// returns two cities, in the order checked below.
		Settings.waitFor(() -> city.getAdapter() != null);
		ListAdapter suggestions = city.getAdapter();
		assertEquals(2, suggestions.getCount());
		assertEquals("Berlin (DE)", suggestions.getItem(0));
		assertEquals("Bern (CH)", suggestions.getItem(1));

		city.setText("Bern (CH)");
		// The choice is made by typing the full suggestion text; the positive button stores it,
		// and idle lets the store finish on the main thread.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bern (CH)", SharedPreference.getString(context, "wpclock.preset.weather.location"));
	}

	@Test
	public void galleryDownloadBecomesTheWallpaperBackground() throws Exception {
		// Downloads need mounted external storage; the directory is created so the app has
		// somewhere to save.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		PreferenceFragment background = Settings.open("Background");
		// The internet button only requests the gallery activity; its intent is taken from the
		// settings activity and launched by hand, since Robolectric doesn't start activities on
		// its own.
		Settings.row(background, "wpclock.preset.bgImage.path").findViewById(R.id.buttonInternet).performClick();
		OnlineGallery gallery = Robolectric.buildActivity(OnlineGallery.class,
				shadowOf(background.getActivity()).getNextStartedActivity()).setup().get();
		WebView page = gallery.findViewById(R.id.webView1);
		assertEquals("https://download.gallery.example/", shadowOf(page).getLastLoadedUrl());
		// The page reaches the app through the bridge registered under the name wpclock;
		// callFromPage invokes it as the WebView would.
		Object wpclock = shadowOf(page).getJavascriptInterface("wpclock");

		// An image the server can't supply: the failure toast names the file and the background
		// path stays empty.
		Settings.callFromPage(wpclock, "download", "nowhere.png");
		Settings.waitFor(() -> "nowhere.png error!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("nowhere.png error!", ShadowToast.getTextOfLatestToast());
		assertEquals("", SharedPreference.getString(context, "wpclock.preset.bgImage.path"));

		Settings.callFromPage(wpclock, "download", "forest.png");
		// A successful download finishes the gallery; the file lands under wpclock/images on
		// external storage, becomes the background path, and the wallpaper drawn from it is
		// checked by its pixel at (240, 400).
		Settings.waitFor(gallery::isFinishing);
		File saved = new File(Environment.getExternalStorageDirectory(), "wpclock/images/forest.png");
		assertEquals(saved.getPath(), SharedPreference.getString(context, "wpclock.preset.bgImage.path"));
		assertEquals(context.getString(R.string.downloadDone), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.rgb(40, 140, 60), Frames.wallpaper().getPixel(240, 400));

		// Storage that can't be written fails the next download; the last image stays.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		Settings.callFromPage(wpclock, "download", "ocean.png");
		Settings.waitFor(() -> "ocean.png error!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ocean.png error!", ShadowToast.getTextOfLatestToast());
		// The path still points at forest.png, so a failed download never clears the previous
		// choice.
		assertEquals(saved.getPath(), SharedPreference.getString(context, "wpclock.preset.bgImage.path"));
	}

	@Test
	public void completeSweepstakeEntryIsSubmittedWithItsScreenshot() throws Exception {
		// Opens the sweepstake screen with a captured wallpaper frame, which is the screenshot
		// that gets uploaded.
		WpSweepstake sweepstake = SweepstakeTest.openWithCapturedFrame();
		((TextView) sweepstake.findViewById(R.id.nameTextEdit)).setText("Ann Example");
		((TextView) sweepstake.findViewById(R.id.emailTextEdit)).setText("ann@example.org");
		((CheckBox) sweepstake.findViewById(R.id.termsCheckBox)).setChecked(true);
		// With every field filled and the terms accepted, submit starts the upload, and the status
		// shows the uploadImg text at once, before the server answers.
		sweepstake.findViewById(R.id.submitButton).performClick();
		TextView status = sweepstake.findViewById(R.id.statusTextView);
		assertEquals(context.getString(R.string.uploadImg), status.getText().toString());

		// The status is then replaced with the server's reply, which starts with OK on success.
		Settings.waitFor(() -> status.getText().toString().startsWith("OK"));
		assertEquals("OK: entry 1 received", status.getText().toString());
		assertEquals("Ann Example\nann@example.org\n",
				new String(Files.readAllBytes(new File(SERVICES.contestEntries, "entry-1.txt").toPath())));
		assertTrue(new File(SERVICES.contestEntries, "entry-1.png").length() > 1000);
	}
}
