/*
 * Draws a top-left status line with the connection type and operator name joined by "@", followed
 * by icon-font signal bars, or a not-available text when the phone has no service. Visibility is
 * not set directly: it follows the operator-name and connection-type flags, and their setters pass
 * the new visibility to util's telephony listening. A changed-flag starts true, is cleared by each
 * redraw() and is what wantRedraw() reports, so another caller must set it again to get the next
 * redraw. The optional outline is built in an alpha-only bitmap beneath the filled text.
 */
package com.pritator.lockWatchLight.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import com.pritator.lockWatchLight.Log;

public class ConnectionInfoWidget extends AbstractWidget {
	private static final String TAG = ConnectionInfoWidget.class.getName();
	private static ConnectionInfoWidget singleton = null;
	private static final int DELAY = 3000;
	/**
	 * Shown in place of type and operator whenever util reports no service.
	 */
	private String notAvailableText = "NOT AVAILABLE";
	/**
	 * True initially so the first wantRedraw() asks for a draw.
	 */
	private boolean connectionInfoChanged = true;
	private boolean showConnectionType = true;
	private boolean showOperatorName = true;
	private boolean showSignalStrength = true;
	
	public static ConnectionInfoWidget getInstance() {
		if (ConnectionInfoWidget.singleton == null)
			ConnectionInfoWidget.singleton = new ConnectionInfoWidget();
		
		return ConnectionInfoWidget.singleton;		
	}
	
	public String getNotAvailableText() {
		return this.notAvailableText;
	}
	
	public synchronized boolean hasConnectionInfoChanged() {
		return connectionInfoChanged;
	}
	
	public synchronized boolean isShowConnectionType() {
		return showConnectionType;
	}
	
	public synchronized boolean isShowOperatorName() {
		return showOperatorName;
	}
	
	public synchronized boolean isShowSignalStrength() {
		return showSignalStrength;
	}
	
	/**
	 * Hidden only when both operator name and connection type are off; signal strength alone does
	 * not make the widget visible.
	 */
	public boolean isVisible() {
		return (isShowOperatorName() || isShowConnectionType());
	}
	
	public void redraw(Canvas canvas) {
		// Baseline 45 pixels down at factor 1, with a 5-pixel margin from the left edge.
		y = (getOffset() + 45f)*util.getFactor();
		x = 5f + util.getLeftX();
		
		AnimationModifier animation = getAnimation();

		float scale = 1.0f;
		float fontSize = 70f*util.getFactor();	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (fontSize > 256f) {
				scale = 0.2f;
			} 
		}
		
		// Cleared before drawing, so a setConnectionInfoChanged(true) arriving while this method
		// runs still leaves a redraw pending.
		setConnectionInfoChanged(false);
		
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
        
								
		// When hidden, the baseline moves up 45 scaled pixels, e.g. to 0 at factor 1 and offset 0.
		if (getInstance().isVisible() == false) y = y - 45f*util.getFactor();
												
		// With service this gives "TYPE@OPERATOR" when both are shown, or just the one that is
		// enabled; without service it gives the not-available text.
		String conn = "";
		if (util.phoneHasService()) {
			conn = isShowConnectionType() ? util.getConnectionType() : "";
			if (isShowOperatorName()) {
				if (isShowConnectionType()) conn = conn + "@";
				conn = conn + util.getOperatorName();
			}
		} else {
			conn = getNotAvailableText();			
		}
		
		// A negative strength leaves the bar string empty.
		int signalStrength = util.getTelephonySignalStrength();
		
		String connIcon = "";
		if (signalStrength > -1) {
			if (isShowSignalStrength()) {			
				if (util.phoneHasService()) {
					// Four bar slots: e.g. strength 3 gives three full glyphs and one empty,
					// "2221".
					int numBarsEmpty = 4 - signalStrength;
					for (int i = 0; i < signalStrength; i++) {
						connIcon = connIcon + "2"; // full
					}
					for (int i = 0; i < numBarsEmpty; i++) {
						connIcon = connIcon + "1"; // empty
					}
				}
			}				
		} 
		
		// Bars start just past the text, 1% further than its measured width.
		int connIconOffset = (int)(fontPaint.measureText(conn) * 1.01f); // kleiner Abstand zwischen Text und Icons
		
		// The text is always drawn; connIcon holds bars only when signal strength is shown and
		// read.
	        	if (getOutlineWidth() > 0f) {
		            Paint envPaint = new Paint(fontPaint);	            
	            
		            // Five extra zero characters widen the bitmap to leave room for the bars.
		            int borderBitmapWidth = (int)(borderPaint.measureText(conn + "00000")) + 40;
	                int borderBitmapHeight = (int)(124f*2*util.getFactor()); 
	                
	                // The text is left-aligned at x 0 with its baseline 40 pixels above the
	                // bottom; drawing the bitmap at y - height + 40 maps that baseline back onto
	                // y.
	                Bitmap copy = Bitmap.createBitmap(borderBitmapWidth+100, borderBitmapHeight, Bitmap.Config.ALPHA_8);   
	                Canvas borderCanvas = new Canvas(copy);
	                borderCanvas.drawText(conn, 0f, borderBitmapHeight - 40, borderPaint);
	
	                borderPaint.setTypeface(util.getIconFont());
	                borderCanvas.drawText(connIcon, connIconOffset, borderBitmapHeight - 40, borderPaint);
	                
	                // Erasing text and bars with alpha 0 in SRC mode leaves only the outer stroke
	                // in the mask.
	                envPaint.setColor(Color.WHITE);
	                envPaint.setAlpha(0);
	                
	                envPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	                envPaint.setTypeface(util.getIconFont());
	                borderCanvas.drawText(connIcon, connIconOffset, borderBitmapHeight - 40, envPaint);
	                	                
	                envPaint.setTypeface(util.getMedFont());
	                borderCanvas.drawText(conn, 0f, borderBitmapHeight - 40, envPaint);	            
	
	                envPaint.setColor(getOutlineColor());	         
	                
	                //Paint Transparency
	                envPaint.setAlpha((int)(getOutlineAlpha()*animation.f));              
	                // Painted in the outline color, because an ALPHA_8 bitmap holds only coverage.
	                canvas.drawBitmap(copy, animation.x, y - borderBitmapHeight + 40, envPaint);
	        	}
					
	        	fontPaint.setTypeface(util.getMedFont());
	            fontPaint.setColor(getFontColor());
	            fontPaint.setAlpha((int)(getFontAlpha()*animation.f));
	            
	            // The fill is drawn after the outline so it sits inside the remaining ring.
	            canvas.drawText(conn, animation.x, y, fontPaint);
	            
	            fontPaint.setTypeface(util.getIconFont());
	            canvas.drawText(connIcon, animation.x + connIconOffset, y, fontPaint);
	}
	
	public synchronized void setConnectionInfoChanged(boolean connectionInfoChanged) {
		this.connectionInfoChanged = connectionInfoChanged;
	}
	
	/**
	 * Final and only logs an error, so visibility cannot be changed through this method.
	 */
	public final synchronized void setIsVisible(boolean visible) {
		Log.e(TAG, "setIsVisible() darf für ConnectionInfoWidget nicht aufgerufen werden. Die Sichtbarkeit wird durch setShowOperatorName() und setShowConnectionType() gesteuert.");
	}
	
	public void setNotAvailableText(String text) {
		this.notAvailableText = text;
	}
	
	/**
	 * Each change passes the resulting visibility to util, switching telephony listening on or off
	 * with it.
	 */
	public synchronized void setShowConnectionType(boolean showConnectionType) {
		this.showConnectionType = showConnectionType;
		util.setTelephonyManagerListening(this.isVisible());
	}
	
	public synchronized void setShowOperatorName(boolean showOperatorName) {
		this.showOperatorName = showOperatorName;
		util.setTelephonyManagerListening(this.isVisible());
	}
	
	/**
	 * Does not touch listening, since visibility does not depend on this flag.
	 */
	public synchronized void setShowSignalStrength(boolean showSignalStrength) {
		this.showSignalStrength = showSignalStrength;
	}
	
	/**
	 * True only until the next redraw() clears the flag.
	 */
	public boolean wantRedraw() {
		return hasConnectionInfoChanged();
	}
}
