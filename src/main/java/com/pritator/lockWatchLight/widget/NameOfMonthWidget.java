/*
 * Draws the full name of the current month, upper-cased and right-aligned at the screen's right
 * edge, with the same outline-mask technique as the time widget. The name comes from a "MMMM"
 * pattern in the locale supplied by util. The vertical position shifts with the visibility of the
 * connection info widget and with the time widget's big-font flag. A redraw is wanted only on the
 * first draw or when the month index has changed since the last redraw.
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

public class NameOfMonthWidget extends AbstractWidget {
	private static final String TAG = NameOfMonthWidget.class.getName();	
	
	private static NameOfMonthWidget singleton = null;
	
	public static NameOfMonthWidget getInstance() {
		if (singleton == null)
			singleton = new NameOfMonthWidget();
		return singleton;
	}
	
	protected float getAnimationDirection() {
		return 3.0f;
	}
	
	@Override
	public void redraw(Canvas canvas) {		
		// The base position is 960 units plus the offset, and is then adjusted by the same shifts
		// the time widget applies.
		y = (960.0f + getOffset()) * util.getFactor();
		x = util.getRightX();
							
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM", util.getLocale());
		
		if (!ConnectionInfoWidget.getInstance().isVisible())
			y -= 45 * util.getFactor();
		
		if (HourMinuteWidget.getInstance().isBigFont())
			y += 163 * util.getFactor();
		
		String displayText = formatter.format(date).toUpperCase();
		
		AnimationModifier aniMod = getAnimation();
				
		// The stroke reduction only applies when the scaled size exceeds 256. At factor 1.0 the
		// size is 230 and the factor stays 1.0, while at factor 1.2 the size is 276 and 0.2 is
		// used.
		float textSize = 230 * util.getFactor();
		Paint foreGroundPaint = new Paint();
		foreGroundPaint.setAntiAlias(true);
		foreGroundPaint.setTextAlign(Paint.Align.RIGHT);
		foreGroundPaint.setTypeface(util.getMedFont());												
		foreGroundPaint.setTextSize(textSize);
				
		Paint outlinePaint = new Paint(foreGroundPaint);
		outlinePaint.setColor(getOutlineColor());
		outlinePaint.setAlpha((int) (getOutlineAlpha() * aniMod.f));
		
		// reduce outline width for large text on KitKat and newer:
		float hack = 1.0f;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && textSize > 256)
			hack = 0.2f;  
				
		outlinePaint.setStrokeWidth(getOutlineWidth() * hack);
		outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
						
	    if (getOutlineWidth() > 0) {
			// draw outline when desired:
			
			Paint paintBitmap = new Paint(foreGroundPaint);
			
			// determine needed bitmap size:
			int bw = (int) outlinePaint.measureText(displayText) + 40;
			int bh = (int) (2 * 340 * util.getFactor());

			// create mask and paint with outline:				
			Bitmap bmpOutline = Bitmap.createBitmap( bw + 100, bh, Bitmap.Config.ALPHA_8);
			Canvas cMask = new Canvas(bmpOutline);
			cMask.drawText(displayText, bw + 40, bh - 40, outlinePaint);
								
			// remove foreground letters from mask:
			paintBitmap.setColor(Color.WHITE);
			paintBitmap.setAlpha(0);
			paintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));				
			cMask.drawText(displayText, bw + 40, bh - 40, paintBitmap);					

			// draw mask: 					
			paintBitmap.setColor(getOutlineColor());
			paintBitmap.setAlpha((int) (getOutlineAlpha() * aniMod.f));					
			// Subtracting bw + 40 puts the mask's text anchor exactly on aniMod.x, where the
			// foreground text is right-aligned.
			canvas.drawBitmap(bmpOutline, aniMod.x - (bw + 40), y - bh + 40, paintBitmap);				
		}
		
		// draw text:			      
		foreGroundPaint.setColor(getFontColor());
		foreGroundPaint.setAlpha((int) (getFontAlpha() * aniMod.f));			
		canvas.drawText(displayText, aniMod.x, y, foreGroundPaint);							
	}
	
	@Override
	public boolean wantRedraw() {
		boolean res = true;
		if (lastRedraw != null) {
			Date now = new Date();
			// Only the month index (0 to 11) is compared, so day and year changes within a month
			// do not trigger a redraw.
			res = (lastRedraw.getMonth() != now.getMonth());
		}
		return res;
	}
}
