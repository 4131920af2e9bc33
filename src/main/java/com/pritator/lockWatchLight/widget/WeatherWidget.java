/*
 * Fetches weather periodically and draws one left-aligned line reading "city, temperature unit
 * condition", or a status message instead. A Timer runs a task at a fixed rate. Each run either
 * posts a location-update request through a Handler or calls updateWeather for the stored city.
 * updateWeather reads on a new thread, formats the result and stores it under weatherLock with a
 * changed flag, and redraw reads it under the same lock and clears the flag. Setting the city,
 * location awareness or update period stops and restarts the timer, and startFetching only starts
 * one when the widget is visible and no timer is running.
 */
package com.pritator.lockWatchLight.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.widget.weather.WeatherModel;
import com.pritator.lockWatchLight.widget.weather.YahooWeatherReader;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WeatherWidget extends AbstractWidget {
	private static final String TAG = WeatherWidget.class.getName();

	public enum TemperatureUnit {
		CELCIUS,
		FAHRENHEIT
	};
	
	/**
	 * A cancelled java.util.Timer cannot schedule new tasks, so stopFetching replaces this with a
	 * fresh Timer.
	 */
	private Timer scanTimer = new Timer();
		
	private static WeatherWidget singleton = null;

	/**
	 * Set by a fetch thread when new weather is stored and cleared at the end of redraw. It gates
	 * the time-based redraw check in wantRedraw.
	 */
	private boolean lastWeatherChanged = false;
	
	private boolean locationAwareWeather = false;	
	/**
	 * Epoch milliseconds of the last stored weather. At 0, startFetching's age check always
	 * exceeds the period, so the first run starts without delay.
	 */
	private long lastWeatherUpdate = 0;
	
	private String lastWeather = "";
	/** Guards lastWeather, which is replaced while the lock is held. */
	private final Object weatherLock = new Object();
	private String cityDisplayName = "Frankfurt am Main"; // Currently used city name
	private int updatePeriod = 300000; // time between weather updates (ms)	
	
	/**
	 * Starts true so the first startFetching fetches immediately instead of waiting a full period.
	 */
	private boolean forceUpdate = true;
	private String city = "Frankfurt am Main"; // City most recently set

	/**
	 * Written by each fetch thread: true after a failed read and false after a successful one.
	 * While it is true, redraw shows the failure text instead of the weather.
	 */
	private boolean error = false;
	
	TemperatureUnit temperatureUnit = TemperatureUnit.CELCIUS; 
	
	private boolean isScanning = false;	
	
	final Handler mHandler = new Handler();

	/**
	 * Posted through mHandler so registerForLocationUpdates runs on the thread whose looper the
	 * handler was bound to at construction, not on the timer thread.
	 */
	final Runnable mRequestLocationUpdate = new Runnable() {
		public void run() {	
			util.registerForLocationUpdates();
		}
	};

	public static WeatherWidget getInstance() {
		if (singleton == null)
			singleton = new WeatherWidget();
		return singleton;
	}

	private String formatWeatherStr(WeatherModel weatherModel) {    	
		int temperature;
		String tempSymbol;
		
    	if (getTemperatureUnit() == TemperatureUnit.CELCIUS) {
    		temperature = Integer.parseInt(weatherModel.getTemperature());
    		tempSymbol = "\u00B0C";
    	} else {
    		// The value is converted as Celsius: 20 becomes 20 * 9 / 5 + 32 = 68, giving "68 °F"
    		// followed by the condition.
    		temperature = (int) (Integer.parseInt(weatherModel.getTemperature()) * 9.0 / 5 + 32);
    		tempSymbol = "\u00B0F";
    	}
		
    	String condition = weatherModel.getCondition();
		String weather = String.format("%s %s %s", Integer.toString(temperature), tempSymbol, condition);
		return weather;
	}
	
	protected float getAnimationDirection() {
		return -1.0f;
	}

	public synchronized String getCity() {
		return this.city;
	}

	public synchronized String getCityDisplayName() {
		return this.cityDisplayName;
	}

	@Override public Date getNextRedrawTime() {
		// Returns now on the first draw or when wantRedraw is true, and otherwise one update
		// period ahead (five minutes with the default 300000 ms).
		return (lastRedraw != null ? (wantRedraw() ? new Date() : new Date(new Date().getTime() + updatePeriod)) : new Date());
	}

	public synchronized TemperatureUnit getTemperatureUnit() {
		return this.temperatureUnit;
	}

	public int getUpdatePeriod() {
		return updatePeriod;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public boolean isLocationAwareWeather() {
		return locationAwareWeather;
	}

	@Override public void redraw(Canvas canvas) {		
		synchronized (weatherLock) {

			String displayText = "";					
			
			// When the network location provider is disabled, this message replaces any stored
			// weather. With no weather yet and no error, the text stays empty.
			if (!util.getLocationManager().isProviderEnabled("network")) {
				displayText = "! location disabled in android settings";				
			} else {				
				if (error)
					displayText = "Failed to load weather";					
				else if (lastWeather != "") {
					displayText = getCityDisplayName() + ", " + lastWeather;
				}											
			}

			// pos:
			y = (1405.0f + getOffset()) * util.getFactor();
			x = 5.0f + util.getLeftX();

			if (!ConnectionInfoWidget.getInstance().isVisible())
				y -= 45 * util.getFactor();

			// The line moves up another 100 units when both the battery and WiFi widgets are
			// hidden.
			if (!BatteryWidget.getInstance().isVisible() && !WiFiInfoWidget.getInstance().isVisible())
				y -= 100 * util.getFactor();

			if (HourMinuteWidget.getInstance().isBigFont())
				y += 163 * util.getFactor();

			// query update animation:			
			AnimationModifier aniMod = getAnimation();

			// At 70 units the size only exceeds 256 when the factor is above about 3.66, so the
			// 0.2 stroke factor rarely applies here.
			float textSize = 70 * util.getFactor();

			Paint foreGroundPaint = new Paint();						
			foreGroundPaint.setAntiAlias(true);
			foreGroundPaint.setTextAlign(Paint.Align.LEFT);						
			foreGroundPaint.setTypeface(util.getMedFont());												
			foreGroundPaint.setTextSize(textSize);				

			Paint outlinePaint = new Paint(foreGroundPaint);
			outlinePaint.setColor(getOutlineColor());
			outlinePaint.setAlpha((int) (getOutlineAlpha() * aniMod.f));

			// reduce outline width for large text on KitKat and newer:
			float hack = 1.0f;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && textSize > 256)
				hack = 0.2f;  

			outlinePaint.setStrokeWidth(getOutlineWidth() * hack);
			outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

			if (getOutlineWidth() > 0) {
				// draw outline when desired:

				Paint paintBitmap = new Paint(foreGroundPaint);

				// determine needed bitmap size:
				int bw = (int) outlinePaint.measureText(displayText) + 40;
				int bh = (int) (2 * 140 * util.getFactor());

				// create mask and paint with outline:				
				Bitmap bmpOutline = Bitmap.createBitmap( bw + 100, bh, Bitmap.Config.ALPHA_8);
				Canvas cMask = new Canvas(bmpOutline);					
				// The left-aligned text is drawn from x 0, and the bitmap is placed at aniMod.x,
				// so the mask's left edge lines up with the foreground text.
				cMask.drawText(displayText, 0, bh - 40, outlinePaint);					

				// remove foreground letters from mask:
				paintBitmap.setColor(Color.WHITE);
				paintBitmap.setAlpha(0);
				paintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				cMask.drawText(displayText, 0, bh - 40, paintBitmap);					

				// draw mask:						
				paintBitmap.setColor(getOutlineColor());
				paintBitmap.setAlpha((int) (getOutlineAlpha() * aniMod.f));					
				canvas.drawBitmap(bmpOutline, aniMod.x, y - bh + 40, paintBitmap);				
			}
			
			// draw text:			      
			foreGroundPaint.setColor(getFontColor());
			foreGroundPaint.setAlpha((int) (getFontAlpha() * aniMod.f));													
			canvas.drawText(displayText, aniMod.x, y, foreGroundPaint);
			
			// Clearing the flag keeps wantRedraw false until a fetch thread stores new weather.
			lastWeatherChanged = false;
		}
	}

	public synchronized void setCity(String city) {
		Log.d(TAG, "setCity: " + city);
		// Only a different city forces an update and restarts the timer, so the new city is
		// fetched at once instead of after the current period.
		if (!city.equals(this.city)) {
			Log.d(TAG, "1");			
			this.city = city;
			setForceUpdate(true);
			if (isScanning) {
				Log.d(TAG, "2");							
				stopFetching();				
			}
			Log.d(TAG, "3");										
			startFetching();
		}
		else
			this.city = city;
	}

	public synchronized void setCityDisplayName(String cityDisplayName) {
		this.cityDisplayName = cityDisplayName;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setLocationAwareWeather(boolean locationAwareWeather) {
		
		Log.d(TAG, "setLocationAwareWeather");
		
		// As with setCity, only a real change forces an update and restarts fetching, so the
		// switch between location and fixed city takes effect immediately.
		if (locationAwareWeather != this.locationAwareWeather) {
			
			this.locationAwareWeather = locationAwareWeather;
			setForceUpdate(true);
			if (isScanning)
				stopFetching();			
			startFetching();
		}
		else
			this.locationAwareWeather = locationAwareWeather;		
	}

	public synchronized void setTemperatureUnit(TemperatureUnit temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	/**
	 * A new period restarts a running timer; fetching starts here once the widget is visible.
	 */
	public synchronized void setUpdatePeriod(int updatePeriod) {
		// The timer is restarted only when the period changes. The unconditional startFetching
		// then does nothing if a timer is still running or the widget is hidden.
		if (updatePeriod != this.updatePeriod && isScanning)
			stopFetching();
		this.updatePeriod = updatePeriod;
		startFetching();
	}

	public synchronized void startFetching() {				
		if (!isScanning && isVisible()) {					
			Log.i(TAG, "Weather fetching started.");			
			isScanning = true;
			
			long initialDelay = 0;
			// If no update is forced and the last stored weather is younger than one period, the
			// first run waits period - 1000: with 300000 ms that is 299000 ms, counted from now.
			if (!isForceUpdate() && (new Date().getTime() - lastWeatherUpdate <= updatePeriod))
				initialDelay = updatePeriod - 1000;			
			scanTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					// The task does nothing once isScanning has been cleared.
					if (isScanning) {
						if (isLocationAwareWeather()) {
							Log.d(TAG, "Requesting location update ..");
							mHandler.post(mRequestLocationUpdate);
						} else {
							updateWeather(getCity());
						}
					}
				}
			}, initialDelay, updatePeriod - 1000);
		}		
	}
	
	public synchronized void stopFetching() {
		// Cancelling drops all tasks scheduled on the old timer. The new Timer lets a later
		// startFetching schedule again.
		scanTimer.cancel();
		scanTimer = new Timer();
		isScanning = false;
		Log.i(TAG, "Weather fetching stoped.");
	}	

	public void updateWeather(final String city) {

		// Each call starts its own thread, so the network read never blocks the timer thread or
		// the caller. The city is URL-encoded as UTF-8 before it is handed to the reader.
		Thread t = new Thread() { public void run() {
			Log.d(TAG, String.format("Retrieving weather in background for city '%s' ..", city));

			WeatherModel wm = null;

			try
			{
				YahooWeatherReader ywr = new YahooWeatherReader(URLEncoder.encode(city, "UTF-8"));
				ywr.process();
				wm = ywr.getWeatherModel();
				
				Log.d(TAG, "Retrieved weather via yahoo");					

				error = false;

			}
			catch (Exception e){
				// On any exception the previous weather string is kept and the fetch ends, and
				// redraw shows the failure text because error is now set.
				Log.w(TAG, "YahooWeatherReader failed exception: " +e.getMessage());				

				error = true;

				return;
			}

			if (wm != null && !error) {									
				// The timestamp, the string and the flag are updated together under the lock that
				// redraw holds, so a redraw sees either the old set or the new one.
				synchronized(weatherLock) {
					lastWeatherUpdate = new Date().getTime();
					
					String newWeather = formatWeatherStr(wm);
									
					lastWeather = newWeather; 
					lastWeatherChanged = true;
				}						
			}			
		}};
		t.start();
	}

	@Override
	public boolean wantRedraw() {
	    // A redraw is wanted on the first draw, or when new weather has arrived and more than one
	    // update period has passed since the last redraw.
	    return 
	    	lastRedraw == null ||
	    	(lastWeatherChanged && (new Date().getTime() - lastRedraw.getTime() > updatePeriod));
	}
}
