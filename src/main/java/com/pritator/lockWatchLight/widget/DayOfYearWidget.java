/*
 * Draws either the calendar week or the day of the year, chosen by a settable type, centered
 * slightly left of the screen middle. The font shrinks for day-of-year numbers, and in landscape
 * it shrinks further as other widgets are hidden. An optional outline is composited from an
 * alpha-only bitmap beneath the fill. wantRedraw() compares the number formatted at the last
 * redraw with today's.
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

public class DayOfYearWidget extends AbstractWidget {
	private static final String TAG = DayOfYearWidget.class.getName();
	private static DayOfYearWidget singleton = null;
	/**
	 * Defaults to the week number; the type supplies both the format pattern and part of the font
	 * factor.
	 */
	private DayOfYearType dayOfYearType = DayOfYearType.CALENDAR_WEEK;
	
	public static DayOfYearWidget getInstance() {
		if (DayOfYearWidget.singleton == null)
			DayOfYearWidget.singleton = new DayOfYearWidget();
		
		return DayOfYearWidget.singleton;
	}
	
	protected float getAnimationDirection() {
		return -2f;
	}
	
	public synchronized DayOfYearType getDayOfYearType() {
		return dayOfYearType;
	}
	
	@Override
	public void redraw(Canvas canvas) {	
		y = (getOffset() + 1236f)*util.getFactor();
		
		// Dividing by 2.15 instead of 2 places the center a little left of the middle, e.g. about
		// 465 on a 1000-pixel width.
		x = util.getScreenDimensions().x/2.15f;
		
			
		Date now = new Date();
	    // No locale is passed, so the default locale decides how weeks are numbered.
	    SimpleDateFormat formatter = new SimpleDateFormat(getDayOfYearType().getDateFormat());

	    if (ConnectionInfoWidget.getInstance().isVisible() == false) y = y - 45f*util.getFactor();
		if (HourMinuteWidget.getInstance().isBigFont()) y = y + 163f*util.getFactor(); // wenn große Stunden-Minuten Anzeige, dann Position weiter nach unten
							    	
	    String date = formatter.format(now).toUpperCase();
	    
	    AnimationModifier animation = getAnimation(); 
	    
	    float fontSize = 362f*util.getFactor();	
	    
	    Paint fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        fontPaint.setTextAlign(Paint.Align.CENTER);
        fontPaint.setTypeface(util.getLightFont());
        
        // In portrait the factor is 1.0 for weeks and 0.8 for day of year.
        float fac=1.0f;
        if (getDayOfYearType() == DayOfYearType.DAYOFYEAR) {
        	fac=0.8f;
        }
        
        // Landscape starts from 0.8 or 0.6 and drops 0.0666 for each of: a hidden connection line,
        // a hidden weather widget, and WiFi and battery both hidden; e.g. day of year with
        // connection and weather hidden gives 0.6-0.1332=0.4668, so 362 becomes about 169 at
        // factor 1.
        if (util.isPortraitOrientation() == false) {
        	if (getDayOfYearType() == DayOfYearType.DAYOFYEAR) {
        		fac=0.6f;
        	} else {
        		fac=0.8f;
        	}
        	
        	if (ConnectionInfoWidget.getInstance().isVisible() == false) {
        		fac-=0.0666f;
        	}
        	if (WeatherWidget.getInstance().isVisible() == false) {
        		fac-=0.0666f;
        	}
        	
        	if (WiFiInfoWidget.getInstance().isVisible() == false && BatteryWidget.getInstance().isVisible() == false) { // Wifi und Batterie Widget in einer Zeile		        	
        		fac-=0.0666f;
        	}
        	
        }
        
        float scale = 1.0f;
		// The stroke scale is chosen after the factor is applied, so a shrunk font can keep the
		// full stroke.
		fontSize = fontSize*fac;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (fontSize > 256f) {
				scale = 0.2f;
			} 
		}
        
        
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
            Bitmap copy = Bitmap.createBitmap(borderBitmapWidth, borderBitmapHeight, Bitmap.Config.ALPHA_8);
            
            
            Canvas borderCanvas = new Canvas(copy);
            borderCanvas.drawText(date, borderBitmapWidth/2, borderBitmapHeight - 40, borderPaint);
            
            envPaint.setColor(Color.WHITE);
            envPaint.setAlpha(0);
            
            envPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            envPaint.setTypeface(util.getLightFont());
            borderCanvas.drawText(date, borderBitmapWidth/2, borderBitmapHeight - 40, envPaint);
            
            envPaint.setColor(getOutlineColor());
            
            //Paint Transparency
            envPaint.setAlpha((int)(getOutlineAlpha()*animation.f));
                        
            canvas.drawBitmap(copy, animation.x - borderBitmapWidth/2, y - borderBitmapHeight + 40, envPaint);
        }

        fontPaint.setColor(getFontColor());
        fontPaint.setAlpha((int)(getFontAlpha()*animation.f));
        canvas.drawText(date, animation.x, y, fontPaint);
	}
	
	/**
	 * Each constant carries a SimpleDateFormat pattern: "w" for week in year, "D" for day in year.
	 */
	public enum DayOfYearType {
		CALENDAR_WEEK("w"),
		DAYOFYEAR("D"),
		;
		private final String format;
		
		private DayOfYearType(final String format) {
			this.format = format;
		}
		
		public String getDateFormat() {
			return this.format;
		}
	}
	
	public synchronized void setDayOfYearType(DayOfYearType dayOfYearType) {
		this.dayOfYearType = dayOfYearType;
	}
	
	/**
	 * Comparing formatted values redraws only when the shown number changes, e.g. at a week
	 * boundary for CALENDAR_WEEK; before the first redraw it is true.
	 */
	public boolean wantRedraw() {
		boolean wantRedraw = true;
		if (lastRedraw != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(getDayOfYearType().getDateFormat());
			Date now = new Date(); 
			if (formatter.format(lastRedraw).equals(formatter.format(now))) {
				wantRedraw = false;
			} 
		}
		return wantRedraw;
	}
}
