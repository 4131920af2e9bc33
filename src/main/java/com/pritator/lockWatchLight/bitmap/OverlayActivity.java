/*
 * Lets the user pick a gallery image for the wallpaper background and, when the cropping feature
 * is enabled, crop it with a SetOverlay view before saving. When started with the "fromPref" extra
 * set, onCreate launches the image picker with request code 1, then builds the crop layout and
 * wires its buttons. onActivityResult resolves the picked content Uri to a file path through the
 * MediaStore DATA column. Before Gingerbread, or without the cropping feature, it stores that path
 * with crop bounds of 0 and finishes; otherwise it adds the overlay to the crop area. The save
 * button later stores the path together with the crop bounds held in SetOverlay's static fields.
 */
package com.pritator.lockWatchLight.bitmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.preferences.PreferenceBGselector;

public class OverlayActivity extends Activity {

	private AttributeSet attrs;	
	/**
	 * Set from the crop layout's current size just before the SetOverlay view is created.
	 */
	public static int heightcropWindow;
	public static int widthcropWindow;	
	private LinearLayout cropHelp;
	private Uri currImageURI;
	/**
	 * Static and replaced by the picked image's path; getURI returns whatever it holds, so this
	 * initial value is returned until a pick succeeds.
	 */
	public static String filename = "/mnt/sdcard/wpclock/1.png";
	SurfaceHolder holder;

	Button newImagebtn;
	Button saveCropbtn;
	Button aspectCrop;
	Button freeScale;
	Button buttInfoDontShow;
	Button buttInfoCancel;

	Context context;
	Boolean fromPref;

	public static String getURI() {
		return filename;	
	}

	/**
	 * Reads the MediaStore DATA column from the first row for the Uri; getColumnIndexOrThrow
	 * throws if the column is missing, which onActivityResult's catch turns into a toast.
	 */
	public String getRealPathFromURI(Uri contentUri) {

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {

				if(requestCode == 1) {						
					// Before Gingerbread the crop tool is never shown, and the picked image is
					// saved straight away with zero crop bounds.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {

						currImageURI = data.getData();

						filename = getRealPathFromURI(currImageURI);
						SharedPreference.setString(context, "wpclock.preset.bgImage.path", filename);
						SharedPreference.setInt(context, "wpclock.preset.bgImage.cropXstart", 0);
						SharedPreference.setInt(context, "wpclock.preset.bgImage.cropYstart", 0);
						SharedPreference.setInt(context, "wpclock.preset.bgImage.cropXend", 0);
						SharedPreference.setInt(context, "wpclock.preset.bgImage.cropYend", 0);
						PreferenceBGselector.getInstance().setThumbnail(true, filename);														
						finish();
					} else {					
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						// The cursor is closed in finally, even when reading the path throws.
						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						try {
							cursor.moveToFirst();

							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							filename = cursor.getString(columnIndex);
						} finally {
							cursor.close();
						}

						Log.v("wp-clock","filename: " + filename);

						// With the cropping feature, the activity stays open on the overlay until
						// the user saves or asks for a new image.
						if(SharedPreference.isFeatureEnabled(context, "hasCroppingTool")) {
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
								setTheme(android.R.style.Theme_Holo);
							}
							fromPref = false;
							LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutCrop); 
							// Read from the layout set up in onCreate, which ran before this
							// result came back.
							heightcropWindow = ll.getHeight();
							widthcropWindow = ll.getWidth();
							SetOverlay over = new SetOverlay(this, attrs);
							ll.addView(over, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);	
						} else {
							// Without the cropping feature, the image is saved as in the
							// pre-Gingerbread branch and the activity closes.
							currImageURI = data.getData();
							filename = getRealPathFromURI(currImageURI);
							SharedPreference.setString(context, "wpclock.preset.bgImage.path", filename);
							SharedPreference.setInt(context, "wpclock.preset.bgImage.cropXstart", 0);
							SharedPreference.setInt(context, "wpclock.preset.bgImage.cropYstart", 0);
							SharedPreference.setInt(context, "wpclock.preset.bgImage.cropXend", 0);
							SharedPreference.setInt(context, "wpclock.preset.bgImage.cropYend", 0);
							PreferenceBGselector.getInstance().setThumbnail(true, filename);														
							finish();
						}						
					} 
				}        
			}
			// Cancelling the picker closes the activity.
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
		catch (Exception e) {

			// Any failure, including a null intent or cursor, shows the invalid-image toast and
			// closes the activity.
			e.printStackTrace();

			Context context = getApplicationContext();
			Toast toast = Toast.makeText(context, this.getResources().getString(R.string.bgInvalidImage), Toast.LENGTH_LONG);
			toast.show();

			finish();
		}		
	}

	/**
	 * Both mode buttons are reset before b is highlighted, so exactly one mode shows as pressed.
	 */
	private void toggleButtonBg(Button b, int newImage) {
		freeScale.setBackgroundResource(R.drawable.crop_free_def);
		aspectCrop.setBackgroundResource(R.drawable.crop_ascpect_ani_def);
		b.setBackgroundResource(newImage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// getExtras() must be non-null, so callers have to start this activity with extras.
		fromPref = (getIntent().getExtras().getBoolean("fromPref"));

		// Request code 1 matches the check in onActivityResult. fromPref is then set to false, so
		// the crop layout below is built in this same onCreate and is ready when the result
		// arrives.
		if (fromPref == true) {
			Intent intent = new Intent();	
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(Intent.createChooser (intent, "Select Picture"), 1);
			fromPref = false;
		}

		if (fromPref == false) {
			setContentView (R.layout.pref_overlay);

			cropHelp = (LinearLayout) findViewById(R.id.cropInfo); 
			buttInfoDontShow = (Button) findViewById(R.id.buttInfoDontShow);
			buttInfoCancel = (Button) findViewById(R.id.buttInfoCancel);			
			newImagebtn = (Button) findViewById(R.id.newImagecrop);   
			saveCropbtn = (Button) findViewById(R.id.saveCrop);
			aspectCrop = (Button) findViewById(R.id.aspectCrop);
			freeScale = (Button) findViewById(R.id.freeScale);
			// Aspect mode starts highlighted, and the animation flags are set to match it.
			toggleButtonBg(aspectCrop, R.drawable.crop_ascpect_ani_press);

			SharedPreference.setBool(context, "wpclock.preset.bgImage.canAnimate", true);
			SharedPreference.setBool(context, "wpclock.preset.bgImage.animate", true);

			// The help panel shows until "don't show" is pressed, which stores false; cancel only
			// hides it for this session.
			if(SharedPreference.getBoolean(context, "wpclock.preset.bgImage.showCropToolHelp")) {
				cropHelp.setVisibility(View.VISIBLE);					

				buttInfoCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cropHelp.setVisibility(View.GONE);
					}  
				});

				buttInfoDontShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cropHelp.setVisibility(View.GONE);
						SharedPreference.setBool(context, "wpclock.preset.bgImage.showCropToolHelp", false);
					}  });
			} else {
				cropHelp.setVisibility(View.GONE);
			}

			aspectCrop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreference.setBool(context, "wpclock.preset.bgImage.canAnimate", true);					
					// Aspect mode uses screen aspect 1 and cropModus 0, draws the inner frame and
					// allows animation; free mode below uses 2 and 1 and turns both animation
					// flags off.
					SetOverlay.getInstance().setScreenAspect(1);
					SetOverlay.cropModus = 0;
					SetOverlay.initRect();
					SetOverlay.drawInner=true;
					toggleButtonBg(aspectCrop, R.drawable.crop_ascpect_ani_press);
				}
			});

			freeScale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreference.setBool(context, "wpclock.preset.bgImage.canAnimate", false);
					SharedPreference.setBool(context, "wpclock.preset.bgImage.animate", false);

					SetOverlay.getInstance().setScreenAspect(2);
					SetOverlay.cropModus = 1;
					SetOverlay.initRect();
					SetOverlay.drawInner=false;
					toggleButtonBg(freeScale, R.drawable.crop_free_press);
				}
			});

			newImagebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only closes the activity; no preference is changed.
					finish();
				}
			});

			saveCropbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Saves the path together with the four bounds currently held in SetOverlay's
					// static fields, refreshes the selector thumbnail and closes.
					SharedPreference.setString(context, "wpclock.preset.bgImage.path", filename);
					SharedPreference.setInt(context, "wpclock.preset.bgImage.cropXstart", SetOverlay.cropXstart);
					SharedPreference.setInt(context, "wpclock.preset.bgImage.cropYstart", SetOverlay.cropYstart);
					SharedPreference.setInt(context, "wpclock.preset.bgImage.cropXend", SetOverlay.cropXend);
					SharedPreference.setInt(context, "wpclock.preset.bgImage.cropYend", SetOverlay.cropYend);					
					PreferenceBGselector.getInstance().setThumbnail(true, filename);
					finish();				
				}
			});
		}
	}
}
