/*
 * Starts WpDaydream the way the system's dream manager would, then checks that it runs full screen
 * and draws. startDream puts a proxy into the dream's manager field to record the activity
 * request. It then attaches the dream through its binder interface, idles so the request is made,
 * and builds that DreamActivity. Frames.show then gives the dream's first content view a surface
 * and returns the drawn frame.
 */
package com.pritator.lockWatchLight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;
import android.view.ViewGroup;

import com.pritator.lockWatchLight.standalone.WpDaydream;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaydreamTest {

	/**
	 * Starts the dream as the system's dream manager does: binds it, attaches it, and runs the
	 * DreamActivity that it asks for, which gives the dream its window.
	 */
	private static WpDaydream startDream() throws Exception {
		WpDaydream dream = Robolectric.buildService(WpDaydream.class).create().get();
		final Intent[] dreamActivity = new Intent[1];
		// DreamService's private manager field is replaced through reflection, so the dream's
		// calls reach the test's proxy instead of a system service.
		Field dreamManager = DreamService.class.getDeclaredField("mDreamManager");
		dreamManager.setAccessible(true);
		dreamManager.set(dream, Proxy.newProxyInstance(IDreamManager.class.getClassLoader(),
				new Class<?>[] { IDreamManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("startDreamActivity")) {
						dreamActivity[0] = (Intent) args[0];
					}
					// Methods returning boolean get false, and every other method gets null.
					return method.getReturnType() == boolean.class ? false : null;
				}));
		IDreamService.Stub.asInterface(dream.onBind(new Intent(DreamService.SERVICE_INTERFACE)))
				.attach(new Binder(), false, false, new IRemoteCallback.Stub() {
					public void sendResult(Bundle data) {
					}
				});
		shadowOf(Looper.getMainLooper()).idle();
		// The intent recorded by the proxy is only set once attach and the idle above have run.
		Robolectric.buildActivity(DreamActivity.class, dreamActivity[0]).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return dream;
	}

	@Test
	public void attachedDreamDrawsWidgetsFullScreen() throws Exception {
		WpDaydream dream = startDream();

		Bitmap frame = Frames.show(((ViewGroup) dream.getWindow().getDecorView()
				.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(dream.isFullscreen());
		// More than 500 sampled pixels, taken from every second row and column, must differ from
		// the corner colour.
		assertTrue(Frames.drawnPixels(frame) > 500);
	}
}
