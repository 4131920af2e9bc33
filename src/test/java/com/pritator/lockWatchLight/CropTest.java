/*
 * Drives the background-image crop flow end to end. A settings row opens OverlayActivity, the
 * activity's pick request is answered with a picture served by Gallery, and the preview is drawn
 * on a surface from BitmapSurfaceShadow. The static picture field is shared between the tests and
 * the provider, so each test sets it before the provider is queried. One test follows a good
 * picture through preview, save and wallpaper; the other gives bytes that are not an image.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritator.lockWatchLight.bitmap.OverlayActivity;
import com.pritator.lockWatchLight.bitmap.SetOverlay;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
	/**
	 * Each test sets this before the query, and the provider reads it when it answers.
	 */
	static File picture;

	/**
	 * The gallery that answers ACTION_PICK: one picture, found by its file path.
	 */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The caller's projection sets the columns, and the single row puts the file path in
			// the first of them.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { picture.getAbsolutePath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static File makePicture(Context context, int width, int height) throws Exception {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		Paint band = new Paint();
		band.setColor(Color.RED);
		// A red band covers rows 150 to 399 on a blue picture, so the colour of a drawn pixel
		// shows which part of the picture was used.
		new Canvas(image).drawRect(0, 150, width, 400, band);
		File file = new File(context.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Taps the row's gallery button and picks the picture, as the user does. */
	static OverlayActivity pickInCropTool(PreferenceFragment background, View row) {
		row.findViewById(R.id.buttonGallery).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(background.getActivity()).getNextStartedActivity();

		OverlayActivity crop = Robolectric.buildActivity(OverlayActivity.class, open).setup().get();
		// Answers the crop tool's own pick request with the provider's URI, as a gallery app would
		// return it.
		shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/1")));
		return crop;
	}

	@Test
	public void pickedImageIsCroppedSavedInImagePixelsAndDrawnAsWallpaper() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		picture = makePicture(context, 800, 600);
		Robolectric.setupContentProvider(Gallery.class, "gallery");

		PreferenceFragment background = Settings.open("Background");
		View row = Settings.row(background, "wpclock.preset.bgImage.path");
		OverlayActivity crop = pickInCropTool(background, row);
		LinearLayout cropWindow = crop.findViewById(R.id.linearLayoutCrop);
		// The preview view exists only after layout. Each poll gives it a surface once it is
		// there, and the wait ends when the crop end has been set.
		Settings.waitFor(() -> {
			if (cropWindow.getChildCount() > 0) {
				BitmapSurfaceShadow.show(cropWindow.getChildAt(0), cropWindow.getWidth(), cropWindow.getHeight());
			}
			return SetOverlay.cropYend > 0;
		});
		// Leaving the screen ends the draw thread; coming back draws the preview again.
		SetOverlay preview = (SetOverlay) cropWindow.getChildAt(0);
		// Ends the draw thread as leaving the screen does. The sleep gives it time to stop before
		// show creates the surface again.
		preview.surfaceDestroyed(preview.getHolder());
		Thread.sleep(200);
		BitmapSurfaceShadow.show(preview, cropWindow.getWidth(), cropWindow.getHeight());
		Settings.waitFor(() -> Frames.drawnPixels(BitmapSurfaceShadow.frame(preview)) > 1000);
		assertTrue(Frames.drawnPixels(BitmapSurfaceShadow.frame(preview)) > 1000);

		crop.findViewById(R.id.saveCrop).performClick();
		TextView name = row.findViewById(R.id.summary);
		Settings.waitFor(() -> name.getText().toString().equals("picked.png"));
		assertEquals("picked.png", name.getText().toString());

		assertEquals(picture.getAbsolutePath(), SharedPreference.getString(context, "wpclock.preset.bgImage.path"));
		// The stored crop height must equal 100 scaled by the picture's 800-pixel width over the
		// preview width, to within one pixel. Example: a preview 480 wide gives 100 * 800 / 480,
		// about 167.
		int previewWidth = Math.min(cropWindow.getWidth(), cropWindow.getHeight());
		int top = SharedPreference.getInt(context, "wpclock.preset.bgImage.cropYstart");
		int bottom = SharedPreference.getInt(context, "wpclock.preset.bgImage.cropYend");
		assertEquals(100f * 800 / previewWidth, bottom - top, 1f);
		assertTrue(crop.isFinishing());
		// Pixel (240, 600) of the 480x800 wallpaper must show the red band, so the saved crop is
		// what gets drawn.
		assertEquals(Color.RED, Frames.wallpaper().getPixel(240, 600));
	}

	@Test
	public void undecodablePictureClosesTheCropToolWithAMessage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		picture = new File(context.getCacheDir(), "notes.png");
		// Text bytes under a .png name, so decoding the picked file fails.
		Files.write(picture.toPath(), "not a picture".getBytes());
		Robolectric.setupContentProvider(Gallery.class, "gallery");

		PreferenceFragment background = Settings.open("Background");
		OverlayActivity crop = pickInCropTool(background, Settings.row(background, "wpclock.preset.bgImage.path"));
		String invalid = context.getString(R.string.bgInvalidImage);
		// The message appears only after the pick is handled, so the test polls for it before
		// checking that the tool is closing.
		Settings.waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(invalid, ShadowToast.getTextOfLatestToast());
		assertTrue(crop.isFinishing());
	}
}
