/*
 * Checks single settings rows after binding them through Settings: checkboxes, percent and index
 * sliders, the colour dialog, text entry, preset saving, the wifi signal option and a failing city
 * lookup. Each test asserts what the row shows and what SharedPreference then holds, and, where a
 * widget is involved, its live state or a drawn frame.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.preferences.PopupEditText;
import com.pritator.lockWatchLight.widget.HourMinuteWidget;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {
	private Context context;

	@Before
	public void setUp() {
		new DefaultPreferencePreset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void checkboxFlipsStoredValueAndWidget() {
		View row = Settings.row(Settings.open("AppearanceTime"), "wpclock.preset.time.format");
		TextView label = row.findViewById(R.id.ckbLabel);
		// The label names the current format, 12h while the stored value is false; each tap flips
		// both the label and the stored boolean, and HourMinuteWidget follows at once.
		assertEquals("12h", label.getText().toString());

		row.performClick();
		assertEquals("24h", label.getText().toString());
		assertTrue(SharedPreference.getBoolean(context, "wpclock.preset.time.format"));
		assertTrue(HourMinuteWidget.getInstance().is24hFormat());
		row.performClick();
		assertFalse(HourMinuteWidget.getInstance().is24hFormat());
	}

	@Test
	public void checkboxOfLockedFeatureShowsNaDemoAndIgnoresTaps() {
		View row = Settings.row(Settings.open("AppearanceWeather"), "wpclock.preset.weather.unit");
		// Without a started demo the weather unit row is locked: its summary reads naDemo and a
		// tap stores nothing.
		assertEquals(context.getString(R.string.naDemo), ((TextView) row.findViewById(R.id.summary)).getText().toString());
		row.performClick();
		assertFalse(SharedPreference.getBoolean(context, "wpclock.preset.weather.unit"));
	}

	@Test
	public void sliderShowsPercentAndStoresOpacityOnRelease() {
		View row = Settings.row(Settings.open("AppearanceGlobal"), "wpclock.preset.global.fontOpacity");
		// setProgress alone stores nothing; only the stop-tracking callback does, which is why the
		// test calls it by hand.
		assertEquals("50%", ((TextView) row.findViewById(R.id.result)).getText().toString());
		SeekBar slider = row.findViewById(R.id.slider);
		slider.setProgress(50);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);

		// 127 is half of 255 rounded down (50 × 255 / 100 = 127.5), so the slider's percent maps
		// onto a 0 to 255 value.
		assertEquals(127, SharedPreference.getInt(context, "wpclock.preset.global.fontOpacity"));
		// a global value is copied to every widget's own key
		assertEquals(127, SharedPreference.getInt(context, "wpclock.preset.weather.fontOpacity"));
	}

	@Test
	public void indexSliderShowsArrayLabelAndStoresIndex() {
		View row = Settings.row(Settings.open("Animations"), "wpclock.preset.textAnimation");
		SeekBar slider = row.findViewById(R.id.slider);
		// A max of 4 gives five choices, indexes 0 to 4; the label shows the array entry at the
		// index, Bounce for 2, and the index itself is what gets stored.
		assertEquals(4, slider.getMax());
		slider.setProgress(2);
		assertEquals("Bounce", ((TextView) row.findViewById(R.id.result)).getText().toString());
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertEquals(2, SharedPreference.getInt(context, "wpclock.preset.textAnimation"));
	}

	@Test
	public void colourDialogStoresRgbFieldsAndRepaintsRow() {
		View row = Settings.row(Settings.open("AppearanceGlobal"), "wpclock.preset.global.fontColor");
		// The swatch layout opens the picker; setColor only reads the three fields into the
		// preview, and nothing is stored until the positive button.
		row.findViewById(R.id.linearLayout1).performClick();
		AlertDialog picker = Settings.latestDialog();
		((EditText) picker.findViewById(R.id.r)).setText("51");
		((EditText) picker.findViewById(R.id.g)).setText("102");
		((EditText) picker.findViewById(R.id.b)).setText("153");
		picker.findViewById(R.id.setColor).performClick();
		assertEquals(Color.rgb(51, 102, 153), ((ColorDrawable) picker.findViewById(R.id.newColorLayout).getBackground()).getColor());
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Settings.idle();

		assertEquals(Color.rgb(51, 102, 153), SharedPreference.getInt(context, "wpclock.preset.global.fontColor"));
		// The summary shows the stored components as (r,g,b), and the row's swatch repaints with
		// the same colour.
		assertEquals("(51,102,153)", ((TextView) row.findViewById(R.id.summary)).getText().toString());
		assertEquals(Color.rgb(51, 102, 153), ((ColorDrawable) row.findViewById(R.id.coloLayout).getBackground()).getColor());
	}

	private static void enterText(PreferenceFragment screen, String key, String text) {
		// Opens the row's text popup through its click listener and types into the static
		// PopupEditText field, which holds the latest popup's field; confirming and idling lets
		// the store finish.
		Settings.click(screen, key);
		PopupEditText.editTextField.setText(text);
		Settings.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Settings.idle();
	}

	@Test
	public void indicatorTextIsStored() {
		enterText(Settings.open("AppearanceBattery"), "wpclock.preset.battery.indicator", "AKKU:");
		assertEquals("AKKU:", SharedPreference.getString(context, "wpclock.preset.battery.indicator"));
	}

	@Test
	public void savedPresetsAreNumberedAboveTheHighest() {
		PreferenceFragment presets = Settings.open("Presets");
		// Each save takes the number above the highest existing preset, so from a fresh state
		// Night gets preset-1 and Day gets preset-2, each file holding its presetName.
		enterText(presets, "wpclock.preset.save", "Night");
		enterText(presets, "wpclock.preset.save", "Day");
		File prefs = new File(context.getFilesDir(), "../shared_prefs");
		assertEquals("Night", context.getSharedPreferences("preset-1", 0).getString("presetName", null));
		assertEquals("Day", context.getSharedPreferences("preset-2", 0).getString("presetName", null));
		assertTrue(new File(prefs, "preset-2.xml").exists());
		assertEquals(context.getString(R.string.presetCreated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiSignalRowSwitchesSignalDots() {
		Frames.wallpaper();
		WifiManager wifi = UtilityManager.getInstance().getWifiManager();
		// A connected network with a name, an RSSI of -50 and a completed supplicant state,
		// reported by the shadowed WifiManager with wifi enabled, so the signal dots have
		// something to show.
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setSSID("HOME");
		shadowOf(connection).setRssi(-50);
		shadowOf(connection).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(connection);
		wifi.setWifiEnabled(true);
		// The drawn-pixel count of the worker thread's screenshot is taken while the dots are
		// still on.
		int withDots = Frames.drawnPixels(UtilityManager.getInstance().getWorkerThread().getScreenshot());

		View row = Settings.row(Settings.open("AppearanceWifi"), "wpclock.preset.wifi.signalStrength");
		// The option starts on, so one tap turns it off; the frame must then lose more than 100
		// drawn pixels, a margin that keeps small drawing differences from passing.
		row.performClick();
		assertFalse(SharedPreference.getBoolean(context, "wpclock.preset.wifi.signalStrength"));
		int withoutDots = Frames.drawnPixels(UtilityManager.getInstance().getWorkerThread().getScreenshot());
		assertTrue(withDots + " > " + withoutDots, withDots > withoutDots + 100);
	}

	@Test
	public void cityLookupThatFailsSuggestsNothing() throws Exception {
		// No city service answers in this class, so every lookup fails.
		new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(), 0)).startDemo();
		Settings.click(Settings.open("AppearanceWeather"), "wpclock.preset.weather.location");
		AutoCompleteTextView city = Settings.latestDialog().findViewById(R.id.cityName);
		city.setText("Ber");
		Settings.waitFor(() -> city.getAdapter() != null);
		// A failed lookup still sets an adapter, an empty one, so waitFor ends and the count is 0
		// instead of the adapter staying null.
		assertEquals(0, city.getAdapter().getCount());
	}
}
