/*
 * Reads one city's current weather over HTTP into a WeatherModel, which callers take with
 * getWeatherModel after process returns. The location goes into the query as given, and every
 * failure becomes a single IllegalStateException that names the city.
 */
package com.pritator.lockWatchLight.widget.weather;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Fetches the current condition of one city from the weather service. The service answers
 * {"temp":21,"text":"Sunny"} with the temperature in whole degrees Celsius; an unknown city is an
 * HTTP error.
 */
public class YahooWeatherReader implements IWeatherReader {
	private static final String WEATHER_URL = "http://weather.example/current.php?city=%s";

	private String location;
	private WeatherModel weatherModel = new WeatherModel();

	/**
	 * @param location the city name, already URL-encoded
	 */
	public YahooWeatherReader(String location) {
		this.location = location;
	}

	/**
	 * Throws on a failed request, an unknown city or an answer without temperature or condition.
	 */
	public void process() {
		try {
			// BasicResponseHandler throws on an error status, so an unknown city ends in the catch
			// below.
			String answer = new DefaultHttpClient().execute(new HttpGet(String.format(WEATHER_URL, location)),
					new BasicResponseHandler());
			JSONObject current = new JSONObject(answer);
			// getInt throws on a missing or non-numeric value. If temp is read but text is
			// missing, the temperature has already been replaced when the exception leaves.
			weatherModel.setTemperature(Integer.toString(current.getInt("temp")));
			weatherModel.setCondition(current.getString("text"));
		} catch (Exception e) {
			throw new IllegalStateException("No weather for '" + location + "': " + e.getMessage(), e);
		}
	}

	public WeatherModel getWeatherModel() {
		return weatherModel;
	}

	public void setWeatherModel(WeatherModel model) {
		this.weatherModel = model;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
