/*
 * Shows a dialog for entering a city name, with suggestions from the geonames search service. Each
 * text change that leaves three or more characters starts a GetJson task. The task fetches up to
 * two matches in the background, turns each into a "name (country code)" entry and posts a new
 * adapter to the text field on the UI thread. Lookups run independently, so whichever posts last
 * sets the suggestions shown.
 */
package com.pritator.lockWatchLight.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.pritator.lockWatchLight.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class PopupAutoCompleteCityName extends AlertDialog{
	
	Context c;
	public static EditText textField;
	AutoCompleteTextView autoTextField;
	Button clear;
	public String data;
	public ArrayAdapter<String> aAdapter;
	public List<String> suggest;
	
	protected PopupAutoCompleteCityName(Context context, String currentCity) {
		super(context);
		
		c = context;
		
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.popup_auto_complete_city_name, null);
		
		// Sets the view with 2 px of spacing on each side.
		setView(layout, 2, 2, 2, 2);
		
		autoTextField = (AutoCompleteTextView) layout.findViewById(R.id.cityName);
		clear = (Button) layout.findViewById(R.id.button1);
		
		autoTextField.setText(currentCity);
		autoTextField.setMaxLines(1);
		
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the field fires onTextChanged with no text, which starts no lookup.
				autoTextField.setText("");
			}
		});

		autoTextField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// More than two characters means three or more, and each further keystroke starts
				// another task.
				if (s.toString().length() > 2) {
					new GetJson().execute(s.toString());
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override 
			public void afterTextChanged(Editable s) {

			}

		});
		
	}
	
	class GetJson extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... key) {
			String newText = key[0];
			// Leading and trailing spaces are dropped before the query.
			newText = newText.trim();
			// Each lookup fills a list of its own, left empty when the lookup fails, and its
			// runnable shows just that list.
			final List<String> suggest = new ArrayList<String>();

			try {
				HttpClient hClient = new DefaultHttpClient();
				// spaces become "+" through the form encoding
				HttpGet hGet = new HttpGet(
						"http://ws.geonames.net/searchJSON?username=YOUR_GEONAMES_USERNAME&name_startsWith="
								+ URLEncoder.encode(newText, "UTF-8") + "&maxRows=2");
				// BasicResponseHandler returns the body as a string and throws on an error status,
				// which lands in the empty catch and leaves the list empty.
				ResponseHandler<String> rHandler = new BasicResponseHandler();
				// data keeps the raw body of the latest response.
				data = hClient.execute(hGet, rHandler);

				String sugCity;
				String sugCountry;
				JSONObject jObject = new JSONObject(data);
				// Each object in the geonames array gives its toponymName and countryCode; a
				// missing one throws and ends the loop, keeping the entries already added.
				JSONArray lineItems = jObject.getJSONArray("geonames");
				for (int i = 0; i < lineItems.length(); i++) {
					sugCity = lineItems.getJSONObject(i).getString("toponymName");
					sugCountry = lineItems.getJSONObject(i).getString("countryCode");
					suggest.add(sugCity + " (" + sugCountry + ")");
				}

			} catch (Exception e) { 
			}

			// Views must be changed on the UI thread, so the adapter is built in a posted runnable
			// rather than here in the background.
			autoTextField.post(new Runnable() {
				@Override
				public void run() {
					aAdapter = new ArrayAdapter<String>(c,
							android.R.layout.simple_dropdown_item_1line, suggest);
					autoTextField.setAdapter(aAdapter);
					try {
						aAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}

				}
			});
			
			// Nothing is returned because the result reaches the view through the posted runnable.
			return null;
		}
	}
}
