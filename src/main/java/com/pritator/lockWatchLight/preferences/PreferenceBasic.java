/*
 * Generic preference row shared by several app settings and action links, with its behaviour
 * chosen by the preference key. getView binds the title and summary, picks an icon and styling per
 * key, and uses purchase and demo state from ProtectedStorage to decide whether the row is
 * enabled. It then installs a click listener that branches on the key: a language picker, starting
 * the demo, buying or restoring through BillingManager, or opening a web or store page. The
 * listener reads the enabled flag set during the latest getView.
 */
package com.pritator.lockWatchLight.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritator.lockWatchLight.BillingManager;
import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreferenceBasic extends Preference  {

	TextView header;
	TextView summary;
	ImageView img;
	ImageView icon;	
	String key;
	int layoutFile;
	LinearLayout basicPref;
	LinearLayout addContent;
	boolean enabled;
	ProgressDialog dialog2;
	Context context;
	/**
	 * Right padding in pixels between the icon and the text.
	 */
	private final int iconPaddingVal = 30;
	Handler handler;
	private static final String TAG = PreferenceBasic.class.getName();
	View addContentLayout;
	private BillingManager billingManager = null;
	
	public PreferenceBasic(Context context, AttributeSet attrs ) {
		super(context, attrs);
		this.context = context;
		enabled = true;
		this.setLayoutResource(R.layout.pref_basic_pref);	
	}
 
	@Override
	public View getView(final View convertView, final ViewGroup parent) {
			
		final View view = super.getView(convertView, parent);		
		
		icon = (ImageView)view.findViewById(R.id.imageView1);
		header = (TextView)view.findViewById(R.id.header);
		summary = (TextView)view.findViewById(R.id.summary);	
		// Clears any previous icon, so keys without a branch below show none.
		icon.setImageResource(0);
		header.setText(this.getTitle() );
		summary.setText( this.getSummary() );
		
		// Purchase and demo state are read from the app's global preferences file.
		ProtectedStorage ps = new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile() , Context.MODE_PRIVATE) );	
		// Once the full version is owned, the order row is disabled and its summary blanked.
		// Otherwise it gets the buy icon and a dark green background.
		if (  this.getKey().equals("wpclock.general.orderFull")  && ps.isFullVersion() )  {
			this.enabled = false;
			summary.setText("");		
		} else if (  this.getKey().equals("wpclock.general.orderFull") )  {
		
			// BillingManager is created lazily and only for the order and restore rows. Those are
			// the only keys whose click handling uses it, and it is reused across rebinds.
			if( this.billingManager == null ) this.billingManager = new BillingManager(context);     		
			
			icon.setImageResource(R.drawable.buy);
			icon.setPadding(0, 0, iconPaddingVal, 0);		
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.ml);		    
			layout.setBackgroundColor(0xff005500);

		} else if (  this.getKey().equals("wpclock.general.websiteLink") )  {			
			icon.setPadding(0, 0, iconPaddingVal, 0);					
			icon.setImageResource(R.drawable.web);
		} else if (  this.getKey().equals("wpclock.general.setRating") )  {			
			icon.setPadding(0, 0, iconPaddingVal, 0);					
			icon.setImageResource(R.drawable.rate);									
		} else if (  this.getKey().equals("wpclock.general.facebookLink") )  {			
			icon.setPadding(0, 0, iconPaddingVal, 0);					
			icon.setImageResource(R.drawable.facebook);									
		} else if (  this.getKey().equals("wpclock.general.twitterLink") )  {			
			icon.setImageResource(R.drawable.tweet);
			icon.setPadding(0, 0, iconPaddingVal, 0);					
		} else if (  this.getKey().equals("wpclock.general.xupdate") )  {			
			icon.setImageResource(R.drawable.xupdate);
			icon.setPadding(0, 0, iconPaddingVal, 0);					
		}
		else if (  this.getKey().equals("wpclock.general.moreApps") )  {						
			icon.setImageResource(R.drawable.aj);
			icon.setPadding(0, 0, iconPaddingVal, 0);				
		} else if (  this.getKey().equals("wpclock.general.restorePurchase") )  {	
			
			if( this.billingManager == null ) this.billingManager = new BillingManager(context);   			
			
			icon.setImageResource(R.drawable.restore);
			icon.setPadding(0, 0, iconPaddingVal, 0);					
		}
		
		
		// The stored language is a dash-separated code: "de-AT" gives language de, country AT and
		// an empty variant, while "en-US-POSIX" adds variant POSIX. The value needs at least two
		// parts, since element [1] is read unconditionally.
		if(  this.getKey().equals("wpclock.preset.lang") ) {		
   			String stringLang = SharedPreference.getString(context, this.getKey() );
			String[] languageArray = stringLang.split("-");				 
			String loc = languageArray.length < 3 ? "" : languageArray[2];
						
			Locale locale = new Locale(languageArray[0], languageArray[1], loc );
	        summary.setText( locale.getDisplayLanguage() + " (" + locale.getDisplayCountry() + ")" );   
		} else if( this.getKey().equals("wpclock.general.startDemo" ) ) {
			Log.x(8);
			icon.setImageResource(R.drawable.demo);		
			icon.setPadding(0, 0, iconPaddingVal, 0);					
			// Enabled only if a demo can still start and the full version is not owned.
			enabled = ps.canStartDemo();
			this.enabled = ps.isFullVersion() ? false : enabled; 
			if( !this.enabled ) {
				    // A disabled demo row shows demoExpires or demoExpired, depending on whether
				    // the expiry is still in the future, followed by the expiry date. With the
				    // full version, the summary is then blanked.
				    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
				    String curentDateandTime = dateFormatter.format( ps.getDemoExpireDate() );			    
				    String s = ps.getDemoExpireDate().getTime() > new Date().getTime() 
				    		? context.getString(R.string.demoExpires) 
				    		: context.getString(R.string.demoExpired);
					
					summary.setText( s + " " +curentDateandTime  );
					if(ps.isFullVersion() ) summary.setText("");
			}
		} 
		// A new listener is set on every bind. Returning false leaves the click unhandled, so the
		// default preference click handling still runs.
		this.setOnPreferenceClickListener(  new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				if( enabled == false ) return false;
				
				
				if(  getKey().equals("wpclock.general.restorePurchase") ) { 
					
					billingManager.billingRestoreTransactions();
					
				}
				
				
				if(  getKey().equals("wpclock.preset.lang") ) {
					PreferenceLangSelector langSelector = new PreferenceLangSelector(context); 
					langSelector.setTitle(context.getString(R.string.selectLangtitle) );				
				    // On OK, the summary is rebuilt from the stored value, using the same
				    // language-code split as in getView.
				    langSelector.setButton( context.getString(R.string.buttonOK), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			    			String stringLang = SharedPreference.getString(context, "wpclock.preset.lang");
			    			String[] languageArray = stringLang.split("-");					        
			    			String loc = languageArray.length < 3 ? "" : languageArray[2];
			    			Locale locale = new Locale(languageArray[0], languageArray[1], loc );
			    	        summary.setText( locale.getDisplayLanguage() + " (" + locale.getDisplayCountry() + ")" );   			            	
			            }
			    });

				    langSelector.show();
				} else if( getKey().equals("wpclock.general.startDemo" ) ) {
					
					// Demo availability is checked again at click time, not taken from the
					// bind-time result.
					final ProtectedStorage ps = new ProtectedStorage(  context.getSharedPreferences(SharedPreference.getGlobalFile() , Context.MODE_PRIVATE) );	
					
					if( ps.canStartDemo() ) {
						AlertDialog.Builder alertBox = new AlertDialog.Builder(context);				   
						alertBox.setTitle( context.getString(R.string.info) );   									
						alertBox.setMessage( context.getString(R.string.demoMessage) );  									
									
						alertBox.setNegativeButton(context.getString(R.string.buttCancel), new DialogInterface.OnClickListener() {   
						         public void onClick(DialogInterface dialog, int which) {   
						            dialog.cancel();    						           			         
						}});
						alertBox.setPositiveButton(context.getString(R.string.buttStartDemo), new DialogInterface.OnClickListener() {   
							public void onClick(DialogInterface dialog, int which) {				            
								dialog.cancel();
								// The demo starts immediately. The spinner stays up for 2000 ms,
								// then the new expiry date is shown in the summary and a toast
								// confirms it.
								final Handler delayDemo = new Handler();
			    			    dialog2 = new ProgressDialog(context);
			    		        dialog2.setMessage(context.getString(R.string.startingDemo));
			    		        dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
			    		        dialog2.show();
								ps.startDemo();
								delayDemo.postDelayed(new Runnable() {
									@Override
									public void run() {
										dialog2.cancel();
										SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
									    String curentDateandTime = dateFormatter.format( ps.getDemoExpireDate()  );												
										summary.setText(  context.getString(R.string.demoExpires) + " " + curentDateandTime);
										Toast.makeText(context,context.getString(R.string.startingDemoDone),Toast.LENGTH_LONG).show();
									}}, 2000 );		    			    				
							}});
							alertBox.show();
						} 
				} else if( getKey().equals("wpclock.general.orderFull"))  {
			
					// Starts the purchase of the full-version product through BillingManager,
					// which getView created for this key.
					billingManager.billingDoPurchase("wp_clock_2_full");
					
				} else if( getKey().equals("wpclock.general.moreApps")) {		
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=pub:Sample+Apps"));
					context.startActivity(intent);					 
				} 
				else if( getKey().equals( "wpclock.general.facebookLink" ) ) {
					Intent i = new Intent( android.content.Intent.ACTION_VIEW );
					// This link and the website link come from stored preference strings; the
					// other destinations are fixed in code.
					i.setData(Uri.parse( SharedPreference.getString(context,"wpclock.general.facebookLink" )   ) );
					context.startActivity(i);
				} 
				else if( getKey().equals( "wpclock.general.aboutAnimations" ) ) {
					Intent i = new Intent( android.content.Intent.ACTION_VIEW );
					i.setData(Uri.parse( "http://app-site.example/help/faq.html#2"  ) );
					context.startActivity(i);
				} else if( getKey().equals("wpclock.general.twitterLink"))  {								
					Intent i = new Intent( android.content.Intent.ACTION_VIEW);				
					i.setData(Uri.parse("https://twitter.com/#!/exampleapp"));
					context.startActivity(i);					
				} else if( getKey().equals("wpclock.general.websiteLink"))  {	
					Intent i = new Intent( android.content.Intent.ACTION_VIEW);				
					i.setData(Uri.parse( SharedPreference.getString(context,"wpclock.general.websiteLink" ) ));								
					context.startActivity(i);
				} else if( getKey().equals("wpclock.general.xupdate")) {
					Intent i = new Intent( android.content.Intent.ACTION_VIEW);				
					i.setData(Uri.parse("http://app-site.example/help/crossupgrade.html"));								
					context.startActivity(i);
				} else if( getKey().equals("wpclock.general.setRating")) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pritator.lockWatchLight"));
					// NO_HISTORY keeps the store page off the back stack once the user leaves it,
					// and CLEAR_WHEN_TASK_RESET removes it when the task is reset.
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					context.startActivity(marketIntent);					
				} 
				return false;
			}
			});
		
		// Disabled rows get grey header text. A purchased order row gets no icon in the branch
		// above, so the buy icon is set here.
		if( enabled == false ) {
			header.setTextColor(context.getResources().getColor(R.color.disabledText));		
			if( getKey().equals("wpclock.general.orderFull")) {				
				icon.setImageResource(R.drawable.buy);
				icon.setPadding(0, 0, iconPaddingVal, 0);
			} 
		} 
		return view;		
	}
}
