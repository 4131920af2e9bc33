/*
 * Reads and writes settings in the app's default shared preferences. getPrefs copies a fixed set
 * of keys into public fields, falling back to built-in defaults when a key is absent. Each save
 * method writes a single key and commits it.
 */
package com.pritator.lockWatchLight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Extends Activity, but its methods use only the Context passed in, never this activity's own
 * context.
 */
public class PrefManager extends Activity {

    //---Надо принять переменные, записанные в меню настроек:---

    boolean showSceneMenu, showSceneDetailMenu, stretchBG;
    public int fontOpacity, outlineOpacity, outlineWidth, bgOpacity, SlideShowDuration, threadUpdate;
    public String weatherCity, tempUnit;

    /**
     * The fields keep their previous values until this runs. With nothing stored, for example,
     * fontOpacity becomes 50, threadUpdate becomes 2 and weatherCity becomes "Frankfurt,Germany".
     */
    public void getPrefs(Context c) {

        //---obtain the shared Preferences---
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(c);

        //---Получаем значения переменных из полей---
        fontOpacity = preferences.getInt("fontOpacity", 50);
        outlineOpacity = preferences.getInt("outlineOpacity", 0);
        outlineWidth = preferences.getInt("outlineWidth", 0);
        bgOpacity = preferences.getInt("bgOpacity", 100);
        SlideShowDuration = preferences.getInt("SlideShowDuration", 0);
        threadUpdate = preferences.getInt("threadUpdate", 2);

        weatherCity = preferences.getString("weatherCity","Frankfurt,Germany");
        tempUnit = preferences.getString("tempUnit","C");

        stretchBG = preferences.getBoolean("stretchBG", false);
    }

    /**
     * commit writes synchronously, so a following getPrefs reads the new value. The string and int
     * variants behave the same way.
     */
    public void saveBooleanPref(Context context, String key, boolean value) {

        //---Сохранение настроек---
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public void saveStringPref(Context context, String key, String value) {

        //---Сохранение настроек---
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveIntPref(Context context, String key, int value) {

        //---Сохранение настроек---
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
