/*
 * Runs the sweepstake entry screen. onCreate shows the terms from the intent, connects the shared
 * UtilityManager to system services, loads the preferences and registers for the surface's
 * callbacks. Once the surface exists, surfaceCreated starts a DrawWorkerThread on it, and the
 * capture button takes its current frame into screenshot and reveals the submit form. The submit
 * button checks the form and passes name and e-mail to SubmitEntryTask, which reads screenshot on
 * a background thread and posts everything. onDestroy undoes the receiver registration made in
 * onCreate.
 */
package com.pritator.lockWatchLight.standalone;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritator.lockWatchLight.DrawWorkerThread;
import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.UtilityManager;
import com.pritator.lockWatchLight.WidgetManager;
import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sweepstake entry opened from the contest page: shows its terms, draws the wallpaper, captures a
 * frame of it and sends that frame with the entrant's name and e-mail to the contest service.
 */
public class WpSweepstake extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = WpSweepstake.class.getName();
	/**
	 * Set by surfaceCreated and used afterwards by the other surface callbacks and the capture
	 * button.
	 */
	private DrawWorkerThread drawWorker = null;
	private UtilityManager util = null;
	/**
	 * The last captured frame. It is null until the capture button is pressed, and the submit
	 * button rejects the form while it is null.
	 */
	private Bitmap screenshot = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweepstake);

		String terms = getIntent().getStringExtra("terms");
		((TextView) findViewById(R.id.termsCondsText)).setText(terms == null ? "" : terms);

		util = UtilityManager.getInstance();
		util.setLocationManager((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		util.registerBroadcastReceiver(this);
		util.setAssetManager(getAssets());
		util.setKeyguardManager((KeyguardManager) getSystemService(KEYGUARD_SERVICE));
		util.setWifiManager((WifiManager) getSystemService(Context.WIFI_SERVICE));
		util.setTelephonyManager((TelephonyManager) getSystemService(TELEPHONY_SERVICE));

		new DefaultPreferencePreset();
		SharedPreference.loadConfig(getApplicationContext());

		SurfaceView sv = (SurfaceView) findViewById(R.id.sweepstakeSurfaceView);
		sv.getHolder().addCallback(this);

		findViewById(R.id.takeScreenshotButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				screenshot = drawWorker.getScreenshot();
				((ImageView) findViewById(R.id.previewImageView)).setImageBitmap(screenshot);
				findViewById(R.id.submitScreenshotLayout).setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.nameTextEdit)).getText().toString().trim();
				String email = ((EditText) findViewById(R.id.emailTextEdit)).getText().toString().trim();
				boolean termsAccepted = ((CheckBox) findViewById(R.id.termsCheckBox)).isChecked();
				// The form is rejected for an empty name, an e-mail with no '@' or with '@' first,
				// unchecked terms, or no captured frame. Example: "@x" gives index 0, which is
				// below 1, so it fails.
				if (name.length() == 0 || email.indexOf('@') < 1 || !termsAccepted || screenshot == null) {
					Toast.makeText(WpSweepstake.this, getString(R.string.contestFormError), Toast.LENGTH_LONG).show();
					return;
				}
				((TextView) findViewById(R.id.statusTextView)).setText(getString(R.string.uploadImg));
				// The upload runs off the main thread. The status set just above stays until
				// onPostExecute replaces it.
				new SubmitEntryTask().execute(name, email);
			}
		});
	}

	/**
	 * Posts name, e-mail and the PNG of the captured frame, Base64-encoded, and returns the
	 * service's answer or the error that stopped it.
	 */
	private class SubmitEntryTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... entry) {
			try {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				screenshot.compress(Bitmap.CompressFormat.PNG, 100, png);

				List<NameValuePair> fields = new ArrayList<NameValuePair>(3);
				fields.add(new BasicNameValuePair("name", entry[0]));
				fields.add(new BasicNameValuePair("email", entry[1]));
				// NO_WRAP keeps the Base64 text on one line before the form encoding escapes it.
				fields.add(new BasicNameValuePair("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
				HttpPost post = new HttpPost("https://contest.example/submit.php");
				post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
				// BasicResponseHandler returns the body for a success status and throws for an
				// error status, which ends in the catch below.
				return new DefaultHttpClient().execute(post, new BasicResponseHandler());
			} catch (Exception e) {
				Log.e(TAG, "Failed to submit sweepstake entry", e);
				// The error message comes back as the answer, so onPostExecute shows it in the
				// same status line as a reply would appear.
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String answer) {
			((TextView) findViewById(R.id.statusTextView)).setText(answer);
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes registerBroadcastReceiver from onCreate before the activity goes.
		util.unregisterBroadcastReceiver();
		super.onDestroy();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		util.setStandAlone(true);
		// Standalone mode and the wallpaper's bounds are set before the draw thread is created.
		// surfaceChanged later replaces them with the surface's own size.
		util.setScreenDimensions(new Point(getWallpaper().getBounds().width(), getWallpaper().getBounds().height()));
		WidgetManager.init();
		drawWorker = new DrawWorkerThread(holder, getApplicationContext());
		util.setWorkerThread(drawWorker);
		drawWorker.start();
		// A new thread is started and told to draw on every surface creation, since
		// surfaceDestroyed cancels the previous one.
		drawWorker.resumeDrawing();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		drawWorker.setSurfaceSize(width, height);
		util.setScreenDimensions(new Point(width, height));
		// Asks the thread for a frame at the new size.
		drawWorker.requestRedraw();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		drawWorker.cancel();
	}
}
