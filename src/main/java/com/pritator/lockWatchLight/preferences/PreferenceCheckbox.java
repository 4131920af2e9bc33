/*
 * A checkbox row that draws its own on/off pill from a stored boolean and writes the flipped value
 * back on each tap. onBindView reads the stored value and the feature flag for the key, applies
 * per-key labels and special cases, then paints the state. toggleValues flips the same fields and
 * saves at once through SharedPreference.setBool. It reuses the TextViews and layout captured in
 * onBindView, so a tap works only after a bind.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;

public class PreferenceCheckbox extends CheckBoxPreference {	
	
	/**
	 * Shown state. It is reloaded from storage on every bind and flipped by toggleValues.
	 */
	boolean isOn;
	private TextView header;
	private TextView summary;
	private TextView buttText;
	private LinearLayout ckbLayout;
	/**
	 * These default to YES/NO and are overwritten per key in onBindView. Once changed they stay
	 * for the life of this instance.
	 */
	private String onStatus="YES";
	private String offStatus="NO";
	private String summaryText;
	private View view;
	
	private final Context c;

	
	boolean enabled=true;

	public PreferenceCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		c=context;			
		setLayoutResource(R.layout.pref_checkbox);
	}
	   
	@Override
	protected void onBindView(View view) {
	   super.onBindView(view);
	   // The state comes from SharedPreference under this key, not from CheckBoxPreference's own
	   // checked value.
	   isOn=SharedPreference.getBoolean(c, getKey());
	   enabled=SharedPreference.isFeatureEnabled(c, getKey());
		header=(TextView)view.findViewById(R.id.header);
		summary=(TextView)view.findViewById(R.id.summary);
		buttText=(TextView)view.findViewById(R.id.ckbLabel);
		ckbLayout=(LinearLayout)view.findViewById(R.id.ckbLayout);
		header.setText(getTitle());
		summary.setText(getSummary());
		// summaryText is filled only for disabled rows and is shown in place of the summary
		// further down.
		if(!enabled) summaryText=c.getString(R.string.naDemo);
	   if(getKey().equals("wpclock.preset.time.format")){
		   onStatus="24h";
		   offStatus="12h";
		   
	   }
	   if(getKey().equals("wpclock.preset.weather.unit")){
		   onStatus="\u00B0F";
		   offStatus="\u00B0C";		   
	   }
	   
	   if(getKey().equals("wpclock.preset.time.fitToScreen")){
		   SharedPreferences pref=c.getSharedPreferences(SharedPreference.getCurrentPreset(c, SharedPreference.EWallpaperType.WALLPAPER), Context.MODE_PRIVATE); 
		  // When the current wallpaper preset file has no fitToScreen entry, the shown state is
		  // the inverse of bigFont. For example, bigFont true shows fitToScreen as off.
		  if(!pref.contains("wpclock.preset.time.fitToScreen")) isOn=!SharedPreference.getBoolean(c, "wpclock.preset.time.bigFont");
	   }
	   
	   if(getKey().equals("wpclock.preset.bgImage.animate")){
		   // When canAnimate is false, the animate row is forced disabled and its summary text
		   // replaces the naDemo one.
		   if(!SharedPreference.getBoolean(c, "wpclock.preset.bgImage.canAnimate")) {
			   enabled=false;
			   summaryText=c.getString(R.string.ctFreeFromInfo);
		   }
		  
	   }
	   if(isOn) {
		   ckbLayout.setBackgroundResource(R.drawable.ckb_on);
		   buttText.setText(onStatus);
		   // The right padding of 35 when on and left padding of 35 when off shift the label
		   // inside the pill. toggleValues must use the same values so a tap looks like a rebind.
		   buttText.setPadding(0, 0, 35, 0);
	   }
	   else{
		   ckbLayout.setBackgroundResource(R.drawable.ckb_off);
		   buttText.setPadding(35, 0, 0, 0);
		   buttText.setText(offStatus);
	   }
	   
	   // Disabled rows get grey text and no click listener, so they cannot be toggled.
	   if(!enabled){
		   header.setTextColor(c.getResources().getColor(R.color.disabledText));
		   summary.setTextColor(c.getResources().getColor(R.color.disabledText));
		   buttText.setTextColor(c.getResources().getColor(R.color.disabledText));
		   summary.setText(summaryText);
	   }
	   else{
		   view.setOnClickListener(new View.OnClickListener(){
				   public void onClick(View v) {
					   toggleValues();					   
				   }				   
		   });	   
		   // isEnabled() is the platform Preference flag, separate from the feature field. Such a
		   // row still gets the listener but is drawn in white at alpha 0x33.
		   if(!isEnabled()){
				header.setTextColor(0x33FFFFFF);
				summary.setTextColor(0x33FFFFFF);				
		   }
	   }	  
	}	
	
	/**
	 * Flips the state, repaints with the same resources and padding as onBindView, then saves the
	 * new value right away.
	 */
	void toggleValues(){
		
		isOn=!isOn;
		if(isOn) {
			   ckbLayout.setBackgroundResource(R.drawable.ckb_on);
			   buttText.setText(onStatus);
			   buttText.setPadding(0, 0, 35, 0);
		   }
		   else{
			   ckbLayout.setBackgroundResource(R.drawable.ckb_off);
			   buttText.setText(offStatus);
			   buttText.setPadding(35, 0, 0, 0);
		   }			
		SharedPreference.setBool(c,getKey(), isOn);
	}
}
