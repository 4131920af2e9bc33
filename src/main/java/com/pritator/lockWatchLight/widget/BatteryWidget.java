/*
 * Draws the battery level as right-aligned text such as "BAT:57%" near the bottom right of the
 * screen. While power is connected it can also draw an icon-font glyph in front of that text.
 * redraw() caches the level and power state it drew, and wantRedraw() compares those against
 * util's current values. getNextRedrawTime() turns any such change, or a first draw, into an
 * immediate redraw. When an outline width is set, the outline is rendered into an alpha-only
 * bitmap first and the filled text is drawn over it.
 */
package com.pritator.lockWatchLight.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import java.util.Date;

public class BatteryWidget extends AbstractWidget {
	private static final String TAG = BatteryWidget.class.getName();
	/**
	 * Created lazily by getInstance() on its first call; later calls return the same object.
	 */
	private static BatteryWidget singleton = null;
	/**
	 * Level and power state cached by the last redraw(); -1 and false until then.
	 */
	private Integer lastBatteryLevel = -1;
	private boolean lastPowerConnectedState = false;	
	/**
	 * Prefix before the percentage; it is upper-cased at draw time, so "bat:" shows as "BAT:".
	 */
	private String batteryIndicator = "bat:";
	/**
	 * When false, no charge glyph is drawn even while power is connected.
	 */
	private boolean chargeIcon = true;
	
	public static BatteryWidget getInstance() {
		if (BatteryWidget.singleton == null)
			BatteryWidget.singleton = new BatteryWidget();
		
		return BatteryWidget.singleton;
	}
	
	public synchronized String getBatteryIndicator() {
		return this.batteryIndicator;
	}
	
	@Override
	public Date getNextRedrawTime() {
		// A widget that was never drawn, or whose battery data changed, asks for a redraw now;
		// otherwise the base class schedule applies.
		Date nextRedraw;
    	if (lastRedraw != null) {
    		if (wantRedraw()) {
        		nextRedraw = new Date();
    		} else {
    			nextRedraw = super.getNextRedrawTime();			
    		}
    	} else {
    		nextRedraw = new Date();
    	}
    	
    	return nextRedraw;	
	}
	
	public synchronized boolean isChargeIcon() {
		return this.chargeIcon;
	}

	@Override
	public void redraw(Canvas canvas) {	
		// Baseline scaled by util.getFactor(); with factor 1 and offset 0 it starts at 1340, moves
		// up 45 when the connection line is hidden and down 163 for the big hour-minute font, e.g.
		// 1340-45+163=1458.
		y = (getOffset() + 1340f)*util.getFactor();
		
		x = util.getRightX();
		
		
		if (ConnectionInfoWidget.getInstance().isVisible() == false) y = y - 45f*util.getFactor();
		if (HourMinuteWidget.getInstance().isBigFont()) y = y + 163f*util.getFactor(); // wenn große Stunden-Minuten Anzeige, dann Position weiter nach unten

		
		
		// Caching these before drawing is what makes wantRedraw() stay false until util reports a
		// different value.
		this.lastBatteryLevel = util.getLastBatteryLevel();
		this.lastPowerConnectedState = util.isPowerConnected();
		
		// The %% emits a literal percent sign after the level.
		String batDisplayText = String.format("%s%d%%", getBatteryIndicator().toUpperCase(), lastBatteryLevel); //"bat:"
		
		AnimationModifier animation = getAnimation();
		
		// ab API 19 bei großen Schriften eine schmalere Umrandung verwenden
		float scale = 1.0f;
		// At factor 2 the size is 248 and keeps the full stroke; at factor 3 it is 372, so on
		// KitKat and later the stroke shrinks to a fifth.
		float fontSize = 124f*util.getFactor();	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (fontSize > 256f) {
				scale = 0.2f;
			} 
		}
		
		Paint fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint.setAntiAlias(true);
        fontPaint.setTextAlign(Paint.Align.RIGHT);
        fontPaint.setTypeface(util.getBoldFont());
        fontPaint.setTextSize(fontSize);

        Paint borderPaint = new Paint(fontPaint);
        borderPaint.setColor(getOutlineColor());
        borderPaint.setAlpha((int)(getOutlineAlpha()*animation.f));
        borderPaint.setStrokeWidth(getOutlineWidth()*scale);        
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        
        // Empty unless the charge icon is enabled and power is connected; an empty string adds no
        // measured width and draws nothing.
        String connIcon = "";
        if (isChargeIcon() && util.isPowerConnected() == true) {
        	connIcon = "3";
        }
        
        if (getOutlineWidth() > 0f) {
            Paint envPaint = new Paint(fontPaint);	            
                        
            // The bitmap is 140 pixels wider than the text in total; the text is right-aligned at
            // borderBitmapWidth+40 so the spare space lies on the left, and its baseline sits 40
            // pixels above the bottom.
            int borderBitmapWidth = (int)(borderPaint.measureText(batDisplayText + connIcon)) + 40;            
            int borderBitmapHeight = (int)(340f*2*util.getFactor()); 
            Bitmap copy = Bitmap.createBitmap(borderBitmapWidth+100, borderBitmapHeight, Bitmap.Config.ALPHA_8);   
            Canvas borderCanvas = new Canvas(copy);
            borderCanvas.drawText(batDisplayText, borderBitmapWidth+40, borderBitmapHeight - 40, borderPaint);

            borderPaint.setTypeface(util.getIconFont());
            // The glyph is right-aligned at the start of the percent text, so it appears to its
            // left.
            borderCanvas.drawText(connIcon, (borderBitmapWidth+40) - fontPaint.measureText(batDisplayText), borderBitmapHeight - 40, borderPaint);
	            
            // Redrawing glyph and text with alpha 0 in SRC mode clears their fill from the alpha
            // mask, leaving only the outer part of the stroke.
            envPaint.setColor(Color.WHITE);
            envPaint.setAlpha(0);
	            
            envPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            envPaint.setTypeface(util.getIconFont());
            borderCanvas.drawText(connIcon, (borderBitmapWidth+40) - fontPaint.measureText(batDisplayText), borderBitmapHeight - 40, envPaint);
	            
            envPaint.setTypeface(util.getBoldFont());
            borderCanvas.drawText(batDisplayText, borderBitmapWidth+40, borderBitmapHeight - 40, envPaint);	            

            envPaint.setColor(getOutlineColor());	         
	            
            //Paint Transparency
            envPaint.setAlpha((int)(getOutlineAlpha()*animation.f));              
            
            // An ALPHA_8 bitmap is painted in the paint's color, so the ring takes the outline
            // color; the offsets put the text's right edge at animation.x and its baseline on y.
            canvas.drawBitmap(copy, animation.x - (borderBitmapWidth+40), y - borderBitmapHeight + 40, envPaint);
        }
        
        fontPaint.setTypeface(util.getBoldFont());
        fontPaint.setColor(getFontColor());
        fontPaint.setAlpha((int)(getFontAlpha()*animation.f));
        
        // The fill is drawn after the outline, into the area the erase pass left empty.
        canvas.drawText(batDisplayText, animation.x, y, fontPaint);
        if (isChargeIcon() && util.isPowerConnected() == true) {
        	Paint iconPaint = new Paint(fontPaint);
        	iconPaint.setTypeface(util.getIconFont());
        	canvas.drawText("3", animation.x - fontPaint.measureText(batDisplayText), y, iconPaint);        	
        }
	}

	public synchronized void setBatteryIndicator(String batteryIndicator) {
		this.batteryIndicator = batteryIndicator;
	}
	
	public synchronized void setChargeIcon(boolean chargeIcon) {
		this.chargeIcon = chargeIcon;
	}
	
	@Override
	public boolean wantRedraw() {
		// Either a changed battery level or a changed charger state triggers a redraw, measured
		// against the values redraw() last cached.
		boolean _wantRedraw = false;
		if (lastBatteryLevel != util.getLastBatteryLevel())
			_wantRedraw = true;
		else if (lastPowerConnectedState != util.isPowerConnected())
			_wantRedraw = true;
		
		return _wantRedraw;
	}
}
