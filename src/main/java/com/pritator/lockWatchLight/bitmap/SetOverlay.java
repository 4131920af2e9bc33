/*
 * Shows a downscaled copy of a chosen image on a SurfaceView and lets the user drag and resize a
 * crop rectangle over it. The crop corners are published, in the original image's pixel
 * coordinates, through static fields. Construction resets the rectangle and starts ResizeImage,
 * which decodes and scales the file off the UI thread; when it completes, it calls createImage,
 * which starts ViewThread to call doDraw in a loop. doDraw rebuilds the rectangle from static edge
 * values and offsets, paints the dimmed surround and corner pickers, rebuilds the four corner
 * touch areas and refreshes the static crop coordinates. onTouchEvent edits those same static
 * values, so each touch change shows up on the next frame.
 */
package com.pritator.lockWatchLight.bitmap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritator.lockWatchLight.Log;
import com.pritator.lockWatchLight.R;

import java.io.File;

public class SetOverlay extends SurfaceView  implements SurfaceHolder.Callback {

	public static float screenAspectMulti = 2;
	private final Context c;
	public  Boolean img = false;
	/**
	 * Crop corners in pixels of the original, unsampled image, recomputed by getXYCor on every
	 * drawn frame.
	 */
	public  static int cropXstart;		//real crop corners -> x start
	public  static int cropYstart;			// y start
	public  static int cropXend;			// x end
	public  static int cropYend;			// y end
	public  static String xycor;
	/**
	 * Replaced in the constructor by the path from OverlayActivity.getURI(); ResizeImage decodes
	 * whatever this holds.
	 */
	public  String filename = "/mnt/sdcard/wpclock/1.png";
	public  int testvar = 1;
	public int bitmapHeightOrg;
	private Bitmap bitmapOrg;
	private int bitmapWidthOrg;
	private float orgSizeBitmapHeight;
	private float orgSizeBitmapWidth;
	private int layoutHeight;
	private int layoutWidth;
	private int actWidth;
	private float scaleNenner;
	private float screenAspectDisplay;
	/**
	 * Horizontal stretch factor. ResizeImage sets it to twice the display's short side over its
	 * long side, e.g. 1080x1920 gives 1.125. In crop mode 0 the horizontal edges are multiplied by
	 * it, so a rectangle whose edge differences are equal is drawn this many times wider than
	 * tall.
	 */
	private static float screenAspect;
	/**
	 * Crop edges before the shared offset dx/dy is added; in mode 0 the left and right values are
	 * also multiplied by screenAspect when the drawn rectangle is built.
	 */
	private static float scalerectTop;
	private static float scalerectBottom;
	private static float scalerectLeft;
	private static float scalerectRight;
	/**
	 * Anchors captured on ACTION_DOWN over a corner: the vertical edge here and the horizontal
	 * edge in corGetHelp. Mode 0 uses them to move both edges by the same amount, and ACTION_UP
	 * resets them.
	 */
	private static float lastCorFromRect = 0;
	private static float corGetHelp = 0;		//gets every value of the remaining coordinate to the screen
	private static int multiRect = 0;		//half of the shorter bitmap side, places the initial rect
	/**
	 * Only values 0 and 1 are handled by the switches in this class; with any other value, the
	 * rectangle and offsets stay as they are.
	 */
	public static int  cropModus = 3;		//0=Landscape 1=Square 2=Portrait
								 
	/**
	 * Offset saved at the last ACTION_UP, so a new drag continues from where the previous one left
	 * the rectangle.
	 */
	private static float mLastXup = 0;
	private static float mLastYup = 0;
	
	/**
	 * Finger position recorded on ACTION_DOWN inside the rectangle; a drag's travel is measured
	 * from it.
	 */
	private static float mLastX = 0;
	private static float mLastY = 0;
	
	/**
	 * Translation added to all four edges when the whole rectangle is dragged.
	 */
	private static float dx = 0f;
    private static float dy = 0f;
    public static boolean drawInner;			//draw a Rect inside
	/**
	 * Which corner is being dragged; each handler sets the other three false, and all are false
	 * while the whole rectangle moves.
	 */
	private boolean scalingRectRightBottom;
	private boolean scalingRectLeftTop;
	private boolean scalingRectRightTop;
	private boolean scalingRectLeftBottom;
	
    /**
     * Used as a minimum edge length in scalerect units: it is the start size of a new rectangle
     * and the smallest height (and, in mode 1, width) a corner drag may reach.
     */
    private static final float maxRectSize = 100f;
    
    /**
     * Clears drag state and places a 100-unit rectangle at a quarter of the bitmap's shorter side
     * (multiRect is half of it), e.g. multiRect 270 gives top 135 and bottom 235. It reads
     * multiRect and screenAspect, so ResizeImage calls it again once those hold the loaded image's
     * values.
     */
    public static void initRect(){
    	corGetHelp = 0;
    	lastCorFromRect =0;
    	mLastXup = 0;
		mLastYup = 0;
		mLastX=0;
		mLastY=0;
		dx = 0f;
	    dy = 0f;
    	scalerectTop = (float)(multiRect*0.5);
    	scalerectBottom = (float)(multiRect*0.5)+maxRectSize;
    	scalerectLeft = (float)(multiRect*0.5*screenAspect);
    	scalerectRight = (float)(multiRect*0.5)*screenAspect+maxRectSize;

    	Log.v("cropdebug", "screenAspect variablke "+screenAspect);
    }
        
	/**
	 * Rectangle as drawn and hit-tested, in bitmap pixels; setCropRectSize rebuilds it from the
	 * scalerect values on each frame.
	 */
	private final RectF cropRect = new RectF();
	/**
	 * Dashed guide spanning the middle half of the crop width and reaching 2px above and below it;
	 * it is drawn only when drawInner is set.
	 */
	private final RectF cropRectInner = new RectF();
	private Bitmap sizePicker;
	private final int strokePicker = 6;
		
	/**
	 * Rebuilt in doDraw on every frame as 100px squares centred 25px diagonally outside each
	 * corner.
	 */
	private Rect touchRectRightBottom;	//4 rects to catch touch events
	private Rect touchRectLeftTop;
	private Rect touchRectRightTop;
	private Rect touchRectLeftBottom;
	
	/**
	 * True while the whole rectangle is being dragged; set by a down event inside the rectangle's
	 * interior.
	 */
	private boolean moving = false;
	
	/**
	 * Returns the most recently constructed instance, which the constructor assigns.
	 */
	public static SetOverlay getInstance() {
		return singleton;
	}
	
	/**
	 * The rectangle is reset before the bitmap exists, so this first initRect uses whatever
	 * multiRect and screenAspect hold already; ResizeImage recomputes both and calls initRect
	 * again.
	 */
	public SetOverlay(final Context context, AttributeSet attrs) {
		super(context);
		c = context;
		singleton = this;
		final String f = OverlayActivity.getURI();
		filename = f;
		SetOverlay.cropModus = 0;
		initRect();
		setCropRectSize();

		// Decoding runs off the UI thread; drawing starts only after it finishes and calls
		// createImage.
		new ResizeImage().execute(f);
		
	}	
	
	public void checkRectSize(){
		int borderMatch = (int) cropRect.width();
		int rsWidth = mBitmap.getWidth()/3;
	}

	private Bitmap mBitmap;
    private ViewThread mThread;
    /**
     * Called from onPostExecute once mBitmap exists. The thread starts here rather than waiting
     * for surfaceCreated; until the surface exists, lockCanvas returns null and the loop simply
     * skips drawing.
     */
    void createImage(){
                
        getHolder().addCallback(this);
        mThread = new ViewThread(getHolder(),this);
        //this is needed to get focus at all	
        setFocusable(true);
	mThread.start();
    };
    
    
    /**
     * Offsets that centre the bitmap in the layout: offsetSurfacex is the vertical one and
     * offsetSurfacey the horizontal one. onTouchEvent subtracts them to bring touches into bitmap
     * coordinates.
     */
    private int offsetSurfacex;
    private int offsetSurfacey;
    
    /**
     * Runs on ViewThread for every frame. The canvas is translated first, so everything after it,
     * including cropRect and the touch areas, is in bitmap pixels. Example: a 720x1000 layout with
     * a 720x540 bitmap gives a vertical offset of 230 and a horizontal one of 0.
     */
    protected void doDraw(Canvas canvas) {
    	
    offsetSurfacex = (this.layoutHeight- mBitmap.getHeight())/2;
    offsetSurfacey = (this.layoutWidth - mBitmap.getWidth())/2;

    canvas.translate(offsetSurfacey, offsetSurfacex);
	canvas.save();
	Path path = new Path();
	Path pathInnerRect = new Path();
	
	final Paint mOutlinePaint = new Paint();
	final Rect viewDrawingRect = new Rect();
		
	
	mOutlinePaint.setStrokeWidth(strokePicker);
	mOutlinePaint.setStyle(Paint.Style.STROKE);
	mOutlinePaint.setAntiAlias(true);
	mOutlinePaint.setColor(Color.WHITE);
	
	final Paint paint = new Paint();
	paint.setStrokeWidth(strokePicker);
	paint.setColor(Color.WHITE);
	paint.setStyle(Paint.Style.STROKE);

	getCropModus();
	
	// Brings the drawn rectangle up to date with the latest touch edits before anything below uses
	// it.
	setCropRectSize();
	
	int xSizePicker =0;
	int ySizePicker = 0;
	int xSizePickerWidth = 0;
	int ySizePickerWidth = 0;
	int xSizePickerWidthRight = 0;
	int ySizePickerWidthBottom = 0;
	xSizePicker = (int) cropRect.right;
	ySizePicker = (int) cropRect.bottom;
	xSizePickerWidth =(int) cropRect.left;
	ySizePickerWidth = (int) cropRect.top;
	xSizePickerWidthRight = (int) cropRect.right;
	ySizePickerWidthBottom = (int) cropRect.bottom;
	
	// The dimming covers only the bitmap's own area, not the black margins around it.
	viewDrawingRect.bottom = mBitmap.getHeight();
	viewDrawingRect.top = 0;
	viewDrawingRect.left = 0;
	viewDrawingRect.right = viewDrawingRectWidth;
	
	Paint mFocusPaint = new Paint();
	Paint makeTouchRectPaint = new Paint();
	final Paint innerCropRect = new Paint();
	innerCropRect.setStrokeWidth(1);
	innerCropRect.setColor(Color.WHITE);
	innerCropRect.setStyle(Paint.Style.STROKE);
	innerCropRect.setPathEffect(new DashPathEffect(new float[]{15,5,15,5}, 12));
	
	
	
    // Fully transparent, so the touch areas are drawn invisibly.
    makeTouchRectPaint.setARGB(0, 0, 0, 0);
	
	 
    // Semi-transparent black that darkens the image outside the crop.
    mFocusPaint.setARGB(160, 0, 0, 0);
	
	
	
    canvas.drawColor(Color.BLACK);
	canvas.drawBitmap(mBitmap, 0, 0, paint);

	
	path.addRect(new RectF(cropRect), Path.Direction.CW);
	if(drawInner){
	pathInnerRect.addRect(new RectF(cropRectInner), Path.Direction.CW);
	canvas.drawRect(cropRectInner, innerCropRect);
	}
	// Clipping out the crop rectangle makes the following fill darken only what lies outside the
	// crop.
	canvas.clipPath(path, Region.Op.DIFFERENCE);

	canvas.drawRect(viewDrawingRect, mFocusPaint);
	
	canvas.drawPath(path, mOutlinePaint);
	// Restore removes the clip; the translation stays because it was applied before save.
	canvas.restore();
	

	// Each touch area is shifted 25px outward and is 100px wide, so it still covers its corner
	// while reaching beyond it.
	touchRectRightBottom = makeTouchRect(xSizePicker+25,ySizePicker+25);
	touchRectLeftTop = makeTouchRect(xSizePickerWidth-25,ySizePickerWidth-25);
	touchRectRightTop = makeTouchRect(xSizePickerWidthRight+25,ySizePickerWidth-25);
	touchRectLeftBottom = makeTouchRect(xSizePickerWidth-25,ySizePickerWidthBottom+25);
	// Centres each picker bitmap on its corner.
	float offset = sizePicker.getHeight()/2;
	canvas.drawBitmap(sizePicker,xSizePicker-offset, ySizePicker-offset, null);
	canvas.drawBitmap(sizePicker,xSizePickerWidth-offset, ySizePickerWidth-offset, null);
	canvas.drawBitmap(sizePicker,xSizePickerWidthRight-offset, ySizePickerWidth-offset, null);
	canvas.drawBitmap(sizePicker,xSizePickerWidth-offset, ySizePickerWidthBottom-offset, null);
	
	canvas.drawRect(touchRectRightBottom, makeTouchRectPaint);
	canvas.drawRect(touchRectLeftTop, makeTouchRectPaint);
	canvas.drawRect(touchRectRightTop, makeTouchRectPaint);
	canvas.drawRect(touchRectLeftBottom, makeTouchRectPaint);
	
	// Keeps the static crop coordinates in step with the rectangle just drawn.
	getXYCor();

};

	/**
	 * Returns the shorter side of the crop layout. A landscape or square layout always takes a
	 * height branch and a portrait one a width branch, whatever the bitmap's shape; equal sides
	 * reach both and give the same number. It also stores the bitmap's longer side in scaleNenner,
	 * the divisor its caller uses.
	 */
	public int getCorrectDimension() {
		this.scaleNenner = Math.max(this.bitmapWidthOrg, this.bitmapHeightOrg);
		
		if (this.layoutWidth >= this.layoutHeight && this.bitmapHeightOrg >= this.bitmapWidthOrg){
			this.actWidth = this.layoutHeight;
		}
		if (this.layoutWidth >= this.layoutHeight && this.bitmapHeightOrg <= this.bitmapWidthOrg && this.layoutHeight <= this.bitmapHeightOrg){
			this.actWidth = this.layoutHeight;
		}
		if (this.layoutWidth >= this.layoutHeight && this.bitmapHeightOrg <= this.bitmapWidthOrg && this.layoutHeight >= this.bitmapHeightOrg){
			this.actWidth = this.layoutHeight;
		}
		if (this.layoutWidth <= this.layoutHeight && this.bitmapHeightOrg >= this.bitmapWidthOrg){
			this.actWidth = this.layoutWidth;
		}
		if (this.layoutWidth <= this.layoutHeight && this.bitmapHeightOrg <= this.bitmapWidthOrg){
				this.actWidth = this.layoutWidth;	
		}
		return this.actWidth;
	}
	
	private static SetOverlay singleton = null; 
	
	public int getCropModus() {
		return cropModus;
	}


	private boolean fromUp = true;
	/**
	 * Width of the dimmed area, set to the scaled bitmap's width by ResizeImage.
	 */
	private int viewDrawingRectWidth = 0;
	
	/**
	 * Maps the drawn rectangle back to original-image pixels by the ratio of original to shown
	 * size. Both ratios come from one sample size and one uniform scale, so they differ only by
	 * rounding. Example: a 4000x3000 image sampled by 4 and scaled to 720x540 gives ratios near
	 * 5.56, so a left edge at 100 maps to 555.
	 */
	public void getXYCor(){
		final float ratioHeight = this.orgSizeBitmapHeight / mBitmap.getHeight();
		final float ratioWidth = this.orgSizeBitmapWidth / mBitmap.getWidth();
		
			cropYstart = (int)(cropRect.top * ratioWidth);
			cropXstart = (int)(cropRect.left * ratioHeight);
			cropXend = (int)(cropRect.right * ratioHeight);
			
			cropYend = (int)(cropRect.bottom * ratioWidth);
			
	}
	
	public Rect makeTouchRect(int xpos, int ypos){
		Rect touchRect = new Rect();
		touchRect.top = ypos-50;		// Point is mid of rect +-50 -> 100px width/height
		touchRect.bottom = ypos+50;
		touchRect.left = xpos-50;
		touchRect.right = xpos+50;
		
		return touchRect;
	}
	
	
	/**
	 * Always consumes the event. A down inside the rectangle (inset 20px) starts a move, and a
	 * down on a corner area starts a resize of that corner; move events then update either dx/dy
	 * or that corner's edges. Up ends the gesture and keeps the offset.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float posx = event.getX()-offsetSurfacey;
		float posy = event.getY()-offsetSurfacex;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A move is applied only while the finger stays 20px inside the current rectangle;
			// once it leaves, further move events do nothing until the next down.
			if(moving && posx < cropRect.right-20 &&
			posx > cropRect.left+20 &&
			posy < cropRect.bottom-20 &&
			posy > cropRect.top+20){
				scalingRectRightBottom = false;
				scalingRectLeftTop = false;
				scalingRectRightTop = false;
				scalingRectLeftBottom = false;
				moving=true;
					switch(cropModus){
						// The new offset is the saved offset plus travel since the down point:
						// saved dx 0, down at x 200 and finger at 230 give dx 30. The clamps then
						// keep each drawn edge at least 3px inside the bitmap, scaling horizontal
						// edges by screenAspect as setCropRectSize does.
						case 0 : 	dx = posx - (mLastX-mLastXup);
							 		dy = posy - (mLastY-mLastYup);
									dy = (dy+scalerectTop<3) ? -scalerectTop+3 : dy;
									dx = (dx+scalerectLeft*screenAspect<3) ? - (scalerectLeft*screenAspect)+3 : dx;
									dx = (scalerectRight*screenAspect+dx>mBitmap.getWidth()-3)? (mBitmap.getWidth()-scalerectRight*screenAspect)-3 : dx;
									dy = (scalerectBottom+dy>mBitmap.getHeight()-3)  	?(mBitmap.getHeight()-scalerectBottom)-3 : dy;
									break;
						// Same as mode 0, but without the screenAspect factor on horizontal edges.
						case 1 : 	dx = posx - (mLastX-mLastXup);
									dy = posy - (mLastY-mLastYup);
									dy = (dy+scalerectTop<3) ? -scalerectTop+3 : dy;
									dx = (dx+scalerectLeft<3) ? - scalerectLeft+3 : dx;
									dx = (scalerectRight+dx>mBitmap.getWidth()-3)? (mBitmap.getWidth()-scalerectRight)-3 : dx;
									dy = (scalerectBottom+dy>mBitmap.getHeight()-3)  ? (mBitmap.getHeight()-scalerectBottom)-3 : dy;
									break;
									
					}
			}
			if( moving == false && 
				scalingRectRightBottom == true){
					scalingRectLeftBottom = false;
					scalingRectRightTop = false;
					scalingRectRightBottom = true;
					scalingRectLeftTop = false;
					moving=false;
					switch(cropModus){
						// The bottom follows the finger, and the right edge moves by the same
						// amount in scalerect units, so the drawn ratio holds. Example: bottom
						// anchor 235, right anchor 251.875 and finger y 285 with dy 0 give bottom
						// 285, helper -50 and right 301.875.
						case 0:		scalerectBottom = posy-dy;
									float scaleRecthelper = lastCorFromRect-scalerectBottom;
									scalerectRight = corGetHelp-scaleRecthelper;
									// Keep the height at least maxRectSize, then re-derive the
									// right edge so the ratio still holds.
									if(scalerectBottom+dy<scalerectTop+dy+maxRectSize){
										scalerectBottom = scalerectTop+maxRectSize;
										scaleRecthelper = lastCorFromRect-scalerectBottom;
										scalerectRight = corGetHelp-scaleRecthelper;
									}
									if(scalerectBottom+dy>mBitmap.getHeight()-3){
										scalerectBottom = (mBitmap.getHeight()-3)-dy;
										scaleRecthelper = lastCorFromRect-scalerectBottom;
										scalerectRight = corGetHelp-scaleRecthelper;
									}
									// If the right edge would pass the bitmap's right border,
									// clamp it there and derive the bottom back from it, so the
									// ratio takes priority over the finger.
									if(scalerectRight*screenAspect+dx>mBitmap.getWidth()-3){
										scalerectRight = ((mBitmap.getWidth()-dx)-3)/screenAspect;
										scaleRecthelper = lastCorFromRect+scalerectRight;
										scalerectBottom = scaleRecthelper-corGetHelp;
									}
									break;
									
						// Free resize: each edge follows the finger on its own, bounded by the 3px
						// border and the minimum size on both axes.
						case 1 :	scalerectBottom = posy-dy;
									scalerectRight = posx-dx;
									if(scalerectBottom+dy<scalerectTop+dy+maxRectSize){
										scalerectBottom = scalerectTop+maxRectSize;
									}
									if(scalerectBottom+dy>mBitmap.getHeight()-3){
										scalerectBottom = (mBitmap.getHeight()-3)-dy;
									}
									if(scalerectRight+dx>mBitmap.getWidth()-3){
										scalerectRight = (mBitmap.getWidth()-3-dx);
									}
									if(scalerectRight+dx-maxRectSize<scalerectLeft+dx){
										scalerectRight = scalerectLeft+maxRectSize;
									}
									break;
					}
			}
			if( moving == false && 
				scalingRectLeftTop == true){
					scalingRectLeftBottom = false;
					scalingRectRightTop = false;
					scalingRectRightBottom = false;
					scalingRectLeftTop = true;
					moving=false;
					switch(cropModus){
						// The top follows the finger and the left edge moves by the same amount,
						// so dragging up also moves the left edge outward.
						case 0 : 	scalerectTop = posy-dy;
									float scaleRecthelper = lastCorFromRect-scalerectTop;
									scalerectLeft = corGetHelp-scaleRecthelper;
									if(scalerectTop+dy+maxRectSize>scalerectBottom+dy){
										scalerectTop = (scalerectBottom-maxRectSize);
										scaleRecthelper = lastCorFromRect-scalerectTop;
										scalerectLeft = corGetHelp-scaleRecthelper;
									}
									if(scalerectTop+dy<3){
										scalerectTop = 3-dy;
										scaleRecthelper = lastCorFromRect-scalerectTop;
										scalerectLeft = corGetHelp-scaleRecthelper;
									}
									// A clamped left edge is divided by screenAspect because
									// setCropRectSize multiplies it back; the top is then
									// re-derived from it.
									if(scalerectLeft*screenAspect+dx<3){
										scalerectLeft = ((0-dx)+3)/screenAspect;
										scaleRecthelper = lastCorFromRect+scalerectLeft;
										scalerectTop = scaleRecthelper-corGetHelp;
									}
									break;
									
						case 1 : 	scalerectTop = posy-dy;
									scalerectLeft = posx-dx;
								 	if(scalerectTop+dy+maxRectSize>scalerectBottom+dy){
										scalerectTop = scalerectBottom-maxRectSize;
									}
									if(scalerectTop+dy<3){
										scalerectTop = (3-dy);
									}
									if(scalerectLeft+dx<3){
										scalerectLeft = (0-dx)+3;
									}
									if(scalerectLeft+dx>(scalerectRight+dx-maxRectSize)){
										scalerectLeft = scalerectRight-maxRectSize;
									}
									break;
					}
			}
			if( moving == false && 
					scalingRectRightTop == true){
						scalingRectLeftBottom = false;
						scalingRectRightTop = true;
						scalingRectRightBottom = false;
						scalingRectLeftTop = false;
						moving=false;
						switch(cropModus){
							// For this corner the horizontal edge moves opposite to the top:
							// raising the top by 10 moves the right edge 10 further right.
							case 0:		scalerectTop = posy-dy;
										float scaleRecthelper = lastCorFromRect-scalerectTop;
										scalerectRight = corGetHelp+scaleRecthelper;
										if(scalerectTop+dy+maxRectSize>scalerectBottom+dy){  
											scalerectTop = scalerectBottom-maxRectSize;
											scaleRecthelper = lastCorFromRect-scalerectTop;
											scalerectRight = corGetHelp+scaleRecthelper;
										}
										if(scalerectTop+dy<3){
											scalerectTop = (3-dy);
											scaleRecthelper = lastCorFromRect-scalerectTop;
											scalerectRight = corGetHelp+scaleRecthelper;
										}
										if(scalerectRight*screenAspect+dx>mBitmap.getWidth()-3){
											scalerectRight = ((mBitmap.getWidth()-dx)-3)/screenAspect;
											scaleRecthelper = lastCorFromRect-scalerectRight;
											scalerectTop = corGetHelp+scaleRecthelper;
										}
										break;
										
										
							case 1 : 	scalerectTop = posy-dy;
										scalerectRight = posx-dx;
										if(scalerectTop+dy+maxRectSize>scalerectBottom+dy){  
											scalerectTop = scalerectBottom-maxRectSize;
										}
										if(scalerectTop+dy<3){
											scalerectTop = (3-dy);
										}
										if(scalerectRight+dx>mBitmap.getWidth()-3){
											scalerectRight = (mBitmap.getWidth()-dx)-3;
										}
										if(scalerectRight+dx<scalerectLeft+dx+maxRectSize){
											scalerectRight = scalerectLeft+maxRectSize;
										}
										break;
						}
				}
		
			if( moving == false && 
					scalingRectLeftBottom == true){
						scalingRectLeftBottom = true;
						scalingRectRightTop = false;
						scalingRectRightBottom = false;
						scalingRectLeftTop = false;
						moving=false;
						switch(cropModus){
							// Lowering the bottom moves the left edge outward by the same amount,
							// keeping the ratio.
							case 0:		scalerectBottom = posy-dy;
										float scaleRecthelper = lastCorFromRect-scalerectBottom;
										scalerectLeft = corGetHelp+scaleRecthelper;
										if(scalerectBottom+dy<scalerectTop+dy+maxRectSize){
											scalerectBottom = scalerectTop+maxRectSize;
											scaleRecthelper = lastCorFromRect-scalerectBottom;
											scalerectLeft = corGetHelp+scaleRecthelper;
										}
										if(scalerectBottom+dy>mBitmap.getHeight()-3){
											scalerectBottom = mBitmap.getHeight()-3-dy;
											scaleRecthelper = lastCorFromRect-scalerectBottom;
											scalerectLeft = corGetHelp+scaleRecthelper;
										}
										if(scalerectLeft*screenAspect+dx<3){
											scalerectLeft = ((0-dx)+3)/screenAspect;
											scaleRecthelper = lastCorFromRect-scalerectLeft;  
											scalerectBottom = corGetHelp+scaleRecthelper;
											
										}
										break;
										
							case 1 : 	scalerectBottom = posy-dy;
										scalerectLeft = posx-dx;
										if(scalerectBottom+dy<scalerectTop+dy+maxRectSize){
											scalerectBottom = scalerectTop+maxRectSize;
										}
										if(scalerectBottom+dy>mBitmap.getHeight()-3){
											scalerectBottom = mBitmap.getHeight()-3-dy;
										}
										if(scalerectLeft+dx<3){
											scalerectLeft = ((0-dx)+3);
										}
										if(scalerectLeft+dx>scalerectRight+dx-maxRectSize){
											scalerectLeft = scalerectRight-maxRectSize;
										}
										break;
						}
				}
			break;
		// The order of tests decides overlaps: the interior wins first, then the corner areas
		// right-bottom, left-top, right-top and left-bottom.
		case MotionEvent.ACTION_DOWN:
			if(posx < cropRect.right-20 &&
			   posx > cropRect.left+20 &&
	 		   posy < cropRect.bottom-20 &&
			   posy > cropRect.top+20){
				if(fromUp){
					mLastX =posx;
					mLastY=posy;
				}
				scalingRectRightBottom = false;
				scalingRectLeftTop = false;
				scalingRectRightTop = false;
				scalingRectLeftBottom = false;
				moving=true;
    		}
			else if(touchRectRightBottom.contains((int)posx, (int)posy)){
				// Anchors for the mode 0 ratio lock, i.e. the vertical and horizontal edges this
				// corner moves, as they are when the drag begins.
				lastCorFromRect = scalerectBottom;
				corGetHelp = scalerectRight;
				scalingRectRightBottom = true;
				scalingRectLeftTop = false;
				scalingRectRightTop = false;
				scalingRectLeftBottom = false;
				moving=false;
			}
			else if(touchRectLeftTop.contains((int)posx, (int)posy)){
				lastCorFromRect = scalerectTop;
				corGetHelp = scalerectLeft;
				scalingRectRightBottom = false;
				scalingRectLeftTop = true;
				scalingRectRightTop = false;
				scalingRectLeftBottom = false;
				moving=false;
			}
			else if(touchRectRightTop.contains((int)posx, (int)posy)){
				lastCorFromRect = scalerectTop;
				corGetHelp = scalerectRight;
				scalingRectRightTop = true;
				scalingRectLeftBottom = false;
				scalingRectRightBottom = false;
				scalingRectLeftTop = false;
				moving=false;
			}
			else if(touchRectLeftBottom.contains((int)posx, (int)posy)){
				lastCorFromRect = scalerectBottom;
				corGetHelp = scalerectLeft;
				scalingRectLeftBottom = true;
				scalingRectRightTop = false;
				scalingRectRightBottom = false;
				scalingRectLeftTop = false;
				moving=false;
			}
			break;
		case MotionEvent.ACTION_UP:
			scalingRectLeftBottom = false;
			scalingRectRightTop = false;
			scalingRectRightBottom = false;
			scalingRectLeftTop = false;
			moving=false;
			// Saving dx/dy lets the next drag start from the current position instead of jumping
			// back.
			mLastXup = dx;
			mLastYup = dy;
			corGetHelp = 0;
			lastCorFromRect = 0;
			fromUp=true;
			}
			
		return true;
	}
	
	/**
	 * Turns the static edge values into cropRect in bitmap pixels by adding dx/dy, in mode 0 after
	 * multiplying horizontal edges by screenAspect. With left 151.875, right 251.875, screenAspect
	 * 1.125 and dx 0, the drawn edges are about 170.9 and 283.4: a width of 112.5 for a height of
	 * 100. Mode 1 leaves cropRectInner untouched.
	 */
	private void setCropRectSize(){
		switch(cropModus){
		case 0:	cropRect.top = scalerectTop+dy;
				cropRect.bottom = scalerectBottom+dy;
				cropRect.left = scalerectLeft*screenAspect+dx;
				cropRect.right = scalerectRight*screenAspect+dx;
				cropRectInner.top = scalerectTop+dy-2;
				cropRectInner.bottom = scalerectBottom+dy+2;
				cropRectInner.left = cropRect.left+cropRect.width()/4;
				cropRectInner.right = cropRect.right-cropRect.width()/4;
			 break;
		
		case 1:	cropRect.top = scalerectTop+dy;
				cropRect.bottom = scalerectBottom+dy;
				cropRect.left = scalerectLeft+dx;
				cropRect.right = scalerectRight+dx;
		
		break;
		}
	}
	
	/**
	 * Chooses the horizontal stretch factor: the display value saved by ResizeImage, 1, or 0.6 of
	 * the display value; other codes leave it unchanged. Only the factor changes, so the drawn
	 * rectangle rescales horizontally on the next frame.
	 */
	public void setScreenAspect(int aspect){
		//1=original 2=square 3=portrait
		switch(aspect){
		case 1:
			SetOverlay.screenAspect = screenAspectDisplay;
			break;
		case 2:
			SetOverlay.screenAspect = 1f;
			break;
		case 3:
			SetOverlay.screenAspect = (float) (screenAspectDisplay*0.6);
			break;
		}
	}
    

	/**
	 * Re-arms the loop flag only when no drawing thread is alive.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		 if(!mThread.isAlive()){
             mThread.setRunning(true);}
	}

	/**
	 * running is set by run() itself, so a true value marks a thread that has already run and
	 * cannot be started again; a thread created but never started is started as it is.
	 */
	public void surfaceCreated(SurfaceHolder holder) {	  
        if(!mThread.isAlive()){
            mThread.setRunning(true);
        if(mThread.isRunning()){
        	// The thread ended when the surface was destroyed; a finished Thread cannot be started
        	// again.
        	mThread = new ViewThread(getHolder(),this);
        }
        mThread.start();	
        }	
	}

	/**
	 * Ends the drawing loop after its current frame; surfaceCreated later replaces the finished
	 * thread.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mThread.isAlive()){
            mThread.setRunning(false);
        }
	}
	
	/**
	 * Drawing loop: locks the canvas, lets the panel draw, posts the result and blocks while
	 * paused. mRun ends the loop, running records that run() has begun, and waiting pauses it
	 * between frames until a notify.
	 */
	class ViewThread extends Thread {
        private final SurfaceHolder mHolder;
        private final SetOverlay mPanel;
        private boolean mRun = false;
        public boolean cropImage = false;    
        private boolean running = false;
        private boolean waiting;
        
        public ViewThread(final SurfaceHolder holder, final SetOverlay panel) {
        	mPanel = panel;
            mHolder = mPanel.getHolder();  
         }
        
        /**
         * Clears running and wakes a paused thread.
         */
        public synchronized void cancel(){
            this.running = false;
            notify();
        }
        
        public boolean isRunning(){
            return this.running;
        }
      
         /**
          * Takes effect after the current frame, when the loop next checks waiting.
          */
         public synchronized void pauseDrawing() {
            this.waiting = true;
         }
         
         public synchronized void resumeDrawing(){               
            this.waiting = false;
            notify();
         }
         
       @Override 
        public void run() {
            
        this.running = true;
            mRun = true;
            while (mRun) {
               Canvas c = mHolder.lockCanvas();
                  
               // lockCanvas returns null while the surface is not ready; the frame is skipped and
               // the loop tries again.
               if(c != null){
                     mPanel.doDraw(c);
                     mHolder.unlockCanvasAndPost(c);
               }
               
               synchronized(this){
                  if(this.waiting) {
                     try {
                        // Waits on this object's monitor; resumeDrawing or cancel wakes it with
                        // notify on the same object.
                        wait();
                     } catch (Exception e) {}
                  }
               }
            }
         }
            
         public void setRunning(boolean run) {
            mRun = run;
         }
         
         
      }
      
      /**
       * Loads the image file scaled to fit the crop window, off the UI thread, while a spinner
       * shows. On success it sets mBitmap and the rectangle's start state, and onPostExecute then
       * starts drawing.
       */
      private class ResizeImage extends AsyncTask<String, Integer, Void>{
            
            ProgressDialog dialog;


            @Override
            protected Void doInBackground(String... params) {
               
                  final  WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
                  final Display display = wm.getDefaultDisplay();
                  final      File imgFile = new File(filename);
      
                  // screenAspect becomes twice the ratio of the display's shorter to longer side,
                  // whichever way the device is held.
                  if(display.getWidth() < display.getHeight()){
                	  screenAspect =  (float) display.getWidth()/display.getHeight();
                	  screenAspect = screenAspect*2;
                  }
                  if(display.getWidth() >= display.getHeight()){
                	  screenAspect =  (float) display.getHeight()/display.getWidth();
                	  screenAspect = screenAspect*2;
                  }
                  screenAspectDisplay = screenAspect;
                  
                  final BitmapFactory.Options opts = new BitmapFactory.Options();
                  // The first pass reads only the dimensions; they choose the sample size and are
                  // kept as the original size for getXYCor.
                  opts.inJustDecodeBounds = true;
                  BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);
                  opts.inJustDecodeBounds = false;
                  orgSizeBitmapHeight = opts.outHeight;
                  orgSizeBitmapWidth = opts.outWidth;
                  
                  // Sample size is 1 when both sides are under 1199, 2 when both are under 1999,
                  // else 4; e.g. 1500x1000 and 3000x2000 both decode at 750x500.
                  if (opts.outHeight<1999 && opts.outWidth<1999) {
                	  if(opts.outHeight<1199 && opts.outWidth<1199){
                		  opts.inSampleSize = 1;
                	  }
                	  else{
                		  opts.inSampleSize = 2;
                	  }
                  }
                  else {
                             opts.inSampleSize = 4;
                  }
                  
                  opts.inDither = true;
                  // RGB_565 stores two bytes per pixel, half of ARGB_8888, and drops alpha.
                  opts.inPreferredConfig=Bitmap.Config.RGB_565;
                  bitmapOrg = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);
                  // A missing, unreadable or undecodable file leaves mBitmap unset.
                  if (bitmapOrg == null) return null;
              
				  sizePicker = BitmapFactory.decodeResource(getResources(), R.drawable.crop);
				  // The crop window size comes from static fields of OverlayActivity, which must
				  // already be set when this task runs.
				  layoutWidth = OverlayActivity.widthcropWindow;
				  layoutHeight = OverlayActivity.heightcropWindow;
	              bitmapHeightOrg =bitmapOrg.getHeight();
	              bitmapWidthOrg =bitmapOrg.getWidth();
	              // getCorrectDimension runs before scaleNenner is read, so the divisor is the
	              // bitmap's longer side: a 1000x750 bitmap in a 720x1000 window scales by 0.72 to
	              // 720x540.
	              float scaleWidth = getCorrectDimension() / scaleNenner;
	              final Matrix matrix = new Matrix();
	                   matrix.setScale(scaleWidth, scaleWidth); 
	              Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapWidthOrg, bitmapHeightOrg, matrix, true);
	                   mBitmap = resizedBitmap;
	             
	                   // multiRect becomes half the shorter side of the shown bitmap; initRect
	                   // uses it to place the start rectangle.
	                   if(mBitmap.getHeight()>=mBitmap.getWidth()){
	                	   multiRect = mBitmap.getWidth()/2;
	                   }
	                   else
	                	   multiRect = mBitmap.getHeight()/2;
	                   	drawInner = true;
	                  	// Run again now that multiRect and screenAspect hold this image's values.
	                  	initRect();
	                  	viewDrawingRectWidth = mBitmap.getWidth();
	
            return null;
         }
            
            @Override
            protected void onPostExecute(Void result) {
               super.onPostExecute(result);
               // The dialog closes whether or not decoding succeeded.
               dialog.cancel();
               // No bitmap means the file could not be decoded, so the activity is closed instead
               // of drawing.
               if (mBitmap == null) {
                  Toast.makeText(c, c.getString(R.string.bgInvalidImage), Toast.LENGTH_LONG).show();
                  ((Activity) c).finish();
                  return;
               }
               createImage();
            }
            
            @Override
            protected void onPreExecute() {
               super.onPreExecute();
               dialog = new ProgressDialog(c);
                 dialog.setMessage(c.getString(R.string.creatingPreviewImage));
                 dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                 dialog.setProgress(0);
                 dialog.show();
            }
      }

}
