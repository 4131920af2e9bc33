/*
 * Shows the weather location as a preference row. When the weather.location feature is enabled,
 * clicking the row opens an auto-completing city dialog. getView reads the current city, fills the
 * header and summary, and installs the click listener. Save writes the typed city and updates the
 * summary at once, while Cancel just closes the dialog. When the feature is off, the row is greyed
 * out with the not-available text and this call sets no listener.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;

public class PreferenceTextEditAutoCity extends Preference {
	private static final String TAG = PreferenceTextEditAutoCity.class.getName();
	private final Context context;
	private final Preference thisPref;
	String currentCity;
	TextView header, summary;
	String key;
	boolean enabled = true;

	public PreferenceTextEditAutoCity(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		thisPref = this;
		setLayoutResource(R.layout.pref_basic_pref);

	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Enablement depends only on the weather.location feature, whatever this preference's key
		// is.
		enabled = SharedPreference.isFeatureEnabled(context, "weather.location");
		View view = super.getView(convertView, parent);
		// The city shown is read under this preference's own key, while Save writes under the
		// fixed key wpclock.preset.weather.location.
		currentCity = SharedPreference.getString(context, getKey());

		header = (TextView) view.findViewById(R.id.header);
		summary = (TextView) view.findViewById(R.id.summary);

		header.setText(getTitle());
		summary.setText(currentCity);

		if (!enabled) {
			header.setTextColor(context.getResources().getColor(R.color.disabledText));
			summary.setTextColor(context.getResources().getColor(R.color.disabledText));
			summary.setText(context.getString(R.string.naDemo));
		} else {
			thisPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					final PopupAutoCompleteCityName dialog = new PopupAutoCompleteCityName(context, currentCity);
					dialog.setTitle(getTitle());
					dialog.setIcon(null);
					// This second title replaces the preference title set just above.
					dialog.setTitle(context.getString(R.string.appearanceWeatherCityHeader));
					dialog.setButton(context.getString(R.string.buttSave), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog1, int which) {
							// The outer final dialog is used to reach autoTextField, because
							// dialog1 is only the DialogInterface passed to the listener.
							currentCity = dialog.autoTextField.getText().toString();
							SharedPreference.setString(context, "wpclock.preset.weather.location", currentCity);
							summary.setText(currentCity);
							dialog1.cancel();
						}
					});

					dialog.setButton2(context.getString(R.string.buttCancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					dialog.show();
					// Returning false lets the Preference's own click handling run after the
					// dialog is shown.
					return false;
				}
			});
		}
		return view;
	}
}
