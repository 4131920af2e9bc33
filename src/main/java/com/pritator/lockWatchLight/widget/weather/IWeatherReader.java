package com.pritator.lockWatchLight.widget.weather;

/**
 * Interface für Klassen, die Wetteranbieter für die Widgetnutzung
 * managen.
 * 
 */
public interface IWeatherReader {
	public void process();
	WeatherModel getWeatherModel();
	/**
	 * Replaces the model that getWeatherModel returns.
	 */
	void setWeatherModel(WeatherModel model);
	public String getLocation();
	public void setLocation(String location);
}
