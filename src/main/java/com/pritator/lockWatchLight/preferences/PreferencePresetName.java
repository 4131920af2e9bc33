/*
 * Helpers for preset files in shared_prefs. The instance methods drop four characters from a file
 * name such as "preset-3.xml" to get the SharedPreferences name "preset-3", then read or write its
 * "presetName" entry. clearPresets deletes every file in that folder whose name contains "preset".
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class PreferencePresetName {
	
	/**
	 * This returns true in every case, including an empty or unlistable folder, so the result
	 * carries no information.
	 */
	public static boolean clearPresets(Context c){		
		 File f=new File(c.getFilesDir(), "../shared_prefs");				
		 File[] files=f.listFiles();
		 if(files!=null && files.length>0){
		 for (int i=0;i<files.length;i++)
		 {
         File file = files[i];
         if(file.getName().contains("preset")) file.delete();
		 }
		 return true;
		 }
		return true;
	 }
	
	public String extractPresetName(Context c, String fileName){
		String prefName=fileName.substring(0,fileName.length()-4);
		SharedPreferences pref=c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// A preset with no stored name is shown as "default".
		return pref.getString("presetName", "default");
	}
	
	public void renamePreset(Context c, String fileName, String newPresetName){
		String prefName=fileName.substring(0,fileName.length()-4);
		SharedPreferences prefs=c.getSharedPreferences(prefName, Context.MODE_PRIVATE );
		 SharedPreferences.Editor edit=prefs.edit();
		 edit.putString("presetName", newPresetName);
		 // commit writes synchronously, so the new name is saved before callers rebuild the list.
		 edit.commit();
	}
}
