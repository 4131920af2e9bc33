/*
 * A preference row that lists every shared_prefs file whose name contains "preset", shows each
 * stored name with a current marker, and opens a PreferencePresetMenu for the tapped row. getView
 * fills the title and summary, reads the "canUsePresets" feature flag into enabled, and builds the
 * list. PreferencePresetMenu calls createPreferenceList after each change. That method reuses the
 * view saved by the last getView, so getView must run first.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.io.File;

public class PreferencePresets extends Preference {
	Context c;
	LinearLayout presetList;
	View view;
	LayoutInflater element;		
	PreferencePresets pp;
	/**
	 * This value is passed to every menu, where false leaves only the close button usable.
	 */
	boolean enabled;
	
	
	public PreferencePresets(Context context, AttributeSet attrs) {
		super(context, attrs);
		c=context;
		pp=this;
		setLayoutResource(R.layout.pref_preset);				
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {		
		view = super.getView(convertView, parent);				
		TextView summary = (TextView)view.findViewById(R.id.summary);
		((TextView)view.findViewById(R.id.header)).setText(getTitle());
		summary.setText(getSummary());
		new ProtectedStorage(c.getSharedPreferences(SharedPreference.getGlobalFile(), Context.MODE_PRIVATE));
		
		enabled=SharedPreference.isFeatureEnabled(c, "canUsePresets");
		createPreferenceList();		
	return view;
	}
	
	public void createPreferenceList(){
		
		presetList=(LinearLayout) view.findViewById(R.id.presetList);
		// The old rows are removed first so repeated rebuilds do not stack duplicates.
		presetList.removeAllViews();
		element=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		Log.d("tom","boom");
		File f=new File(c.getFilesDir(), "../shared_prefs");	
		Log.d("tom", f.toString());
		final File[] files=f.listFiles();
		Log.d("tom", "files:"+files);
		if(files.length>0)
		{
		 // Rows follow the order listFiles returns, which is not sorted.
		 for (int i=0;i<files.length;i++){
		 final File file = files[i];
         // A substring match, so any file name containing "preset" gets a row.
         if(file.getName().contains("preset")){ 
//Reference to simple element.
        	 View v=element.inflate(R.layout.pref_preset_element, null);
        	 TextView header=(TextView)v.findViewById(R.id.presetElement);
        	 LinearLayout layout=(LinearLayout)v.findViewById(R.id.clicker);
    //Obtain preset name:
        	 PreferencePresetName presetName=new PreferencePresetName();
        	 final String thisPresetName=presetName.extractPresetName(c, file.getName());        	 
        	 presetList.addView(v);        	 
        	 String status="";
        	 
    //check if this preset is current:
    		 String prefName=file.getName().substring(0,file.getName().length()-4);    						   		 
    		 // The marker is added when the name without ".xml" equals the current wallpaper
    		 // preset.
    		 if(SharedPreference.getCurrentPreset(c, SharedPreference.EWallpaperType.WALLPAPER).equals(prefName)) status=c.getString(R.string.presetIsCurrent);    		 
        	 c.getSharedPreferences(prefName, Context.MODE_PRIVATE);        		      
				header.setText("- "+thisPresetName+" "+status);
	
//Assign properly listeners				
			layout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Each row captures its own file and name as finals. The menu gets the full
					// file name including ".xml".
					PreferencePresetMenu dialog=new PreferencePresetMenu(c,file.getName(),thisPresetName, pp, enabled);					
					dialog.setTitle(thisPresetName);
					dialog.show();
				}});		
		}		 
	 }
	}
	}
}
