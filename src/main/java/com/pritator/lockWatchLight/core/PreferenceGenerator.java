package com.pritator.lockWatchLight.core;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.UtilityManager;
import com.pritator.lockWatchLight.WidgetManager;
import com.pritator.lockWatchLight.debug.DebugLog;
import com.pritator.lockWatchLight.widget.AbstractWidget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings activity that turns the preferences collected in tmWidgetPreferences into nested
 * PreferenceScreens, one per dotted prefix.
 */
public class PreferenceGenerator extends PreferenceActivity {
		
	private static final String TAG = PreferenceGenerator.class.getName();
	
	public static final String SHARED_PREFS_NAME = "wpClockSettings"; //alle Settings von WpClock in einem Container
	public static final String APP_PREFIX = "wpClock";
	public static final String PREFS_NAME_GLOBAL = APP_PREFIX + "Global"; //globale Settings
	public static final String PREFS_NAME_BILLING = APP_PREFIX + "Billing";
	
	private static PreferenceScreen prefRootScreen = null;
	/**
	 * Keyed by screen prefix in natural String order. A second preference with the same prefix
	 * replaces the first.
	 */
	private static TreeMap<String, AbstractWidgetPreference> tmWidgetPreferences = new TreeMap<String, AbstractWidgetPreference>();
	//Prefixes, mit hierarchischer Verschachtelung bei . ODER auf Basis von Prefix-Positionen in einem Treemap realisierbar
	//Aufbau: EntryID = Prefix1.Prefix2.Prefix... (komplettes Gewicht des Strings gibt aktuellen Ebenenlevel an!)
	//sinnvollerweise ist der Stringlevel (count der . im String) gleich dem nötigen Tiefenlevel
	
	//sortiert nach Anzahl der Punkte absteigend, liefert nie 0
	private static final Comparator<String> myPrefixComparator = new Comparator<String>() {
	    @Override
	    public int compare(String s1, String s2) {
	    	int res = 0;
	    	// Example: compare("a.b.c", "a") gives -1, so the deeper prefix sorts first. Equal
	    	// depth also gives -1.
	    	if (countChar(s1, '.') < countChar(s2, '.')) res = 1;
	    	if (countChar(s1, '.') > countChar(s2, '.')) res = -1;
	    	if (countChar(s1, '.') == countChar(s2, '.')) res = -1;
	    	return res;
	    }
	};
	
	//zählt rekursiv die Vorkommen von c in input
	private static int countChar(String input, Character c) {
		// Example: "screen1.time.font" gives 2, and null or a string without c gives 0. The
		// recursion depth equals the count.
		int ccount = 0;
		if (input != null) {
			int pos = input.indexOf(c);
			if (pos != -1) ccount = countChar(input.substring(pos+1),c)+1;
			else ccount = 0;
		}
		return ccount;
	}
	
	private static TreeMap<String, AbstractWidget> tmPrefixHierarchy = new TreeMap<String, AbstractWidget>(myPrefixComparator);
	
	//Prefix, AbstractWidgetPreference Objekt
	public static void addPreferenceConfigToGenerator(AbstractWidgetPreference awp) {
		// The screen prefix must contain at least one dot, because getParentScreenPrefix cuts at
		// the last one.
		tmWidgetPreferences.put(awp.getPreferenceConfigScreenPrefix(), awp);
	}
	
	private static String getFirstScreenName() {
		// Throws NoSuchElementException while nothing is registered. The root is the parent of
		// the key with the fewest dots. Example: "screen1.weather" and "screen1.time.font" give
		// "screen1".
		String first = tmWidgetPreferences.firstKey();
		for (String key: tmWidgetPreferences.keySet()) {
			if (countChar(key, '.') < countChar(first, '.')) first = key;
		}
		return getParentScreenPrefix(first);
	}
	
	private static String getParentScreenPrefix(String child) {
		// Example: "screen1.time.font" gives "screen1.time". Without a dot, lastIndexOf returns -1
		// and substring throws StringIndexOutOfBoundsException.
		return child.substring(0, child.lastIndexOf("."));
	}
	
	/**
	 * Returns the preference root.
	 */
	public static PreferenceScreen getPreferenceRoot() {
		return prefRootScreen;
	}
	
	
	/**
	 * Lässt alle Widgets ihre Preferences erstellen, solange die Prefix-Hierarchie leer ist.
	 */		
	private void createNewPreferencePrefixHierarchy() {
		// Widgets are asked to create preferences only while tmPrefixHierarchy is empty.
		if (tmPrefixHierarchy.isEmpty()==true) {
			for (AbstractWidget a: WidgetManager.getInstance().getWidgets()) 
				a.createPreferences(this, null); //Erstellen ...
			return;
		}
	}

	
	/**
	 * Baut aus den gesammelten Widget-Preferences verschachtelte PreferenceScreens anhand ihrer Prefixe.
	 */
	private void genAbstractPreferenceScreens() {
		//das veränderbare Map der Screens
		HashMap<String,PreferenceScreen> hmPrefScreens = new HashMap<String,PreferenceScreen>();
		
		for(String key: tmWidgetPreferences.keySet()) {
			Log.d(TAG, DebugLog.log("looping through tmWidgetPreferences with key: " + key));
			// A screen is made only at the first key of each parent prefix, and the inner loop
			// then adds every preference sharing it. Each preference therefore lands in exactly
			// one screen.
			if (!hmPrefScreens.containsKey(getParentScreenPrefix(key))) {
				Log.d(TAG, DebugLog.log("hmPrefScreens has no prefix " + getParentScreenPrefix(key) + " yet!"));
				PreferenceScreen p = getPreferenceManager().createPreferenceScreen(this);
				p.setTitle(getParentScreenPrefix(key));
				hmPrefScreens.put(getParentScreenPrefix(key), p);
				
				for(String k: tmWidgetPreferences.keySet()) {
					Log.d(TAG, DebugLog.log("key: " + k + " / comparing: " + getParentScreenPrefix(key) + " / " + getParentScreenPrefix(k)));
					//Wenn gleicher Präfix, füge die Preference x dem Screen p hinzu
					if (getParentScreenPrefix(key).equals(getParentScreenPrefix(k))) {
						Log.d(TAG, DebugLog.log("adding preference with key: " + k));					
						p.addPreference(tmWidgetPreferences.get(k));
					}
				} 				
			}
		}

		// A prefix between a screen and the root that owns no preference still gets its screen,
		// so that every screen has a parent to be attached to.
		for(String key: new ArrayList<String>(hmPrefScreens.keySet())) {
			for(String parent = key; countChar(parent, '.') > countChar(getFirstScreenName(), '.'); ) {
				parent = getParentScreenPrefix(parent);
				if (!hmPrefScreens.containsKey(parent)) {
					PreferenceScreen p = getPreferenceManager().createPreferenceScreen(this);
					p.setTitle(parent);
					hmPrefScreens.put(parent, p);
				}
			}
		}

		//Such bei jedem Preference-Prefix den gesamten Präfix bis auf das letzte Stück weg und guck ob das bei der Root
		//der Hierarchie, hier dem ersten Screen, hängt, wenn nicht, Tochterknoten in den Parentknoten einfügen, in dem er liegt...
		for(String key: hmPrefScreens.keySet()) {
			Log.d(TAG, DebugLog.log("hmPrefScreen: " + hmPrefScreens.get(key) + " / " + hmPrefScreens.get(key).getTitle()));
			// Every other screen is attached to the screen of its own parent prefix.
			if (!key.equals(getFirstScreenName())) {
				hmPrefScreens.get(getParentScreenPrefix(key)).addPreference(hmPrefScreens.get(key));
			}
		}
		
		//den ersten Screen in den Root-Screen einfügen
		prefRootScreen.addPreference(hmPrefScreens.get(getFirstScreenName()));
		
	}

	
	/**
	 * Generates the preferences hierarchy.
	 */	
	private PreferenceScreen genHierarchy() {
		//hier SharedPreferences löschen
		DebugLog.clearSharedPreferencesXMLConfig(this, PREFS_NAME_GLOBAL);
		
		// The static root is replaced on every call and must exist before
		// genAbstractPreferenceScreens adds the first screen to it.
		prefRootScreen = getPreferenceManager().createPreferenceScreen(this);
		
		
		//hier Hierarchie anhand AbstractPreference.getPreferencePrefix() einlesen und auslesen
		createNewPreferencePrefixHierarchy();
		
		//Jetzt alle AbstractPreferences verhierarchisieren
		genAbstractPreferenceScreens();
		
		//nach den SharedPreferences
		DebugLog.printSharedPreferencesXMLConfig(this, PREFS_NAME_GLOBAL);
		
		return prefRootScreen;
	}
	

	/**
	 * Hier entsteht die Hierarchie als PreferenceScreens, die sich aus Preferences und deren Namen zusammensetzt!
	 * */		
	private void genPreferenceScreens() {
		//das veränderbare Map der Screens
		HashMap<String,PreferenceScreen> hmPrefScreens = new HashMap<String,PreferenceScreen>();
		
		// Builds title-only screens from tmPrefixHierarchy keys, with no preferences in them.
		// "screen1" must occur as a parent prefix, or the final add receives null.
		for(String key: tmPrefixHierarchy.keySet()) {
			Log.d(TAG, DebugLog.log("looping through tmPrefixHierarchy with key: " + key));
			if (!hmPrefScreens.containsKey(getParentScreenPrefix(key))) {
				Log.d(TAG, DebugLog.log("hmPrefScreens has no prefix " + getParentScreenPrefix(key) + " yet!"));
				PreferenceScreen p = getPreferenceManager().createPreferenceScreen(this);
				p.setTitle(getParentScreenPrefix(key));
				hmPrefScreens.put(getParentScreenPrefix(key), p);
				//Für diese Präfix-Stelle alle Präfixe von hinter jetzt wieder durchsuchen
					
				for(String k: tmPrefixHierarchy.keySet()) {
					Log.d(TAG, DebugLog.log("comparing: " + getParentScreenPrefix(key) + " / " + getParentScreenPrefix(k)));
					//Wenn gleicher Präfix 
					if (getParentScreenPrefix(key).equals(getParentScreenPrefix(k))) {
						Log.d(TAG, DebugLog.log("adding screen: " + getChildScreenSuffix(k)));					
						PreferenceScreen psWidgetScreen = getPreferenceManager().createPreferenceScreen(this);
						psWidgetScreen.setTitle(getChildScreenSuffix(k));
						p.addPreference(psWidgetScreen);
					}
				} 				
			}
		}

		//Such bei jedem Preference-Prefix den gesamten Präfix bis auf das letzte Stück weg und guck ob das bei der Root
		//der Hierarchie, hier dem Prefix "screen1", hängt, wenn nicht, Tochterknoten in den Parentknoten einfügen, in dem er liegt...
		for(String key: hmPrefScreens.keySet()) {
			Log.d(TAG, DebugLog.log("hmPrefScreen: " + hmPrefScreens.get(key) + " / " + hmPrefScreens.get(key).getTitle()));
			if (!key.equals("screen1")) {
				hmPrefScreens.get(getParentScreenPrefix(key)).addPreference(hmPrefScreens.get(key));
			}
		}
						
		prefRootScreen.addPreference(hmPrefScreens.get("screen1"));		
		
	}
	
	
	/**
	 * Liefert das letzte Stück des Prefix ab dem letzten Punkt (inklusive Punkt).
	 * */
	private String getChildScreenSuffix(String parentPrefix) {
		// Example: "screen1.time" gives ".time", with the dot included. A string without a dot
		// throws.
		return parentPrefix.substring(parentPrefix.lastIndexOf("."), parentPrefix.length());
	}
	
	/**
	 * Logs all entries of the given shared preferences file.
	 */
	public void loadPresetFromFile(String filename) {
	// try to open the specified preset file
	
			SharedPreferences prefs = getSharedPreferences(filename, MODE_PRIVATE);		
			// A file name with no stored values yields an empty map, so only the two marker lines
			// are logged.
			Log.d(TAG, DebugLog.log("--- loading shared preferences presets from " + filename + "---"));
			Map<String, ?> myMap = prefs.getAll();					
				for(String key : myMap.keySet()) {
					Log.d(TAG, DebugLog.log("key / value: " + key + " / " + myMap.get(key)));
				}
				Log.d(TAG, DebugLog.log("----------------------------------------------------"));
	}
	
	
	/**
	 * Initialize this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, DebugLog.log());
		super.onCreate(savedInstanceState);

		// initialize utilities
		UtilityManager.getInstance();
		
		SharedPreference.setAppPrefixName(APP_PREFIX);
		
		
		// set preference name
		Log.d(TAG, DebugLog.log("Shared Prefs Name: " + SHARED_PREFS_NAME));
		
		// instantiate the default preference presets object (static)
		new DefaultPreferencePreset();
		
		// DefaultPreferencePreset has already filled the static pool here, before genHierarchy
		// lets the widgets create their preferences.
		DefaultPreferencePool.printDefaultPreferencePool();
		
		// use our own shared preferences
		getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
		
		Log.d(TAG, DebugLog.log("Generiere Pref. Hierarchie"));
		// The shared-preferences name was set just above, before genHierarchy creates any screen,
		// so the preferences built there use wpClockSettings instead of the default file.
		setPreferenceScreen(genHierarchy());

	}	
}
