/*
 * Full-screen activity that draws the clock in a SurfaceView inside the wp_sa layout, and keeps
 * the screen bright while on external power. onCreate fills the shared UtilityManager singleton
 * with system services and creates a screen-bright wake lock. The surface callbacks create, resize
 * and cancel a DrawWorkerThread. Between onStart and onStop a receiver follows power and battery
 * broadcasts: it acquires the lock while plugged in and releases it on battery.
 */
package com.pritator.lockWatchLight.standalone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritator.lockWatchLight.DrawWorkerThread;
import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.UtilityManager;
import com.pritator.lockWatchLight.WidgetManager;
import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.SharedPreference;

public class WpSA extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = WpStandAlone.class.getName();
	private DrawWorkerThread drawWorker = null;
	private UtilityManager util=null;
	private PowerManager.WakeLock wakeLock=null;
	/**
	 * When false, acquireWakeLock does nothing. releaseWakeLock ignores this flag, so turning it
	 * off blocks new acquisitions without dropping a lock already held.
	 */
	private boolean wakeLockEnabled = true;
	
	private void acquireWakeLock() {
		// The isHeld check stops a second acquire. Wake locks are reference counted by default, so
		// two acquires would need two releases, and releaseWakeLock only releases once.
		if (!wakeLock.isHeld() && isWakeLockEnabled()) {
			wakeLock.acquire();
			Log.d(TAG, "WakeLock: aquired");
		}
	}
	
	@SuppressLint("NewApi")
	private void hideNavigation() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
    private void hideWindowTitle() {
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

	public boolean isWakeLockEnabled() {
		return wakeLockEnabled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, getString(R.string.enteringSA), Toast.LENGTH_SHORT).show();
		setContentView(R.layout.wp_sa);
		LinearLayout layoutSurfaceHolder=(LinearLayout) findViewById(R.id.linearLayout1);
		Log.d(TAG, "WpStandAlone: onCreate");
		util=UtilityManager.getInstance();
		util.registerBroadcastReceiver(this);
		util.setLocationManager((LocationManager)getSystemService(Context.LOCATION_SERVICE));
		util.setAssetManager(getAssets());
		util.setKeyguardManager((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE));
		util.setWifiManager((WifiManager)getSystemService(Context.WIFI_SERVICE));
		util.setTelephonyManager((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));

		PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
		// The screen-bright lock keeps the display on at full brightness while held. It is only
		// created here; acquisition happens in onStart and the receiver.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,TAG); 
		new DefaultPreferencePreset();
		// The defaults are preset and the config loaded before the surface callback is registered,
		// so the draw thread starts with settings in place.
		SharedPreference.loadConfig(getApplicationContext());
		SurfaceView surfaceView = new SurfaceView(this);
		layoutSurfaceHolder.addView(surfaceView);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		hideNavigation();
	}

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			String action=intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				Log.d(TAG, "Battery changed");
				Bundle bundle = intent.getExtras();
				// Any non-zero source counts as plugged and acquires, for example 2 for USB. Only
				// 0, which is also what a missing extra reads as, releases the lock.
				int plugged = bundle.getInt(BatteryManager.EXTRA_PLUGGED); // AC(1) or USB(2)
				if (plugged==0) {
					releaseWakeLock();
				} else {
					acquireWakeLock();
				}
				
			} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				Log.d(TAG, "Power CONNECTED");
				acquireWakeLock();
				
			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				Log.d(TAG, "Power DISCONNECTED");
				releaseWakeLock();
			}
		}
			
		
	};
	
	@Override
	protected void onDestroy() {
		// This removes the receiver that util registered in onCreate. broadcastReceiver is handled
		// separately in onStop.
		util.unregisterBroadcastReceiver();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
		// Acquired whatever the plug state is. The battery broadcast below, reporting plugged 0,
		// releases it again.
		acquireWakeLock();
		// While the clock shows, one receiver is registered three times, and the single
		// unregisterReceiver in onStop removes all three.
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));		
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
		// Unregistering and releasing in onStop means the lock is never held while the activity
		// is not visible.
		unregisterReceiver(broadcastReceiver);
		releaseWakeLock();
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Android brings the hidden navigation bar back on user interaction, so each touch that
		// reaches the activity hides it again.
		Log.d(TAG, "WpStandAlone: onTouchEvent");
		hideNavigation();
		return super.onTouchEvent(event);
	}
	
	
	private void releaseWakeLock() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
			Log.d(TAG, "WakeLock: released");
		}
	}
	
	public void setWakeLockEnabled(boolean wakeLockEnabled) {
		this.wakeLockEnabled = wakeLockEnabled;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, String.format("WpStandAlone: surfaceChanged (width=%d, height=%d)", width, height));
		// surfaceCreated always runs first, so drawWorker exists here. The real surface size
		// replaces the wallpaper-based one set there.
		drawWorker.setSurfaceSize(width, height);
		util.setScreenDimensions(new Point(width,height));
		drawWorker.requestRedraw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "WpStandAlone: surfaceCreated");
		util.setStandAlone(true);

		Context context = this.getApplicationContext();
		// Placeholder size from the wallpaper bounds, used until surfaceChanged reports the actual
		// surface.
		util.setScreenDimensions(new Point(getWallpaper().getBounds().width(), getWallpaper().getBounds().height()));

		WidgetManager.init();
		drawWorker = new DrawWorkerThread(holder, context);
		util.setWorkerThread(drawWorker);
		// util is given the thread before it starts, and drawing is resumed only after start.
		drawWorker.start();
		drawWorker.resumeDrawing();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "WpStandAlone: surfaceDestroyed");
		// The cancelled thread is not reused; a later surfaceCreated builds and starts a new one.
		drawWorker.cancel();
	}

}
