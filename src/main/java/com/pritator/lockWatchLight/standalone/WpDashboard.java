/*
 * Start screen with three image buttons. One opens a store listing, one opens the system live
 * wallpaper chooser and closes this screen, and one starts the full-screen clock activity when the
 * standalone feature is on. The ad area is hidden when the noBanner feature is on.
 */
package com.pritator.lockWatchLight.standalone;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pritator.lockWatchLight.BillingManager;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;

public class WpDashboard extends Activity {
	private static final String TAG = WpDashboard.class.getName();
	Context c;
	ImageButton wpStandAlone;
	ImageButton wpSettings;
	ImageButton opticalFlares;
	private final int REQUEST_CODE = 1;
	int lwpLayoutHeight=0, saLayoutHeight=200, codeLayoutHeight=400, demoLayoutHeight=600;
	int showingItem=0;

	private BillingManager billingManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.c=this;

		billingManager = new BillingManager(c);	

		// GONE removes the ad layout and its space from the screen, not just its contents.
		if (SharedPreference.isFeatureEnabled(c, "noBanner")) {
			findViewById(R.id.admobLayout).setVisibility(View.GONE);
		}

		ProtectedStorage ps=new ProtectedStorage(c.getSharedPreferences(SharedPreference.getGlobalFile(), Context.MODE_PRIVATE));

		opticalFlares=(ImageButton)findViewById(R.id.flares);
		opticalFlares.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i=new Intent(Intent.ACTION_VIEW);
				// The market: scheme needs an app that handles it. With none installed,
				// startActivity throws ActivityNotFoundException.
				i.setData(Uri.parse("market://details?id=com.appjigger.opticalflares_demo"));
				startActivity(i);	
			}
		});
		
		wpSettings=(ImageButton)findViewById(R.id.imageButton1);
		wpSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast toast=Toast.makeText(c, c.getString(R.string.findLWP), Toast.LENGTH_LONG);
				toast.show();
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				// finish() follows straight after launching the chooser, so leaving the chooser
				// does not come back to this screen.
				startActivityForResult(intent,REQUEST_CODE);
				finish();
			}

		});

		wpStandAlone=(ImageButton)findViewById(R.id.imageButton4);
		wpStandAlone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The feature is read on every click. When it is off, a long toast is shown
				// instead of starting WpStandAlone.
				if (SharedPreference.isFeatureEnabled(c, "standalone")) {
					Intent intent = new Intent(WpDashboard.this, WpStandAlone.class);
					startActivity(intent);
				} else {
					Toast.makeText(c, c.getString(R.string.naDemo), Toast.LENGTH_LONG).show();
				}
			}

		});


	}


}
