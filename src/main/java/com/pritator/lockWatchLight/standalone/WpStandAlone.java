/*
 * Shows the clock full-screen as an ordinary activity, drawing into a SurfaceView with the same
 * DrawWorkerThread the wallpaper uses. onCreate passes system services to the shared
 * UtilityManager, builds the wake lock and loads preferences. The surface callbacks then create,
 * size and cancel the worker. onStart and onStop pair the wake lock with power broadcasts, so the
 * screen is kept bright on external power while the activity is visible. surfaceChanged uses
 * drawWorker, so it depends on surfaceCreated having run first.
 */
package com.pritator.lockWatchLight.standalone;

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
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.pritator.lockWatchLight.DrawWorkerThread;
import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.UtilityManager;
import com.pritator.lockWatchLight.WidgetManager;
import com.pritator.lockWatchLight.core.DefaultPreferencePool;
import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.SharedPreference;

public class WpStandAlone extends Activity implements SurfaceHolder.Callback 
{
	private static final String TAG = WpStandAlone.class.getName();
	private DrawWorkerThread drawWorker = null;
	private UtilityManager util = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Gates acquisition only; releaseWakeLock ignores it, so turning it off does not drop a lock
	 * that is already held.
	 */
	private boolean wakeLockEnabled = true;
	
	/** Holds or releases the wake lock depending on the power state */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
       public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();

          if (action.equals(Intent.ACTION_BATTERY_CHANGED))
          {
              Log.d(TAG, "Battery changed");
              
        	  Bundle extras = intent.getExtras();
              // EXTRA_PLUGGED is 0 when running on battery and a nonzero plug type otherwise, so
              // any charger source keeps the lock.
              int plugged = extras.getInt(BatteryManager.EXTRA_PLUGGED);
              
              if (plugged == 0)
                  releaseWakeLock();
              else
                  acquireWakeLock();                  
          }
          else if (action.equals(Intent.ACTION_POWER_CONNECTED))
          {
              Log.d(TAG, "Power CONNECTED");
              acquireWakeLock();                  
          }
          else if (action.equals(Intent.ACTION_POWER_DISCONNECTED))
          {
              Log.d(TAG, "Power DISCONNECTED");              
              releaseWakeLock();                  
          }
      }
  };
  
  /** Internal methods */
  private void acquireWakeLock()
  {
      // Wake locks are reference counted by default, so the isHeld check keeps acquires from
      // stacking and lets the single release in releaseWakeLock free it.
      if (!wakeLock.isHeld() && isWakeLockEnabled())
      {
      	wakeLock.acquire();
      	Log.d(TAG, "WakeLock: aquired");
      }
 	  
  }

  private void hideNavigation()
  {
    // setSystemUiVisibility exists from API 11 on; older devices keep their navigation bar.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      View decorView = getWindow().getDecorView();
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
  }
  
  private void hideWindowTitle() 
  {
 	  requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  public boolean isWakeLockEnabled() {
      return wakeLockEnabled;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
  	super.onCreate(savedInstanceState);
      
  	    
  	Log.d(TAG, "WpStandAlone: onCreate");

      // initialize utility manager
      if (util == null) {
          util = UtilityManager.getInstance();
          util.setLocationManager((LocationManager) getSystemService(Context.LOCATION_SERVICE));
          // Paired with unregisterBroadcastReceiver in onDestroy.
          util.registerBroadcastReceiver(this);
          util.setAssetManager(getAssets());                          
          util.setKeyguardManager((KeyguardManager)getSystemService(KEYGUARD_SERVICE));
          util.setWifiManager((WifiManager)getSystemService(Context.WIFI_SERVICE));
          util.setTelephonyManager((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
      }
      
      hideWindowTitle();
      hideNavigation();
  
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // Created unheld; onStart takes it and the power broadcasts toggle it afterwards.
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
      
      SurfaceView sv = new SurfaceView(this);
      setContentView(sv);

      // load default preferences
      new DefaultPreferencePreset();
      DefaultPreferencePool.printDefaultPreferencePool();
      
      // shared preferences
      SharedPreference.loadConfig(getApplicationContext());
      
      //    get a SurfaceHolder to the SurfaceView 
      //      and add this Activity as a callback-handler (surfaceChanged, surfaceCreated ...)
      SurfaceHolder sh = sv.getHolder();
      // Nothing is drawn yet; the worker is created only once the holder reports the surface in
      // surfaceCreated.
      sh.addCallback(this);
  }
  
  @Override
  protected void onDestroy() {
  
  	// Undoes the registration made in onCreate.
  	util.unregisterBroadcastReceiver();
  	
  	super.onDestroy();
  }  

  @Override
  protected void onStart(){
      super.onStart();

      Log.d(TAG, "onStart()");

      // keep the screen on
      acquireWakeLock();

      /** Battery life optimization */
      IntentFilter filterPowerConnected = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
      // All three filters share one receiver, so the single unregisterReceiver in onStop
      // removes every registration.
      registerReceiver(broadcastReceiver, filterPowerConnected);
  
      IntentFilter filterPowerDisconnected = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
      registerReceiver(broadcastReceiver, filterPowerDisconnected);
      
  	// react on battery status change.
  	IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
  	// The sticky battery state arrives once registered, and releases the lock above again when
  	// on battery.
  	registerReceiver(broadcastReceiver, batteryFilter);
  
  }
  
  @Override
  protected void onStop(){
      super.onStop();

      Log.d(TAG, "onStop()");
      
      // The screen may turn off once the activity is hidden, even on power; power broadcasts
      // take the lock again only once the clock shows.
      unregisterReceiver(broadcastReceiver);
      releaseWakeLock();
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) 
  {
  	Log.d(TAG, "WpStandAlone: onTouchEvent");
  	// The system clears SYSTEM_UI_FLAG_HIDE_NAVIGATION on any touch, so it is set again here to
  	// hide the bar after each tap.
  	hideNavigation();
  	return super.onTouchEvent(event);
  }

  /** release wake lock */
  private void releaseWakeLock()
  {
      if (wakeLock.isHeld())
      {
      	wakeLock.release();	
      	Log.d(TAG, "WakeLock: released");
      }
  }
  
  /**
   * @param wakeLockEnabled the wakeLockEnabled to set
   */
  public void setWakeLockEnabled(boolean wakeLockEnabled) {
      this.wakeLockEnabled = wakeLockEnabled;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
  {
  	Log.d(TAG, String.format("WpStandAlone: surfaceChanged (width=%d, height=%d)", width, height));
  	
  	// drawWorker is assigned in surfaceCreated, which the holder always calls before the first
  	// surfaceChanged.
  	drawWorker.setSurfaceSize(width, height);
  	// Replaces the wallpaper-bounds size stored in surfaceCreated with the real surface size, for
  	// example 1080x1920 after a rotation reports width=1080, height=1920.
  	util.setScreenDimensions(new Point(width, height));
  	
  	// redraw canvas
  	drawWorker.requestRedraw();
  }
  
  public void surfaceCreated(SurfaceHolder holder) 
  {
      Log.d(TAG, "WpStandAlone: surfaceCreated");
      
      // set StandAlone flag
      util.setStandAlone(true);

      // The worker gets the application context rather than the activity, so it does not hold on
      // to this activity.
      Context context = this.getApplicationContext();

      // set screen dimensions
      util.setScreenDimensions(new Point(getWallpaper().getBounds().width(), getWallpaper().getBounds().height()));

      // initialize all widgets
      WidgetManager.init();

      // create worker thread
      this.drawWorker = new DrawWorkerThread(holder, context);            
      // Stored in the singleton so that other code can reach the running worker through
      // UtilityManager.
      this.util.setWorkerThread(this.drawWorker);
      this.drawWorker.start();
      
      // resume drawing
      this.drawWorker.resumeDrawing();      
  }
  
  public void surfaceDestroyed(SurfaceHolder holder) 
  {
      Log.d(TAG, "WpStandAlone: surfaceDestroyed");
      
      // The cancelled worker is not reused; the next surfaceCreated builds and starts a fresh
      // DrawWorkerThread.
      this.drawWorker.cancel();            
  }
}
