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

/**
 * Widget, das die Jahresinformation zeigt
 */
public class YearWidget extends AbstractWidget {
	private static final String TAG = YearWidget.class.getName();
	
	private static YearWidget singleton = null;
	
	public static YearWidget getInstance() {
		if (singleton == null) {
			singleton = new YearWidget();
		}
		return singleton;
	}
	
	@Override
	protected float getAnimationDirection() {
		return -2.0f;
	}
	
	public void redraw(Canvas c) {
		
		y = ((getOffset() + 1236) * util.getFactor());
		x = util.getRightX();
		
		Date now = new Date();
		SimpleDateFormat s = new SimpleDateFormat("yyyy");
		
		// Y-Position anpassen, wenn die Connection-Info nicht angezeigt wird
		// bzw. die Uhr in großer Schrift gezeichnet wird
		if (!ConnectionInfoWidget.getInstance().isVisible())
			y -= 45 * util.getFactor();
		if (HourMinuteWidget.getInstance().isBigFont())
			y += 163 * util.getFactor();
		
		String text = s.format(now).toUpperCase();
		
		AnimationModifier animation = this.getAnimation();
		
		// Ab Android 4.4 wird die Outline bei großer Schrift schmaler gezeichnet
		float scaleFactor = 1;
		
		float fontSize = 362 * util.getFactor();  
		// Bei Bedarf skalieren
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && fontSize > 256) {
			scaleFactor = 0.2f;
		}
		Paint p = new Paint();
    	p.setAntiAlias(true);
    	// Right alignment means the x passed to drawText is where the text ends.
    	p.setTextAlign(Paint.Align.RIGHT);
    	p.setTypeface(util.getYearsFont());
    	p.setTextSize(fontSize);
		Paint pOutline = new Paint(p);
		pOutline.setColor(this.getOutlineColor());
		pOutline.setAlpha((int)(this.getOutlineAlpha()*animation.f));
		pOutline.setStrokeWidth(this.getOutlineWidth()*scaleFactor);
		pOutline.setStyle(Paint.Style.FILL_AND_STROKE);
		
		if (getOutlineWidth() > 0) {
			Paint mask = new Paint(p);
			
			// Erzeuge ein passendes Bitmap; breit genug, um alles zu halten.
			int bw = (int) pOutline.measureText(text) + 40;
			int bh = (int) (340* util.getFactor() * 2);
			
			Bitmap b = Bitmap.createBitmap(bw + 100, bh, Bitmap.Config.ALPHA_8);
			
			Canvas c2 = new Canvas(b);
			// The text ends at x = bw + 40 inside a bitmap bw + 100 wide, leaving 60 px spare on
			// the right.
			c2.drawText(text, bw + 40, bh - 40, pOutline);
			
			// Jetzt löschen wir den Text aus dem Bitmap heraus
              mask.setColor(Color.WHITE);
              mask.setAlpha(0);
              mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
              // SRC with alpha 0 clears the glyph fill, so only the stroked outline remains.
              c2.drawText(text, bw + 40, bh - 40, mask);
			
			// jetzt können wir erneut überschreiben
              mask.setColor(this.getOutlineColor());
              mask.setAlpha((int)(this.getOutlineAlpha()*animation.f));
              // Shifting by -(bw + 40) and +40 puts the text's right end at animation.x and its
              // baseline on y, matching the direct draw below.
              c.drawBitmap(b, animation.x - (bw + 40), y - bh + 40, mask);
		}
		
		// Malt den Text über die Kontur
		p.setColor(this.getFontColor());
		p.setAlpha((int)(this.getFontAlpha()*animation.f));
		c.drawText(text, animation.x, y, p);
	}
	
	public boolean wantRedraw() {
		if (lastRedraw != null) {
			// Aktualisieren, wenn im Gerät eine andere Jahresinformation steht
			Date now = new Date();
			// Compares only the year, so this redraws once the year changes.
			return (lastRedraw.getYear() != now.getYear());
		}
		return true;
	}
}
