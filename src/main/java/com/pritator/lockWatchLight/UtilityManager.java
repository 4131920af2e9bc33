/*
 * Holds shared device and layout state for the widgets and the draw worker thread: screen size,
 * user offsets, lazily loaded fonts, battery and power status, telephony signal and service state,
 * and the current location. A broadcast receiver and a phone state listener write these fields and
 * ask the worker thread to redraw. getFactor, getLeftX and getRightX turn screen size, offset and
 * widget visibility into scale and margin values. Location fixes start a background thread that
 * looks up the city over HTTP and passes it to WeatherWidget. Call the setters first:
 * setAssetManager before any font getter, setScreenDimensions before any layout method, and
 * setLocationManager before registerForLocationUpdates.
 */
package com.pritator.lockWatchLight;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.pritator.lockWatchLight.core.GyroSensor;
import com.pritator.lockWatchLight.widget.BatteryWidget;
import com.pritator.lockWatchLight.widget.ConnectionInfoWidget;
import com.pritator.lockWatchLight.widget.WeatherWidget;
import com.pritator.lockWatchLight.widget.WiFiInfoWidget;

import java.util.Date;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class UtilityManager {

	private static final String TAG = UtilityManager.class.getName();
	/**
	 * Shared instance: getInstance creates it when none exists, and every constructor call
	 * replaces it.
	 */
	private static UtilityManager singleton = null;
	
    // reference to parent service
    private ContextWrapper service = null;

    // Worker threads
    private DrawWorkerThread workerThread = null;
    
    // System
    private float animationStepSize;
    private boolean canAnimate = true;

    
    /*
     * DEVICE STATE
     * Display
     * Power
     * Lock
     * Battery
     * Telephony
     * Wi-Fi
     * 
     */
    
    // -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- -- --
    // Display
    
    private boolean isStandAlone = false;

    /**
     * Stays null until setScreenDimensions is called, and every orientation and layout method
     * dereferences it.
     */
    private Point screenDimensions;
	private WifiManager wifiManager = null;

    /**
     * Only getConnectionType sets this, as a side effect. getTelephonySignalStrength reads it, so
     * its CDMA branch depends on the last getConnectionType call.
     */
    private boolean is3G = false;    

    // Locale
    private Locale locale = Locale.getDefault();


	private AssetManager assetManager = null;
    
    public static UtilityManager getInstance () {
        if (singleton == null) {
            singleton = new UtilityManager ();
        }
        return singleton;
    }
    
    /**
     * Each new object overwrites the shared instance, so getInstance afterwards returns the newest
     * one.
     */
    public UtilityManager () {
        singleton = this;
    }
    
    public float getAnimationStepSize() {
		return animationStepSize;
	}

	public AssetManager getAssetManager() {
		synchronized (assetManager) {
			return assetManager;	
		}
	}

	public float getBlockHeight () {
    	return 0.0f;
    }

	
    private Typeface boldFont = null;
    
    /**
     * Loads the font from the assets once and returns the cached Typeface after that.
     * setAssetManager must have been called first.
     */
    public Typeface getBoldFont () {
        if (boldFont == null) {
        	synchronized (assetManager) {
	            assert null != assetManager;
	            boldFont = Typeface.createFromAsset(assetManager, "bold.ttf");
	        }
        }
        
        return boldFont;
    }
	/**
	 * Maps CDMA dBm and Ec/Io each to a level from 0 to 4 and returns the weaker one. Example: dBm
	 * -80 gives 3 and Ec/Io -120 gives 2, so the result is 2. It is reached only when isCdma is
	 * true, which ensures lastSignalStrength is not null.
	 */
	private int getCdmaLevel () {
		
		final int cdmaDbm = lastSignalStrength.getCdmaDbm ();
		final int cdmaEcio = lastSignalStrength.getCdmaEcio ();
		int levelDbm;
		int levelEcio;

		if (cdmaDbm >= -75) levelDbm = 4;
		else if (cdmaDbm >= -85) levelDbm = 3;
		else if (cdmaDbm >= -95) levelDbm = 2;
		else if (cdmaDbm >= -100) levelDbm = 1;
		else levelDbm = 0;

		if (cdmaEcio >= -90) levelEcio = 4;
		else if (cdmaEcio >= -110) levelEcio = 3;
		else if (cdmaEcio >= -130) levelEcio = 2;
		else if (cdmaEcio >= -150) levelEcio = 1;
		else levelEcio = 0;

		return (levelDbm < levelEcio) ? levelDbm : levelEcio;
	}

	/**
	 * Clears is3G and sets it again only for UMTS, EVDO_0 and EVDO_A, so the HSPA family is
	 * labelled "HSDPA" but not flagged as 3G. Any type not listed, unknown included, is reported
	 * as "GPRS".
	 */
	public String getConnectionType () {
		is3G = false;
		String type;
		switch (telephonyManager.getNetworkType ()) {
			case TelephonyManager.NETWORK_TYPE_EDGE:
				type = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				is3G = true;
				type = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				type = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
				type = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				type = "LTE";
				break;
			default:
				type = "GPRS";
				break;
		}
		return type;
	}

	/**
	 * Portrait scale is width/2000, so a width of 1000 gives 0.5. Landscape, which includes a
	 * square screen, divides height by 1500 plus the landscape offset, less 80, 100 and 80 for
	 * each hidden widget group. With height 720, offset 750 and all groups visible the result is
	 * 720/2250 = 0.32; with all hidden it is 720/1990 ≈ 0.362.
	 */
	public synchronized float getFactor () {
		final int width = getScreenDimensions ().x;
        final int height = getScreenDimensions ().y;
        
        float fac = 0;
        
        // portrait
        if (height > width) {
    		fac = width / 2000f;
        }
        // landscape
        else {
        	// getUserOffset returns offsetLandscape here, because this branch runs only when
        	// height is not greater than width.
        	fac = 1500 + getUserOffset();
        	
        	if (!ConnectionInfoWidget.getInstance().isVisible()) {
        		fac -= 80;
        	}
        	if (!WeatherWidget.getInstance().isVisible()) {
        		fac -= 100;
        	}
        	// The Wi-Fi and battery widgets count as one group, so the 80 is taken off only when
        	// both are hidden.
        	if (!(WiFiInfoWidget.getInstance().isVisible() || BatteryWidget.getInstance().isVisible())) {
        		fac -= 80;
        	}
            fac = height / fac;
        }
        
        return fac;
	}

    private Typeface iconFont = null;
    
    public Typeface getIconFont () {
    	
        if (iconFont == null) {
        	synchronized (assetManager) {
	            assert null != assetManager;
	            iconFont = Typeface.createFromAsset(assetManager, "icons.ttf");
	        }
        }
        
        return iconFont;
    }

	private KeyguardManager keyguardManager = null;

	public KeyguardManager getKeyguardManager () {
		return keyguardManager;
	}

    /**
     * Returns -1 until the first ACTION_BATTERY_CHANGED broadcast arrives.
     */
    public Integer getLastBatteryLevel() {
    	synchronized (lastBatteryLevel) {
    		return lastBatteryLevel;
    	}        
    }

    /**
     * Portrait has no left margin. In landscape the fac/2000 term and the 1200/fac inside sh
     * cancel, so res = (width - height) / divisor * 0.6 * (height + offset) / height, and hidden
     * widgets act only through the divisor, which grows by 0.2666 for each hidden group. Example:
     * 1280x720, offset 750, all visible: 560/2.3 * 0.6 * 1470/720 ≈ 298.3.
     */
    public float getLeftX () {
        final int width = getScreenDimensions ().x;
        final int height = getScreenDimensions ().y;


        float fac = 1200f;
        float divisor = 2.3f;
        
        if (!ConnectionInfoWidget.getInstance().isVisible()) {
        	fac -= 350;
        	divisor += 0.2666f;
        }
        if (!WeatherWidget.getInstance().isVisible()) {
        	fac -= 300;
        	divisor += 0.2666f;
        }
        if (!(WiFiInfoWidget.getInstance().isVisible() || BatteryWidget.getInstance().isVisible())) {
        	fac -= 280;
        	divisor += 0.2666f;
        }
        
        float res = 0.0f;
        // portrait
        if (height > width) {
            res = 0.0f;
        }
        // landscape
        else {
        	float sh = height * (fac / 1200f);
            float sw = getUserOffset() * (fac / 1200f);
            res = ((width - height) / divisor) * (fac / 2000f) * ((height + getUserOffset()) / sh);
        }
        return res;
    }

    private Typeface lightFont = null;
    
    public Typeface getLightFont () {
        if (lightFont == null) {
        	synchronized (assetManager) {
	            assert null != assetManager;
	            lightFont = Typeface.createFromAsset(assetManager, "light.ttf");
	        }
        }
        
        return lightFont;
    }
    
    public Locale getLocale () {
        return locale;
    }
	
	LocationManager locationManager = null;
    
    public LocationManager getLocationManager () {
    	return locationManager;
    }
    
    private Typeface medFont = null;

    public Typeface getMedFont () {
        if (medFont == null) {
        	synchronized (assetManager) {
	            assert null != assetManager;
	            medFont = Typeface.createFromAsset (assetManager, "med.ttf");
	        }
        }
        
        return medFont;
    }

    public String getOperatorName () {
        return telephonyManager.getNetworkOperatorName ().toUpperCase ();
    }

    /**
     * In landscape this mirrors getLeftX from the right edge. For 1280x720 with the example above
     * it gives 1280 - 298.3 ≈ 981.7.
     */
    public float getRightX () {
    	final int width = getScreenDimensions ().x;
        final int height = getScreenDimensions ().y;
        
        float res = 0.0f;
        
        // portrait
        if (height > width) {
            res = width;
        }
        // landscape
        else {
            res = width - getLeftX ();
        }
        
        return res;
    }

    public synchronized Point getScreenDimensions() {
        return screenDimensions;
    }
    
	private SignalStrength getSignalStrength () {
		return lastSignalStrength;
	}

	public TelephonyManager getTelephonyManager () {

		return telephonyManager;
	}

	/**
	 * GSM path: no strength received yet gives 0. ASU 99 (unreliable) or 2 and below gives 0, 3 to
	 * 4 gives 1, 5 to 7 gives 2, 8 to 11 gives 3, and 12 or more gives 4. For example, ASU 10
	 * gives 3. CDMA path: the EVDO level is used when data is disconnected and is3G is set, and
	 * the CDMA level otherwise.
	 */
	public int getTelephonySignalStrength () {
		final SignalStrength ss = getSignalStrength ();

		int level;
		if (!isCdma ()) {
			if (ss == null)
				return 0;

			int asu = ss.getGsmSignalStrength ();

			if (asu <= 2 || asu == 99)
				level = 0;
			else if (asu >= 12)
				level = 4;
			else if (asu >= 8)
				level = 3;
			else if (asu >= 5)
				level = 2;
			else
				level = 1;
		} else {
			if (lastPhoneState == TelephonyManager.DATA_DISCONNECTED && is3G) {
				level = getEvdoLevel();
			} else {
				level = getCdmaLevel();
			}
		}
		return level;
	}

    /**
     * Picks the offset by the current orientation. The defaults are 50 for portrait and 750 for
     * landscape, and the setters can change them.
     */
    public float getUserOffset () {
    	return isPortraitOrientation() ? offsetPortrait : offsetLandscape;
    }

    public float getVirtualScreenWidth () {
        return virtualScreenWidth;
    }

	public WifiManager getWifiManager () {
		synchronized (wifiManager) {
			return wifiManager;	
		}	
	}

    public DrawWorkerThread getWorkerThread () {
        return workerThread;
    }
    
    private Typeface yearsFont = null;

    public Typeface getYearsFont () {
        if (yearsFont == null) {
            synchronized (assetManager) {
	            assert null != assetManager;
	            yearsFont = Typeface.createFromAsset (assetManager, "years.ttf");
	        }
        }
        
        return yearsFont;   
    }

	/**
	 * True for any state except out of service and power off, emergency-only included. False when
	 * no service state has been received.
	 */
	private boolean hasService () {
		boolean result = false;
		if (lastServiceState != null) {
			switch (lastServiceState.getState ()) {
				case ServiceState.STATE_OUT_OF_SERVICE:
				case ServiceState.STATE_POWER_OFF:
					break;
				default:
					result = true;
					break;
			}
		}
		return result;
	}

	public boolean isCanAnimate() {
		return canAnimate;
	}

	/**
	 * False while no signal strength has arrived, so getTelephonySignalStrength takes the GSM
	 * branch and returns 0.
	 */
	private boolean isCdma () {
		return lastSignalStrength != null && !lastSignalStrength.isGsm ();
	}

	/**
	 * Requires setKeyguardManager to have been called first.
	 */
	public boolean isKeyboardLocked() {
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

    public boolean isPortraitOrientation () {
    	final int width = getScreenDimensions ().x;
        final int height = getScreenDimensions ().y;
		return height > width;
	}

	public boolean isPowerConnected () {
        return powerConnected;
    }
	
	public boolean isStandAlone () {
		return isStandAlone ;
	}
	
	public boolean isTelephonyManagerListening() {
		return telephonyManagerListening;
	}

	/**
	 * Stricter than hasService: only STATE_IN_SERVICE counts.
	 */
	public boolean phoneHasService () {
		return lastServiceState != null && lastServiceState.getState() == ServiceState.STATE_IN_SERVICE;
	}

    /**
     * Runs on its own thread for each location fix and makes a blocking HTTP GET. The response
     * body is either the city name or the "!ERROR!" marker. A good reply always updates the
     * widget's city. The weather download is held back to once every ten minutes and only for a
     * city different from lastCity. Any exception, including a non-success HTTP status, is logged
     * and swallowed.
     */
    private void processLocation (final Location location) {

    	Log.d (TAG, "ProcessLocation");

		Log.d (TAG, String.format (
				"Location: lat=%.5f, lon=%.5f, accuracy=%.3f, hasAccuracy=%b",
				location.getLatitude (),
				location.getLongitude (), 
				location.getAccuracy (), 
				location.hasAccuracy ()));

		final String weatherApiQryFormat = "https://citylookup.example/getcity.php?lat=%.8f&lng=%.8f";
		// Locale.ENGLISH makes the coordinates use a dot as the decimal separator whatever the
		// default locale.
		final String weatherApiQry = String.format (Locale.ENGLISH, weatherApiQryFormat, location.getLatitude(), location.getLongitude());

		Log.d (TAG, String.format ("Rerieving city according to current location .."));
		
		try { 
            // create a new HTTPClient 
            HttpClient hClient = new DefaultHttpClient(); 

            // create a new GET request and pass in the URL 
            HttpGet hGet = new HttpGet (weatherApiQry); 
             
            // Create a response handler 
            final ResponseHandler <String> rHandler = new BasicResponseHandler();  
             
            // BasicResponseHandler returns the body as a string and throws when the status is 300
            // or above, so that case ends in the catch block.
            final String data = hClient.execute (hGet, rHandler); 
            
            if (!data.equals ("!ERROR!")) {
            
            	WeatherWidget.getInstance().setCity(data);
            	WeatherWidget.getInstance().setCityDisplayName(data);
            	
            	// ok, download weather data now
            	if ( ((new Date()).getTime() - lastWeatherUpdate) > (1000 * 60 * 10) ) { // skip if updated less than 10 minutes ago
            		if ( (lastCity != data) ) {
            				 
            			// The timestamp is recorded only when a weather update is actually
            			// requested, so skipped lookups do not extend the waiting window.
            			lastWeatherUpdate = (new Date()).getTime();
            			lastCity = data;
    	            	WeatherWidget.getInstance().updateWeather(data);
            		}
            	}            	
            }
            else {
            	Log.w (TAG, "Failed to get nearest city, got !ERROR! code from server!");
            }
		}
        catch (Exception e) { 
            Log.e (TAG, "Weather location exception", e);
        } 
    }

    /**
     * Reference-counted: only the first call stores the service and registers the single receiver
     * for battery, power-connected and power-disconnected. Later calls only raise the count, and
     * each must be paired with unregisterBroadcastReceiver.
     */
    public void registerBroadcastReceiver (ContextWrapper service) {
    	registerCount ++;
    	// first time
        if (registerCount == 1) {
	    	this.service = service;
	    	
	        service.registerReceiver (broadcastReceiver, new IntentFilter (Intent.ACTION_BATTERY_CHANGED));
	        service.registerReceiver (broadcastReceiver, new IntentFilter (Intent.ACTION_POWER_CONNECTED));
	        service.registerReceiver (broadcastReceiver, new IntentFilter (Intent.ACTION_POWER_DISCONNECTED));
	        Log.d (TAG, "Registered BroadcastReceiver");
        }
    }

    /**
     * Uses only the network provider. Minimum time and distance of 0 ask for every fix, and each
     * fix starts a new processLocation thread. If the provider is disabled nothing is registered.
     */
    public void registerForLocationUpdates () {

		String bestProvider = "network";
		if (locationManager.isProviderEnabled (bestProvider)) {

			Log.d (TAG, String.format ("Requesting weather update with provider: '%s'", bestProvider));
			locationManager.requestLocationUpdates (
					bestProvider, 
					0, 
					0, 
					locationListener);
		} else {
			Log.d (TAG, "No location providers enabled");
		}
	}

   	public void setAnimationStepSize(float animationStepSize) {
		this.animationStepSize = animationStepSize;
	}

   	/**
   	 * The first manager assigned is kept and later calls are ignored.
   	 */
   	public void setAssetManager(AssetManager assetManager) {
		synchronized (assetManager) {
			if (this.assetManager == null) {
				this.assetManager = assetManager;
			}
		}
	}

   	public void setCanAnimate(boolean canAnimate) {
		this.canAnimate = canAnimate;
	}

	public void setKeyguardManager (KeyguardManager keyguardManager) {
		this.keyguardManager = keyguardManager;
	}

    public void setLocale (Locale locale) {
    	this.locale = locale;
    }

    public void setLocale (String language, String country, String variant) {
   		this.locale = new Locale(language, country, variant);
    }

	public void setLocationManager (LocationManager locationManager) {
		this.locationManager = locationManager;
	}

    public synchronized void setOffsetLandscape (float offsetLandscape) {
        this.offsetLandscape = offsetLandscape;
    }
    
    public synchronized void setOffsetPortrait (float offsetPortrait) {
        this.offsetPortrait = offsetPortrait;
    }
    
    public synchronized void setScreenDimensions(Point screenDimensions) {
    	Log.d (TAG, String.format ("setScreenDimensions width=%d height=%d", screenDimensions.x, screenDimensions.y));
        this.screenDimensions = screenDimensions;
    }
    
    public void setStandAlone (boolean isStandAlone) {
    	this.isStandAlone = isStandAlone;
    }

	/**
	 * Only the first manager is accepted. It starts listening at once only if listening was
	 * already enabled; otherwise setTelephonyManagerListening(true) starts it later.
	 */
	public void setTelephonyManager (TelephonyManager telephonyManager) {
		if (this.telephonyManager == null) {
			this.telephonyManager = telephonyManager;

			if (isTelephonyManagerListening ()) {
				this.telephonyManager.listen (phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
						| PhoneStateListener.LISTEN_DATA_ACTIVITY
						| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
						| PhoneStateListener.LISTEN_CALL_STATE
						| PhoneStateListener.LISTEN_SERVICE_STATE);
			}
		}
	}

	/**
	 * Stores the flag even before a manager exists, so setTelephonyManager can act on it later.
	 * LISTEN_NONE stops every callback of phoneStateListener.
	 */
	public void setTelephonyManagerListening(boolean telephonyManagerListening) {
		this.telephonyManagerListening = telephonyManagerListening;
		
		if (telephonyManager != null) {
			if (telephonyManagerListening) {
				Log.i (TAG, "TelephonyManager listening: enabled");
				telephonyManager.listen (phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
						| PhoneStateListener.LISTEN_DATA_ACTIVITY
						| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
						| PhoneStateListener.LISTEN_CALL_STATE
						| PhoneStateListener.LISTEN_SERVICE_STATE);
			} else {
				Log.i (TAG, "TelephonyManager listening: disabled");
				telephonyManager.listen (phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		}
	}
    
    public void setVirtualScreenWidth(float virtualScreenWidth) {
        this.virtualScreenWidth = virtualScreenWidth;
    }
    
	/**
	 * As with the asset manager, the first Wi-Fi manager assigned is kept.
	 */
	public void setWifiManager (WifiManager wifiManager) {
		synchronized (wifiManager) {
			if (this.wifiManager == null) {
				this.wifiManager = wifiManager;
			}
		}
	}

	public void setWorkerThread (DrawWorkerThread workerThread) {
        this.workerThread = workerThread;
    }

    /**
     * When the count drops back to zero, the receiver is removed from the service stored by the
     * first register call, and telephony listening is turned off.
     */
    public void unregisterBroadcastReceiver () {
    	registerCount --;
    	// last time
        if (registerCount == 0) {
        	service.unregisterReceiver (broadcastReceiver);
        	// disable listening
			setTelephonyManagerListening(false);
	
			Log.d (TAG, "Unregistered BroadcastReceiver");
        }
    }

	public void unregisterLocationUpdates () {
		Log.d (TAG, "Unregistering for location updates");
		locationManager.removeUpdates (locationListener);
	}
    
// PRIVATE    
    
	private float virtualScreenWidth = .25f; // virtual screen width
    /**
     * Stays -1 until the first battery broadcast. It is written in onReceive and read by
     * getLastBatteryLevel.
     */
    private Integer lastBatteryLevel = -1;
    private boolean powerConnected = false;

	private GyroSensor gyroSensor;
	private SensorManager sensorManager;
	/**
	 * Latest data connection state from onDataConnectionStateChanged. It is compared with
	 * DATA_DISCONNECTED to choose the EVDO level.
	 */
	private int lastPhoneState;
	private ServiceState lastServiceState;

	private SignalStrength lastSignalStrength;

	private TelephonyManager telephonyManager = null;
    
    private float offsetPortrait = 50f;
    private float offsetLandscape = 750f;
    
    // LOCATION AND WEATHER RELATED AREA
    LocationListener locationListener = new LocationListener () {

		public void onLocationChanged (final Location location) {
			Thread t = new Thread () {
				@Override
				public void run () {
					processLocation (location);
				}
			};
			
			t.start ();
		}

		public void onProviderDisabled(String provider) {
			Log.d (TAG, String.format ("Location provider '%s' is disabled", provider));
		}

		public void onProviderEnabled(String provider) {
			Log.d (TAG, String.format ("Location provider '%s' is enabled", provider));
		}

		public void onStatusChanged (String provider, int status, Bundle extras) {
			Log.d (TAG, String.format ("Location status changed: provider=%s, status=%d", provider, status));
		}
	};
	private long lastWeatherUpdate = 0;

	/**
	 * A battery broadcast sets the level and derives power from EXTRA_PLUGGED, where 0 means on
	 * battery. The power-connected and power-disconnected actions set the flag directly. Every
	 * action then asks for a redraw, once a worker thread is set.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver () {
		@Override
		public void onReceive (Context context, Intent intent) {

			String action = intent.getAction ();
			if (action.equals (Intent.ACTION_BATTERY_CHANGED)) {
				synchronized (lastBatteryLevel) {
					lastBatteryLevel = intent.getIntExtra (BatteryManager.EXTRA_LEVEL, -1);
					Log.d (TAG, "Battery changed: level = " + lastBatteryLevel.toString ());
					if (intent.getExtras ().getInt (BatteryManager.EXTRA_PLUGGED) == 0) {
						powerConnected = false;
					} else {
						powerConnected = true;
					}
				}
			} else if (action.equals (Intent.ACTION_POWER_CONNECTED)) {
				powerConnected = true;
				Log.d (TAG, "Power CONNECTED");
			} else if (action.equals (Intent.ACTION_POWER_DISCONNECTED)) {
				powerConnected = false;
				Log.d (TAG, "Power DISCONNECTED");
			}

			if (workerThread != null) {
				Log.d (TAG, "onReceive()");
				workerThread.requestRedraw ();
			}
		}
	};

	/**
	 * Subscribes to five events, but only data connection, service state and signal strength do
	 * any work. The call-state and data-activity handlers are empty.
	 */
	private final PhoneStateListener phoneStateListener = new PhoneStateListener () {

		@Override
		public void onCallStateChanged (int state, String incomingNumber) {
		}

		@Override
		public void onDataActivity (int direction) {
		}

		@Override
		public void onDataConnectionStateChanged (int state, int networkType) {
			lastPhoneState = state;
		}

		@Override
		public void onServiceStateChanged (ServiceState serviceState) {
			// compare against the previous state before storing the new one
			final boolean changed = !serviceState.equals (lastServiceState);
			lastServiceState = serviceState;

			// A change only marks the connection widget. A redraw is asked for on every
			// service-state event, whereas signal strength asks for one only when the value
			// changed.
			if (changed) {
				ConnectionInfoWidget.getInstance ().setConnectionInfoChanged (true);
			}

			if (workerThread != null) {
				Log.d (TAG, "onServiceStateChanged()");
				workerThread.requestRedraw ();
			}
		}

		/**
		 * Gsm Signal Strength is reported in arbitrary units between 0 and 31,
		 * with 99 meaning not reliable
		 */
		@Override
		public void onSignalStrengthsChanged (SignalStrength signalStrength) {
			// compare against the previous strength before storing the new one
			final boolean changed = !signalStrength.equals (lastSignalStrength);
			lastSignalStrength = signalStrength;

			if (changed) {
				ConnectionInfoWidget.getInstance ().setConnectionInfoChanged (true);

				if (workerThread != null) {
					Log.d (TAG, "onSignalStrengthChanged()");
					workerThread.requestRedraw ();
				}
			}
		}

	};
	
    /**
     * Maps EVDO dBm and SNR each to a level from 0 to 4 and returns the weaker one. Example: dBm
     * -80 gives 2 and SNR 6 gives 3, so the result is 2. It is called only from the CDMA branch,
     * after isCdma has checked that the strength is not null.
     */
    private int getEvdoLevel () {
		final int evdoDbm = lastSignalStrength.getEvdoDbm ();
		final int evdoSnr = lastSignalStrength.getEvdoSnr ();

		int levelEvdoDbm;
		int levelEvdoSnr;

		if (evdoDbm >= -65) levelEvdoDbm = 4;
		else if (evdoDbm >= -75) levelEvdoDbm = 3;
		else if (evdoDbm >= -90) levelEvdoDbm = 2;
		else if (evdoDbm >= -105) levelEvdoDbm = 1;
		else levelEvdoDbm = 0;

		if (evdoSnr >= 7) levelEvdoSnr = 4;
		else if (evdoSnr >= 5) levelEvdoSnr = 3;
		else if (evdoSnr >= 3) levelEvdoSnr = 2;
		else if (evdoSnr >= 1) levelEvdoSnr = 1;
		else levelEvdoSnr = 0;

		return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
	}
	
    /**
     * Number of active registerBroadcastReceiver calls not yet matched by
     * unregisterBroadcastReceiver.
     */
    private int registerCount = 0;

	private boolean telephonyManagerListening = false;
	
	/**
	 * Last city for which a weather update was requested. It starts empty.
	 */
	private String lastCity = "";

}
