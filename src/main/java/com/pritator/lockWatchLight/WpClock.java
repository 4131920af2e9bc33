/*
 * Runs the clock as a live wallpaper: the service prepares shared state, and each engine it
 * creates drives a DrawWorkerThread through the surface and visibility lifecycle. onCreateEngine
 * saves the installed version code in the global preferences file so that clean-start or update
 * code runs once. It then hands system services and screen size to the UtilityManager singleton
 * and loads the stored config before building the engine. The engine starts the worker when its
 * surface is created, pauses it when the surface is destroyed or the wallpaper is hidden, and
 * resumes it when shown again. When the engine is destroyed it cancels the worker and joins it.
 * The static instance and the util singleton are state shared between the service and its engines.
 */
package com.pritator.lockWatchLight;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.service.wallpaper.WallpaperService;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pritator.lockWatchLight.core.DefaultPreferencePool;
import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.SharedPreference;

public class WpClock extends WallpaperService {
	/**
	 * Assigned in onCreateEngine, so it stays null until the first engine is requested; the
	 * engine's onCreate passes it to registerBroadcastReceiver.
	 */
	private static WpClock instance;

	public static WpClock getInstance() {
		return instance;
	}
	
	private static final String TAG = WpClock.class.getName();
	public static final String BATTERY_CONNECTED_INTENT = "com.pritator.LockWatchLight.intent.action.BatteryConnected";
	public static final String BATTERY_DISCONNECTED_INTENT = "com.pritator.LockWatchLight.intent.action.BatteryDisconnected";
	public static final String REQUEST_REDRAW_INTENT = "com.pritator.LockWatchLight.intent.action.RequestRedraw";
	
	BillingManager billingManager = null;
	private UtilityManager util = null;
	private DefaultPreferencePreset defaultPreset = null;
	
	private final boolean initialized;
	
	public WpClock() {
		initialized = false;
	}
	
	/**
	 * Compares the stored "wpclock.version" (0 when absent) with the current versionCode. Stored 0
	 * runs onCleanStart; stored 5 with current 7 runs onUpdate(5); an equal or higher stored value
	 * runs nothing. The current code is written back every time, so each branch fires once per
	 * install or upgrade; if commit fails it is only logged and the branch repeats on the next
	 * engine.
	 */
	private void checkForInitialUpdate() {
		try {
			int currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			
			SharedPreferences pref = this.getApplicationContext().getSharedPreferences(SharedPreference.getGlobalFile(), MODE_PRIVATE);
			int lastVersion = pref.getInt("wpclock.version", 0);			
			
			Log.d(TAG, String.format("lastVersion=%d, currentVersion=%d", lastVersion, currentVersion));		
			if (lastVersion==0) {
				Log.d(TAG, "Running initial code for clean launch.");
				onCleanStart();
			} else if (lastVersion < currentVersion) {
				Log.d(TAG, String.format("Running initial code for update %d -> %d .. ", lastVersion, currentVersion));
				onUpdate(lastVersion);
			}
			
			
			SharedPreferences.Editor changes = pref.edit();
			changes.putInt("wpclock.version", currentVersion);
			if(!changes.commit()) Log.e(TAG, "Failed to save current version!");
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version is not saved and the check runs again next
			// time.
			Log.e(TAG,e.getMessage());
		}
	}
	
	/**
	 * Lazy and idempotent, and called from both onCreate and onCreateEngine, so billingManager
	 * exists before onCleanStart and onDestroy use it.
	 */
	private void initBillingManager() {
		if(billingManager == null) billingManager = new BillingManager(getApplicationContext());
	}
	
	private void onCleanStart() {		
		Log.x(1);
		// Depends on billingManager being non-null; onCreateEngine calls initBillingManager before
		// checkForInitialUpdate for that reason.
		billingManager.billingRestoreTransactions();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		
		initBillingManager();		
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		Log.i(TAG, "Service starting with onCreateEngine");
		 
		// Must be set before the engine is built, because WpClockEngine.onCreate reads
		// WpClock.instance.
		instance = this;
		
		initBillingManager();		
		this.checkForInitialUpdate();
		
		// util has to be assigned before new WpClockEngine() below, because the engine constructor
		// calls util.setWorkerThread.
		util = UtilityManager.getInstance();
		util.setLocationManager((LocationManager)getSystemService(Context.LOCATION_SERVICE));
		util.setAssetManager(getAssets());
		util.setKeyguardManager((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE));
		util.setWifiManager((WifiManager)getSystemService(Context.WIFI_SERVICE));
		util.setTelephonyManager((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		// A first guess taken from the current wallpaper drawable's bounds; onSurfaceChanged
		// replaces it with the real surface size.
		util.setScreenDimensions(new Point(getWallpaper().getBounds().width(), getWallpaper().getBounds().height())); 
		
		WidgetManager.init();
		defaultPreset = new DefaultPreferencePreset();
		DefaultPreferencePool.printDefaultPreferencePool();
		// Runs on every engine creation, so each new engine, including a preview one, reloads the
		// stored config.
		SharedPreference.loadConfig(this.getApplicationContext());
				
		return new WpClockEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		billingManager.shutdown();
		Log.d(TAG, "onDestroy()");
	}

	private void onUpdate(int fromVersion) {
		Log.x(0);
	}
	
	public void setContext(Context context){
		this.attachBaseContext(context);
	}
	
	/**
	 * Created once per onCreateEngine call. It owns one DrawWorkerThread and maps the surface and
	 * visibility callbacks onto starting, pausing, resuming and cancelling it.
	 */
	class WpClockEngine extends WallpaperService.Engine {
		private final String TAG = WallpaperService.Engine.class.getName();
		
		private WidgetManager widgetManager;
		private DrawWorkerThread drawWorker;
		
		WpClockEngine() {
			super();
			Context context = getApplicationContext(); 		
			SurfaceHolder sh = getSurfaceHolder();
			// The worker is built here but only started in onSurfaceCreated; util.setWorkerThread
			// replaces any worker an earlier engine registered.
			drawWorker = new DrawWorkerThread(sh, context);
			util.setWorkerThread(drawWorker);
			Log.d(TAG, "constructor" + String.format(" (%d)", this.hashCode()));
		}
	
		@Override 
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			Log.d(TAG, "onCreate" + String.format(" (%d)", this.hashCode()));
			util.registerBroadcastReceiver(WpClock.instance);
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.d(TAG, "onDestroy" + String.format(" (%d)", this.hashCode()));
			
			// cancel is followed by a join that retries after every InterruptedException, so
			// onDestroy blocks until the worker has ended, and only then drops the reference.
			drawWorker.cancel();
			boolean retry = true;
			
			while(retry) {
				try {
					Log.d(TAG, "onDestroy join");
					drawWorker.join();
					Log.d(TAG, "onDestroy retry = false");
					retry = false;
				} catch (InterruptedException e) {
				}				
			}
			
			drawWorker = null;
			// Undoes the registration made in onCreate.
			util.unregisterBroadcastReceiver();
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

			// A preview gets fixed offsets, centred with a step of 0.25, whatever the launcher
			// reports.
			if(isPreview()) {
				xOffset = .5f;
				yOffset = .5f;
				xOffsetStep = .25f;
			}
			
			// The virtual screen width is derived from the page step, so it is updated before the
			// worker sees the new offsets.
			UtilityManager.getInstance().setVirtualScreenWidth(xOffsetStep);
			drawWorker.offsetChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
		}
	
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			Log.d(TAG, "onSurfaceChanged");
			
			// The new size goes to both the worker and util, and then a redraw is requested so the
			// resized surface is painted straight away.
			drawWorker.setSurfaceSize(width, height);
			util.setScreenDimensions(new Point(width, height));
			drawWorker.requestRedraw();
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			
			util.setScreenDimensions(new Point(getWallpaper().getBounds().width(), getWallpaper().getBounds().height()));
			
			Log.d(TAG, String.format("onSurfaceCreated. isPreview = %s", isPreview()?"true":"false"));
			
			// A Thread can only be started once, so the first surface starts the worker and later
			// surfaces, after onSurfaceDestroyed paused it, resume the same thread.
			if(drawWorker.isRunning()) {
				drawWorker.resumeDrawing();				
			} else {
				drawWorker.start();
			}
					
			Log.d(TAG, "onSurfaceCreated DONE");
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {		
			super.onSurfaceDestroyed(holder);
		
			Log.d(TAG, "onSurfaceDestroyed");			
			drawWorker.pauseDrawing();
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				Log.d(TAG, "onVisibilityChanged; visible = true");
				
				// Becoming visible as a wallpaper clears the stand-alone flag before drawing
				// resumes.
				util.setStandAlone(false);
				drawWorker.resumeDrawing();
			} else {
				Log.d(TAG, "onVisibilityChanged; visible = false");	
				drawWorker.pauseDrawing();
			}
		}
	}	
}
