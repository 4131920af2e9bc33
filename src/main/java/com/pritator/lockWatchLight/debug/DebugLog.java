package com.pritator.lockWatchLight.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.util.Map;

/**
 * Static helpers that build call-site log strings and read, write or clear SharedPreferences files
 * opened in MODE_PRIVATE.
 */
public class DebugLog {
	
	    private static final String TAG =  DebugLog.class.getName();
	    private static final String debugPrefix="DEBUG: ";
	
	    /*
	     * returns the current position (file, line, method) debug log String
	     */
	    public static String log( ){
	    	// Index 1 is the frame that called log(), because index 0 is log() itself. So file,
	    	// method and line name the call site, not this class.
	    	String retDebugString = debugPrefix	
					+ " (DATEI: "
					+ new Throwable().getStackTrace()[1].getFileName()
					+ ", METHODE: "
					+ new Throwable().getStackTrace()[1].getMethodName()
					+ ", ZEILE: "
					+ new Throwable().getStackTrace()[1].getLineNumber()
					+ " )";
	    	return retDebugString;
	    }
	    
	    /*
	     * returns the current position (file, line, method) debug log String + custom message
	     */
	    public static String log( String debugMessage ){
	    	// Same stack depth as log(), so the position is the caller's even when a message is
	    	// added.
	    	String retDebugString = debugPrefix
					+ debugMessage
					+ " (DATEI: "
					+ new Throwable().getStackTrace()[1].getFileName()
					+ ", METHODE: "
					+ new Throwable().getStackTrace()[1].getMethodName()
					+ ", ZEILE: "
					+ new Throwable().getStackTrace()[1].getLineNumber()
					+ " )";
	    	
	    	return retDebugString;
	    }
	    
	    /**
	     * Prints the entries from the global shared preferences XML file
	     * whose key contains the given widget name.
	     * 
	     * @param c the context object 
	     * @param widgetName a filter for widget entries
	     */
	    public static  void printAllSharedPreferencesForWidget(Context c, String widgetName) {
	        SharedPreferences prefs = c.getSharedPreferences(
	        		SharedPreference.getGlobalFile(), Context.MODE_PRIVATE);
	        
	        Log.d(TAG, log("--- printing shared preferences for Widget " + widgetName) );
	        Map<String,?> myMap = prefs.getAll();
	        // The filter is a substring match, so an empty widgetName prints every entry, and a
	        // name contained in another widget's name matches both.
	        for(String key : myMap.keySet()){
	        	
	        	// print all entries for a specific widget
	        	if (key.contains(widgetName)) {
	        		Log.d(TAG, log("key / value: " + key + " / " + myMap.get(key)) );
	        	}
	        }
	        Log.d(TAG, log("----------------------------------------------------") );
	    }
	    
	    /**
	     * Prints all entries from shared preferences XML file.
	     * 
	     * @param c the context object 
	     */
	    public static void printSharedPreferencesXMLConfig(Context c, String filenameXML) {
	        SharedPreferences prefs = c.getSharedPreferences(filenameXML, Context.MODE_PRIVATE);
	        
	        Log.d(TAG, log("--- printing shared preferences from " + filenameXML + " ---") );
	        Map<String,?> myMap = prefs.getAll();
	        for(String key : myMap.keySet()){
	        	Log.d(TAG, log("key / value: " + key + " / " + myMap.get(key)) );
	        }
	        Log.d(TAG, log("----------------------------------------------------") );
	    }

	    /**
	     * Add a shared preference.
	     * 
	     * @param c the context object 
	     * @param fileName the preference file that is used to write to
	     * @param key the preferences key
	     * @param value the preferences value
	     */
	    public static void putSharedPreferencesXMLConfig(Context c, String fileName, String key, String value) {
	        SharedPreferences prefs = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= prefs.edit();
            editor.putString(key, value);
	        
	        // commit() writes synchronously, so the value is stored by the time this method
	        // returns.
	        editor.commit();
	    }
	    
	    /**
	     * Clears the shared preference.
	     * 
	     * @param c the context object
	     */
	    public static void clearSharedPreferencesXMLConfig(Context c, String fileName) {
	        SharedPreferences prefs = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= prefs.edit();
            // Removes every key in the named file, not only widget entries.
            editor.clear();
	        
	        editor.commit();
	    }
	    
	    /**
	     * writes values to test settings like they would be set from the app
	     * 
	     * @param c the context object 
	     * @param fileName the shared pref filename
	     */
	    public static void writeTestPresetToFile(Context c, String fileName) {	
	        SharedPreferences prefs = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= prefs.edit();
	        
			// Values use different types per key, so they must be read back with the matching
			// getter (getString, getFloat, getBoolean).
			editor.putString("wpClock.YearWidget.color", "blue");
			editor.putFloat("wpClock.YearWidget.opacity", 5);
			editor.putFloat("wpClock.BatteryWidget.opacity", 100);
			
			editor.putBoolean("wpClock.YearWidget.visible", false);
			editor.commit();
	    }
    
}
