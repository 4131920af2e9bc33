/*
 * A dialog that lists every available locale with a display country, one inflated row each, and
 * saves the tapped one as "wpclock.preset.lang". Each locale is stored as
 * language-country-variant, for example "en-US-" when the variant is empty. The row that matches
 * the stored string is highlighted when the dialog opens. A tap clears all highlights and saves
 * only when the "preset.lang" feature is enabled, otherwise it shows the naDemo toast.
 */
package com.pritator.lockWatchLight.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.util.Locale;

public class PreferenceLangSelector extends AlertDialog{

	Locale[] availableLocales;
	LinearLayout l;
	Context c;
	LinearLayout lin;

	protected PreferenceLangSelector(Context context) {
		super(context);
		c=context;
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.pref_lang_selector, null);
		// The four values are the spacing in pixels around the custom view.
		setView(layout, 2, 2, 2, 2);
		l=(LinearLayout) layout.findViewById(R.id.linearLayout1);
		availableLocales=Locale.getAvailableLocales();
		LayoutInflater element;	
		element=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		String currentLanguage=SharedPreference.getString(c, "wpclock.preset.lang");
		for(final Locale locale:availableLocales){		
	  		// Locales with no country, such as language-only ones, are skipped, so every row reads
	  		// "Language (Country)".
	  		if(!locale.getDisplayCountry().equals("")){
//Obtain separate views:
	  			View v=element.inflate(R.layout.pref_lang_selector_element, null);
	  			TextView header=(TextView)v.findViewById(R.id.textView1);
				final LinearLayout bgLayout=(LinearLayout)v.findViewById(R.id.linearLayout1);
				final String toSave=locale.getLanguage()+"-"+locale.getCountry()+"-"+locale.getVariant();
				
//Set header:
				header.setText(locale.getDisplayLanguage()+" ("+locale.getDisplayCountry()+")");
				l.addView(v);
//Highlight current language:	  			
				if(toSave.equals(currentLanguage))bgLayout.setBackgroundColor(0xFF330000);
				bgLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {					
					for( int count =0; count < l.getChildCount(); count++ ){
					    // This relies on every child row holding a linearLayout1, which gets the
					    // default bg_xml background back.
					    l.getChildAt( count ).findViewById(R.id.linearLayout1).setBackgroundResource(R.drawable.bg_xml);
					}	     
					if(SharedPreference.isFeatureEnabled(c, "preset.lang")){
						SharedPreference.setString(c, "wpclock.preset.lang", toSave);
					}
					else Toast.makeText(c, c.getString(R.string.naDemo), Toast.LENGTH_LONG).show();
					
					// The tapped row is highlighted even when saving was refused.
					bgLayout.setBackgroundColor(0xFF330000);
					}});	  			
	  		}
		}	
	}
}
