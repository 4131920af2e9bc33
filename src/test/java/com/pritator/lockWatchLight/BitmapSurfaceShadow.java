/*
 * Replaces SurfaceView's holder with one whose lockCanvas draws into frame, a bitmap that show
 * makes at the requested size. Before show, lockCanvas returns null. show then calls every
 * registered callback's surfaceCreated, followed by one surfaceChanged with format 0.
 */
package com.pritator.lockWatchLight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display surface: Robolectric's SurfaceView holder gives no canvas, a device's gives
 * one of the surface's size once the surface exists. show() creates the surface as the system does.
 */
@Implements(SurfaceView.class)
public class BitmapSurfaceShadow extends ShadowSurfaceView {
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			// Each lock wraps the same bitmap in a fresh Canvas, so frame keeps whatever was drawn
			// last.
			return frame == null ? null : new Canvas(frame);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored and the whole bitmap is offered.
			return lockCanvas();
		}
	};
	private Bitmap frame;

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/**
	 * Creates the surface at the given size and tells the view's callbacks, as the system does.
	 */
	public static void show(View surfaceView, int width, int height) {
		((BitmapSurfaceShadow) Shadow.extract(surfaceView)).show(width, height);
	}

	/** What was last drawn on the surface that show() created. */
	public static Bitmap frame(View surfaceView) {
		return ((BitmapSurfaceShadow) Shadow.extract(surfaceView)).frame;
	}

	private void show(int width, int height) {
		// The bitmap has to exist before the callbacks run, because a draw thread started from
		// them may lock the canvas at once.
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, width, height);
	}
}
