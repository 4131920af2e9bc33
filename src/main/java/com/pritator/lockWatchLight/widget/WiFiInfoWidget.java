package com.pritator.lockWatchLight.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.pritator.lockWatchLight.Log;

import java.util.Date;
import java.util.Timer;

/**
 * Widget für die Anzeige von WiFi-Status-Informationen
 */
public class WiFiInfoWidget extends AbstractWidget {
    private static final String TAG = WiFiInfoWidget.class.getName();

    private static WiFiInfoWidget singleton = null;

    private String notAvailableText;
    private boolean showSSID;
    private boolean showSignalStrength;
    private boolean isScanning;
    private ScanResult lastScanResult = null;
    private boolean lastScanResultChanged = false;
    private final Object scanLock = new Object();
    private final Timer scanTimer;
    private static final int PERIOD = 10000;

    public WiFiInfoWidget() {
        // Erzeuge den Scan-Timer
        scanTimer = new Timer();
        isScanning = false;
        showSSID = true;
        showSignalStrength = true;
        notAvailableText = "NOT AVAILABLE";
    }

    public static WiFiInfoWidget getInstance() {
        if (singleton == null) {
            singleton = new WiFiInfoWidget();
        }
        return singleton;
    }

    public Date getNextRedrawTime() {
        if (lastRedraw != null) {
            if (wantRedraw()) {
                return new Date();
            } else {
                // Nächste Aktualisierung nach der in PERIOD definierten Zeit
                return new Date(new Date().getTime() + PERIOD);
            }
        } else {
            // Sofortige Aktualisierung erwünscht
            return new Date();
        }
    }

    public String getNotAvailableText() {
        return notAvailableText;
    }

    public void initialize() {
        lastRedraw = new Date();
    }

    public synchronized boolean isShowSignalStrength() {
        return showSignalStrength;
    }

    public synchronized boolean isShowSSID() {
        return showSSID;
    }

    public boolean isVisible() {
        return isShowSSID();
    }

    public void redraw(Canvas c) {
        // Base position 1340 is in unscaled layout units; the offset is added before scaling, so
        // the offset is unscaled too.
        y = ((getOffset() + 1340) * util.getFactor());
        x = util.getLeftX();
        AnimationModifier animation = this.getAnimation();
        Paint fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        fontPaint.setTextAlign(Paint.Align.LEFT);
        fontPaint.setTypeface(util.getBoldFont());
        fontPaint.setTextSize(124* util.getFactor());
        Paint outlinePaint = new Paint(fontPaint);
        outlinePaint.setColor(getOutlineColor());
        // Outline and text alpha are both multiplied by animation.f, so the whole widget fades
        // with the animation.
        outlinePaint.setAlpha((int)(this.getOutlineAlpha()*animation.f));
        outlinePaint.setStrokeWidth(this.getOutlineWidth());
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Connection-Info hat eigene y-Entsprechungen
        if (!ConnectionInfoWidget.getInstance().isVisible()) {
            // Moves up when the connection info is hidden, matching the same shift in YearWidget.
            y -= 45 * util.getFactor();
        }

        // Wenn die Uhr in großer Schrift gezeichnet wird, muss dieses Element
        // nach unten verschoben werden
        if (HourMinuteWidget.getInstance().isBigFont()) {
            y += 163* util.getFactor();
        }

        // Anzahl der vollen Kreise für die Signalstärke
        int anzDots = 0;
        String displayText = null;
        String dots = "";

        // Ermittle Informationen über den aktuell verbundenen Zugangspunkt
        synchronized (this.scanLock) {
            // Welcher Accesspoint ist aktuell verbunden?
            if (util.getWifiManager().getConnectionInfo() != null &&
                util.getWifiManager().getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED &&
                util.getWifiManager().isWifiEnabled() &&
                util.getWifiManager().getConnectionInfo().getSSID() != null) {
                displayText = util.getWifiManager().getConnectionInfo().getSSID();
                if (displayText != null) {
                    displayText = displayText.toUpperCase();
                    // Android returns UTF-8 SSIDs wrapped in double quotes. They are stripped only
                    // when at least one character sits between them.
                    if (displayText.length() > 2 && displayText.charAt(0) == '\"' && displayText.charAt(displayText.length() - 1) == '\"') {
                        displayText = displayText.substring(1, displayText.length() - 1);
                        displayText = displayText.toUpperCase();
                    }
                }
            }

            // Dekodiere das Icon, das die Signalstärke repräsentiert
            if (displayText != null && util.getWifiManager().getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
                // Signalstärke als Stufe von 0 bis 4
                anzDots = WifiManager.calculateSignalLevel(util.getWifiManager().getConnectionInfo().getRssi(), 5);

                // Der Text ist dann "Anzahl der vollen + Anzahl der leeren Kreise = 4"
                dots = "";
                for(int i = 0; i<anzDots; i++) {
                    dots += "2";
                }
                for(int i = 0; i< (4-anzDots); i++) {
                    dots += "1";
                }
            } else {
                // Kein verbundener Zugangspunkt
                displayText = getNotAvailableText();
            }

            if (!isShowSignalStrength()) {
                dots = "";
            }

            // Wieviel Platz braucht die Fontgruppe?
            int wifiWidth = (int) (fontPaint.measureText(displayText) * 1.01f);

            if (getOutlineWidth() > 0) {
                // Zeichne zuerst die Outline
                Paint mask = new Paint(fontPaint);
                // Erzeuge ein passendes Bitmap; breit genug, um alles zu halten.
                int bw = (int) outlinePaint.measureText(displayText + "00000") + 40;
                int bh = (int) (124 * util.getFactor() * 3);

                // ALPHA_8 keeps only coverage. The colour comes from the paint passed to
                // drawBitmap.
                Bitmap b = Bitmap.createBitmap(bw + 100, bh, Bitmap.Config.ALPHA_8);
                Canvas c2 = new Canvas(b);

                // The baseline sits at (10, bh - 40). The drawBitmap offsets below undo this so
                // the baseline lands on (animation.x, y).
                c2.drawText(displayText, 10, bh - 40, outlinePaint);

                // Zeichne das zweite Font (Icon) mit dem Outline
                outlinePaint.setTypeface(util.getIconFont());
                // wifiWidth + 10 keeps the icons at the same place relative to the text as the
                // direct draw at animation.x + wifiWidth.
                c2.drawText(dots, wifiWidth + 10, bh - 40, outlinePaint);
                
                // Für die Konturbearbeitung zeichne jetzt in pure weiß alpha 0
                      mask.setColor(Color.WHITE);
                      mask.setAlpha(0);
                      // SRC with alpha 0 writes transparent pixels. Redrawing the glyphs erases
                      // their fill and leaves only the stroke ring, so this must come after the
                      // outline draws.
                      mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

                      // Zeichne das Icon nochmals in plain 0
                      mask.setTypeface(util.getIconFont());
                      c2.drawText(dots, wifiWidth + 10, bh - 40, mask);

                // Zeichne jetzt den Text nochmals in plain 0, um ihn aus dem Bitmap zu löschen
                      mask.setTypeface(util.getBoldFont());
                      c2.drawText(displayText, 10, bh - 40, mask);

                      // Die verbleibende Outline mit Konturfarbe und -opacity zeichnen
                      mask.setColor(this.getOutlineColor());
                      mask.setAlpha((int)(this.getOutlineAlpha()*animation.f));

                // The -10 and +40 offsets cancel the (10, bh - 40) baseline used inside the
                // bitmap.
                c.drawBitmap(b, animation.x -10, y - bh + 40, mask);
            }

            // Malt den Text über die Kontur
            fontPaint.setTypeface(util.getBoldFont());
            fontPaint.setColor(getFontColor());
            fontPaint.setAlpha((int)(this.getFontAlpha()*animation.f));
            c.drawText(displayText, animation.x, y, fontPaint);

            // Malt die Icons in Bitmuster für Signal
            fontPaint.setTypeface(util.getIconFont());
            c.drawText(dots, animation.x + wifiWidth, y, fontPaint);

            // Cleared while scanLock is still held.
            lastScanResultChanged = false;
        }
    }

    /**
     * Verhindere das Setzen, da die Sichtbarkeit durch die Visibility
     * von ShowSSID definiert wird.
     */
    public final synchronized void setIsVisible(boolean isVisible) {
        // This only logs. Visibility stays tied to showSSID.
        Log.e(TAG, "setIsVisible() darf für WiFiInfoWidget nicht aufgerufen werden. Die Sichtbarkeit wird"
                + " durch setShowSSID() gesteuert.");
    }

    public void setNotAvailableText(String notAvailableText) {
        this.notAvailableText = notAvailableText;
    }

    public synchronized void setShowSignalStrength(boolean showSignalStrength) {
        this.showSignalStrength = showSignalStrength;
        // The scanner runs only while both the SSID and the signal strength are shown.
        if (this.showSSID == true && this.showSignalStrength == true) {
            startScanner();
        } else {
            stopScanner();
        }
    }

    public synchronized void setShowSSID(boolean showSSID) {
        this.showSSID = showSSID;
        if (this.showSSID == true && this.showSignalStrength == true) {
            startScanner();
        } else {
            stopScanner();
        }
    }

    public synchronized void startScanner() {
    }

    public synchronized void stopScanner() {
    }

    public boolean wantRedraw() {
        // True once more than PERIOD (10 s) has passed since the last redraw. lastRedraw must be
        // set first, for example by initialize().
        return ((new Date().getTime()-lastRedraw.getTime())>PERIOD);
    }
}
