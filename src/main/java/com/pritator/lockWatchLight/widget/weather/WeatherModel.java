/*
 * Holds one reading as two strings that YahooWeatherReader fills in. The temperature is kept as
 * text, so 21 is stored as "21". Both fields are null until they are set.
 */
package com.pritator.lockWatchLight.widget.weather;

/**
 * Current weather as the reader got it: the temperature in whole degrees Celsius and the
 * condition text.
 */
public class WeatherModel {
	private String temperature;
	private String condition;

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
