/*
 * Covers the preset list on the Presets screen and the background image row. Preset rows are found
 * by their displayed text, which begins with a dash, the preset name and a space, and each row's
 * clicker opens a menu dialog whose numbered buttons use, duplicate, rename and delete a preset;
 * the checks look at the preference files and at which preset is current. The background test
 * writes a picture path, then follows the row through loading its thumbnail, unselecting it,
 * opening the gallery, and showing a file that can't be decoded.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritator.lockWatchLight.bitmap.OnlineGallery;
import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetsAndBackgroundTest {
	private Context context;

	@Before
	public void setUp() {
		new DefaultPreferencePreset();
		context = RuntimeEnvironment.getApplication();
	}

	/** Opens the menu of the listed preset whose row text starts with "- name". */
	private static AlertDialog openMenu(View presets, String name) {
		// The space after the name keeps "Night" from matching the row of "Night copy"; when no
		// row matches, the AssertionError names the missing preset so the failure says which one.
		ViewGroup list = presets.findViewById(R.id.presetList);
		for (int i = 0; i < list.getChildCount(); i++) {
			View preset = list.getChildAt(i);
			if (((TextView) preset.findViewById(R.id.presetElement)).getText().toString().startsWith("- " + name + " ")) {
				preset.findViewById(R.id.clicker).performClick();
				return Settings.latestDialog();
			}
		}
		throw new AssertionError("no preset " + name);
	}

	private static String listed(View presets) {
		// Each row's text followed by a bar, used both for substring checks and as the failure
		// message.
		ViewGroup list = presets.findViewById(R.id.presetList);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.presetElement)).getText()).append('|');
		}
		return names.toString();
	}

	@Test
	public void presetMenuUsesDuplicatesRenamesAndDeletesPresetFiles() {
		// Set to true in the default preset so that switching to preset-2, whose file lacks the
		// key, shows the value changing back to false.
		SharedPreference.setBool(context, "wpclock.preset.time.format", true);
		// preset-2 is created by writing its file directly with only a name; the list shows it
		// from that file alone.
		context.getSharedPreferences("preset-2", 0).edit().putString("presetName", "Night").commit();
		// Preference files live in shared_prefs beside the files directory; this is where deleted
		// presets must leave no file.
		File prefs = new File(context.getFilesDir(), "../shared_prefs");
		PreferenceFragment screen = Settings.open("Presets");
		View presets = Settings.row(screen, "presets");
		// The current preset's row carries the presetIsCurrent text after its name.
		assertTrue(listed(presets), listed(presets).contains("- default " + context.getString(R.string.presetIsCurrent)));

		AlertDialog menu = openMenu(presets, "Night");
		// button4 deletes; it is enabled while the preset isn't current and disabled once it is,
		// as the check after button1 shows.
		assertTrue(menu.findViewById(R.id.button4).isEnabled());
		// button1 makes the preset current, and its stored values replace the visible ones, so the
		// time format now reads false.
		menu.findViewById(R.id.button1).performClick();
		assertEquals("preset-2", SharedPreference.getCurrentPreset(context, SharedPreference.EWallpaperType.WALLPAPER));
		assertFalse(SharedPreference.getBoolean(context, "wpclock.preset.time.format"));
		assertFalse(openMenu(presets, "Night").findViewById(R.id.button4).isEnabled());

		// button3 duplicates into the next free number, preset-3, with " copy" appended to the
		// name.
		openMenu(presets, "Night").findViewById(R.id.button3).performClick();
		assertEquals("Night copy", context.getSharedPreferences("preset-3", 0).getString("presetName", null));

		menu = openMenu(presets, "Night copy");
		// button6 shows the name field and button7 applies it; the list is rebuilt with the new
		// name.
		menu.findViewById(R.id.button6).performClick();
		((EditText) menu.findViewById(R.id.editText1)).setText("Evening");
		menu.findViewById(R.id.button7).performClick();
		assertTrue(listed(presets).contains("- Evening "));

		openMenu(presets, "Evening").findViewById(R.id.button4).performClick();
		// Deleting asks for confirmation; after idle, no file remains under either the numbered
		// name or the display name, and the row is gone from the list.
		Settings.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Settings.idle();
		assertFalse(new File(prefs, "preset-3.xml").exists());
		assertFalse(new File(prefs, "Evening.xml").exists());
		assertFalse(listed(presets).contains("Evening"));
		// Deleting another preset leaves the current one current.
		assertEquals("preset-2", SharedPreference.getCurrentPreset(context, SharedPreference.EWallpaperType.WALLPAPER));
	}

	@Test
	public void backgroundRowShowsChosenImageUnselectsItAndOpensGallery() throws Exception {
		// makePicture writes a 400 by 300 picture; the row's summary then shows that file's name,
		// picked.png.
		File picture = CropTest.makePicture(context, 400, 300);
		SharedPreference.setString(context, "wpclock.preset.bgImage.path", picture.getAbsolutePath());
		PreferenceFragment screen = Settings.open("Background");
		View row = Settings.row(screen, "wpclock.preset.bgImage.path");
		assertEquals("picked.png", ((TextView) row.findViewById(R.id.summary)).getText().toString());
		ImageView thumbnail = row.findViewById(R.id.wpThumb);
		// The thumbnail is decoded in the background, so the test polls until the scaled bitmap,
		// 120 pixels wide, is set.
		Settings.waitFor(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 120);
		assertEquals(120, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		// Tapping the thumbnail asks whether to unselect the image; confirming stores an empty
		// path and shows the no_image placeholder.
		thumbnail.performClick();
		Settings.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Settings.idle();
		assertEquals("", SharedPreference.getString(context, "wpclock.preset.bgImage.path"));
		assertEquals(R.drawable.no_image, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

		// The internet button only starts OnlineGallery; here the intent's component is checked
		// and the activity is not launched.
		row.findViewById(R.id.buttonInternet).performClick();
		assertEquals(OnlineGallery.class.getName(),
				shadowOf(screen.getActivity()).getNextStartedActivity().getComponent().getClassName());

		// An image that can't be decoded shows the placeholder, without the highlight.
		File notes = new File(context.getCacheDir(), "notes.png");
		Files.write(notes.toPath(), "not a picture".getBytes());
		SharedPreference.setString(context, "wpclock.preset.bgImage.path", notes.getAbsolutePath());
		// A fresh row view is bound so it reads the new path; decoding fails in the background and
		// the buttons layout becomes GONE, which is what the poll waits for.
		View undecodable = Settings.row(screen, "wpclock.preset.bgImage.path");
		Settings.waitFor(() -> undecodable.findViewById(R.id.bgButtonsLayout).getVisibility() == View.GONE);
		assertEquals(View.GONE, undecodable.findViewById(R.id.imageGlow).getVisibility());
		assertEquals(R.drawable.no_image,
				shadowOf(((ImageView) undecodable.findViewById(R.id.wpThumb)).getDrawable()).getCreatedFromResId());
	}
}
