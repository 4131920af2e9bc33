/*
 * Fills the static DefaultPreferencePool with default values as a side effect of construction; the
 * object itself holds nothing that is read. Each call picks its pool by the Java type of the
 * literal, so booleans, ints and strings land in separate maps and must be read back with the
 * matching getter, and no value here reaches the float or long pools. PreferenceGenerator.onCreate
 * builds one on every activity creation, and HashMap.put overwrites, so repeating it rewrites the
 * same values. Only the hide-on-lock flag and the portrait offset depend on the device's API
 * level.
 */
package com.pritator.lockWatchLight.core;

import static com.pritator.lockWatchLight.core.DefaultPreferencePool.setDefaultPreference;

import android.os.Build;

public class DefaultPreferencePreset {
	private final String TAG = DefaultPreferencePreset.class.getName();

	/**
	 * Must run before any default is read: the boolean, int, float or long getter on a key not yet
	 * put unboxes null and throws NullPointerException, while the string getter returns null.
	 */
	public DefaultPreferencePreset() {
	
		setDefaultPreference("wpclock.preset.effects.bg3d", false); 
		// bg3dStrength is an int literal, so it goes to the integer pool even though it sits
		// beside the boolean bg3d flag.
		setDefaultPreference("wpclock.preset.effects.bg3dStrength", 1);
		setDefaultPreference("wpclock.preset.bgImage.canAnimate", true);
		
		// Stored as int 0 in the integer pool; reading it with getDefLongPref finds no entry and
		// fails on unboxing.
		setDefaultPreference("wpclock.general.features", 0); 
		setDefaultPreference("wpclock.general.canStartDemo", true);
		//set crop tool help to show up when first used
		setDefaultPreference("wpclock.preset.bgImage.showCropToolHelp", true);
		setDefaultPreference("wpclock.general.facebookLink", "https://www.facebook.com/sample.app");
		setDefaultPreference("wpclock.general.websiteLink", "http://sample-app.example");
		// Preferences for UI
		setDefaultPreference("wpclock.general.avoidDimming", false); 
		setDefaultPreference("wpclock.preset.drawOutlineAboveText", true); 
		// currentWpPreset, currentSaPreset and presetName all start as the same string, so they
		// name one preset until changed.
		setDefaultPreference("wpclock.general.currentWpPreset", "preset-1");
		setDefaultPreference("wpclock.general.currentSaPreset", "preset-1");
		setDefaultPreference("wpclock.general.rememberPopup", false);

		// API 17 and above get hideOnLockedScreen true and yPortrait 165, older versions get false
		// and 65; both keys are set in either branch, so neither is ever missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setDefaultPreference("wpclock.preset.hideOnLockedScreen", true); 
			setDefaultPreference("wpclock.preset.global.yPortrait", 165);
		} else {
			setDefaultPreference("wpclock.preset.hideOnLockedScreen", false); 
			setDefaultPreference("wpclock.preset.global.yPortrait", 65);
		}		
		setDefaultPreference("wpclock.preset.lang", "en-US-"); // Default Language: American English
		// Name of the default preset
		setDefaultPreference("wpclock.preset.presetName", "preset-1");
		setDefaultPreference("wpclock.preset.global.yLandscape", 10);
		// 0xffffffff is an int literal equal to -1 in Java, so every color default here is stored
		// in the integer pool as a signed value and must be read with getDefIntPref.
		setDefaultPreference("wpclock.preset.global.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.global.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.global.outlineColor", 0xffffffff);
		// Outline opacity and outline width start at 0 for every element set in this constructor,
		// while font opacity is 127 throughout.
		setDefaultPreference("wpclock.preset.global.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.global.outlineWidth", 0);
		setDefaultPreference("wpclock.preset.telephony.visibility", true);
		setDefaultPreference("wpclock.preset.telephony.signalStrength", true);
		setDefaultPreference("wpclock.preset.telephony.connectionType", true);
		// Indicator labels are strings and go to the string pool; telephony and wifi share the
		// same default text.
		setDefaultPreference("wpclock.preset.telephony.indicator", "NOT AVAILABLE");
		setDefaultPreference("wpclock.preset.telephony.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.telephony.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.telephony.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.telephony.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.telephony.outlineWidth", 0);
		// time.format is a boolean, so it has to be read with getDefBooleanPref.
		setDefaultPreference("wpclock.preset.time.format", false);
		setDefaultPreference("wpclock.preset.time.amPm", true); // Draw 'A.M.' or 'P.M.' next to the clock
		setDefaultPreference("wpclock.preset.time.bigFont", true); // Large font for the clock
		setDefaultPreference("wpclock.preset.time.fitToScreen", false); // Stretch time so it fits across the screen
		setDefaultPreference("wpclock.preset.time.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.time.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.time.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.time.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.time.outlineWidth", 0);
		setDefaultPreference("wpclock.preset.weekday.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.weekday.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.weekday.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.weekday.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.weekday.outlineWidth", 0);
		setDefaultPreference("wpclock.preset.month.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.month.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.month.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.month.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.month.outlineWidth", 0);
		setDefaultPreference("wpclock.preset.date.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.date.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.date.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.date.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.date.outlineWidth", 0);
		// Unlike the other visibility keys, which are booleans, inYear.visibility is the int 1 and
		// lives in the integer pool.
		setDefaultPreference("wpclock.preset.inYear.visibility", 1);
		setDefaultPreference("wpclock.preset.inYear.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.inYear.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.inYear.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.inYear.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.inYear.outlineWidth", 0);
		setDefaultPreference("wpclock.preset.year.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.year.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.year.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.year.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.year.outlineWidth", 0);
		setDefaultPreference("wpclock.preset.wifi.visibility", true);
		setDefaultPreference("wpclock.preset.wifi.signalStrength", true);
		setDefaultPreference("wpclock.preset.wifi.indicator", "NOT AVAILABLE");
		setDefaultPreference("wpclock.preset.wifi.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.wifi.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.wifi.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.wifi.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.wifi.outlineWidth", 0);
		setDefaultPreference("wpclock.preset.battery.visibility", true);
		setDefaultPreference("wpclock.preset.battery.indicator", "BAT:"); 
		setDefaultPreference("wpclock.preset.battery.icon", true);  
		setDefaultPreference("wpclock.preset.battery.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.battery.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.battery.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.battery.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.battery.outlineWidth", 0);

		// Weather settings
		setDefaultPreference("wpclock.preset.weather.visibility", false); 
		setDefaultPreference("wpclock.preset.weather.locationAware", false); 
		setDefaultPreference("wpclock.preset.weather.location", "Frankfurt am Main (DE)");
		// interval is the int 2 in the integer pool; the neighbouring weather flags are booleans.
		setDefaultPreference("wpclock.preset.weather.interval", 2);
		setDefaultPreference("wpclock.preset.weather.updateOnVisible", false);
		setDefaultPreference("wpclock.preset.weather.unit", false);
		setDefaultPreference("wpclock.preset.weather.fontColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.weather.fontOpacity", 127);
		setDefaultPreference("wpclock.preset.weather.outlineColor", 0xffffffff);
		setDefaultPreference("wpclock.preset.weather.outlineOpacity", 0);
		setDefaultPreference("wpclock.preset.weather.outlineWidth", 0);

		// Custom background settings
		setDefaultPreference("wpclock.preset.bgImage.path", "");
		// All four crop bounds start at 0, so start and end coincide until set.
		setDefaultPreference("wpclock.preset.bgImage.cropXstart", 0);
		setDefaultPreference("wpclock.preset.bgImage.cropYstart", 0);
		setDefaultPreference("wpclock.preset.bgImage.cropXend", 0);
		setDefaultPreference("wpclock.preset.bgImage.cropYend", 0);
		// Background opacity defaults to 255, unlike the 127 used for text.
		setDefaultPreference("wpclock.preset.bgImage.opacity", 255);
		// 0xff000000 is a negative int literal (-16777216), stored in the integer pool like the
		// text colors.
		setDefaultPreference("wpclock.preset.bgImage.color", 0xff000000);
		setDefaultPreference("wpclock.preset.bgImage.slideshowDuration", 0);
		// animate starts false while canAnimate, set at the top, starts true; both are booleans in
		// the same pool.
		setDefaultPreference("wpclock.preset.bgImage.animate", false);
		setDefaultPreference("wpclock.preset.bgImage.invertAnimation", false);
		// Text animation
		setDefaultPreference("wpclock.preset.textAnimation", 0);


	}

}
