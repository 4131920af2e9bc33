/*
 * Test helpers that drive the app's Preferences activity the way a user would. Tests first open
 * one settings screen, then bind or tap its rows, then either run pending main-thread work with
 * idle or poll with waitFor until background work has posted its result; dialogs raised by a tap
 * are reached through latestDialog, and page scripts' calls into the app are played through
 * callFromPage.
 */
package com.pritator.lockWatchLight;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.pritator.lockWatchLight.preferences.Preferences;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens settings screens as a tap on their header does, and binds their rows as the list does.
 */
public class Settings {
	public static PreferenceFragment open(String fragment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferences.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, Preferences.class.getName() + "$" + fragment);
		Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		// Fragment transactions run on the main looper; until it is idled the fragment list would
		// not yet hold the requested screen.
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
	}

	/**
	 * Taps a row whose work runs in its click listener, as the list does on a tap, and returns
	 * the row's view.
	 */
	public static View click(PreferenceFragment screen, String key) {
		Preference row = screen.findPreference(key);
		// The row is bound before the tap, as the list would have shown it; the returned view is
		// this binding.
		View view = row.getView(null, screen.getListView());
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is called directly, so a row without one throws NullPointerException here.
		row.getOnPreferenceClickListener().onPreferenceClick(row);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * Lets background tasks run until the condition holds, for at most five seconds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of 50 ms give the five seconds; the condition is tested first, so one already
		// true returns at once, and a timeout returns silently, leaving the caller's assertion to
		// fail.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The dialog shown last. */
	public static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Runs what waits on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View row(PreferenceFragment screen, String key) {
		Preference preference = screen.findPreference(key);
		// Binds a new view on each call, with no view to reuse, so it reflects the values stored
		// at the time of the call.
		return preference.getView(null, screen.getListView());
	}

	/**
	 * Calls a page script's bridge method as the WebView does: on a thread of its own, and only
	 * when the method is exposed to scripts.
	 */
	public static void callFromPage(Object bridge, String method, String argument) throws Exception {
		// getMethod finds only public methods that take one String.
		Method called = bridge.getClass().getMethod(method, String.class);
		Assert.assertTrue(method + " is exposed to scripts", called.isAnnotationPresent(JavascriptInterface.class));
		// Lets invoke reach a public method declared on a bridge class that isn't public itself.
		called.setAccessible(true);
		// The exception is passed out through an array because the lambda can't assign a local;
		// join makes the write visible here, and a failure inside the method arrives wrapped in
		// InvocationTargetException.
		Exception[] failure = new Exception[1];
		Thread bridgeThread = new Thread(() -> {
			try {
				called.invoke(bridge, argument);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		bridgeThread.start();
		bridgeThread.join();
		if (failure[0] != null) {
			throw failure[0];
		}
		// Work the bridge posted to the main thread runs before returning.
		idle();
	}
}
