/*
 * Shows an integer preference as a SeekBar row whose range, unit suffix and label depend on
 * substrings of the preference key. getView reads the stored int and converts it into slider
 * units. It then fills the header, result label and summary, and registers this object as the seek
 * listener. onProgressChanged refreshes the label while the user drags, and onStopTrackingTouch
 * writes the value back when the drag ends. Opacity keys are stored on a 0–255 scale but shown and
 * edited as 0–100 percent, and list-style keys store an index into a string array.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.debug.DebugLog;

public class PreferenceSlider extends Preference implements SeekBar.OnSeekBarChangeListener {
	private final static String TAG = PreferenceSlider.class.getName();

	private final Context context;
	/**
	 * Slider position in slider units: a percent for opacity keys, a raw number for numeric keys,
	 * or an array index for list keys.
	 */
	int currentProgress = 0;
	/**
	 * Upper slider bound. It stays at 100 for opacity keys, and getView replaces it with a per-key
	 * limit or with the last label index.
	 */
	int maxValue = 100;
	int minValue = 0;
	int steps = 10;
	String suffix = "", prefix = "";
	private TextView header, result, summary;
	private SeekBar slider;
	boolean enabled;
	/**
	 * Labels shown for list-style keys; the stored int is an index into this array.
	 */
	private String[] textValues;
	private String[] saveTextValues;
	
	
	int sTitle, sTextValues, sSaveValues;
	
	public PreferenceSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.pref_slider);  
		this.context = context;

	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		enabled = true;

		
		View view = super.getView(convertView, parent);
		Log.d(TAG, DebugLog.log("DEBUG SLIDER: "+ getKey()));
	
		header = (TextView) view.findViewById(R.id.header);
		result = (TextView) view.findViewById(R.id.result);
		summary = (TextView) view.findViewById(R.id.summary);
		slider = (SeekBar) view.findViewById(R.id.slider);

		slider.setOnSeekBarChangeListener(this);

		currentProgress = (SharedPreference.getInt(context, getKey()));

		// check what to do for certain preferences
		if (getKey().contains("Opacity") || getKey().contains("opacity")) {
			suffix = "%";
			// Converts the stored 0–255 value to a percent, rounding up: a stored 128 gives 128 /
			// 2.55 = 50.2, which is shown as 51%.
			currentProgress = (int) Math.ceil((float) currentProgress / 2.55f);
			result.setText(Integer.toString(currentProgress) + suffix);
		} else if (getKey().contains("outlineWidth")) {
			maxValue = 25;
			suffix = "px";
			result.setText(Integer.toString(currentProgress) + suffix);
		} else if (getKey().contains("yPortrait") || getKey().contains("yLandscape")) {
			maxValue = 700;
			suffix = "px";
			result.setText(Integer.toString(currentProgress) + suffix);
		} else if (getKey().contains("bg3dStrength")) {
			maxValue = 15;
			suffix = "";
			result.setText(Integer.toString(currentProgress) + suffix);
		} else {
			// This check is separate from the chain below, so a key that also matches slideshow,
			// inYear or textAnimation gets that chain's arrays instead.
			if(getKey().contains("weather")){
				textValues = context.getResources().getStringArray(R.array.weatherUpdateIntervals);
				saveTextValues = context.getResources().getStringArray(R.array.weatherUpdateIntervalValues);
			}
			if(getKey().contains("slideshow")){
				textValues = context.getResources().getStringArray(R.array.slideShowDurations);
				saveTextValues = context.getResources().getStringArray(R.array.slideShowDurationValues);
			}else if(getKey().contains("inYear")){
				textValues = context.getResources().getStringArray(R.array.elementInYear);
				saveTextValues = context.getResources().getStringArray(R.array.elementInYearValues);
			}else if(getKey().contains("textAnimation")){
				textValues = context.getResources().getStringArray(R.array.animationTypes);
				saveTextValues = context.getResources().getStringArray(R.array.animationValues);
			}
			if (textValues.length > 0) {
				// The slider runs from 0 to the last label index, so three labels give a range of
				// 0–2, and the stored int is used directly as the index.
				maxValue = textValues.length-1;
				result.setText(prefix + textValues[currentProgress] + suffix);
			
			} 
		} 
		
		
		
		
			

	
		// The max is set before the progress because SeekBar limits progress to its current max,
		// so a 700px y position would otherwise be cut to the default 100.
		slider.setMax(maxValue);

		slider.setProgress(currentProgress);
		header.setText(getTitle());
		summary.setText(getSummary());

		if (!enabled) {
			header.setTextColor(context.getResources().getColor(R.color.disabledText));
			summary.setTextColor(context.getResources().getColor(R.color.disabledText));
			result.setTextColor(context.getResources().getColor(R.color.disabledText));
			summary.setText(context.getString(R.string.naDemo));
			slider.setEnabled(false);
		}

		return view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Opacity progress is already a percent here, so it is shown without conversion. List keys
		// show the label for the index, with no prefix or suffix.
		if (getKey().contains("Opacity") || getKey().contains("opacity")) {
			result.setText(Integer.toString(progress) + suffix);
		}else if (getKey().contains("outlineWidth")|| getKey().contains("yPortrait") || getKey().contains("yLandscape") || getKey().contains("bg3dStrength")) {
			result.setText(Integer.toString(progress) + suffix);
		} else {
			result.setText(textValues[progress]);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the final position is saved, when the drag ends. Opacity is scaled back to 0–255
		// and truncated: 51% becomes 51 × 2.55 = 130.05, stored as 130, which reads back as
		// ceil(50.98) = 51%.
		if (getKey().contains("Opacity") || getKey().contains("opacity")) {
			SharedPreference.setInt(context, getKey(), (int) (seekBar.getProgress() * 2.55f));
		} else {
			// Other keys store the slider position as it is: a number for numeric keys or the
			// label index for list keys.
			if(getKey().contains("slideshow")){
				 SharedPreference.setInt(context, getKey(), seekBar.getProgress());
			}else{
				SharedPreference.setInt(context, getKey(), seekBar.getProgress());
			}
			
		}

	}

}
