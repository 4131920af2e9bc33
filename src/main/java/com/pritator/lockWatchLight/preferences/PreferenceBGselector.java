/*
 * Custom preference row that lets the user pick, preview or clear a background image for the
 * current wallpaper preset. getView reads the stored image path, binds the row's views, and shows
 * a cached thumbnail from external storage when one exists; otherwise it asks setThumbnail to
 * render one. Rendering runs in the RenderThumbnail AsyncTask: it decodes the image downsampled,
 * scales it, writes the cache file, then updates the thumbnail, summary and button panel on the UI
 * thread. The constructor stores the newest instance in a static field so other code can reach it
 * through getInstance. setThumbnail uses the views bound by getView, so it needs getView to have
 * run first.
 */
package com.pritator.lockWatchLight.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.io.File;
import java.io.FileOutputStream;

public class PreferenceBGselector extends Preference  {

	Context context;
	Button selectLocalButt;
	Button selectRemoteButt;
	LinearLayout bgButtonsLayout;
	LinearLayout bgLayout;
	String key; 
	/**
	 * Empty means no image is selected; every check below tests against the empty string.
	 */
	String imgPath = "";
	TextView header;
	ImageView wpThumb;
	int cropXstart = 0; 
	int cropYstart = 0; 
	int cropXend = 0; 
	int cropYend = 0;
	TextView summary;
	Bitmap thumbBitmap;
	/**
	 * The leading dot gives the cached thumbnail a hidden-file name on Unix-like file systems.
	 */
	String thumbPrefix = ".";
	/**
	 * Overwritten by each constructor call, so it holds the most recently created instance and
	 * stays null until one exists.
	 */
	private static PreferenceBGselector singleton = null;
	ProgressDialog thumbDialog;
	ImageView highlight;
	boolean enabled;
	public static PreferenceBGselector getInstance(){
		return singleton;
	}
	
	public PreferenceBGselector(Context context, AttributeSet attrs ) {

		super(context, attrs);
		this.context = context;
		setLayoutResource(R.layout.pref_select_bg_image);
		singleton = this;
	}

	@Override
	public View getView(final View convertView, ViewGroup parent) {
		
		enabled = true;
		// Re-read on every bind so the row reflects the value currently stored under this
		// preference's key.
		this.imgPath = SharedPreference.getString(context,this.getKey());
		
		View view = super.getView(convertView, parent);
		header = (TextView)view.findViewById(R.id.header);
		summary = (TextView)view.findViewById(R.id.summary);
		selectLocalButt = (Button)view.findViewById(R.id.buttonGallery);
		selectRemoteButt = (Button)view.findViewById(R.id.buttonInternet);
		bgButtonsLayout = (LinearLayout)view.findViewById(R.id.bgButtonsLayout);
		bgLayout = (LinearLayout)view.findViewById(R.id.bgLayout);
		wpThumb = (ImageView)view.findViewById(R.id.wpThumb);
		highlight = (ImageView)view.findViewById(R.id.imageGlow);	

		header.setText(this.getTitle() );
		// With a stored path the summary shows only the file name, e.g. /sdcard/pics/sky.jpg shows
		// sky.jpg. With none, the summary is cleared and setThumbnail(true, "") deletes the cached
		// thumbnail and shows the placeholder.
		if(this.imgPath.equals("") == false) {
			File f = new File(this.imgPath);
			summary.setText(f.getName());
		} else {
			this.summary.setText(this.imgPath);			
			setThumbnail(true,this.imgPath);
		}
		
		// Cache path is <external storage>/wpclock/ + "." + preset + "-thumb.png", e.g. preset 2
		// gives .../wpclock/.2-thumb.png; setThumbnail and RenderThumbnail build the same name.
		File wpTFile = Environment.getExternalStorageDirectory() ;		
		String fnameThumb  = wpTFile + "/wpclock/" + thumbPrefix 
				+  SharedPreference.getCurrentPreset(context,SharedPreference.EWallpaperType.WALLPAPER)  + "-thumb.png";
		File thumb = new File(fnameThumb);
		// If the cache is missing or setImageURI throws, setThumbnail(false, path) renders again
		// from the source without deleting anything, or shows the placeholder when the path is
		// empty.
		if(thumb.exists()) {
			try {			
				wpThumb.setImageURI( Uri.parse(fnameThumb) );								
			} catch(Exception ex1) {
				setThumbnail(false,this.imgPath);
			}
		} else {
			setThumbnail(false,this.imgPath);
		}
		this.bgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {						
				// Tapping the row toggles the panel that holds the gallery and online buttons.
				bgButtonsLayout.setVisibility( bgButtonsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
		
		wpThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an image selected, tapping the thumbnail asks before clearing it; with
				// none, it only opens the button panel.
				if(!imgPath.equals("")) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage( context.getString(R.string.bgImageUnselect) );
					dialog.setTitle( R.string.bgImageDialogTitle );
					dialog.setPositiveButton(context.getString(R.string.buttonOK), new DialogInterface.OnClickListener() {   
				         public void onClick(DialogInterface dialog, int which) {   						 
								dialog.cancel();
							 	//unselect image
								imgPath = "";
								// Clearing runs in this order: mark the background as animatable,
								// delete the cache and show the placeholder, persist the empty
								// path, then reload the config so the rest of the app reads the
								// new values.
								SharedPreference.setBool(context,"wpclock.preset.bgImage.canAnimate",true);
								setThumbnail(true,imgPath);			
								SharedPreference.setString(context,getKey(),imgPath);
								SharedPreference.loadConfig(context);
				         }});
					dialog.setNegativeButton( context.getString(R.string.buttCancel), new DialogInterface.OnClickListener() {   
				         public void onClick(DialogInterface dialog, int which) {   
				            dialog.cancel();
				         } });    
					dialog.show();
				} else {
					bgButtonsLayout.setVisibility(View.VISIBLE);
				}
			}
		});
				
		// When disabled, the online button is greyed out and gets no click listener.
		if(this.enabled == false ) {
			selectRemoteButt.setTextColor( context.getResources().getColor(R.color.disabledText) );						
			selectRemoteButt.setEnabled(false);			
		} else {
			selectRemoteButt.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {			      
						Intent i = new Intent( context,com.pritator.lockWatchLight.bitmap.OnlineGallery.class );				  							
					    context.startActivity(i);								
				}});
		}
		
		selectLocalButt.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {			      
				// The info dialog keeps appearing until the user picks the "once" button, which
				// stores rememberPopup=true. Both buttons then open the picker.
				if(SharedPreference.getBoolean(context,"wpclock.general.rememberPopup") == false )
				{
					   AlertDialog.Builder alertBox = new AlertDialog.Builder(context);				   
					   alertBox.setTitle( context.getString(R.string.info) );   
					   alertBox.setMessage( context.getString(R.string.useGallery) ); 
					   alertBox.setPositiveButton(context.getString(R.string.buttonOK), new DialogInterface.OnClickListener() {   
					         public void onClick(DialogInterface dialog, int which) {   
					            dialog.cancel();    
					            openImageSelector();
				         }});
					   alertBox.setNegativeButton( context.getString(R.string.buttonOKOnce), new DialogInterface.OnClickListener() {   
					         public void onClick(DialogInterface dialog, int which) {   
							   SharedPreference.setBool(context,"wpclock.general.rememberPopup" , true );   
							   dialog.cancel();
					           openImageSelector();
					         } });    
					   alertBox.show();
				} else { 
				  openImageSelector();		  				  												  
				}
			}});
		
        return view;
	}
	private void openImageSelector() {
        Intent i = new Intent( context,com.pritator.lockWatchLight.bitmap.OverlayActivity.class  );				  							
	    i.putExtra("fromPref", true);
        context.startActivity(i);								
    }
	 
	/**
	 * When remove is true, the preset's cached thumbnail is deleted first. A non-empty path starts
	 * RenderThumbnail, so the image appears later. An empty path shows the placeholder at once. In
	 * every case the animation checkbox summary is then refreshed from canAnimate, but only when
	 * that feature is enabled.
	 */
	public void setThumbnail(boolean remove,String path)  {

		if(remove ){
			File wpTFile = Environment.getExternalStorageDirectory() ;
			File fpath = new File( wpTFile + "/wpclock/" + thumbPrefix 
				+  SharedPreference.getCurrentPreset(context,SharedPreference.EWallpaperType.WALLPAPER) + "-thumb.png");		
			fpath.delete();
		}
		if(path.equals("")==false ) {
	        try {     
	        	
	        	new RenderThumbnail().execute(path);
	            
	        } catch (Exception e) { 
	        	e.printStackTrace();
	        	
	        }
		} else {
			wpThumb.setImageResource(R.drawable.no_image);
			highlight.setVisibility(View.GONE);
		}
		
		// findPreferenceInHierarchy only finds the checkbox once this preference is attached to a
		// hierarchy. The result is used only inside the feature check.
		Preference animationCheckbox = this.findPreferenceInHierarchy("wpclock.preset.bgImage.animate");
		boolean hasAnimFeature = SharedPreference.isFeatureEnabled(context, "wpclock.preset.bgImage.animate");		
		if(hasAnimFeature) {
			if(SharedPreference.getBoolean(context, "wpclock.preset.bgImage.canAnimate") == true ){
				animationCheckbox.setSummary( context.getString(R.string.bgFollowScreenSummary) );
			} else {			
				animationCheckbox.setSummary( context.getString(R.string.ctFreeFromInfo) );
			}
		}

	}
	
	
	/**
	 * One instance per execute call. fName is set on the worker thread and read in onPostExecute.
	 * thumbBitmap is the outer field, so the newest finished task decides what the row shows.
	 */
	private class RenderThumbnail extends AsyncTask<String,Integer,Void> {
		
		String fName;

		@Override
		protected Void doInBackground(String... params) {
			fName = params[0];
			try {
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		        // The first pass fills only outWidth and outHeight, without allocating pixel
		        // memory.
		        opts.inJustDecodeBounds = true;    		                      
		        BitmapFactory.decodeFile(fName, opts);
		        // Sample size follows the sides: 1000x800 decodes at full size, 1500x1000 with 2,
		        // and 2500x1800 with 3. Any side of 2999 or more uses 5. The decoder rounds 3 and
		        // 5 down to powers of two. The result is stretched to exactly 120x100 whatever its
		        // aspect ratio.
		        opts.inJustDecodeBounds = false;
			    // downsample larger images before scaling them to the thumbnail size
			    if( opts.outHeight < 1199 && opts.outWidth < 1199 ) {
			      opts.inSampleSize = 1;
			      }
			      else if( opts.outHeight < 1999 && opts.outWidth < 1999 ) {
			      opts.inSampleSize = 2;
			      }
			      else if( opts.outHeight < 2999 && opts.outWidth < 2999 ) {
			      opts.inSampleSize = 3;
			      }
			      else {
			    	opts.inSampleSize = 5;  
			      }
			      opts.inDither = true;
			      // Two bytes per pixel with dithering keeps the decoded bitmap small.
			      opts.inPreferredConfig = Bitmap.Config.RGB_565;		      
			      Bitmap bmp = BitmapFactory.decodeFile(fName, opts);		
			      thumbBitmap = Bitmap.createScaledBitmap(bmp, 120, 100, true);
			      bmp = null;            
			      					  		    
			      // Without mounted external storage the bitmap is still shown in onPostExecute;
			      // it is only not cached.
			      if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {			    
			         return null;
			      }
			      
			      File wpTFile = Environment.getExternalStorageDirectory() ;
			      // Write errors are caught here, so a failed cache write still leaves the
			      // in-memory thumbnail to display.
			      try {
			          File root = Environment.getExternalStorageDirectory();
			          if (root.canWrite()){
			            File wpDir = new File(wpTFile + "/wpclock/");
			            wpDir.mkdirs();
				        String fnameThumb  = wpTFile + "/wpclock/" + thumbPrefix 
				        		+  SharedPreference.getCurrentPreset(context,SharedPreference.EWallpaperType.WALLPAPER) + "-thumb.png";			                  			                  
		                FileOutputStream out = new FileOutputStream(fnameThumb);
		                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		                out.flush();
		                out.close();		               		                
			          }
			        } catch (Exception e) { 
			        	
			        }						
			} catch(Exception ex1) {
				// An image that can't be decoded shows the placeholder, set in onPostExecute on
				// the UI thread.
				thumbBitmap = null;
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {			
			super.onPostExecute(result);
			// Null when decoding or scaling threw, for example when decodeFile returned null for
			// an unreadable file.
			if (thumbBitmap == null) {
				wpThumb.setImageResource(R.drawable.no_image);
				highlight.setVisibility(View.GONE);
			} else {
				wpThumb.setImageBitmap(thumbBitmap);
				highlight.setVisibility(View.VISIBLE);
			}
	        File f = new File(fName);
			summary.setText(f.getName());
			bgButtonsLayout.setVisibility(View.GONE);
			// Closes the progress dialog created in onPreExecute.
			thumbDialog.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			thumbDialog = new ProgressDialog(context);
			thumbDialog.setMessage(context.getString(R.string.creatingPreview));
			thumbDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

}
