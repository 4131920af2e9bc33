/*
 * A preference that, declared in XML, renders with the pref_empty layout in place of the standard
 * preference row.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.pritator.lockWatchLight.R;

public class PseudoPreference extends Preference {
	public PseudoPreference(Context context, AttributeSet attrs) {
		super (context, attrs);
setLayoutResource(R.layout.pref_empty);
	}

}
