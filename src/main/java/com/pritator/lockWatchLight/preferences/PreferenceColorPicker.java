/*
 * A preference row that shows a stored color as a swatch plus its decimal (red,green,blue) triple.
 * getView reads the int from SharedPreference and splits its hex form into channels. It also sets
 * the row's click action. When enabled is true, a click opens AJ_ColorPickerPopUp with the stored
 * color, the key and this row's view. Otherwise toggleColors switches the value between black and
 * white and saves it.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;

public class PreferenceColorPicker extends Preference{
		
	private View view;	
	private int fullIntHexColor;
	private int savedIntColor;
	private final Context c;
	private final Preference p;
	private TextView textHeader;
	private TextView textSummary;	
	private LinearLayout layoutForHexColor;
	private LinearLayout prefLayout;	
	private final String myKey;
	/**
	 * enabled starts true, and nothing in this class sets it to false.
	 */
	boolean enabled=true;
	private static final String TAG=PreferenceColorPicker.class.getName();
	
	
	public PreferenceColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.pref_set_color);				
		c=context;
		p=this;			
		myKey=getKey();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {		
		view = super.getView(convertView, parent);			
		textHeader=(TextView)view.findViewById(R.id.header);
		textSummary=(TextView)view.findViewById(R.id.summary);
		layoutForHexColor=(LinearLayout)view.findViewById(R.id.coloLayout);				
		prefLayout=(LinearLayout)view.findViewById(R.id.linearLayout1);
		fullIntHexColor=SharedPreference.getInt(c, getKey());		
		// toHexString drops leading zeros, so the fixed substrings below need an eight-digit
		// value, one whose top hex digit is nonzero. For example, 0xFF336699 gives "FF336699",
		// which reads as red 51, green 102 and blue 153.
		String fullHexColor=Integer.toHexString(fullIntHexColor);
		fullHexColor=fullHexColor.toUpperCase();	   								
		String redHexCode=fullHexColor.substring(2, 4);
		String greenHexCode=fullHexColor.substring(4, 6);
		String blueHexCode=fullHexColor.substring(6, 8);			
		int iRedValue = Integer.parseInt(redHexCode,16);
		int iGreenValue = Integer.parseInt(greenHexCode,16);
		int iBlueValue = Integer.parseInt(blueHexCode,16);
		textHeader.setText(getTitle());	   	   		
		textSummary.setText("("+iRedValue+","+iGreenValue+","+iBlueValue+")");
		// An eight-digit "#" string is read by parseColor as AARRGGBB, so the stored alpha is
		// kept.
		layoutForHexColor.setBackgroundColor(Color.parseColor("#"+fullHexColor));		
		prefLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
//	Check if enabled
				if(enabled) {				
					AJ_ColorPickerPopUp ajColor=new AJ_ColorPickerPopUp(c,SharedPreference.getInt(c, getKey()), getKey(), view);
					ajColor.show();
				}
				else
					toggleColors();			
			}
		});	 
	return view;
	}
	
	private void toggleColors(){
		// Only a stored opaque white switches to black; anything else becomes white.
		if(Integer.toHexString(SharedPreference.getInt(c, getKey())).equals("ffffffff")){
			// savedIntColor lets the swatch be repainted from the new value without reading
			// storage again.
			savedIntColor=Color.rgb(0, 0, 0);
			textSummary.setText("(0,0,0)");
			SharedPreference.setInt(c,getKey(), Color.rgb(0,0,0) );			
		}
		else{
			savedIntColor=Color.rgb(255, 255, 255);
			textSummary.setText("(255,255,255)");
			SharedPreference.setInt(c,getKey(), Color.rgb(255,255,255) );			
		}
		layoutForHexColor.setBackgroundColor(savedIntColor);			
	}	
}
