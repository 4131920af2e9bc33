/*
 * Reads and writes the clock's settings in Android SharedPreferences files and pushes the stored
 * values into the widget objects. A global file records which preset file is current for each
 * EWallpaperType. getCurrentPreset(Context, EWallpaperType) reads that name, and every typed
 * getter and setter opens the preset file of that name, with DefaultPreferencePool supplying the
 * fallback for a missing key. Each setter commits its value and then calls loadConfig, which
 * reopens the current preset and runs parseSharedPrefs over every widget held by WidgetManager, so
 * the widgets match the file right after a write. The static wallpaperType decides which preset
 * all of these calls use, and isFeatureEnabled gates some options on ProtectedStorage's
 * full-version flag.
 */
package com.pritator.lockWatchLight.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.UtilityManager;
import com.pritator.lockWatchLight.WidgetManager;
import com.pritator.lockWatchLight.debug.DebugLog;
import com.pritator.lockWatchLight.widget.AbstractWidget;
import com.pritator.lockWatchLight.widget.BackgroundImageWidget;
import com.pritator.lockWatchLight.widget.BatteryWidget;
import com.pritator.lockWatchLight.widget.ConnectionInfoWidget;
import com.pritator.lockWatchLight.widget.DayOfMonthWidget;
import com.pritator.lockWatchLight.widget.DayOfWeekWidget;
import com.pritator.lockWatchLight.widget.DayOfYearWidget;
import com.pritator.lockWatchLight.widget.HourMinuteWidget;
import com.pritator.lockWatchLight.widget.NameOfMonthWidget;
import com.pritator.lockWatchLight.widget.WeatherWidget;
import com.pritator.lockWatchLight.widget.WiFiInfoWidget;
import com.pritator.lockWatchLight.widget.YearWidget;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class SharedPreference {

	private static final String TAG = SharedPreference.class.getName();
	
	/* content context */
	public static Context appContext = null;

	public static String appPrefixName = null;
	/**
	 * Held only in memory. The preference reads and writes in this class take the preset name from
	 * the global file through getCurrentPreset(Context, EWallpaperType), not from this field.
	 */
	public static String currentPreset = "preset-1";
	/**
	 * Name of the SharedPreferences file that stores the current preset name for each wallpaper
	 * type. isFeatureEnabled hands this file to ProtectedStorage. Because the field is public and
	 * mutable, reassigning it redirects every later lookup that goes through getGlobalFile.
	 */
	public static String globalFile = "WPglobal";

	/**
	 * Selects which of the two current-preset keys in the global file applies: currentWpPreset for
	 * WALLPAPER, currentSaPreset for STANDALONE.
	 */
	public enum EWallpaperType {
		WALLPAPER,
		STANDALONE
	}

	/**
	 * Static state shared by every getter, setter and loadConfig. It stays WALLPAPER until
	 * setWallpaperType changes it, so the wallpaper preset is used by default.
	 */
	public static EWallpaperType wallpaperType = EWallpaperType.WALLPAPER; 
	
	public SharedPreference(Context context,AbstractWidgetPreference abstractWidgetPreference, String fileName, String key, String value) {
	
	}
	
	
	public String getCurrentPreset(String smartCaseType) {
		return "preset-1";
	}

	/**
	 * Reads the "wpClockGeneral" file, not a preset or the global file. It only logs keys
	 * containing widgetName as a substring and changes nothing.
	 */
	public static void getAllSharedPreferencesForWidget(Context context, String widgetName) {
		SharedPreferences prefs = context.getSharedPreferences("wpClockGeneral", Context.MODE_PRIVATE);
		Map<String, ?> myMap = prefs.getAll();

		for(String keyIter : myMap.keySet()) {
			
			// This is a case-sensitive substring test, so a short widgetName also matches every
			// longer key that contains it.
			if(keyIter.contains(widgetName)) {
				DebugLog.log("key / value: "+keyIter+" / " + myMap.get(keyIter));
			}
		}
	}


	public static void setCurrentPreset(String newCurrentPreset) {
		currentPreset = newCurrentPreset;
	}
	
	/**
	 * Saves the preset name for the given type in the global file and reloads all widgets. commit
	 * writes synchronously, so the name is on disk before loadConfig reads it back. loadConfig
	 * picks its preset through getWallpaperType(), not through the type argument. Setting the
	 * STANDALONE preset while the wallpaper type is WALLPAPER therefore stores the new name but
	 * reloads the wallpaper preset.
	 */
	public static void setCurrentPreset(Context context, EWallpaperType type,String value) {
		SharedPreferences currentGlobalPreferences;
		Editor editor;
		currentGlobalPreferences = context.getSharedPreferences(getGlobalFile(), Context.MODE_PRIVATE);
		editor = currentGlobalPreferences.edit();
		// A null type matches neither branch. In that case nothing is written, but loadConfig
		// below still runs.
		if(type == EWallpaperType.WALLPAPER ) {
			editor.putString("wpclock.general.currentWpPreset",value);
			editor.commit();
		} else if(type == EWallpaperType.STANDALONE) {
			editor.putString("wpclock.general.currentSaPreset",value);
			editor.commit();
		}


		// Reloading here re-applies every widget setting from the newly selected preset file
		// straight away, with no separate call needed.
		loadConfig(context);
	}
	
	public void setCurrentPreset(String presetName,String smartCaseType) {
		
	}
	
	/**
	 * Returns the name of the preset file in use for the given type, read from the global file.
	 * When the key is absent, the value from DefaultPreferencePool for the same key is returned. A
	 * null type skips both branches and returns the empty string.
	 */
	public static String getCurrentPreset(Context context,EWallpaperType type) {
		String result = "";
		SharedPreferences currentSharedPreferences = null;
		
		currentSharedPreferences = context.getSharedPreferences(getGlobalFile(), Context.MODE_PRIVATE);
		if(type == EWallpaperType.WALLPAPER) {
			result = currentSharedPreferences.getString("wpclock.general.currentWpPreset",DefaultPreferencePool.getDefStringPref("wpclock.general.currentWpPreset"));
		} else if(type == EWallpaperType.STANDALONE) {
			result = currentSharedPreferences.getString("wpclock.general.currentSaPreset",DefaultPreferencePool.getDefStringPref("wpclock.general.currentSaPreset"));
		}
		
		return result;
	}
	
		
	/**
	 * Every preset-name lookup and isFeatureEnabled opens the file whose name this returns.
	 */
	public static String getGlobalFile() {
		return globalFile;
	}

	public static Context getContext() {
		return appContext;
	}	
	
	
	/**
	 * Only stores the type. The widgets are not reloaded until the next loadConfig or setter call,
	 * which then reads the preset for the new type.
	 */
	public static void setWallpaperType(EWallpaperType type) {
		 wallpaperType = type; 
	}

	public static EWallpaperType getWallpaperType() {
		return wallpaperType;
	}
	
	
	/**
	 * Resolves the current preset name for the active wallpaper type and applies that whole file
	 * to all widgets. Each setter calls this after its commit, so every single write re-parses the
	 * full preset for every widget.
	 */
	public static void loadConfig(Context context) {
		SharedPreferences preset1PrefsSA;

		String currentPresetName = getCurrentPreset(context,getWallpaperType());
		// The preset name is used directly as the SharedPreferences file name. For example, a
		// stored name "preset-2" opens the private file preset-2.
		preset1PrefsSA = context.getSharedPreferences(currentPresetName, Context.MODE_PRIVATE);

		parseSharedPrefs(preset1PrefsSA,context);
	}

	public static void setAppPrefixName(String appPrefixName) {
		SharedPreference.appPrefixName = appPrefixName;
	}

	/**
	 * Loads settings from preset file into widget objects
	 * 
	 * @param prefs SharedPreferences are used to access preset values
	 * */
	private static void parseSharedPrefs(SharedPreferences prefs,Context context) {
				// Every widget registered with WidgetManager goes through the same sequence:
				// locale, global offsets, global font and outline values, its own type-specific
				// block, and finally the animation type. The locale and offset steps set
				// UtilityManager state that is the same for every widget, so they repeat once per
				// widget with identical values.
				for(AbstractWidget iWidget : WidgetManager.getInstance().getWidgets()) {
					// Load settings into widgets
		
						String currentLanguage = prefs.getString("wpclock.preset.lang", DefaultPreferencePool.getDefStringPref("wpclock.preset.lang"));
						// The language value is split on hyphens into language, country and an
						// optional variant. For example "de-DE" gives language "de", country "DE"
						// and an empty variant, while "de-DE-x" gives the variant "x". At least
						// two parts are needed, since index 1 is read unconditionally.
						String[] languageArray = currentLanguage.split("-");
						
						String variant;
						if(languageArray.length < 3)
							variant = "";
						else
							variant = languageArray[2];
						Locale locale = new Locale(languageArray[0], languageArray[1], variant);
							UtilityManager.getInstance().setLocale(locale);

			// Start with global config
			
			Log.d(TAG, DebugLog.log("setting globals for widgets"));
			// The stored integer is scaled by 2.8 before it reaches UtilityManager. For example, a
			// stored yPortrait of 10 becomes an offset of 28.0. The landscape value below is
			// scaled the same way.
			int yOffset = prefs.getInt("wpclock.preset.global.yPortrait", DefaultPreferencePool.getDefIntPref("wpclock.preset.global.yPortrait"));
			UtilityManager.getInstance().setOffsetPortrait(yOffset*2.8f);

			yOffset = prefs.getInt("wpclock.preset.global.yLandscape", DefaultPreferencePool.getDefIntPref("wpclock.preset.global.yLandscape"));
			UtilityManager.getInstance().setOffsetLandscape(yOffset*2.8f);

			// These global font and outline values are applied to every widget first. Each
			// type-specific block further down then sets the same five properties again from its
			// own keys, so the per-widget keys win whenever a block matches.
			iWidget.setFontColor(prefs.getInt("wpclock.preset.global.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.global.fontColor")));
			iWidget.setFontAlpha(prefs.getInt("wpclock.preset.global.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.global.fontOpacity")));

			iWidget.setOutlineColor(prefs.getInt("wpclock.preset.global.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.global.outlineColor")));
			iWidget.setOutlineAlpha(prefs.getInt("wpclock.preset.global.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.global.outlineOpacity")));
			iWidget.setOutlineWidth(prefs.getInt("wpclock.preset.global.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.global.outlineWidth")));
			
			// Individual widget configs -----------------------------------------							
			// Telephony
			if (iWidget.getWidgetName().contains("ConnectionInfoWidget")) {
				boolean boolVal;
				int intVal;
				String stringVal;
				Log.d(TAG, DebugLog.log("setting telephony"));
				ConnectionInfoWidget myConnectionInfoWidget = (ConnectionInfoWidget) iWidget;
				
				// Operator name, signal strength and connection type each have their own boolean.
				// Any that is missing from the preset falls back to its DefaultPreferencePool
				// value.
				boolVal = prefs.getBoolean("wpclock.preset.telephony.visibility", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.telephony.visibility"));
				myConnectionInfoWidget.setShowOperatorName(boolVal);
				
				boolVal = prefs.getBoolean("wpclock.preset.telephony.signalStrength", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.telephony.signalStrength"));
				myConnectionInfoWidget.setShowSignalStrength(boolVal);
				
				boolVal = prefs.getBoolean("wpclock.preset.telephony.connectionType", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.telephony.connectionType"));
				myConnectionInfoWidget.setShowConnectionType(boolVal);
				
				// Override font properties
				intVal = prefs.getInt("wpclock.preset.telephony.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.telephony.fontColor"));
				myConnectionInfoWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.telephony.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.telephony.fontOpacity"));
				myConnectionInfoWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.telephony.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.telephony.outlineColor"));
				myConnectionInfoWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.telephony.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.telephony.outlineOpacity"));
				myConnectionInfoWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.telephony.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.telephony.outlineWidth"));
				myConnectionInfoWidget.setOutlineWidth(intVal);
				
				// Not available text
				stringVal = prefs.getString("wpclock.preset.telephony.indicator", DefaultPreferencePool.getDefStringPref("wpclock.preset.telephony.indicator"));
				myConnectionInfoWidget.setNotAvailableText(stringVal);
			}
			
			// Battery
			if (iWidget.getWidgetName().contains("BatteryWidget")) {
				boolean boolVal;
				int intVal;
				String stringVal;
				Log.d(TAG, DebugLog.log("setting battery"));
				BatteryWidget myBatteryWidget = (BatteryWidget) iWidget;

				// Visibility
				boolVal = prefs.getBoolean("wpclock.preset.battery.visibility", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.battery.visibility"));
				myBatteryWidget.setIsVisible(boolVal);
				
				stringVal = prefs.getString("wpclock.preset.battery.indicator", DefaultPreferencePool.getDefStringPref("wpclock.preset.battery.indicator"));
				myBatteryWidget.setBatteryIndicator(stringVal);
				
				// Charging icon
				boolVal = isFeatureEnabled(context,"battery.icon") ? prefs.getBoolean("wpclock.preset.battery.icon", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.battery.icon")) : false;
				myBatteryWidget.setChargeIcon(boolVal);
				
				// Override font configuration
				intVal = prefs.getInt("wpclock.preset.battery.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.battery.fontColor"));
				myBatteryWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.battery.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.battery.fontOpacity"));
				myBatteryWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.battery.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.battery.outlineColor"));
				myBatteryWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.battery.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.battery.outlineOpacity"));
				myBatteryWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.battery.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.battery.outlineWidth"));
				myBatteryWidget.setOutlineWidth(intVal);	
			}
			
			// DayOfMonth
			if (iWidget.getWidgetName().contains("DayOfMonthWidget")) {
				int intVal;
				Log.d(TAG, DebugLog.log("setting date"));
				DayOfMonthWidget myDayOfMonthWidget = (DayOfMonthWidget) iWidget;

				// Override font properties
				intVal = prefs.getInt("wpclock.preset.date.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.date.fontColor"));
				myDayOfMonthWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.date.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.date.fontOpacity"));
				myDayOfMonthWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.date.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.date.outlineColor"));
				myDayOfMonthWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.date.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.date.outlineOpacity"));
				myDayOfMonthWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.date.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.date.outlineWidth"));
				myDayOfMonthWidget.setOutlineWidth(intVal);
			}
			
			// DayOfYear
			if (iWidget.getWidgetName().contains("DayOfYearWidget")) {
				int intVal;
				Log.d(TAG, DebugLog.log("setting inYear"));
				DayOfYearWidget myDayOfYearWidget = (DayOfYearWidget) iWidget;
				
				// Visibility: 0 = hidden, 1 = calendar week, 2 = day of year
				intVal = prefs.getInt("wpclock.preset.inYear.visibility", DefaultPreferencePool.getDefIntPref("wpclock.preset.inYear.visibility"));
				
				// Any value other than 0, 1 or 2 matches no branch. The widget then keeps whatever
				// visibility and type it had before this load.
				if(intVal == 0) {
					Log.d(TAG, DebugLog.log("intVal: "+intVal));
					
					myDayOfYearWidget.setIsVisible(false);
				} else if(intVal == 1) {
					Log.d(TAG, DebugLog.log("intVal: "+intVal));
					
					myDayOfYearWidget.setIsVisible(true);
					myDayOfYearWidget.setDayOfYearType(DayOfYearWidget.DayOfYearType.CALENDAR_WEEK);
				} else if(intVal == 2) {
					Log.d(TAG, DebugLog.log("intVal: "+intVal));
					
					myDayOfYearWidget.setIsVisible(true);
					myDayOfYearWidget.setDayOfYearType(DayOfYearWidget.DayOfYearType.DAYOFYEAR);
				}
				
				// Override font properties
				intVal = prefs.getInt("wpclock.preset.inYear.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.inYear.fontColor"));
				myDayOfYearWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.inYear.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.inYear.fontOpacity"));
				myDayOfYearWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.inYear.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.inYear.outlineColor"));
				myDayOfYearWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.inYear.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.inYear.outlineOpacity"));
				myDayOfYearWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.inYear.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.inYear.outlineWidth"));
				myDayOfYearWidget.setOutlineWidth(intVal);
			}
			
			// Month
			if (iWidget.getWidgetName().contains("NameOfMonthWidget")) {
				int intVal;
				Log.d(TAG, DebugLog.log("setting month"));
				NameOfMonthWidget myNameOfMonthWidget = (NameOfMonthWidget) iWidget;

				// Override font properties
				intVal = prefs.getInt("wpclock.preset.month.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.month.fontColor"));
				myNameOfMonthWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.month.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.month.fontOpacity"));
				myNameOfMonthWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.month.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.month.outlineColor"));
				myNameOfMonthWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.month.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.month.outlineOpacity"));
				myNameOfMonthWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.month.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.month.outlineWidth"));
				myNameOfMonthWidget.setOutlineWidth(intVal);
			}
			
			// Time
			if (iWidget.getWidgetName().contains("HourMinuteWidget")) {
				boolean boolVal;
				Log.d(TAG, DebugLog.log("setting time"));
				HourMinuteWidget myHourMinuteWidget = (HourMinuteWidget) iWidget;

				// Do we use 24h format?
				boolVal = prefs.getBoolean("wpclock.preset.time.format", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.time.format"));
				myHourMinuteWidget.setIs24hFormat(boolVal);
				
				// Do we display AM/PM indicator?
				boolVal = prefs.getBoolean("wpclock.preset.time.amPm", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.time.amPm"));
				myHourMinuteWidget.setIsAmPmIndicator(boolVal);
				
				// Do we use bigfont? Falls back to the legacy bigFont key
				boolVal = prefs.getBoolean("wpclock.preset.time.fitToScreen", !prefs.getBoolean("wpclock.preset.time.bigFont", !DefaultPreferencePool.getDefBooleanPref("wpclock.preset.time.fitToScreen")));
				// Fitting to the screen and using the big font are opposites, hence the negation.
				// For example, fitToScreen=false turns the big font on.
				myHourMinuteWidget.setIsBigFont(!boolVal);
				
				// Override font properties
				int intVal = prefs.getInt("wpclock.preset.time.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.time.fontColor"));
				myHourMinuteWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.time.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.time.fontOpacity"));
				myHourMinuteWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.time.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.time.outlineColor"));
				myHourMinuteWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.time.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.time.outlineOpacity"));
				myHourMinuteWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.time.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.time.outlineWidth"));
				myHourMinuteWidget.setOutlineWidth(intVal);
			}
			
			// Weather
			if (iWidget.getWidgetName().contains("WeatherWidget")) {
				boolean boolVal;
				Log.d(TAG, DebugLog.log("setting weather"));
				WeatherWidget myWeatherWidget = (WeatherWidget) iWidget;
				
				// Visibility
				boolVal = isFeatureEnabled(context,"wpclock.preset.weather.visibility") ? prefs.getBoolean("wpclock.preset.weather.visibility", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.weather.visibility")) : false;
				myWeatherWidget.setIsVisible(boolVal);
				
				// Temperature unit
				boolVal = prefs.getBoolean("wpclock.preset.weather.unit", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.weather.unit"));
				// A single boolean encodes the unit: true selects FAHRENHEIT and false selects
				// CELCIUS.
				myWeatherWidget.setTemperatureUnit(boolVal ? WeatherWidget.TemperatureUnit.FAHRENHEIT : WeatherWidget.TemperatureUnit.CELCIUS);
				
				// Location-aware
				boolVal = prefs.getBoolean("wpclock.preset.weather.locationAware", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.weather.locationAware"));
				myWeatherWidget.setLocationAwareWeather(boolVal);
				
				// Location
				String locationString = prefs.getString("wpclock.preset.weather.location", DefaultPreferencePool.getDefStringPref("wpclock.preset.weather.location"));
				// The same stored string serves both as the name shown and as the city passed to
				// setCity.
				myWeatherWidget.setCityDisplayName(locationString);
				myWeatherWidget.setCity(locationString);
				
				// Override font properties
				int intVal = prefs.getInt("wpclock.preset.weather.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.weather.fontColor"));
				myWeatherWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.weather.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.weather.fontOpacity"));
				myWeatherWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.weather.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.weather.outlineColor"));
				myWeatherWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.weather.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.weather.outlineOpacity"));
				myWeatherWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.weather.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.weather.outlineWidth"));
				myWeatherWidget.setOutlineWidth(intVal);
				
				// Update interval
				intVal = prefs.getInt("wpclock.preset.weather.interval", DefaultPreferencePool.getDefIntPref("wpclock.preset.weather.interval"));
				String[] intValues = context.getResources().getStringArray(R.array.weatherUpdateIntervalValues);
				// Converts seconds to milliseconds. For example, an entry of "600" becomes 600000.
				// The result is then narrowed to int for setUpdatePeriod.
				long nextUpdateInterval = 1000 * Integer.parseInt(intValues[intVal]);
				myWeatherWidget.setUpdatePeriod((int) nextUpdateInterval);
				
				// Update on visible
				boolVal = prefs.getBoolean("wpclock.preset.weather.updateOnVisible", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.weather.updateOnVisible"));
				myWeatherWidget.setForceUpdate(boolVal);
			}
			
			// Day of week
			if (iWidget.getWidgetName().contains("DayOfWeekWidget")) {
				int intVal;
				Log.d(TAG, DebugLog.log("setting weekday"));
				DayOfWeekWidget myDayOfWeekWidget = (DayOfWeekWidget) iWidget;

				// Override font properties
				intVal = prefs.getInt("wpclock.preset.weekday.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.weekday.fontColor"));
				myDayOfWeekWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.weekday.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.weekday.fontOpacity"));
				myDayOfWeekWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.weekday.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.weekday.outlineColor"));
				myDayOfWeekWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.weekday.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.weekday.outlineOpacity"));
				myDayOfWeekWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.weekday.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.weekday.outlineWidth"));
				myDayOfWeekWidget.setOutlineWidth(intVal);
			}
			
			// WiFi
			if (iWidget.getWidgetName().contains("WiFiInfoWidget")) {
				boolean boolVal;
				int intVal;
				String stringVal;
				WiFiInfoWidget myWiFiInfoWidget = (WiFiInfoWidget) iWidget;

				// Show SSID
				boolVal = prefs.getBoolean("wpclock.preset.wifi.visibility", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.wifi.visibility"));
				myWiFiInfoWidget.setShowSSID(boolVal);
				
				// Show signal strength (only if allowed)
				boolVal = isFeatureEnabled(context,"wpclock.preset.wifi.signalStrength") ? prefs.getBoolean("wpclock.preset.wifi.signalStrength", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.wifi.signalStrength")) : false;
				myWiFiInfoWidget.setShowSignalStrength(boolVal);
				
				// Override font properties
				intVal = prefs.getInt("wpclock.preset.wifi.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.wifi.fontColor"));
				myWiFiInfoWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.wifi.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.wifi.fontOpacity"));
				myWiFiInfoWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.wifi.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.wifi.outlineColor"));
				myWiFiInfoWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.wifi.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.wifi.outlineOpacity"));
				myWiFiInfoWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.wifi.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.wifi.outlineWidth"));
				myWiFiInfoWidget.setOutlineWidth(intVal);
				
				// Not available text
				stringVal = prefs.getString("wpclock.preset.wifi.indicator", DefaultPreferencePool.getDefStringPref("wpclock.preset.wifi.indicator"));
				myWiFiInfoWidget.setNotAvailableText(stringVal);
			}
			
			
			// Year
			if (iWidget.getWidgetName().equals("YearWidget")) {
				int intVal;
				Log.d(TAG, DebugLog.log("setting year"));
				YearWidget myYearWidget = (YearWidget) iWidget;

				intVal = prefs.getInt("wpclock.preset.year.fontColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.year.fontColor"));
				myYearWidget.setFontColor(intVal);
				intVal = prefs.getInt("wpclock.preset.year.fontOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.year.fontOpacity"));
				myYearWidget.setFontAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.year.outlineColor", DefaultPreferencePool.getDefIntPref("wpclock.preset.year.outlineColor"));
				myYearWidget.setOutlineColor(intVal);
				intVal = prefs.getInt("wpclock.preset.year.outlineOpacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.year.outlineOpacity"));
				myYearWidget.setOutlineAlpha(intVal);
				intVal = prefs.getInt("wpclock.preset.year.outlineWidth", DefaultPreferencePool.getDefIntPref("wpclock.preset.year.outlineWidth"));
				myYearWidget.setOutlineWidth(intVal);
			}
			
			// Background Image
			if (iWidget.getWidgetName().contains("BackgroundImageWidget")) {
				int intVal;
				String stringVal;
				boolean boolVal;
				Log.d(TAG, DebugLog.log("setting bgImage"));
				BackgroundImageWidget myBackgroundImageWidget = (BackgroundImageWidget) iWidget;
				
				// The background widget is made visible on every load. No preset key controls
				// this.
				myBackgroundImageWidget.setIsVisible(true);
				intVal = prefs.getInt("wpclock.preset.bgImage.opacity", DefaultPreferencePool.getDefIntPref("wpclock.preset.bgImage.opacity"));
				myBackgroundImageWidget.setImageAlpha(intVal);
				
				intVal = prefs.getInt("wpclock.preset.bgImage.color", DefaultPreferencePool.getDefIntPref("wpclock.preset.bgImage.color"));
				myBackgroundImageWidget.setBackgroundColor(intVal);
				
				// The image path read here is also used below. It decides whether the slideshow
				// and the crop region apply, and its parent directory becomes the slideshow
				// directory.
				stringVal = prefs.getString("wpclock.preset.bgImage.path", DefaultPreferencePool.getDefStringPref("wpclock.preset.bgImage.path"));
				myBackgroundImageWidget.setFilename(stringVal);
				
				boolVal = prefs.getBoolean("wpclock.preset.bgImage.canAnimate", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.bgImage.canAnimate"));
				UtilityManager.getInstance().setCanAnimate(boolVal);
				
				long slideDuration;
				// The stored value is an index into slideShowDurationValues, where index 0 is used
				// when the feature check fails. The key contains none of the full-version
				// substrings, so with the shown list the stored or default index is used.
				intVal = isFeatureEnabled(context,"wpclock.preset.bgImage.slideshowDuration") ? prefs.getInt("wpclock.preset.bgImage.slideshowDuration", DefaultPreferencePool.getDefIntPref("wpclock.preset.bgImage.slideshowDuration")) : 0;
				String[] durationValues = context.getResources().getStringArray(R.array.slideShowDurationValues);
				// Entries are in seconds and are converted to milliseconds. For example, an entry
				// of "30" gives 30000.
				slideDuration = 1000 * Integer.parseInt(durationValues[intVal]);
				// The slideshow needs both a positive duration and a non-empty image path. A
				// positive duration with an empty path matches neither branch, so the widget keeps
				// its previous slideshow state.
				if(slideDuration > 0 && !stringVal.equals("")) {
					// slideshow runs over the directory of the current image
					File currentImage = new File(stringVal);
					// The slideshow cycles through the folder that holds the current image. For
					// example, a path "/a/b/c.jpg" gives the directory "/a/b/".
					String slideshowDir = currentImage.getParent();
					try {
						// An IOException from setSlideshowDir is only printed. The slideshow is
						// still switched on with the period below.
						myBackgroundImageWidget.setSlideshowDir(slideshowDir+"/");
					} catch (IOException e) {
						e.printStackTrace();
					}
					myBackgroundImageWidget.setSlideShow(true);
					myBackgroundImageWidget.setSlideshowPeriod(slideDuration);

				} else if (slideDuration == 0){
					myBackgroundImageWidget.setSlideShow(false);
				}
				
				// The crop rectangle is filled field by field from four preset keys.
				Rect cropValues = new Rect();
				
				intVal = prefs.getInt("wpclock.preset.bgImage.cropYstart", DefaultPreferencePool.getDefIntPref("wpclock.preset.bgImage.cropYstart"));
				cropValues.top = intVal;
				
				// A crop is applied only when the top edge is above 0 and an image path is set. A
				// top of 0 counts as no crop, and the other three edges are then not read at all.
				// A null display region is passed in that case.
				if(intVal > 0 && !"".equals(stringVal)) {
					intVal = prefs.getInt("wpclock.preset.bgImage.cropXstart", DefaultPreferencePool.getDefIntPref("wpclock.preset.bgImage.cropXstart"));
					cropValues.left = intVal;
					
					intVal = prefs.getInt("wpclock.preset.bgImage.cropYend",DefaultPreferencePool.getDefIntPref("wpclock.preset.bgImage.cropYend"));
					cropValues.bottom = intVal;
					
					intVal = prefs.getInt("wpclock.preset.bgImage.cropXend", DefaultPreferencePool.getDefIntPref("wpclock.preset.bgImage.cropXend"));
					cropValues.right = intVal;
					
					myBackgroundImageWidget.setDisplayRegion(cropValues);
				} else {
					myBackgroundImageWidget.setDisplayRegion(null);
				}
				
				// enable scroll animation
				boolVal = isFeatureEnabled(context,"bgImage.animate") ? prefs.getBoolean("wpclock.preset.bgImage.animate", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.bgImage.animate")) : false;
				myBackgroundImageWidget.setScrollAnimation(boolVal);
				
				// Invert scroll direction
				boolVal = prefs.getBoolean("wpclock.preset.bgImage.invertAnimation", DefaultPreferencePool.getDefBooleanPref("wpclock.preset.bgImage.invertAnimation"));
				// The boolean maps to a direction sign: true gives 1 and false gives -1.
				myBackgroundImageWidget.setSlideShowDirection(boolVal ? 1 : -1);
			}
			
			// animation type
			int animationType;
			// Applied to every widget, including the background. The key contains none of the
			// full-version substrings, so the stored or default value is used. A failed feature
			// check would give 0, which means no animation.
			animationType = isFeatureEnabled(context,"wpclock.preset.textAnimation") ? prefs.getInt("wpclock.preset.textAnimation", DefaultPreferencePool.getDefIntPref("wpclock.preset.textAnimation")) : 0;
			// The stored integers map to animations in order: 0 NONE, 1 SLIDE, 2 BOUNCE, 3
			// SLIDE_OUT, 4 FADE_OUT.
			switch (animationType) {
			case 0:
				// None
				iWidget.setAnimationType(AbstractWidget.WidgetAnimation.NONE);
				Log.d(TAG, String.format("Animation type is %d: NONE", animationType));
				break;
			case 1:
				// Slide
				iWidget.setAnimationType(AbstractWidget.WidgetAnimation.SLIDE);
				Log.d(TAG, String.format("Animation type is %d: SLIDE", animationType));
				break;
			case 2:
				// Bounce
				iWidget.setAnimationType(AbstractWidget.WidgetAnimation.BOUNCE);
				Log.d(TAG, String.format("Animation type is %d: BOUNCE", animationType));
				break;
			case 3:
				//Slide out
				iWidget.setAnimationType(AbstractWidget.WidgetAnimation.SLIDE_OUT);
				Log.d(TAG, String.format("Animation type is %d: SLIDE_OUT", animationType));
				break;
			case 4:
				//Fade out
				iWidget.setAnimationType(AbstractWidget.WidgetAnimation.FADE_OUT);
				Log.d(TAG, String.format("Animation type is %d: FADE_OUT", animationType));
				break;
			// Negative or larger values fall back to NONE, so an unknown setting never leaves a
			// widget with an animation from an earlier load.
			default:
				// Disable animation for unknown settings
				iWidget.setAnimationType(AbstractWidget.WidgetAnimation.NONE);
				Log.d(TAG, String.format("Animation type is %d: NONE", animationType));
			}
		}
				
	}
	
	///
	/// \fn setBool(Context context, String key, boolean value)
	/// \brief stores a boolean in the current preset file and reloads the config
	///
	/// 
	/// \param context: Context of application
	/// \param key: key to be stored
	/// \param value: parameter to set
	///
	///
	///  
	public static void setBool(Context context, String key,boolean value) {
		SharedPreferences presetSharedPreferences = null;
		Editor editor;
	
		// The key goes into the preset file currently selected for the active wallpaper type. For
		// example, switching the type first redirects the write to the other preset.
		presetSharedPreferences = context.getSharedPreferences(getCurrentPreset(context,getWallpaperType()), Context.MODE_PRIVATE);
		editor = presetSharedPreferences.edit();
		editor.putBoolean(key,value);
		// commit is synchronous, so the new value is on disk before loadConfig re-reads the whole
		// preset and re-applies it to all widgets.
		editor.commit();
		loadConfig(context);	
	}

	///
	/// \fn setInt(Context context, String key, int value)
	/// \brief stores an int in the current preset file and reloads the config;
	///        global keys are copied to every widget
	///
	/// 
	/// \param context: Context of application
	/// \param key: key to be stored
	/// \param value: parameter to set
	///
	///
	//  
	public static void setInt(Context context, String key,int value) {
		SharedPreferences presetSharedPreferences = null;
		Editor editor;
		String[] tmpKey;
		
	
		presetSharedPreferences = context.getSharedPreferences(getCurrentPreset(context,getWallpaperType()), Context.MODE_PRIVATE);
		editor = presetSharedPreferences.edit();
		editor.putInt(key,value);
		editor.commit();
		
		// Any key containing "wpclock.preset.global" triggers the copy. Without this copy,
		// parseSharedPrefs would let the older per-widget font and outline values override the new
		// global one.
		if(key.contains("wpclock.preset.global")) {
			// The last dot-separated part becomes the property name. For example,
			// "wpclock.preset.global.fontColor" yields "fontColor", which is then written as
			// "wpclock.preset.time.fontColor" and so on for each widget name.
			tmpKey = key.split("\\.");
			overrideConfigWithGlobal(context,tmpKey[tmpKey.length-1],value);
		}

		// The reload runs after both the global key and the copied per-widget keys are committed,
		// so no widget is drawn with a mix of the old and new values.
		loadConfig(context);
	}
	
	/**
	 * Writes the same int under "wpclock.preset.<widget>.<key>" for each name in the fixed list,
	 * all in the current preset file. It does not reload the widgets itself; setInt calls
	 * loadConfig afterwards.
	 */
	public static void overrideConfigWithGlobal(Context context,String key,int value) {
		SharedPreferences presetSharedPreferences = null;
		Editor editor;
		String shortKeyName;
		// These are the key segments that parseSharedPrefs reads for the per-widget font and
		// outline values. The background image, which has no such keys, is not in the list.
		String[] widgets = new String[]{"telephony","battery","date","inYear","month","time","weather","weekday","wifi","year"};
		
		presetSharedPreferences = context.getSharedPreferences(getCurrentPreset(context,getWallpaperType()), Context.MODE_PRIVATE);
		editor = presetSharedPreferences.edit();
				
		for(String iWidget : widgets) {
			shortKeyName = "wpclock.preset."+iWidget+"."+key;
			editor.putInt(shortKeyName,value);
		}
		// All ten writes go through one editor and one commit, so they reach the file together.
		editor.commit();

	}
	
	///
	/// \fn setString(Context context, String key, String value)
	/// \brief stores a String in the current preset file and reloads the config
	///
	/// 
	/// \param context: Context of application
	/// \param key: key to be stored
	/// \param value: parameter to set
	///
	///
	//  
	public static void setString(Context context, String key,String value) {
		SharedPreferences presetSharedPreferences = null;
		Editor editor;
		
	
		// Same flow as setBool: the write goes to the current preset, is committed synchronously,
		// and is followed by a full reload.
		presetSharedPreferences = context.getSharedPreferences(getCurrentPreset(context,getWallpaperType()), Context.MODE_PRIVATE);
		editor = presetSharedPreferences.edit();
		editor.putString(key,value);
		editor.commit();
		
		loadConfig(context);
	}
	
	///
	/// \fn setFloat(Context context, String key, float value)
	/// \brief stores a float in the current preset file and reloads the config
	///
	/// 
	/// \param context: Context of application
	/// \param key: key to be stored
	/// \param value: parameter to set
	///
	///
	//  
	public static void setFloat(Context context, String key,float value) {
		SharedPreferences presetSharedPreferences = null;
		Editor editor;
		
	
		// Same flow as the other setters: commit to the current preset, then reload every widget.
		presetSharedPreferences = context.getSharedPreferences(getCurrentPreset(context,getWallpaperType()), Context.MODE_PRIVATE);
		editor = presetSharedPreferences.edit();
		editor.putFloat(key,value);
		editor.commit();
		
		loadConfig(context);
	}
	
	///
	/// \fn getFloat(Context context, String key)
	/// \brief gets a float value from preference file based on key
	///
	/// 
	/// \param context: Context
	/// \param key: key to be used to load value
	///
	///
	//  
	public static float getFloat(Context context, String key) {
		SharedPreferences presetSharedPreferences = null;
		float result = 0;

		presetSharedPreferences = context.getSharedPreferences(getCurrentPreset(context,getWallpaperType()), Context.MODE_PRIVATE);
		// When the key is absent, the default comes from DefaultPreferencePool under the same key,
		// so the getter and parseSharedPrefs agree on defaults.
		result = presetSharedPreferences.getFloat(key, DefaultPreferencePool.getDefFloatPref(key));
		
		return result;		
	}
	
	///
	/// \fn getInt(Context context, String key)
	/// \brief gets an int value from preference file based on key
	///
	/// 
	/// \param context: Context
	/// \param key: key to be used to load value
	///
	///
	//  
	public static int getInt(Context context, String key) {
		SharedPreferences presetSharedPreferences = null;
		int result = 0;

		presetSharedPreferences = context.getSharedPreferences(getCurrentPreset(context,getWallpaperType()), Context.MODE_PRIVATE);
		// Reads from whichever preset the active wallpaper type selects at the time of the call,
		// falling back to the pool default for the same key.
		result = presetSharedPreferences.getInt(key, DefaultPreferencePool.getDefIntPref(key));
			
	
		return result;		
	}
	
	///
	/// \fn getBoolean(Context context, String key)
	/// \brief gets a boolean value from preference file based on key
	///
	/// 
	/// \param context: Context
	/// \param key: key to be used to load value
	///
	///
	//  
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences presetSharedPreferences = null;
		boolean result = false;

		presetSharedPreferences = context.getSharedPreferences(getCurrentPreset(context,getWallpaperType()), Context.MODE_PRIVATE);
		result = presetSharedPreferences.getBoolean(key, DefaultPreferencePool.getDefBooleanPref(key));
		
		return result;		
	}
	
	///
	/// \fn getBoolean(String key)
	/// \brief gets the default boolean value for a key
	///
	/// 
	/// \param key: key to be used to load value
	///
	///
	//  
	public static boolean getBoolean(String key) {
		boolean result = false;

		// No file is opened: the result is always the DefaultPreferencePool value, whatever has
		// been stored in a preset.
		result = DefaultPreferencePool.getDefBooleanPref(key);

		return result;		
	}	
	
	///
	/// \fn getString(Context context, String key)
	/// \brief gets a String value from preference file based on key
	///
	/// 
	/// \param context: Context
	/// \param key: key to be used to load value
	///
	///
	//  
	public static String getString(Context context, String key) {
		SharedPreferences presetSharedPreferences = null;
		String result = null;

		presetSharedPreferences = context.getSharedPreferences(getCurrentPreset(context,getWallpaperType()), Context.MODE_PRIVATE);
		// The String counterpart of getInt: the current preset value, or the pool default when the
		// key is missing.
		result = presetSharedPreferences.getString(key, DefaultPreferencePool.getDefStringPref(key));
		
		return result;	
	}

	/**
	 * Returns true for every key except those containing one of the listed substrings, which take
	 * ProtectedStorage's full-version flag. Matching is by substring, so a full key such as
	 * "wpclock.preset.weather.visibility" and a short one such as "weather.visibility" behave the
	 * same.
	 */
	public static boolean isFeatureEnabled(Context context, String value) {
		boolean result = true;

		// A new ProtectedStorage is built over the global file on every call, even when the key
		// needs no check.
		ProtectedStorage ps = new ProtectedStorage(context.getSharedPreferences(getGlobalFile(), Context.MODE_PRIVATE));

		// these features are only available in the full version
        if (value.contains("noBanner") ||
				value.contains("weather.visibility") ||
				value.contains("weather.unit") ||
				value.contains("weather.location") ||
				value.contains("weather.interval") ||
				value.contains("weather.updateOnVisible") ) {
            result = ps.isFullVersion();
        }

		// Stays true unless one of the restricted substrings matched above.
		return result;
	}




}
