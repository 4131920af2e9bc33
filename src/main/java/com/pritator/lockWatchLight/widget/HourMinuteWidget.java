/*
 * Draws the current time as hours and minutes, centred on the screen, with an optional am/pm
 * letter in the icon font and an optional outline behind the digits. The outline is built as a
 * mask. The outline-stroked text goes into an ALPHA_8 bitmap, the letter shapes are cleared out of
 * it, and the remaining ring is drawn in the outline colour before the digits are drawn on top.
 * The 24-hour, am/pm and big-font flags live on the single shared instance, which other widgets
 * read to shift their own positions. A redraw is wanted whenever the hour or minute differs from
 * the last redraw, and otherwise the next one is scheduled for the start of the next minute.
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HourMinuteWidget extends AbstractWidget {
	private static final String TAG = HourMinuteWidget.class.getName();
    
	/**
	 * Created on the first getInstance call and reused after that, so the flags below persist
	 * across redraws.
	 */
	private static HourMinuteWidget singleton = null;
    
	private boolean format24h = true;	
	private boolean amPmIndicator = true;
	private boolean bigFont = false;
	
	public static HourMinuteWidget getInstance() {
		if (singleton == null)
			singleton = new HourMinuteWidget();
		return singleton;
	}
	
	protected float getAnimationDirection() {
		return 3.0f;
	}	
	
	@Override
	public Date getNextRedrawTime() {
		// redraw at the start of the next minute:
		if (lastRedraw != null && !wantRedraw()) {		
			Date now = new Date();		
			// Adding a minute and then zeroing the seconds gives the next minute boundary: at
			// 10:15:42 this is 10:16:42, which becomes 10:16:00.
			Date redrawTime = new Date(now.getTime() + 60 * 1000L);
			redrawTime.setSeconds(0);
			return redrawTime;
		} else
			return new Date();
		
    }
	
	public synchronized boolean is24hFormat() {
		return format24h;
	}
	
	public synchronized boolean isAmPmIndicator() {
		return amPmIndicator;
	}	
		
	public synchronized boolean isBigFont() {
		// In landscape this is always false, so every widget that checks it skips its 163-unit
		// downward shift.
		return (util.isPortraitOrientation() ? bigFont : false);
	}
	
	@Override
	public void redraw(Canvas canvas) {
		GregorianCalendar cal = new GregorianCalendar();
		
		SimpleDateFormat formatter = null;
		// The 12-hour pattern "hh" yields 01 to 12, so 13:05 shows as "01:05".
		String dateType = "HH:mm";		
		if (is24hFormat())
			formatter = new SimpleDateFormat(dateType);
		else
			formatter = new SimpleDateFormat("hh:mm");
		
		String displayText = formatter.format(cal.getTime()).toUpperCase();
				
		// For example, with offset 0 and factor 0.5 the baseline is at y = 278.5.
		y = ( 557.0f + getOffset() ) * util.getFactor();
		x = util.getScreenDimensions().x / 2.0f;
				
		// Hiding the connection info widget moves this widget up 45 units, the same shift the
		// other widgets apply, so they stay stacked together.
		if (!ConnectionInfoWidget.getInstance().isVisible())
			y -= 45 * util.getFactor();
		
		if (HourMinuteWidget.getInstance().isBigFont())
			y += 163 * util.getFactor();
				
        // query update animation:
		AnimationModifier aniMod = getAnimation();
			
		float fontSize = 718;
		// These sizes are unscaled. Even 718 / 1.06 ≈ 677 exceeds the 256 test below, so on KitKat
		// and newer the 0.12 stroke factor always applies here.
		if (isBigFont())
			fontSize = 920;
		if (!util.isPortraitOrientation())
			fontSize /= 1.06;
			
		Paint foreGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		foreGroundPaint.setAntiAlias(true);
		foreGroundPaint.setTextAlign(Paint.Align.CENTER);
		foreGroundPaint.setTypeface(util.getBoldFont());												
		foreGroundPaint.setTextSize(fontSize * util.getFactor());
				
		Paint outlinePaint = new Paint(foreGroundPaint);
		outlinePaint.setColor(getOutlineColor());
		outlinePaint.setAlpha((int) (getOutlineAlpha() * aniMod.f));
				
		// reduce outline width for large text on KitKat and newer:
		float hack = 1.0f;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && fontSize > 256)
			hack = 0.12f;  
				
		outlinePaint.setStrokeWidth(getOutlineWidth() * hack);
		outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// These are single letters drawn with the icon font at the same anchor as the digits. When
		// the indicator is off the string is empty, so those drawText calls draw nothing.
		String am_pm = "";
		if (isAmPmIndicator()) {	
			if (cal.get(Calendar.AM_PM) == Calendar.PM) {
				am_pm = "p";
			} else { 
				am_pm = "a";
			}
		}		
		
	    if (getOutlineWidth() > 0) {
			// draw outline when desired:
			
			Paint paintBitmap = new Paint(foreGroundPaint);
			
			// determine needed bitmap size:
			// measureText leaves out the stroke, which reaches past both ends of the text.
			int bw = (int) (outlinePaint.measureText(displayText) + 2 * getOutlineWidth());
			// The baseline sits 40 px above the bitmap's bottom, which is why the bitmap is later
			// placed at y - bh + 40, putting its baseline on y.
			int bh = (int) (2 * fontSize * util.getFactor());

			// create mask and paint with outline:				
			Bitmap bmpOutline = Bitmap.createBitmap( bw, bh, Bitmap.Config.ALPHA_8);
			Canvas cMask = new Canvas(bmpOutline);
			outlinePaint.setTypeface(util.getBoldFont());											
			// The text is centre-aligned and drawn at bw / 2, so the mask is centred on its own
			// width and is later offset by bw / 2 to centre it on aniMod.x.
			cMask.drawText(displayText, bw / 2, bh - 40, outlinePaint);
			outlinePaint.setTypeface(util.getIconFont());
			cMask.drawText(am_pm, bw / 2, bh - 40, outlinePaint);
								
			// remove foreground letters from mask:
			paintBitmap.setColor(Color.WHITE);
			paintBitmap.setAlpha(0);
			// SRC with alpha 0 overwrites the pixels under the letters with transparency, leaving
			// only the stroke ring outside the glyphs, so a translucent foreground colour does not
			// show the outline through it.
			paintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));				
			paintBitmap.setTypeface(util.getIconFont());			
			cMask.drawText(am_pm, bw / 2, bh - 40, paintBitmap);
			paintBitmap.setTypeface(util.getBoldFont());			
			cMask.drawText(displayText, bw / 2, bh - 40, paintBitmap);

			// draw mask: 					
			paintBitmap.setColor(getOutlineColor());
			// An ALPHA_8 bitmap is drawn tinted with the paint's colour, so this colour and alpha
			// give the outline its look.
			paintBitmap.setAlpha((int) (getOutlineAlpha() * aniMod.f));					
			canvas.drawBitmap(bmpOutline, aniMod.x - bw / 2, y - bh + 40, paintBitmap);				
		}
	    
		// draw digits:			      
		foreGroundPaint.setTypeface(util.getBoldFont());											
		foreGroundPaint.setColor(getFontColor());
		foreGroundPaint.setAlpha((int) (getFontAlpha() * aniMod.f));			
		// The digits are drawn last so they sit over the outline mask at the same anchor.
		canvas.drawText(displayText, aniMod.x, y, foreGroundPaint);					
		foreGroundPaint.setTypeface(util.getIconFont());
		canvas.drawText(am_pm, aniMod.x, y, foreGroundPaint);			
	}
	
	public synchronized void setIs24hFormat(boolean format24h) {
		this.format24h = format24h;
	}	

	public synchronized void setIsAmPmIndicator(boolean amPmIndicator) {
		this.amPmIndicator = amPmIndicator;
	}	
	
	public synchronized void setIsBigFont(boolean bigFont) {
		this.bigFont = bigFont;
	}		
	
	@Override
	public boolean wantRedraw() {
		boolean res = true;
		if (lastRedraw != null) {
			Date now = new Date();
			// Both fields are compared so that, for example, 10:15 and 11:15 still count as a
			// change.
			res = (lastRedraw.getMinutes() != now.getMinutes() || 
				     lastRedraw.getHours() != now.getHours());
		}
		return res;
	}
}
