/*
 * Drives the wallpaper service by hand in the order the system uses: create, engine onCreate,
 * surface size, then visibility. Before that it sets a sticky battery state of 80 % unplugged. It
 * then saves three PNG screenshots: the draw worker's wallpaper frame and the decor views of the
 * dashboard and settings activities.
 */
package com.pritator.lockWatchLight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.pritator.lockWatchLight.preferences.Preferences;
import com.pritator.lockWatchLight.standalone.WpDashboard;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start under Robolectric, its host here, with the service stand-in up: the live
 * wallpaper gets its engine, a surface and a size and is shown, then the dashboard and the
 * settings open. What each shows is saved as a PNG in target/screens/.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(HttpClientTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@ClassRule
	public static final StandInServer SERVICES = new StandInServer();

	private static final File SCREENS = new File("target/screens");

	private static void save(Bitmap screen, String name) throws Exception {
		SCREENS.mkdirs();
		try (FileOutputStream png = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			// PNG is lossless, so the quality of 100 has no effect; a file of the same name from
			// an earlier run is overwritten.
			screen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Saved " + new File(SCREENS, name + ".png"));
	}

	private static Bitmap draw(Activity activity) {
		// Idling first lets layout and posted work finish, so the decor view has its size; a zero
		// width or height would make createBitmap throw.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		return shot;
	}

	@Test
	public void start() throws Exception {
		// the device's battery state, which the system keeps as a sticky broadcast
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		WpClock clock = Robolectric.buildService(WpClock.class).create().get();
		WallpaperService.Engine engine = clock.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// 720 by 1280 pixels matches the qualifiers: 360 by 640 dp at xhdpi's factor of 2.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 720, 1280);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		save(DrawWorkerThread.getInstance().getScreenshot(), "wallpaper");

		save(draw(Robolectric.buildActivity(WpDashboard.class).setup().get()), "dashboard");
		save(draw(Robolectric.buildActivity(Preferences.class).setup().get()), "settings");
	}
}
