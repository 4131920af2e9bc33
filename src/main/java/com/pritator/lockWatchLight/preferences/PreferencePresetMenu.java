/*
 * Each preset is a shared_prefs file. Its file name ends in ".xml", and its SharedPreferences name
 * is that name minus the last four characters, which is also the form used to track the current
 * wallpaper preset. Use, duplicate, save-name and a confirmed delete each end by calling
 * pp.createPreferenceList and cancelling this dialog, so the parent list is redrawn from disk.
 * Duplicating copies the raw XML under the next free "preset-N.xml" name, then renames the copy
 * through PreferencePresetName.
 */
package com.pritator.lockWatchLight.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Action dialog for one preset file: use as current, duplicate, show or hide rename, save rename,
 * delete, close. fileName is a shared_prefs file name that includes ".xml".
 */
public class PreferencePresetMenu extends AlertDialog{

	Context c;
	/**
	 * The anonymous listeners below use d to cancel this dialog.
	 */
	AlertDialog d;
	
	protected PreferencePresetMenu(final Context context, final String fileName, final String presetName, final PreferencePresets pp, boolean enabled) {
		super(context);
		c=context;
		d=this;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.pref_presetn_menu, null);
		setView(layout, 2, 2, 2, 2);
		final Button buttUse=(Button) layout.findViewById(R.id.button1);
		final Button buttDuplicate=(Button) layout.findViewById(R.id.button3);
		final Button buttDelete=(Button) layout.findViewById(R.id.button4);
		final Button buttClose=(Button) layout.findViewById(R.id.button5);
		final Button buttRename=(Button) layout.findViewById(R.id.button6);
		final Button buttSaveName=(Button) layout.findViewById(R.id.button7);
		final EditText editText=(EditText)layout.findViewById(R.id.editText1);
		final LinearLayout renameLayout=(LinearLayout)layout.findViewById(R.id.linearLayout1);
		editText.setText(presetName);
		// When not enabled, only close (buttClose) stays usable.
		if(!enabled){
			buttUse.setEnabled(false);
			buttDuplicate.setEnabled(false);
			buttDelete.setEnabled(false);
			buttRename.setEnabled(false);
			buttSaveName.setEnabled(false);
		}
/*	Check if is current	*/		
		if(SharedPreference.getCurrentPreset(c, SharedPreference.EWallpaperType.WALLPAPER).equals(fileName.substring(0, fileName.length()-4))) buttDelete.setEnabled(false);
		
/*	Assign properly listeners	*/	
		buttUse.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both overloads get the bare name before the list is rebuilt, so the list's
				// current marker moves to this preset.
				SharedPreference.setCurrentPreset(c, SharedPreference.EWallpaperType.WALLPAPER, fileName.substring(0, fileName.length()-4));
				SharedPreference.setCurrentPreset(fileName.substring(0, fileName.length()-4));
				pp.createPreferenceList();
				d.cancel();
				Toast.makeText(c, c.getString(R.string.menuUseAsCurrent), Toast.LENGTH_SHORT).show();
			}		
		});
		
/*	Assign properly listeners	*/	
		buttDuplicate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// For example, existing preset-1 and preset-4 give "preset-5.xml".
				String newFileName="preset-"+nextNumber()+".xml";				
				// shared_prefs is reached by a relative path from the files directory, since both
				// sit in the app's data folder.
				File f=new File(c.getFilesDir(), "../shared_prefs");				
				// The copy is byte for byte, so every setting, including presetName, is duplicated
				// before the rename below overwrites the name.
				copyfile(f+"/"+fileName, f+"/"+newFileName);
				PreferencePresetName newName=new PreferencePresetName();				
				newName.renamePreset(c, newFileName, presetName+" copy");				
				pp.createPreferenceList();
				d.cancel();
				Toast.makeText(c, c.getString(R.string.presetDuplicated), Toast.LENGTH_SHORT).show();
			}		
		});
		
/*	Assign properly listeners	*/	
		buttRename.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// Each press switches the rename row between shown and gone.
				renameLayout.setVisibility( (renameLayout.getVisibility()==View.GONE ? View.VISIBLE : View.GONE));				
			}		
		});
		
		 editText.addTextChangedListener(new TextWatcher() {

	            public void afterTextChanged(Editable s) {}

	            public void beforeTextChanged(CharSequence s, int start, 
	                int count, int after) {
	            }

	            public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
	                // Save is turned off whenever the field is empty, so an empty name cannot be
	                // submitted from here.
	                buttSaveName.setEnabled( s.length()==0 ? false : true);
	            }

	        });
		
/*	Assign properly listeners	*/	
		buttSaveName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PreferencePresetName newName=new PreferencePresetName();
				newName.renamePreset(c, fileName, editText.getText().toString());
				pp.createPreferenceList();
				d.cancel();
				Toast.makeText(c, c.getString(R.string.presetSaved), Toast.LENGTH_SHORT).show();
			}		
		});		
		
/*	Assign properly listeners	*/	
		buttDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The file handle is built before the prompt. Nothing is removed unless Yes is
				// pressed.
				final File f=new File(c.getFilesDir(), "../shared_prefs/"+fileName);
				AlertDialog.Builder prompt=new AlertDialog.Builder(context);
				prompt.setMessage(context.getString(R.string.presetDelete));
				prompt.setPositiveButton(context.getString(R.string.buttonYes), new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferencePresetName newName=new PreferencePresetName();
						SharedPreferences prefs=c.getSharedPreferences(fileName.substring(0, fileName.length()-4), Context.MODE_PRIVATE );
						SharedPreferences.Editor edit=prefs.edit();
						// The entries are cleared and committed before the file is deleted.
						// Otherwise the in-memory SharedPreferences for this name would keep the
						// old values after the file is gone.
						edit.clear();
						edit.commit();						
						f.delete();
						// Only a deleted current preset would hand its place to "preset-1", in the
						// global file and through setCurrentPreset; any other leaves the current one.
						// Config is reloaded before the list is rebuilt.
						if(SharedPreference.getCurrentPreset(c, SharedPreference.EWallpaperType.WALLPAPER).equals(fileName.substring(0, fileName.length()-4))) {
							prefs=context.getSharedPreferences(SharedPreference.globalFile, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor= prefs.edit();
							editor.putString("wpclock.general.currentWpPreset", "preset-1");
							editor.commit();
							SharedPreference.setCurrentPreset("preset-1");
						}
						d.cancel();
						SharedPreference.loadConfig(c);
						pp.createPreferenceList();
						Toast.makeText(c, newName.extractPresetName(c, fileName)+" "+c.getString(R.string.presetDeleted), Toast.LENGTH_SHORT).show();
						}});
				prompt.setNegativeButton(context.getString(R.string.buttCancel), new AlertDialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						}});
						// The Cancel listener does nothing beyond the dialog's own dismissal.
						prompt.show();
			}		
		});
		
/*	Assign properly listeners	*/	
		buttClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				d.cancel();				
			}		
		});
	}
//copy file from srFile to dtFile	
	 private void copyfile(String srFile, String dtFile){		
		  // copyfile streams the file in 4096-byte chunks and overwrites any existing destination.
		  // A missing source or an I/O error is swallowed, so the caller goes on to the rename
		  // step anyway.
		  try{
		  File f1 = new File(srFile);
		  File f2 = new File(dtFile);
		  InputStream in = new FileInputStream(f1);
	
		//For Overwrite the file.
		  OutputStream out = new FileOutputStream(f2);
	
		  byte[] buf = new byte[4096];
		  int len;
		  // read returns -1 at end of file, which ends the loop.
		  while ((len = in.read(buf)) > 0){
		    out.write(buf, 0, len);
		  }
		  in.close();
		  out.close();	
		  }
		  catch(FileNotFoundException ex){  	
		  }
		  catch(IOException e){  	
		  }
	  }
//return the number after the highest existing preset number	 
	 private int nextNumber(){		
		 File f=new File(c.getFilesDir(), "../shared_prefs/");	
		 File[] files=f.listFiles();
		 String actNum;
		 int begin;
		 int end;
		 ArrayList<Integer> numbers=new ArrayList<Integer>();
		 for (int i=0;i<files.length;i++)
		 {
         File file = files[i];
         // The number is the text between the first "-" and the first ".". For example,
         // "preset-12.xml" gives "12".
         if(file.getName().indexOf("preset-")>-1){ 
        	 begin=file.getName().indexOf("-")+1;
        	 end=file.getName().indexOf(".");          
        	 actNum=file.getName().substring(begin, end);  
        	 numbers.add(new Integer(actNum));
         }
		 }
		 // With no preset files, Collections.max throws on the empty list, the catch keeps 1, and
		 // the first copy becomes "preset-1.xml".
		 int newNumber=1;
		 try{newNumber=
			 Collections.max(numbers)+1;
		 }
		 catch(Exception e){}
		 return newNumber;		 
	}
}
