/*
 * Shows an online image gallery in a JavaScript-enabled WebView and saves the image the page
 * selects as the wallpaper background. The page calls download on the object bound as "wpclock".
 * That call posts to the UI thread, opens a progress dialog and starts DownloadImage.
 * DownloadImage fetches the file over HTTP into wpclock/images on external storage and reports its
 * progress in bytes. On success the saved path is written to the background-image preferences with
 * the crop reset, the selector thumbnail is refreshed and the activity closes. The dialog and
 * fileSaveURI fields are shared by the whole download sequence.
 */
package com.pritator.lockWatchLight.bitmap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.preferences.PreferenceBGselector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class OnlineGallery extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * dialog and fileSaveURI are written while a download starts or runs and are read in
	 * onPostExecute; each new download replaces both.
	 */
	ProgressDialog dialog;
	String fileSaveURI;
	WebView myWebView;
	Context context;
	/**
	 * Built when the activity is constructed on the main thread, so Runnables posted to it run on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo);
		}
    
		context = this;
		setContentView(R.layout.online_web_gallery);
		
		Button ok = (Button)findViewById(R.id.button1);
		myWebView = (WebView) findViewById(R.id.webView1);
				
		
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new CustomWebView());
		// Cache, history and form data are cleared before loading, so the page is fetched fresh
		// each time.
		myWebView.clearCache(true);
		myWebView.clearHistory();
		myWebView.clearFormData();
		myWebView.loadUrl("https://download.gallery.example/");
		bindWebView(myWebView);
		
		// The button is hidden; if it is shown, clicking it only finishes the activity.
		ok.setVisibility(View.GONE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();          
			}
		});
	}

	private void bindWebView(WebView webView) {
		JS js = new JS(this, mHandler, myWebView);
		// The page's JavaScript reaches this object as "wpclock"; from API 17 on, only methods
		// annotated with @JavascriptInterface are callable.
		webView.addJavascriptInterface(js, "wpclock");
	}

	public class JS extends Activity {
		WebView webView;	
		Context context;
		String imgPath;

		public JS(Context ctx, Handler handler, WebView theWebView) {
			context = ctx;
			webView = theWebView;	
		}
		
		// The page calls this on the WebView's bridge thread; the dialog and the task start on the
		// UI thread.
		@JavascriptInterface
		public void download(final String img) {
			mHandler.post(new Runnable() {
				public void run() {
					imgPath = img;

					dialog = new ProgressDialog(OnlineGallery.this.context);
					dialog.setMessage(OnlineGallery.this.context.getString(R.string.downloading));
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setProgress(0);
					dialog.show();
					new DownloadImage().execute(img);
				}
			});
		}

		/**
		 * doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on
		 * the UI thread, which is where the dialog is touched.
		 */
		private class DownloadImage extends AsyncTask<String, Integer, Void>{

	    	protected Void doInBackground(String... params) {
	    		String img = params[0];
	    		       		
	    		String status = Environment.getExternalStorageState();
	    		File mPath = Environment.getExternalStorageDirectory();
	    		boolean mExternalStorageAvailable = false;
	    	    boolean mExternalStorageWriteable = false;

	    	    if (Environment.MEDIA_MOUNTED.equals(status)) {
	    	        // We can read and write the media
	    	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
	    	        // We can only read the media
	    	        mExternalStorageAvailable = true;
	    	        mExternalStorageWriteable = false;
	    	    } else {
	    	        // Something else is wrong. It may be one of many other states, but all we need
	    	        //  to know is we can neither read nor write
	    	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    	    }	

	    		// Cleared first, so any path that does not reach a completed write leaves it null
	    		// and onPostExecute saves nothing.
	    		fileSaveURI = null;
	    		try {
	    			if(mExternalStorageAvailable && mExternalStorageWriteable) {	    				
	    				File root = Environment.getExternalStorageDirectory();
	    				if (root.canWrite()) {
	    					File saveDir = new File(mPath + "/wpclock/images");
	    					saveDir.mkdirs();
	    					File saveFile = new File(saveDir, img);
	    					// Rejects names that resolve outside saveDir before any file is
	    					// opened. For example, "../x.png" canonicalises to the parent
	    					// directory and fails. The appended separator also stops a sibling
	    					// such as "images2/x" from passing the prefix test.
	    					if (!saveFile.getCanonicalPath().startsWith(saveDir.getCanonicalPath() + File.separator)) {
	    						throw new IOException("Invalid image name: " + img);
	    					}
	    					fileSaveURI = mPath + "/wpclock/images/" + img;
	    					FileOutputStream fout = new FileOutputStream(fileSaveURI);
	    					DefaultHttpClient httpclient = new DefaultHttpClient(); 
	    					HttpGet request = new HttpGet("https://download.gallery.example/img/" + img);
	    					HttpResponse response = httpclient.execute(request); 
	    					// Any status other than 200 is turned into an IOException, so the
	    					// catch below handles it like other failures.
	    					if (response.getStatusLine().getStatusCode() != 200) throw new IOException(response.getStatusLine().toString());
	    					InputStream in = response.getEntity().getContent(); 					
	    					long contentLength = response.getEntity().getContentLength(); 
	    					// The dialog maximum is the length in bytes, and progress reports
	    					// cumulative bytes. A 4096-byte image reports 1024, 2048, 3072 and
	    					// 4096.
	    					dialog.setMax((int) contentLength);					

	    					byte[] buffer = new byte[1024]; 
	    					int len1 = 0; 					
	    					int i = 0;
	    					// read returns -1 at end of stream, which ends the loop; a 0 return
	    					// would also end it.
	    					while ((len1 = in.read(buffer)) > 0) {
	    						fout.write(buffer,0, len1); 						
	    						i += len1;
	    						publishProgress(i);
	    					} 

	    					fout.close();
	    				}
	    			}
	    			// A null value here means storage was not mounted writable or the root was not
	    			// writable, and the storage state becomes the error message.
	    			if (fileSaveURI == null) throw new IOException(status);
	    		} catch (Exception ex) {
	    			fileSaveURI = null;
	    			final String message = img + " error!";
	    			// toasts must be shown from the UI thread
	    			OnlineGallery.this.runOnUiThread(new Runnable() {
	    				@Override
	    				public void run() {
	    					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	    				}
	    			});
	    		}

	    		return null;
	    	}

	    	protected void onPostExecute(Void result) {	    		
	    		super.onPostExecute(result);

	    		// The dialog is closed whatever the outcome; after a failure nothing is stored and
	    		// the gallery stays open.
	    		dialog.cancel();
	    		if (fileSaveURI == null) return;

	    		// A new download takes the full background settings: its path, all four crop
	    		// bounds set to 0 and animation allowed.
	    		SharedPreference.setString(OnlineGallery.this.context, "wpclock.preset.bgImage.path", fileSaveURI);
	    		SharedPreference.setInt(OnlineGallery.this.context, "wpclock.preset.bgImage.cropXstart", 0);
	    		SharedPreference.setInt(OnlineGallery.this.context, "wpclock.preset.bgImage.cropYstart", 0);
	    		SharedPreference.setInt(OnlineGallery.this.context, "wpclock.preset.bgImage.cropXend", 0);
	    		SharedPreference.setInt(OnlineGallery.this.context, "wpclock.preset.bgImage.cropYend", 0);
	    		SharedPreference.setBool(OnlineGallery.this.context, "wpclock.preset.bgImage.canAnimate", true);
	    		PreferenceBGselector.getInstance().setThumbnail(true, fileSaveURI);
	    		closeGallery();
	    		Toast.makeText(context, OnlineGallery.this.context.getString(R.string.downloadDone), Toast.LENGTH_LONG).show();
	    	}

	    	protected void onPreExecute() {
	    		super.onPreExecute();
	    	}

	    	/**
	    	 * values[0] is the running byte count from publishProgress.
	    	 */
	    	protected void onProgressUpdate(Integer... values) {
	    		dialog.setProgress(values[0]);
	    		super.onProgressUpdate(values);
	    	}
		}
	}

	public void closeGallery() {
		finish();
	}
}
