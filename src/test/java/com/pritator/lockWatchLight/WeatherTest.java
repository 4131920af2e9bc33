package com.pritator.lockWatchLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pritator.lockWatchLight.core.DefaultPreferencePreset;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.widget.WeatherWidget;
import com.pritator.lockWatchLight.widget.weather.YahooWeatherReader;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HttpClientTestRunner.class)
public class WeatherTest {
	@ClassRule
	public static final StandInServer SERVICES = new StandInServer();

	private Context context;

	@Before
	public void setUp() {
		new DefaultPreferencePreset();
		context = RuntimeEnvironment.getApplication();
		new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(), 0)).startDemo();
		// WeatherWidget is one shared instance, so its fetching is stopped before the wallpaper is
		// started again for this test.
		WeatherWidget.getInstance().stopFetching();
		Frames.wallpaper();
		shadowOf(location()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** The location manager that the running wallpaper asks. */
	private static LocationManager location() {
		return UtilityManager.getInstance().getLocationManager();
	}

	private static boolean drawn(String text) throws InterruptedException {
		// The text is checked again after waiting, so the result reflects the drawn frame even if
		// the wait gave up; false lets the assert print the drawn texts.
		Settings.waitFor(() -> Frames.texts().contains(text));
		return Frames.texts().contains(text);
	}

	@Test
	public void wallpaperShowsWeatherOfTheChosenCityOrTheFailure() throws Exception {
		SharedPreference.setBool(context, "wpclock.preset.weather.visibility", true);
		SharedPreference.setString(context, "wpclock.preset.weather.location", "Berlin (DE)");
		assertTrue(Frames.texts().toString(), drawn("Berlin (DE), 21 \u00B0C Sunny"));

		SharedPreference.setString(context, "wpclock.preset.weather.location", "Paris (FR)");
		assertTrue(Frames.texts().toString(), drawn("Paris (FR), 16 \u00B0C Sunny"));

		SharedPreference.setString(context, "wpclock.preset.weather.location", "Atlantis");
		assertTrue(Frames.texts().toString(), drawn("Failed to load weather"));
	}

	@Test
	public void weatherTurnedOnIsFetchedAndFahrenheitConvertsTheCelsius() throws Exception {
		SharedPreference.setBool(context, "wpclock.preset.weather.updateOnVisible", true);
		SharedPreference.setBool(context, "wpclock.preset.weather.unit", true);
		SharedPreference.setBool(context, "wpclock.preset.weather.visibility", true);
		// No city is set, so the line names Frankfurt am Main; 57 °F follows from an integer
		// Celsius value of 14: 14 × 9 / 5 + 32 = 57.2, shown as 57.
		assertTrue(Frames.texts().toString(), drawn("Frankfurt am Main (DE), 57 \u00B0F Cloudy"));
	}

	@Test(expected = IllegalStateException.class)
	public void readerFailsOnUnknownCity() {
		new YahooWeatherReader("Atlantis").process();
	}

	@Test
	public void locationFixSetsNearestCityAndFetchesItsWeather() throws Exception {
		SharedPreference.setBool(context, "wpclock.preset.weather.visibility", true);
		SharedPreference.setBool(context, "wpclock.preset.weather.locationAware", true);
		Frames.wallpaper();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(53.55);
		fix.setLongitude(10.0);
		shadowOf(location()).simulateLocation(fix);
		assertTrue(Frames.texts().toString(), drawn("Hamburg (DE), 11 \u00B0C Windy"));
		assertEquals("Hamburg (DE)", WeatherWidget.getInstance().getCity());

		// The device stays in Hamburg: a fix after the ten-minute pause fetches its weather again.
		WeatherWidget.getInstance().updateWeather("Atlantis");
		assertTrue(Frames.texts().toString(), drawn("Failed to load weather"));
		Field lastUpdate = UtilityManager.class.getDeclaredField("lastWeatherUpdate");
		lastUpdate.setAccessible(true);
		// Moves the private lastWeatherUpdate back 11 minutes (11 × 60 × 1000 = 660000 ms), past
		// the ten-minute pause, instead of waiting.
		lastUpdate.setLong(UtilityManager.getInstance(), lastUpdate.getLong(UtilityManager.getInstance()) - 11 * 60 * 1000);
		shadowOf(location()).simulateLocation(fix);
		assertTrue(Frames.texts().toString(), drawn("Hamburg (DE), 11 \u00B0C Windy"));
	}
}
