/*
 * Settings screen. Below API 11 it loads one flat preference XML. On newer versions it builds
 * headers from a resource, and each header opens one of the nested fragments, which each inflate a
 * single preference XML. On each creation it reads a boolean from the global shared preferences
 * file and, while that flag is unset, shows the welcome dialog with two buttons. Only the first
 * button stores the flag, so only that choice stops the dialog from coming back. The static field
 * c holds the latest instance, and onCreate uses it as the context for the preference file and the
 * dialog strings.
 */
package com.pritator.lockWatchLight.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.util.List;

@SuppressLint("NewApi")
public class Preferences extends PreferenceActivity {
	/**
	 * Assigned in both onBuildHeaders and onCreate to the activity itself, then read in onCreate
	 * for the preference file, the dialog and its button labels.
	 */
	static Context c;
	public static final String SHARED_PREFS_NAME = "wpClockSettings";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		// PreferenceActivity calls this from inside super.onCreate on API 11 and up, so on those
		// versions c already points at this activity before onCreate assigns it again.
		loadHeadersFromResource(R.xml.fragment_settings, target);
		Preferences.c=this;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Constructed before super.onCreate and not kept; only the constructor's effects matter
		// here.
		new DefaultPreferencePreset();
		super.onCreate(savedInstanceState);
		Preferences.c=this;
		
		// Headers and fragments only exist from Honeycomb (API 11) on, so older devices get the
		// whole flat settings XML. Newer ones rely on the headers built in onBuildHeaders.
		if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB) {
			addPreferencesFromResource(R.xml.settings);
		} else {
			setTheme(android.R.style.Theme_Holo);
			getActionBar();
		}

		
		ProtectedStorage ps=new ProtectedStorage(c.getSharedPreferences(SharedPreference.getGlobalFile(), Context.MODE_PRIVATE));

		SharedPreferences prefs = c.getSharedPreferences(SharedPreference.globalFile, Context.MODE_PRIVATE);
		// A missing key reads as false, so the dialog appears on every creation until the first
		// button has stored true.
		if (!prefs.getBoolean("wpclock.general.welcomeMessageContest", false)) {
			PreferenceWelcomeWindow dialog = new PreferenceWelcomeWindow(c,this);

			// First button: closes the dialog and stores true with commit, which writes before
			// returning. Any later onCreate then skips the dialog.
			dialog.setButton(c.getString(R.string.buttonOKdontShow), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("wpclock.general.welcomeMessageContest", true);
					editor.commit();
				}
			});
			// Second button only closes the dialog. The flag stays false, so the dialog shows
			// again the next time this activity is created.
			dialog.setButton2(c.getString(R.string.buttCancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();					
				}
			});
			ps.isFullVersion();
			dialog.show();
		}
	}
	
	/**
	 * PreferenceActivity instantiates fragments like these by class name when a header names them,
	 * so each must stay public and static with a no-argument constructor.
	 */
	public static class General extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_general);
		}
	}
	
	public static class Background extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_background);
		}
	}
	
	public static class Animations extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_animations);
		}
	}
	
	public static class Appearance extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance);
		}
	}
	
	public static class AppearanceBattery extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_battery);
		}
	}
	
	public static class AppearanceDate extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_date);
		}
	}
	
	public static class AppearanceElementOfYear extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_element_of_year);
		}
	}
	public static class AppearanceGeneral extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_general);
		}
	}
	public static class AppearanceGlobal extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_global);
		}
	}
	public static class AppearanceMonth extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_month);
		}
	}
	public static class AppearanceThelephony extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_telephony);
		}
	}
	public static class AppearanceTime extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_time);
		}
	}
	public static class AppearanceWeather extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_weather);
		}
	}
	public static class AppearanceWeekday extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_weekday);
		}
	}
	public static class AppearanceWifi extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_wifi);
		}
	}
	public static class AppearanceYear extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_appearance_year);
		}
	}

	public static class Effects extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_effects);
		}
	}
	
	public static class About extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_about);
		}
	}
	
	public static class Presets extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_presets);
		}
	}
	
	public static class Contest extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.fragment_contest);
		}
	}
	

}
