/*
 * Loads every followed link in the same WebView and returns true, so no other app is asked to open
 * it.
 */
package com.pritator.lockWatchLight.bitmap;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the gallery's links inside the WebView that OnlineGallery shows.
 */
public class CustomWebView extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
