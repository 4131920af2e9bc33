/*
 * Draws an HSV color picker: a square whose horizontal axis is saturation and vertical axis is
 * value, tinted by the current hue, beside a vertical hue strip. Touch drags move either the hue
 * pointer or the color pointer, rebuild currentColor from hue, saturation and value, redraw, and
 * push the color to the popup's RGB fields. The constructor and updateColor go the other way
 * through initColors and positionFromColor, turning a color into pointer positions. Both paths
 * share the hue, saturation and value fields, so a hue change keeps the saturation and value last
 * picked.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;

public class Aj_ColorPickerView extends View {

	/**
	 * Color the picker starts from; initColors reads this field rather than its argument, so
	 * updateColor sets it first.
	 */
	public int  startHEXColor;
	
	private Point  touchPosition = null;
	/**
	 * Top-left corner of the color pointer bitmap: the chosen point shifted up and left by half
	 * the bitmap width, so the bitmap centers on it.
	 */
	private final Point currentColorPointerPosition = new Point(0,0);
	private int huePointerY = 0; // y position of the hue pointer
	
	private int currentColor, currentHue; // current selected color and its pure hue color
	private int tmpHue ; // temp hue value while color picker is running
	private float tmpSat, tmpVal; // temp saturation and value of currently
									// edited color
	private float currentSat, currentVal;
	private final Rect mainPicker;
	private final Rect mainBWPicker; // "Black and White" rectangle to show color change
									// of main picker
	private final Rect huePicker; // hue selection strip on the right
	public Bitmap huePointer, colorPointer;
    /**
     * Its y is both the side of the square picker and the height of the hue strip; its x is the
     * right edge of the strip.
     */
    public Point rectSize;
    public float deviceDensity;
	public int newColorFromRGB;

	private final Canvas canvas;
	private final Paint hueGradient, valueGradient, huePointerPaint, colorPointerPaint;
	private Paint saturationGradient;
	
	public Aj_ColorPickerView(Context context, final Point rectSize,
			final int startHEXColor) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.startHEXColor = startHEXColor;
		
		deviceDensity = getContext().getResources().getDisplayMetrics().density;

		mainPicker = new Rect(0, 0, rectSize.y, rectSize.y);
		mainBWPicker = new Rect(0, 0, rectSize.y, rectSize.y);
		// The hue strip starts 20 dp right of the square, and a touch in that gap changes neither
		// pointer.
		huePicker = new Rect((int) (rectSize.y + 20 * deviceDensity), 0, rectSize.x, rectSize.y);
		huePointer = BitmapFactory.decodeResource(this.getResources(), R.drawable.huepointer);
		colorPointer = BitmapFactory.decodeResource(this.getResources(), R.drawable.colorpointer);
		
		this.rectSize = rectSize;
		canvas = new Canvas();
		
		hueGradient = new Paint(){
			{
				// Hues 0 to 359 run from top to bottom.
				setShader(new LinearGradient(0, 0, 0, rectSize.y,
						hueColors(), null, Shader.TileMode.CLAMP));
				setStrokeWidth(2);
				setDither(true);
			}
		};
		
		valueGradient = new Paint(){
			{
				setShader(new LinearGradient(0, 0, 0, rectSize.y,
						Color.TRANSPARENT, Color.BLACK,Shader. TileMode.CLAMP));
				setStrokeWidth(2);
				setDither(true);
			}
		};
		
		huePointerPaint = new Paint();
		
		colorPointerPaint = new Paint();
		
		 initColors(startHEXColor);
	}

	
	private void colorFromTouch(final Point pos) {

		int factor = colorPointer.getWidth() / 2;

		// The point is clamped in place to the square, so a drag outside it pins the pointer to
		// the nearest edge.
		if (pos.x <= 0) {pos.x = 0;}
		if (pos.x >= rectSize.y) {pos.x = rectSize.y;}
		if (pos.y <= 0) {pos.y = 0;}
		if (pos.y >= rectSize.y) {pos.y = rectSize.y;}
		
		currentColorPointerPosition.x = pos.x - factor;
		currentColorPointerPosition.y = pos.y - factor;

		// Hue comes from the strip pointer's height, not from this touch.
		tmpHue =  (int)(huePointerY * 360f / huePicker.height());
		// Saturation grows left to right and value falls top to bottom: in a 240 px square, a
		// touch at (120, 60) gives saturation 0.5 and value 0.75.
		currentSat = (1 /(float) rectSize.y) * pos.x;
		currentVal = 1 - (1 /(float) rectSize.y) * pos.y;

		currentColor = Color.HSVToColor(0xFF, new float[] { tmpHue, currentSat,
				currentVal });
	}

	private void doDraw(final Canvas canvas) {

		canvas.drawColor(Color.BLACK);
		
		// Rebuilt on each draw because its end color follows currentHue.
		saturationGradient = new Paint(){
			{
				setShader(new LinearGradient(0, 0, rectSize.y, 0,
						0xffffffff, currentHue, Shader.TileMode.CLAMP));
				setStrokeWidth(2);
				setDither(true);}
		};

		canvas.drawRect(mainPicker, saturationGradient);
		canvas.drawRect(huePicker, hueGradient);
		// Drawn after the saturation layer so its transparent-to-black fade darkens that layer
		// from top to bottom, forming the value axis.
		canvas.drawRect(mainBWPicker, valueGradient);
		// The hue pointer's right edge sits at the strip's left edge, centered vertically on
		// huePointerY.
		canvas.drawBitmap(huePointer, (rectSize.y + 20 * deviceDensity) - huePointer.getWidth(), huePointerY - huePointer.getHeight()/2, huePointerPaint);
		canvas.drawBitmap(colorPointer, currentColorPointerPosition.x, currentColorPointerPosition.y, colorPointerPaint);
		
	}

	public int getCurrentColor() {

		return currentColor;
	}

	private int[] hueColors() {
		final int[] hue = new int[360];
		for (int i = hue.length - 1; i >= 0; i--) {
				hue[i] = Color.HSVToColor(new float[] { i, 1f, 1f });

		}
		return hue;
	}

	private void hueFromTouch(final float pos) {

		final Rect r = huePicker;
		final float height = r.height();

		float y;
		if (pos < r.top) {
			y = 0f;
		} else if (pos > r.bottom) {
			y = height;
		} else {
			y = pos - r.top;
		}
		
		huePointerY = (int) y;
		// The position is clamped to the strip, then scaled to degrees: in a 240 px strip, y = 120
		// gives hue 180.
		tmpHue = (int) (y * 360f / height);
		
		// currentHue is the pure, fully saturated hue that colors the square's gradient, while
		// currentColor keeps the saturation and value last picked.
		currentHue = Color.HSVToColor(0xFF, new float[] { tmpHue, 1f, 1f });
		currentColor = Color.HSVToColor(new float[] { tmpHue, currentSat, currentVal });
	}

    private void initColors(int c){
        float hsv[] = new float[3];
        currentColor = newColorFromRGB = startHEXColor;
        Color.colorToHSV(startHEXColor, hsv);
            // Hue is cut to whole degrees.
            tmpHue = (int) hsv[0];
            currentHue = Color.HSVToColor(0xFF, new float[]{tmpHue, 1f, 1f});
            currentSat = hsv[1];
            currentVal = hsv[2];
        positionFromColor(hsv);
    }

	@Override
	protected void onDraw(final Canvas canvas) {

		super.onDraw(canvas);
		doDraw(canvas);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 
		// Only drags change the color, but for every action, including down and up, the current
		// color is still sent to the popup's RGB fields. That needs an AJ_ColorPickerPopUp to have
		// been built, so that getInstance has one to return.
		switch(event.getAction()) {
		case MotionEvent.ACTION_MOVE: // touch drag
			
			touchPosition = new Point((int)event.getX(), (int)event.getY());

	        if (touchPosition != null && touchPosition.x > (rectSize.y + 20 * deviceDensity)) {
	        	hueFromTouch(touchPosition.y);   	
	        }
			
	        
	        if (touchPosition != null && touchPosition.x < rectSize.y) {
	        	colorFromTouch(touchPosition);
	        }	        
	        
	        invalidate();

			break;}
		
        // update  the edit text values for RGB setting
		AJ_ColorPickerPopUp.getInstance().updateRGB(currentColor);

		// Returning true consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	private void positionFromColor(final float hsv[])
	{
		// The cast applies to the hue before the multiply, so the hue position is integer math:
		// hue 180 in a 240 px strip gives y 120. The saturation and value lines invert the mapping
		// in colorFromTouch, minus half the pointer width.
		int factor = colorPointer.getWidth() / 2;
		
		// Converting true color to x and y position
		huePointerY =  (int) hsv[0] * rectSize.y/360 ;
		currentColorPointerPosition.x = (int)(currentSat * rectSize.y) - factor;
		currentColorPointerPosition.y =(int)((1 - currentVal) * rectSize.y) - factor;
		Log.d("ttom", "hsv:" + hsv);
	}
	
	public void updateColor(int newcolor){
		// startHEXColor must be set before initColors, which reads it; invalidate then redraws the
		// view with the new pointers.
		startHEXColor = newcolor;
		newColorFromRGB = newcolor;
		currentColor = newcolor;
		initColors(newcolor);
		invalidate();
		
	}
}
