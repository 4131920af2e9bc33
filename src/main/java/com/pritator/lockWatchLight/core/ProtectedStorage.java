/*
 * Keeps the unlock state in a SharedPreferences file that the caller hands in. A stored purchase
 * code above zero unlocks everything. Otherwise startDemo records one expiry DEMO_PERIOD ahead,
 * isFullVersion holds only inside that window, and checkDeletePreferences reports once that the
 * window has lapsed. Single features are bits of one long that setFeature and addFeatures read,
 * change and write back. Every write uses commit, so the value is stored before the call returns.
 */
package com.pritator.lockWatchLight.core;

import android.content.SharedPreferences;

import java.util.Date;

/**
 * Licence state kept in the global preferences: a stored purchase, the one demo period and the
 * features unlocked one by one.
 */
public class ProtectedStorage {
	private static final String FULL_VERSION = "wpclock.general.fullVersion";
	private static final String CAN_START_DEMO = "wpclock.general.canStartDemo";
	private static final String DEMO_EXPIRES = "wpclock.general.demoExpires";
	private static final String DEMO_PREFERENCES_DELETED = "wpclock.general.demoPreferencesDeleted";
	private static final String FEATURES = "wpclock.general.features";
	/**
	 * Three days, in milliseconds.
	 */
	private static final long DEMO_PERIOD = 3L * 24 * 60 * 60 * 1000;

	/**
	 * Features that can be unlocked on their own, each with its bit.
	 */
	public enum Feature {
		NO_BANNER(1),
		WEATHER(2);

		private final long bitmask;

		Feature(long bitmask) {
			this.bitmask = bitmask;
		}

		public long getBitmask() {
			return bitmask;
		}
	}

	private final SharedPreferences preferences;

	public ProtectedStorage(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * True with a stored purchase, or during a demo: from its start (the expiry less DEMO_PERIOD)
	 * until it expires, so a clock set back does not reopen it.
	 */
	public boolean isFullVersion() {
		long now = System.currentTimeMillis();
		long expires = getDemoExpireDate().getTime();
		// With no demo started the stored expiry is 0, so the window runs from -DEMO_PERIOD to 0
		// and the current time never falls inside it.
		return preferences.getLong(FULL_VERSION, 0) > 0 || (now < expires && now >= expires - DEMO_PERIOD);
	}

	public void setFullVersionsPurchased(long code) {
		// isFullVersion tests only whether this value is above zero, so storing 0 or a negative
		// code takes the full version back.
		preferences.edit().putLong(FULL_VERSION, code).commit();
	}

	public boolean canStartDemo() {
		return preferences.getBoolean(CAN_START_DEMO, DefaultPreferencePool.getDefBooleanPref(CAN_START_DEMO));
	}

	/**
	 * Spends the one demo: the full version stays unlocked for DEMO_PERIOD from now.
	 */
	public void startDemo() {
		if (canStartDemo()) {
			preferences.edit().putBoolean(CAN_START_DEMO, false)
					.putLong(DEMO_EXPIRES, System.currentTimeMillis() + DEMO_PERIOD).commit();
		}
	}

	public Date getDemoExpireDate() {
		return new Date(preferences.getLong(DEMO_EXPIRES, 0));
	}

	/**
	 * True exactly once after a started demo has expired without a purchase, so the caller resets
	 * the presets.
	 */
	public boolean checkDeletePreferences() {
		long expires = preferences.getLong(DEMO_EXPIRES, 0);
		// Example: a demo started at T answers false until T plus three days. After that it
		// answers true only if no purchase exists and the flag is still unset, and the flag
		// written below makes every later call false.
		if (expires == 0 || System.currentTimeMillis() < expires || isFullVersion()
				|| preferences.getBoolean(DEMO_PREFERENCES_DELETED, false)) {
			return false;
		}
		preferences.edit().putBoolean(DEMO_PREFERENCES_DELETED, true).commit();
		return true;
	}

	public void setFeature(Feature feature, boolean enabled) {
		long features = getFeatures();
		// Example: features 3 with WEATHER disabled gives 3 & ~2 = 1, and enabling it again gives
		// 1 | 2 = 3.
		storeFeatures(enabled ? features | feature.getBitmask() : features & ~feature.getBitmask());
	}

	public void addFeatures(long features) {
		storeFeatures(getFeatures() | features);
	}

	private long getFeatures() {
		return preferences.getLong(FEATURES, DefaultPreferencePool.getDefIntPref(FEATURES));
	}

	private void storeFeatures(long features) {
		preferences.edit().putLong(FEATURES, features).commit();
	}
}
