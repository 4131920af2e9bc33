/*
 * Android Preference subclass holding three strings fixed at construction; PreferenceGenerator
 * registers each instance under its screen prefix, which needs a dot since the parent screen is
 * cut at the last one.
 */
package com.pritator.lockWatchLight.core;

import android.content.Context;
import android.preference.Preference;

public abstract class AbstractWidgetPreference extends Preference {
	protected String preferenceConfigScreenPrefix;
	protected String preferenceConfigPresetPrefix;
	protected String preferenceConfigName;

	/**
	 * The preset prefix comes before the screen prefix here, unlike the field order.
	 */
	public AbstractWidgetPreference(Context context, String preferenceConfigPresetPrefix, String preferenceConfigScreenPrefix,
			String preferenceConfigName) {
		super(context);
		this.preferenceConfigScreenPrefix = preferenceConfigScreenPrefix;
		this.preferenceConfigPresetPrefix = preferenceConfigPresetPrefix;
		this.preferenceConfigName = preferenceConfigName;
	}

	public String getPreferenceConfigScreenPrefix() {
		return preferenceConfigScreenPrefix;
	}
	
	public String getPreferenceConfigPresetPrefix() {
		return preferenceConfigPresetPrefix;
	}
	
	public String getPreferenceConfigName() {
		return preferenceConfigName;
	}
}
