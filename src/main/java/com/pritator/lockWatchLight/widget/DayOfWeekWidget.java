/*
 * Draws today's weekday name in util's locale and in upper case, centered horizontally on the
 * screen. Its vertical position follows the same connection-line and big-font adjustments as the
 * date widgets. An optional outline is composited from an alpha-only bitmap beneath the fill.
 * wantRedraw() triggers only when the weekday differs from that of the last redraw.
 */
package com.pritator.lockWatchLight.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DayOfWeekWidget extends AbstractWidget {
	private static final String TAG = DayOfWeekWidget.class.getName();
	private static DayOfWeekWidget singleton = null;
	
	public static DayOfWeekWidget getInstance() {
		if (DayOfWeekWidget.singleton == null)
			DayOfWeekWidget.singleton = new DayOfWeekWidget();
		
		return DayOfWeekWidget.singleton;
	}
	
	/**
	 * Overrides the base animation direction with -0.8f.
	 */
	protected float getAnimationDirection() {
		return -0.8f;
	}
	
	
	@Override
	public void redraw(Canvas canvas) {	
		y = (getOffset() + 780f)*util.getFactor();
		
		// Horizontal screen middle; with CENTER alignment this is where the middle of the word
		// lands.
		x = util.getScreenDimensions().x/2f;
		
			
		Date now = new Date();
	    // Full weekday name, e.g. "Monday" in an English locale, which becomes "MONDAY".
	    SimpleDateFormat formatter = new SimpleDateFormat("EEEE", util.getLocale());

	    if (ConnectionInfoWidget.getInstance().isVisible() == false) y = y - 45f*util.getFactor();
		if (HourMinuteWidget.getInstance().isBigFont()) y = y + 163f*util.getFactor(); // wenn große Stunden-Minuten Anzeige, dann Position weiter nach unten
							    	
	    AnimationModifier animation = getAnimation(); 
	    
	    String date = formatter.format(now).toUpperCase();
		
		float scale = 1.0f;
		// At factor 1 the size is 280, above 256, so the outline stroke is scaled to 0.2 on KitKat
		// and later.
		float fontSize = 280f*util.getFactor();	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (fontSize > 256f) {
				scale = 0.2f;
			} 
		}

		
		Paint fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        fontPaint.setTextAlign(Paint.Align.CENTER);
        fontPaint.setTypeface(util.getMedFont());
        fontPaint.setTextSize(fontSize);

        Paint borderPaint = new Paint(fontPaint);
        borderPaint.setColor(getOutlineColor());
        borderPaint.setAlpha((int)(getOutlineAlpha()*animation.f));
        borderPaint.setStrokeWidth(getOutlineWidth()*scale); 
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        
        if (getOutlineWidth() > 0f) {
            Paint envPaint = new Paint(fontPaint);	            
            
            int borderBitmapWidth = (int)(borderPaint.measureText(date)) + 40;
            int borderBitmapHeight = (int)(340f*2*util.getFactor()); 
            // There is no extra width here: the text is centered at half the bitmap width with 20
            // pixels spare on each side, and integer division rounds odd widths down.
            Bitmap copy = Bitmap.createBitmap(borderBitmapWidth, borderBitmapHeight, Bitmap.Config.ALPHA_8);            
            
            Canvas borderCanvas = new Canvas(copy);
            borderCanvas.drawText(date, borderBitmapWidth/2, borderBitmapHeight - 40, borderPaint);
            
            envPaint.setColor(Color.WHITE);
            envPaint.setAlpha(0);
            
            envPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            envPaint.setTypeface(util.getMedFont());
            // Clearing the fill with alpha 0 in SRC mode keeps only the outer outline in the mask.
            borderCanvas.drawText(date, borderBitmapWidth/2, borderBitmapHeight - 40, envPaint);
            
            envPaint.setColor(getOutlineColor());
            
            //Paint Transparency
            envPaint.setAlpha((int)(getOutlineAlpha()*animation.f));
                        
            // Subtracting half the width puts the bitmap's centre on animation.x, matching the
            // centered fill text.
            canvas.drawBitmap(copy, animation.x - borderBitmapWidth/2, y - borderBitmapHeight + 40, envPaint);
        }
        
        fontPaint.setColor(getFontColor());
        fontPaint.setAlpha((int)(getFontAlpha()*animation.f));
        canvas.drawText(date, animation.x, y, fontPaint);
	}
	
	public boolean wantRedraw() {
		// True before the first redraw; afterwards it compares the weekday numbers from
		// Date.getDay().
		boolean wantRedraw = true;
		if (lastRedraw != null) {
			Date now = new Date(); // Check ob neuer Tag
			if (lastRedraw.getDay() == now.getDay()) { // wenn immer noch gleicher Tag, dann muss nicht neu gemalt werden.
				wantRedraw = false;
			}
		}
		return wantRedraw;
	}
}
