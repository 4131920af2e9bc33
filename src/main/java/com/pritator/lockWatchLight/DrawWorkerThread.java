/*
 * Renders the wallpaper's widgets onto a SurfaceHolder from its own thread, which sleeps between
 * frames. run loops while running. For 2500 ms after an offset change it draws on every pass
 * without waiting. Otherwise it sleeps while paused, then draws when a widget asks, a redraw is
 * forced or the keyguard is locked. After that it waits until the earliest next redraw time of any
 * visible widget. Other threads steer it through synchronized methods that set waiting and
 * forceRedraw and call notify to wake it. Each frame also checks, at most once a minute, whether
 * the demo period has ended, and resets the presets if it has.
 */
package com.pritator.lockWatchLight;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pritator.lockWatchLight.core.DefaultPreferencePool;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;
import com.pritator.lockWatchLight.preferences.PreferencePresetName;
import com.pritator.lockWatchLight.widget.AbstractWidget;
import com.pritator.lockWatchLight.widget.BackgroundImageWidget;

import java.util.ArrayList;
import java.util.Date;

public class DrawWorkerThread extends Thread {
    private static final String TAG = DrawWorkerThread.class.getName();

    private final SurfaceHolder sfHolder;
    private final Context context;
    private final WidgetManager widgetManager;

    /**
     * Time in ms when the current scroll animation began. run draws on every pass for 2500 ms
     * after it, and the initial 0 means no animation is in progress at startup.
     */
    private long animationStart = 0;
    private int width;
    private int height;
    private boolean running;
    /**
     * True while drawing is paused. It starts true, so run sleeps until resumeDrawing, and while
     * it is true requestRedraw is ignored.
     */
    private boolean waiting;
    /**
     * Makes the next pass draw even when no widget asks. It is cleared only after a frame actually
     * reaches a canvas.
     */
    private boolean forceRedraw = false;
    private boolean hideOnLockScreen = true;

    /**
     * Points at the most recently constructed instance and is cleared by any cancel call, so
     * getInstance returns null before construction or after a cancel.
     */
    private static DrawWorkerThread singleton = null;

    public static DrawWorkerThread getInstance() {
        return singleton;
    }

    public DrawWorkerThread(SurfaceHolder surfaceHolder, Context context) {
        singleton = this;
        sfHolder = surfaceHolder;
        this.context = context;
        widgetManager = WidgetManager.getInstance();
        running = false;
        waiting = true;
        lastPreferenceDeleteCheck = new Date(0);
    }

    /**
     * Clearing waiting as well as running, then notifying, wakes a thread blocked in wait() so
     * that it sees running false and leaves the loop.
     */
    public synchronized void cancel() {
        Log.d(TAG, "cancel");
        this.running = false;
        this.waiting = false;
        this.singleton = null;
        notify();
    }

    public synchronized void doTouchEvent(MotionEvent event) {
        Log.d(TAG, "doTouchEvent");
    }

    void drawNextFrame(Canvas c, Context context) {
        // periodically check for end of demo period
        if ((new Date().getTime() - lastPreferenceDeleteCheck.getTime()) > PREFERENCE_CHECK_PERIOD) {
            // lastPreferenceDeleteCheck starts at the epoch, so the first frame always checks.
            // After that, a frame 61 s after the last check runs it again and one at 59 s does
            // not, since the period is 60000 ms.
            Log.d(TAG, "Periodically checking for end of demo period ..");
            ProtectedStorage ps = new ProtectedStorage(context.getSharedPreferences(
                    SharedPreference.getGlobalFile(), Context.MODE_PRIVATE));
            // The time is recorded before the check, so a slow or throwing check is not repeated
            // on every frame.
            lastPreferenceDeleteCheck = new Date();
            if (ps.checkDeletePreferences()) {
                Log.d(TAG, "Reloading settings..");
                // Presets are reset only when both the demo check and clearPresets return true.
                // Otherwise the current preferences stay as they are.
                if (PreferencePresetName.clearPresets(context)) {
                    SharedPreferences pref = context.getSharedPreferences(SharedPreference.globalFile,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putString("wpclock.general.currentWpPreset", "preset-1");
                    ed.commit();

                    // Do not allow to continue demo and start with fresh preference
                    // after end of demo period elapsed
                    SharedPreference.setCurrentPreset("preset-1");
                    // Wipes the preset-1 file completely, leaving presetName as its only key
                    // before loadConfig reloads the settings.
                    SharedPreferences sharedPreference = context.getSharedPreferences(
                            "preset-1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = sharedPreference.edit();
                    e.clear();
                    e.putString("presetName", "default");
                    e.commit();

                    SharedPreference.loadConfig(context);
                }
            }
        }

        // draw widgets
        ArrayList<AbstractWidget> localWidgets =  widgetManager.getWidgets();
        for (AbstractWidget iter : localWidgets) {
            // While hiding on the lock screen is on and the keyguard is locked, only background
            // image widgets are drawn. Otherwise every widget is drawn.
            if (isHideOnLockScreen()) {
                if (UtilityManager.getInstance().isKeyboardLocked()) {
                    if (!(iter instanceof BackgroundImageWidget)) {
                        // continue for all non background widgets
                        continue;
                    }
                }
            }
            iter.draw(c);
        }
    }


    /**
     * Draws one frame into an offscreen bitmap of the last size given to setSurfaceSize.
     * Bitmap.createBitmap rejects a width or height of 0, so call this only after a positive size
     * has been set.
     */
    public synchronized Bitmap getScreenshot() {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawNextFrame(c, context);
        return b;
    }

    public boolean isHideOnLockScreen() {
        return hideOnLockScreen;
    }

    public boolean isRunning() {
        return this.running;
    }

    public synchronized void offsetChanged(float xOffset, float yOffset, float xOffsetStep,
                                           float yOffsetStep, int xPixelOffset, int yPixelOffset) {

        /* 2100 ms is the default time to need for integral part of animation */
        final long startAnimationPhase = 2100;

        // A new animation starts only when more than 2100 ms have passed since the last start. For
        // example, offset changes 1000 and 2000 ms after a start keep it, while one at 2200 ms
        // restarts it.
        boolean animationInProgress = (new Date().getTime() - animationStart) < startAnimationPhase;

        if (!animationInProgress) {
            // setup as single animation
            animationStart = new Date().getTime();
        }

        UtilityManager.getInstance().setAnimationStepSize(xOffsetStep);
        // The scroll position goes to the widgets, and the run loop's 2500 ms animation window
        // then draws it without further requests.
        widgetManager.setAnimationState(xOffset);

        /* only request redraw, do not wait for it */
        requestRedraw();
    }

    /**
     * Only sets the flag. The run loop blocks in an untimed wait() the next time it reaches its
     * first sleep point.
     */
    public synchronized void pauseDrawing() {
        Log.d(TAG, "pauseDrawing");
        this.waiting = true;

        // check for location aware widget updates
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreference.getCurrentPreset(context, SharedPreference.getWallpaperType()),
                Context.MODE_PRIVATE);
        boolean locationAwareWeatherWidget = pref.getBoolean("wpclock.preset.weather.locationAware",
                DefaultPreferencePool.getDefBooleanPref("wpclock.preset.weather.locationAware"));
        // Location updates are released only when the current preset's weather widget is location
        // aware, matching the registration in resumeDrawing.
        if (locationAwareWeatherWidget) {
            UtilityManager.getInstance().unregisterLocationUpdates();
        }
    }

    /**
     * Ignored while paused, so a redraw request cannot wake a paused thread. resumeDrawing forces
     * its own redraw instead.
     */
    public synchronized void requestRedraw() {
        if (!waiting) {
            Log.d(TAG, "requestRedraw");
            forceRedraw = true;
            notify();
        }
    }

    public synchronized void resumeDrawing() {
        Log.d(TAG, "resumeDrawing");

        // check for location aware widget updates
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreference.getCurrentPreset(context, SharedPreference.getWallpaperType()),
                Context.MODE_PRIVATE);
        boolean locationAwareWeatherWidget = pref.getBoolean("wpclock.preset.weather.locationAware",
                DefaultPreferencePool.getDefBooleanPref("wpclock.preset.weather.locationAware"));
        if (locationAwareWeatherWidget) {
            UtilityManager.getInstance().registerForLocationUpdates();
        }
        // waiting is cleared and forceRedraw set before notify, so the woken loop draws at once
        // instead of waiting for a widget request.
        this.waiting = false;
        this.forceRedraw = true;

        // Re-read on every resume, so a change to the lock-screen setting takes effect the next
        // time drawing resumes.
        this.hideOnLockScreen = pref.getBoolean("wpclock.preset.hideOnLockedScreen",
                DefaultPreferencePool.getDefBooleanPref("wpclock.preset.hideOnLockedScreen"));

        notify();
    }

    @Override
    public void run() {
        Log.d(TAG, "run");

        Canvas c = null;
        running = true;

        while (running) {
            boolean redrawRequested = false;
            // Within 2500 ms of animationStart, each pass draws and loops straight back without
            // sleeping, so frames are posted as fast as the surface allows.
            boolean animationInProgress = (new Date().getTime() - animationStart) < 2500;
            if (animationInProgress) {
                redrawRequested = true;
            }

            if (redrawRequested) {
                try {
                    c = sfHolder.lockCanvas(null);
                    synchronized (sfHolder) {
                        // lockCanvas gives null while the surface is not ready; that frame is skipped.
                        if (c != null) {
                            drawNextFrame(c, context);
                            forceRedraw = false;
                        }
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        try {
                            // A failure while posting is only logged, so one bad frame does not
                            // end the animation loop.
                            sfHolder.unlockCanvasAndPost(c);
                        } catch (Exception e) {
                            Log.w(TAG, "Failed to unlock canvas");
                        }
                    }
                }
                continue;
            }

            // call sleep mechanism
            synchronized (this) {
                // While paused, the thread blocks with no timeout until resumeDrawing, cancel or
                // setSurfaceSize calls notify. Setting forceRedraw afterwards makes the first pass
                // after waking draw.
                if (waiting) {
                    Log.d(TAG, "Thread is going to sleep ..");
                    try {
                        this.wait();
                        forceRedraw = true;
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
            }

            // wait was switched to running state again, resume here
            if (!running) {
                // Once cancel has woken the thread, it leaves before touching the surface again.
                break;
            }

            // call widget throttling mechanism
            // get list of widgets requesting redraw
            ArrayList<AbstractWidget> localWidgets =  widgetManager.getWidgets();
            // A widget counts only when visible, and a single wantRedraw is enough to redraw the
            // whole frame.
            for (AbstractWidget iter : localWidgets) {
                if (iter.isVisible() && iter.wantRedraw()) {
                    Log.d(TAG, String.format("Explicit redraw request from widget '%s'", iter.getClass().getName()));
                    redrawRequested = true;
                }
            }

            if ((redrawRequested || forceRedraw || animationInProgress) && running) {
                if (forceRedraw) {
                    Log.d(TAG, "Forcing redraw ..");
                }
                try {
                    c = sfHolder.lockCanvas(null);
                    synchronized (sfHolder) {
                        // lockCanvas gives null while the surface is not ready; that frame is skipped.
                        if (c != null) {
                            drawNextFrame(c, context);
                            forceRedraw = false;
                        }
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        sfHolder.unlockCanvasAndPost(c);
                    }
                }
            }

            // call sleep mechanism again
            synchronized (this) {
                // figure out when next update should be done by thread, by checking widget's nextRedrawDate
                Date minReqExecutionDateTime = new Date();
                // Date.setYear adds 1900, so the search starts far in the future. If no widget is
                // visible it stays there, and the thread effectively sleeps until notified.
                minReqExecutionDateTime.setYear(2099);
                String requestingWidgetName = "";
                for (AbstractWidget iter : localWidgets) {
                    if (iter.isVisible()) {
                        Date reqExecutionDateTimeOfWidget = iter.getNextRedrawTime();
                        if (reqExecutionDateTimeOfWidget.before(minReqExecutionDateTime)) {
                            minReqExecutionDateTime = reqExecutionDateTimeOfWidget;
                            requestingWidgetName = iter.getClass().getName();
                        }
                    }
                }
                // The wait is the distance between now and the earliest requested redraw time. For
                // example, a widget due at 12:00:30 when it is 12:00:10 gives 20000 ms.
                long msToWait = Math.abs(minReqExecutionDateTime.getTime() - new Date().getTime());
                try {
                    // While the keyguard is locked, the thread wakes every 500 ms and forces a
                    // redraw, so frames follow lock state within about half a second.
                    if (UtilityManager.getInstance().isKeyboardLocked()) {
                        forceRedraw = true;
                        this.wait(500);
                    } else if (msToWait > 0 && !animationInProgress) {
                        Log.d(TAG, String.format("Waiting %dms until %d:%d:%d for requesting widget '%s' ..",
                                msToWait, minReqExecutionDateTime.getHours(), minReqExecutionDateTime.getMinutes(),
                                minReqExecutionDateTime.getSeconds(), requestingWidgetName));
                        this.wait(msToWait);
                    }
                    // wait was switched to running state again, resume here
                    if (!running) {
                        break;
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }
    }

    public void setHideOnLockScreen(boolean hideOnLockScreen) {
        this.hideOnLockScreen = hideOnLockScreen;
    }

    /**
     * Synchronized with getScreenshot, so the bitmap is never built from a half-updated width and
     * height. notify wakes a sleeping loop.
     */
    public synchronized void setSurfaceSize(int width, int height) {
        Log.d(TAG, "setSurfaceSize");

        // invalidate background image, it needs to be resized on every surface size change
        BackgroundImageWidget.getInstance().setImage(null);

        // synchronized to make sure these all change atomically
        this.width = width;
        this.height = height;

        notify();
    }

    /**
     * Set to the epoch in the constructor, so the first drawn frame performs the demo check.
     */
    private Date lastPreferenceDeleteCheck;
    /**
     * Minimum gap in ms, one minute, between demo-period checks in drawNextFrame.
     */
    private final long PREFERENCE_CHECK_PERIOD = 60000;
}
