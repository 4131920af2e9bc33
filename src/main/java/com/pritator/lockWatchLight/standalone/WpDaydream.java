/*
 * Screensaver service that draws the clock full screen and non-interactive. On attach it fills the
 * shared UtilityManager singleton with system services and a broadcast receiver, loads the
 * preferences, and installs a SurfaceView. The surface callbacks drive a DrawWorkerThread:
 * surfaceCreated builds and starts it, surfaceChanged passes the new size and asks for a redraw,
 * and surfaceDestroyed cancels it. The receiver registered on attach is unregistered on detach.
 */
package com.pritator.lockWatchLight.standalone;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.service.dreams.DreamService;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pritator.lockWatchLight.DrawWorkerThread;
import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.UtilityManager;
import com.pritator.lockWatchLight.WidgetManager;
import com.pritator.lockWatchLight.core.DefaultPreferencePool;
import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.SharedPreference;

public class WpDaydream extends DreamService implements SurfaceHolder.Callback {
	private static final String TAG = WpDaydream.class.getName();
	private DrawWorkerThread drawWorker = null;
	private UtilityManager util=null;
	
		@SuppressLint("NewApi")
		private void hideNavigation() {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
		
		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
			Log.d(TAG, "onAttachedToWindow");
			// Non-interactive means a touch ends the dream instead of reaching the view.
			// Fullscreen hides the status bar.
			setInteractive(false);
			setFullscreen(true);

			// util is null only on the first attach of this service instance, so the services are
			// stored and the receiver registered once per instance.
			if (null==util) {
				util=UtilityManager.getInstance();
				util.setLocationManager((LocationManager)getSystemService(Context.LOCATION_SERVICE));
				util.registerBroadcastReceiver(this);
				util.setAssetManager(getAssets());
	        	util.setKeyguardManager((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE));
				util.setWifiManager((WifiManager)getSystemService(Context.WIFI_SERVICE));
				util.setTelephonyManager((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
			}
			
			SurfaceView surfaceView = new SurfaceView(this);
			setContentView(surfaceView);
			new DefaultPreferencePreset();
			DefaultPreferencePool.printDefaultPreferencePool();
			// The defaults preset and the config load both finish before the holder callback is
			// added, so settings are in place when surfaceCreated builds the draw thread.
			SharedPreference.loadConfig(this.getApplicationContext());
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
		}

		
		@Override
		public void onDetachedFromWindow() {
		
			// Pairs with the registerBroadcastReceiver call in onAttachedToWindow.
			util.unregisterBroadcastReceiver();
		}

		@Override
		public void onDreamingStarted() {
			Log.d(TAG, "onDreamingStarted");
			// Navigation is hidden once dreaming has started and the window is showing. Below API
			// 11 the call does nothing.
			hideNavigation();
		}

		@Override
		public void onDreamingStopped() {
			Log.d(TAG, "onDreamingStopped");
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.d(TAG, String.format("surfaceChanged (width=%d, height=%d)", width, height));
			// Android calls surfaceChanged only after surfaceCreated, so drawWorker is already
			// built here.
			drawWorker.setSurfaceSize(width, height);
			util.setScreenDimensions(new Point(width,height));
			drawWorker.requestRedraw();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated");
			util.setStandAlone(true);

			Context context = this.getApplicationContext();
			// The starting size comes from the wallpaper drawable's bounds. surfaceChanged then
			// replaces it with the surface's real width and height.
			util.setScreenDimensions(new Point(getWallpaper().getBounds().width(), getWallpaper().getBounds().height()));

			WidgetManager.init();
			drawWorker = new DrawWorkerThread(holder, context);
			util.setWorkerThread(drawWorker);
			drawWorker.start();
			drawWorker.resumeDrawing();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed");
			drawWorker.cancel();
		}

		
}
