/*
 * Shows a text preference row that opens an edit dialog on click and acts on the entered text
 * according to the key. For the promo-code key, a background task sends the text as a form POST,
 * and a spinner dialog stays up until the task finishes. The server's type:number reply then
 * unlocks features by bitmask, records full-version purchases, or maps to an error toast. For the
 * preset-save key, the text becomes the name stored in a new numbered preset preferences file. Any
 * other key stores the text as a string preference and shows it as the summary.
 */
package com.pritator.lockWatchLight.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class PreferenceTextEdit extends Preference {
	private final static String TAG = PreferenceTextEdit.class.getName();

	private final Context context;
	/**
	 * Last text read from or entered into this preference. It seeds the dialog, and for the promo
	 * key it is the code sent to the server.
	 */
	public String currentText = "";
	TextView header, summary;
	String myKey, key;
	ImageView icon;
	boolean enabled = true;
	/**
	 * Spinner shown while a promo code is checked; it is created in the click handler and
	 * dismissed in SubmitPromoCodeTask.onPostExecute.
	 */
	ProgressDialog codeDialog;
	private final int iconPaddingVal = 30;
	Preference thisPref = this;
	
	
	
	public PreferenceTextEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setLayoutResource(R.layout.pref_basic_pref);
		Log.d(TAG, DebugLog.log(this.getClass().getSimpleName() + " has the following key: " + myKey));
	}

	/**
	 * Builds an HTTP/1.1 client with UTF-8 content charset, plain sockets on port 80 and
	 * MySSLSocketFactory on 443, pooled by a thread-safe connection manager. The keystore handed
	 * to the factory is loaded empty. If any step throws, a DefaultHttpClient with default
	 * settings is returned instead, so callers get a client either way.
	 */
	public HttpClient getNewHttpClient() {
		DefaultHttpClient client;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		return client;
	}

	/**
	 * Both createSocket overrides hand out sockets from this class's own TLS context. Trust
	 * decisions therefore come from the trust managers set in the constructor, not from the
	 * keystore given to the superclass.
	 */
	public class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// use the platform's default certificate validation
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);

			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			// Wraps an already connected socket in TLS for the given host and port; autoClose
			// decides whether closing the TLS socket also closes the underlying one.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected TLS socket from the same context, for the connection manager
			// to connect.
			return sslContext.getSocketFactory().createSocket();
		}
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);
		myKey = getKey();
		// The row is enabled only when the feature check for its own key passes; the preset-save
		// key is checked again below against canUsePresets instead.
		enabled = SharedPreference.isFeatureEnabled(context, getKey());
		currentText = SharedPreference.getString(context, myKey);
		icon = (ImageView) view.findViewById(R.id.imageView1);
		header = (TextView) view.findViewById(R.id.header);
		summary = (TextView) view.findViewById(R.id.summary);

		if (getKey().equals("wpclock.preset.save")) {
			enabled = SharedPreference.isFeatureEnabled(context, "canUsePresets");
		}

		header.setText(getTitle());
		// The summary first shows the stored text; the disabled branch and the promo branch below
		// may overwrite it.
		summary.setText(currentText);

		if (!enabled) {
			header.setTextColor(context.getResources().getColor(R.color.disabledText));
			summary.setTextColor(context.getResources().getColor(R.color.disabledText));
			summary.setText(context.getString(R.string.naDemo));
		} else {
			// The click listener is installed only on enabled rows, so this call leaves a disabled
			// row without a dialog.
			thisPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					String textHint = "", extraMessage = "", okButton = context.getString(R.string.buttSave);
					// The promo key gets its own hint, extra message and OK label, and the preset
					// key only changes the hint. Other keys use an empty hint and the Save label.
					if (getKey().equals("wpclock.general.promoCode")) {
						textHint = context.getString(R.string.hintCheckPromo);
						extraMessage = context.getString(R.string.extraMessageCheckPromo);
						okButton = context.getString(R.string.buttonOK);
					}
					if (getKey().equals("wpclock.preset.save")) {
						textHint = context.getString(R.string.presetName);
					}
					final PopupEditText dialog = new PopupEditText(context, currentText, textHint, extraMessage);
					dialog.setTitle(getTitle());

					dialog.setButton(okButton, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The entered text is read from PopupEditText.editTextField when OK is
							// pressed.
							currentText = PopupEditText.editTextField.getText().toString();

							if (getKey().equals("wpclock.general.promoCode")) {
								// The task starts before the spinner exists. Its onPostExecute
								// runs on the main thread only after this handler returns, so
								// codeDialog is set by the time it is cancelled.
								new SubmitPromoCodeTask().execute(currentText);

								codeDialog = new ProgressDialog(context);
								codeDialog.setMessage(context.getString(R.string.codeVerifying));
								codeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

								codeDialog.show();
							} else if (getKey().equals("wpclock.preset.save")) {
								// Creates a SharedPreferences file named preset-N, where N is one
								// more than the highest existing preset number, and stores only
								// the preset name in it.
								String newFileName = "preset-" + String.valueOf(nextNumber());
								SharedPreferences prefs = context.getSharedPreferences(newFileName, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();

								editor.putString("presetName", currentText);
								// commit writes synchronously, so the file exists before the toast
								// appears and before the next nextNumber scan counts it.
								editor.commit();
								Toast.makeText(context, context.getString(R.string.presetCreated), Toast.LENGTH_SHORT).show();
							} else {
								SharedPreference.setString(context, myKey, currentText);
								summary.setText(currentText);
							}
							// The edit dialog closes after the chosen action; for the promo key
							// the spinner stays up until the task finishes.
							dialog.cancel();
						}
					});

					dialog.setButton2(context.getString(R.string.buttCancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					dialog.show();
					// Returning false leaves the click unconsumed, so the Preference's default
					// click handling still runs.
					return false;
				}
			});
		}
		// For the promo key, the summary set above is replaced: the XML summary once the feature
		// is unlocked, otherwise a prompt to enter a code.
		if (getKey().equals("wpclock.general.promoCode")) {
			icon.setPadding(0, 0, iconPaddingVal, 0);
			icon.setImageResource(R.drawable.promo);
			if (SharedPreference.isFeatureEnabled(context, getKey())) {
				summary.setText(getSummary());
			} else {

				summary.setText(context.getString(R.string.proNoCodeSummary));
			}
		}
		return view;
	}

	/**
	 * Scans the shared_prefs directory beside the app's files directory. For each name containing
	 * preset-, it takes the text between the first hyphen and the first dot, and it returns one
	 * more than the largest number found: preset-1.xml and preset-4.xml give 5.
	 */
	private int nextNumber() {

		File f = new File(context.getFilesDir(), "../shared_prefs");
		File[] files = f.listFiles();
		int newNumber = 1;
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.getName().indexOf("preset-") > -1) {
				int begin = file.getName().indexOf("-") + 1;
				int end = file.getName().indexOf(".");
				String actNum = file.getName().substring(begin, end);
				numbers.add(new Integer(actNum));
			}
		}

		// With no preset files the list is empty and Collections.max throws, so the default of 1
		// is returned.
		try {
			newNumber = Collections.max(numbers) + 1;
		} catch (Exception e) { // keep the default

		}
		return newNumber;
	}

	/**
	 * Sends the code and returns a status for onPostExecute: 1 on success, -1 to -3 for server
	 * error codes 1 to 3, -4 for any other rejection, and -5 for a malformed reply or any
	 * exception.
	 */
	private class SubmitPromoCodeTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... promoCodes) {
			// Runs off the main thread so the network call doesn't block the UI; a fresh client is
			// built for each check.
			HttpClient httpclient = getNewHttpClient();
			HttpPost httppost = new HttpPost("https://codes.example/checkCode.php");

			Log.i(TAG, "Validating promo code ..");

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("promoCode", promoCodes[0]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				String responseText;
				HttpResponse response = httpclient.execute(httppost);
				responseText = inputStreamToString(response.getEntity().getContent());

				Log.d(TAG, String.format("Server response: '%s' ..", responseText));

				// The reply must be exactly type:number. A reply with no colon or with more than
				// one gives -5, as does a number part that isn't a valid long.
				String[] data = responseText.split(":");

				if (data.length != 2) {
					return -5;
				}

				String type;
				long code;

				try {
					type = data[0].toLowerCase();
					code = Long.parseLong(data[1]);
				} catch (Exception e) {
					return -5;
				}

				// A feature reply enables every ProtectedStorage feature whose bitmask shares a
				// bit with the code. With code 5, a feature with bitmask 4 is set (5 & 4 = 4),
				// while one with bitmask 2 is not (5 & 2 = 0).
				if (type.equals("feature") && code > 0) {

					// Feature flags are written to the global preferences file through
					// ProtectedStorage.
					ProtectedStorage ps = new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(), Context.MODE_PRIVATE));
					Log.i(TAG, String.format("Processing promo code for features: %d ..", code));

					for (ProtectedStorage.Feature feature : ProtectedStorage.Feature.values()) {
						if ((feature.getBitmask() & code) > 0) {
							Log.i(TAG, "New feature: " + feature.toString());
							ps.setFeature(feature, true);
						}
					}
					Log.i(TAG, "Promo code processed successfully!");
					return 1;
				} else if (type.equals("full") && code > 0) {
					ProtectedStorage ps = new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(), Context.MODE_PRIVATE));
					Log.i(TAG, String.format("Processing full version purchase: %d ..", code));

					ps.setFullVersionsPurchased(code);
					Log.i(TAG, "Promo code processed successfully!");
					return 1;
				} else {
					// Any other type lands here, as does a feature or full reply whose number is
					// zero or negative. The number then selects the error: error:2 returns -2,
					// while feature:0 returns -4.
					Log.w(TAG, String.format("Promo code is invalid (error: %d)", code));

					if (code == 1) {
						return -1;
					} else if (code == 2) {
						return -2;
					} else if (code == 3) {
						return -3;
					} else {
						return -4;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Failed to validate promo code! Exception: " + e);
				return -5;
			}
		}

		/**
		 * readLine drops line breaks, so a multi-line body is joined without separators before it
		 * is split on the colon.
		 */
		private String inputStreamToString(InputStream is) throws IOException {
			StringBuilder total = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
			return total.toString();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread. Results -4 and -5 both fall to the default case and show
			// the generic error message.
			codeDialog.cancel();

			switch (result) {
			case 1:
				Toast.makeText(context, context.getString(R.string.codeOK), Toast.LENGTH_LONG).show();
				break;
			case -1:
				Toast.makeText(context, context.getString(R.string.codeError1), Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(context, context.getString(R.string.codeError2), Toast.LENGTH_LONG).show();
				break;
			case -3:
				Toast.makeText(context, context.getString(R.string.codeError3), Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, context.getString(R.string.codeError), Toast.LENGTH_LONG).show();
				break;
			}

		}
	}

}
