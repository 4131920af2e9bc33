package com.pritator.lockWatchLight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;

import com.pritator.lockWatchLight.preferences.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens settings screens as a tap on their header does, and binds their rows as the list does.
 */
public class Settings {
	public static PreferenceFragment open(String fragment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferences.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, Preferences.class.getName() + "$" + fragment);
		Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
	}

	public static View row(PreferenceFragment screen, String key) {
		Preference preference = screen.findPreference(key);
		return preference.getView(null, screen.getListView());
	}
}
