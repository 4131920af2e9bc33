/*
 * Draws the two-digit day of the month in a large font at the left edge of the screen. Its
 * vertical position shifts when the connection line is hidden or the hour-minute display uses the
 * big font. An optional outline is rendered through an alpha-only bitmap beneath the filled
 * digits. wantRedraw() asks for a new draw only once the weekday of the last redraw differs from
 * today's, which happens at each change of date.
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

public class DayOfMonthWidget extends AbstractWidget {
	private static final String TAG = DayOfMonthWidget.class.getName();
	private static DayOfMonthWidget singleton = null;
	
	public static DayOfMonthWidget getInstance() {
		if (DayOfMonthWidget.singleton == null)
			DayOfMonthWidget.singleton = new DayOfMonthWidget();
		
		return DayOfMonthWidget.singleton;
	}
	
	/**
	 * Overrides the base animation direction with -2f, the same value DayOfYearWidget returns.
	 */
	protected float getAnimationDirection() {
		return -2f;
	}
	
	@Override
	public void redraw(Canvas canvas) {	
		y = (getOffset() + 1236f)*util.getFactor();
		
		x = util.getLeftX();
		
			
		Date now = new Date();
	    // The pattern "dd" pads single days, so the 5th shows as "05"; upper-casing leaves digits
	    // unchanged.
	    SimpleDateFormat formatter = new SimpleDateFormat("dd");

	    if (ConnectionInfoWidget.getInstance().isVisible() == false) y = y - 45f*util.getFactor();
		if (HourMinuteWidget.getInstance().isBigFont()) y = y + 163f*util.getFactor(); // wenn große Stunden-Minuten Anzeige, dann Position weiter nach unten
							    	
	    float scale = 1.0f;
		// At factor 1 the size is 626, above 256, so on KitKat and later the stroke shrinks to
		// 0.12 of the outline width, narrower than the 0.2 used by the other widgets.
		float fontSize = 626f*util.getFactor();	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (fontSize > 256f) {
				scale = 0.12f;
			} 
		}

	    String date = formatter.format(now).toUpperCase();
	    
	    AnimationModifier animation = getAnimation(); 
	    
	    Paint fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        fontPaint.setTextAlign(Paint.Align.LEFT);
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
            // Leaves 100 spare pixels to the right of the left-aligned digits; the baseline sits
            // 40 pixels above the bottom, and the draw offset maps it back onto y.
            Bitmap copy = Bitmap.createBitmap(borderBitmapWidth+100, borderBitmapHeight, Bitmap.Config.ALPHA_8);
            
            
            Canvas borderCanvas = new Canvas(copy);
            borderCanvas.drawText(date, 0f, borderBitmapHeight - 40, borderPaint);
            
            // Erasing the digits' fill with alpha 0 in SRC mode leaves only the outer stroke.
            envPaint.setColor(Color.WHITE);
            envPaint.setAlpha(0);
            
            envPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            borderCanvas.drawText(date, 0f, borderBitmapHeight - 40, envPaint);
        
            envPaint.setColor(getOutlineColor());
            
            //Paint Transparency
            envPaint.setAlpha((int)(getOutlineAlpha()*animation.f));
            
            canvas.drawBitmap(copy, animation.x, y - borderBitmapHeight + 40, envPaint);
        }
        
        fontPaint.setColor(getFontColor());
        fontPaint.setAlpha((int)(getFontAlpha()*animation.f));
        canvas.drawText(date, animation.x, y, fontPaint);
	}
	
	public boolean wantRedraw() {
		// True before the first redraw; afterwards Date.getDay() gives the weekday 0 to 6, which
		// changes whenever the date does.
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
