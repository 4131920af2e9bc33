package com.pritator.lockWatchLight.core;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.debug.DebugLog;

import java.util.HashMap;

/**
 * One static, process-wide map per value type. The overload chosen at registration decides the
 * map, so a key must be read back with the getter of the same type.
 */
public class DefaultPreferencePool {
	private static final String TAG = DefaultPreferencePool.class.getName();
	// Pool-Speicher für verschiedene Preferences (muss für weitere Settings angepasst werden, wenn gewünscht), jeder Typ hat eigenen Speicher							
	private static HashMap<String,String> preferencesStringPool = new HashMap<String,String>();
	private static HashMap<String,Integer> preferencesIntegerPool = new HashMap<String,Integer>();
	private static HashMap<String,Float> preferencesFloatPool = new HashMap<String,Float>();
	private static HashMap<String,Boolean> preferencesBooleanPool = new HashMap<String,Boolean>();
	private static HashMap<String,Long> preferencesLongPool = new HashMap<String,Long>();
	
	private DefaultPreferencePool() { } //hide constructor (this class must act as a enclosure for all vars and methods)
	
	//due to the enclosed private constructor this is the one and only entry point for setting flags in this class 
	public static void setDefaultPreference(String key, boolean value) { 
		// A second registration under the same key replaces the earlier value in that type's map.
		preferencesBooleanPool.put(key, value);
	}
	
	public static boolean getDefBooleanPref(String key) {
		// The key must have been registered as a boolean. A missing key unboxes null and throws
		// NullPointerException.
		return preferencesBooleanPool.get(key);
		}

	public static void setDefaultPreference(String key, float value) { 
		preferencesFloatPool.put(key, value);
	}
	
	public static float getDefFloatPref(String key) {
		// A missing key is only logged here. The unboxing on the next line still throws
		// NullPointerException.
		if (preferencesFloatPool.get(key)==null) Log.d(TAG,DebugLog.log("null error ...."));
		return preferencesFloatPool.get(key);
		}

	public static void setDefaultPreference(String key, int value) { 
		preferencesIntegerPool.put(key, value);
	}
	
	public static int getDefIntPref(String key) {
		// Same precondition as the boolean getter. Any int literal passed to setDefaultPreference
		// lands here, not in the long or float map.
		return preferencesIntegerPool.get(key);
		}

	public static void setDefaultPreference(String key, long value) { 
		preferencesLongPool.put(key, value);
	}
	
	public static long getDefLongPref(String key) {
		return preferencesLongPool.get(key);
		}

	public static void setDefaultPreference(String key, String value) { 
		preferencesStringPool.put(key, value);
	}
	
	public static String getDefStringPref(String key) {
		// Unlike the primitive getters, a missing key returns null instead of throwing.
		return preferencesStringPool.get(key);
		}

		public static void printDefaultPreferencePool() {
		Log.d(TAG, "Default preferences: " + preferencesBooleanPool + preferencesIntegerPool + preferencesLongPool
				+ preferencesFloatPool + preferencesStringPool);
	}
}
