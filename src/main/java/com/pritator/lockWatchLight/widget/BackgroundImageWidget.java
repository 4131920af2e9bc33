package com.pritator.lockWatchLight.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import com.pritator.lockWatchLight.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/**
 * Widget for drawing the background image.
 */
public class BackgroundImageWidget extends AbstractWidget {
    private static final String TAG = BackgroundImageWidget.class.getName();
    /**
     * getInstance creates the shared instance on first call.
     */
    private static BackgroundImageWidget singleton = null;
    private int backgroundColor;
	private String filename;
	private Bitmap image;
	private Rect displayRegion;
	private String slideshowDir;
	private String[] slideshowFilenames;
	private boolean isSlideShow;
	
	private boolean scrollAnimation = true;
	
	private int imageAlpha;
	private int slideshowIndex;
	private boolean needsRedraw;
	private final long scrollPeriod = 1500;
	private long slideShowLastChange;
    /**
     * Slideshow period is in milliseconds.
     */
    private long slideshowPeriod = 10 * 1000; //10s

    private int slideShowDirection = -1;
    
    private Matrix transformation;
    
	float translation = -10000; // must be different from all scroll sequence start points [0:1[
	
	public static BackgroundImageWidget getInstance()
	{
		// only one instance
		if(singleton == null)
			singleton = new BackgroundImageWidget();
		
		return singleton;
	}
	
	public BackgroundImageWidget()
	{
		super();
		
		// default values
		this.backgroundColor = 0xFFFF0000;

		// Out of 255.
		this.imageAlpha = 200;
		
        this.displayRegion = null;
		this.image = null;
		this.transformation = null;
		this.filename = "/mnt/sdcard/wpclock/images/au.png";

		this.isSlideShow = false;
		this.slideShowLastChange = 0;
		this.slideshowDir = "";
		this.slideshowIndex = 0;
		this.slideshowFilenames = null;

        this.needsRedraw = true;
	}
	

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public Rect getDisplayRegion() {
        return displayRegion;
    }

	public String getFilename() {
		return filename;
	}

	/** loads the image from file */
	private synchronized Bitmap getImage()
	{
		if (image == null)
		{
			if (filename == null || filename.equals(""))
				return null;
			
			// The previous bitmap is no longer referenced here, so its memory can be collected
			// before the new decode.
			System.gc();
			image = loadImage(filename);
		}
		
		// Recomputed on every call, even for a cached image, because the scroll translation moves
		// each frame.
		this.transformation = getMatrix(filename, image.getWidth(), image.getHeight());
		
		return image;
	}

	public int getImageAlpha() {
		return imageAlpha;
	}

	/**
	 * get transformation function for current screen dimensions 
	 * 
	 * @param filename
	 */
	private Matrix getMatrix(String filename, int imgWidth, int imgHeight)
	{
		Matrix mat = new Matrix();
		
		float screenWidth = util.getScreenDimensions().x;
		float screenHeight = util.getScreenDimensions().y;		
		// For example, a 1000x800 image on a 480x800 screen gives scale_x 0.48 and scale_y 1.0.
		float scale_x = screenWidth / imgWidth;
		float scale_y = screenHeight / imgHeight;		
		
				
		if (!util.isCanAnimate())
		{
			Log.d(TAG, "Drawing free form croped image ..");
			Log.d(TAG, String.format("imgWidth=%d, imgHeight=%d, screenWidth=%.0f, screenHeight=%.0f, scaleX=%.4f, scaleY=%.4f", imgWidth, imgHeight, screenWidth, screenHeight, scale_x, scale_y));
							
			// Each axis is stretched to fill the screen exactly, so the aspect ratio is not kept.
			mat.postScale(scale_x, scale_y);			

		}
		else 
		{
			/* animated wallpaper version */	

			if (isScrollAnimation() && !util.isStandAlone())
			{
				// The first call only records the start point; no shift is applied on that frame.
				if (translation < -9999 || translation > 9999)
				{
					// set start point
					translation = -animationX;
				}
				else
				{
					// shift in direction from scroll start point to current animation position
					// TODO: animationX or animationX + util.getUserOffset() ?
					float diff = getSlideShowDirection() == -1 ? translation + animationX : (1 + (translation - animationX));

					// Difference scroll stops when it is 0
					translation -= diff / 5; 
			
					mat.preTranslate(translation * screenWidth, 0);
				}
			}				
			
			/* animated wallpaper version */

			float scale, totalWidth;
			
			if (isScrollAnimation() && !util.isStandAlone())
			{
				// x2 to pre-scale for scrolling now
				scale = 2 * screenWidth / imgWidth;
				totalWidth = screenWidth * 2;
			}
			else 
			{
				// The larger scale covers both axes and crops the overflow. In the example above,
				// scale 1.0 leaves 520 px of width off screen.
				scale = Math.max(scale_x, scale_y);
				totalWidth = screenWidth;
			}
			
			// The scroll shift was set before preScale, so it is applied in screen pixels after
			// scaling.
			mat.preScale(scale, scale);
			// Centres horizontally, but crops only a quarter of the vertical overflow from the
			// top. A 1000x1000 image scrolled on 480x800 scales to 960 px: 40 px are cut at the
			// top and 120 px at the bottom.
			mat.postTranslate((scale * imgWidth - totalWidth) / -2f, (scale * imgHeight - screenHeight) / -4f);
		}
		
		return mat;
	}

	/** gets the date of the earliest next redraw */
	@Override
	public Date getNextRedrawTime()
	{
		if (this.lastRedraw != null) 
		{
			Date result = (Date) this.lastRedraw.clone();

			final long FIVE_MINUTES = 1000 * 60 * 5;

			// In a slideshow the next redraw is due one period after the last image change, not
			// after the last draw.
			if (this.isSlideShow())
			{
				result.setTime(slideShowLastChange + slideshowPeriod);
			}
			else
				result.setTime(this.lastRedraw.getTime() + FIVE_MINUTES); 
			

			return result;
		}
		else
			return new Date();
		
	}
	public String getSlideshowDir() {
		return slideshowDir;
	}

	public int getSlideShowDirection()
    {
        return slideShowDirection;
    }

	public synchronized long getSlideshowPeriod() 
    {
        return slideshowPeriod;
    }


	/* (non-Javadoc)
	 * @see com.pritator.lockWatchLight.widget.AbstractWidget#getWidgetName()
	 */
	@Override
	public String getWidgetName() 
	{
	    return BackgroundImageWidget.class.getSimpleName();
	}
	
	
	@Override
	public void initialize() {
	}


	public synchronized boolean isScrollAnimation() {
		return scrollAnimation;
	}
	
	public synchronized boolean isSlideShow() {
		return isSlideShow;
	}

	/** loads image file from filename and scales it to size */
	private Bitmap loadImage(String filename)
	{	  
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// query image file properties to get it's dimensions (size) 
		options.inJustDecodeBounds = true;
		// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(filename, options);
		Log.d(TAG, String.format("loadImage(): outWidth=%d, outHeight=%d", options.outWidth, options.outHeight));
		
		options.inJustDecodeBounds = false;
		
		// options to reduce image size
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;

		Bitmap bgImage = null;

        // Region decoding is used only for a fixed image; slideshow images are always subsampled
        // whole.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1
                && displayRegion != null && !isSlideShow())
        {
            // region decoding is available from API level 10 on

            BitmapRegionDecoder decoder = null;

            try {
                decoder = BitmapRegionDecoder.newInstance(filename, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // load region - reduce pixel depth
            Rect regionToLoad = new Rect(displayRegion.left,
                                         displayRegion.top,
                                         displayRegion.right,
                                         displayRegion.bottom);

            Log.d(TAG, String.format("loadImage() with region: left=%d, top=%d, right=%d, bottom=%d",
                                     regionToLoad.left, regionToLoad.top, regionToLoad.right, regionToLoad.bottom));

            bgImage = decoder.decodeRegion(regionToLoad, options);
            decoder.recycle();
        }
        else
        {
        	final Point screen = this.util.getScreenDimensions();

            // no region decoding: use in-build sub sampling
            options.inSampleSize = Math.min(options.outHeight / screen.y, options.outWidth / screen.x);

           bgImage = BitmapFactory.decodeFile(filename, options);
           Log.d(TAG, String.format("loadImage() without region: width=%d, height=%d", bgImage.getWidth(), bgImage.getHeight()));
        }
      
		return bgImage;
	}

	@Override
	public void redraw(Canvas canvas) 
	{
		Paint bgPaint = new Paint();
		bgPaint.setColor(this.backgroundColor);
		canvas.drawPaint(bgPaint);
		
    	Paint paint = new Paint();    		    
		paint.setAlpha(this.imageAlpha);
		paint.setFilterBitmap(true);
		
    	// retrieve bg image and re-scale to result size
        try
        {
            if (isSlideShow()) 
            {
                Log.d(TAG, "trying slidsho image: " + filename);

		    	long now = new Date().getTime();
		    	if( now - slideShowLastChange > slideshowPeriod && slideshowFilenames.length > 0) 
		    	{
		    		// slideshowDir may end with a separator or not. The index keeps counting, and
		    		// the modulo wraps back to the first file.
		    		setFilename(new File(slideshowDir, slideshowFilenames[slideshowIndex % slideshowFilenames.length]).getPath());
		    		slideShowLastChange = now;
				    slideshowIndex++;
				    
		            Log.d(TAG, "slideshow image: " + this.filename);
		    	}
		    }
		    
            Bitmap bgImage = this.getImage();
            
		    if (bgImage != null)
		    {
		    	// use pre-calculated transformation matrix & draw
		    	canvas.drawBitmap(bgImage, transformation, paint);
		    }
        }
        catch (Exception e)
		{
		    // On any failure the frame keeps the plain background colour painted above.
		    Log.w(TAG, "Failed to draw BG image: " + e.getMessage(), e);
		}
		
		// Cleared even when drawing failed. A failing image is retried only when wantRedraw
		// becomes true again.
		this.needsRedraw = false;
	}

	
    /**
	 * @param backgroundColor the backgroundColor to set
	 */
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}


	/** Set the rectangular region of the image to display. 
	 * Sets the size clips the viewing display to only this rect.
	 * Calling this will reset the image, requiring a new load from disk
	 */
	public void setDisplayRegion(Rect displayRegion)
    {
        this.displayRegion = displayRegion;
        // loadImage decodes only this region, so a new region forces a reload.
        image = null;
    }

    /**
	 * @param filename the filename to set
	 */
	public synchronized void setFilename(String filename) 
	{
		this.filename = filename;
		image = null; 
		this.needsRedraw = true;
	}


	/**
	 * @param image the image to set
	 */
	public synchronized void setImage(Bitmap image) {
		this.image = image;
	}

	/** sets the alpha value for the image 
	 * 
	* @param imageAlpha the imageAlpha to set
	*/
	public void setImageAlpha(int imageAlpha) 
	{
		this.imageAlpha = imageAlpha;
		this.needsRedraw = true;
	}

	public synchronized void setScrollAnimation(boolean value)
	{
		this.scrollAnimation = value;
		this.needsRedraw = true;
	}
	
	public synchronized void setSlideShow(boolean isSlideShow) {
		this.isSlideShow = isSlideShow;
		this.needsRedraw = true;
	}
	
	public void setSlideshowDir(String slideshowDir) throws IOException {
		final File dir = new File(slideshowDir);
		
		if (!dir.isDirectory())
			throw new IOException("slideshow directory does not exist or is not a directory!");
		
		// filter for certain file extensions
		this.slideshowFilenames = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				String tmp = filename.toLowerCase();

				Log.d(TAG, "slideshow image: " + filename);

				return tmp.endsWith(".jpg") || 
					   tmp.endsWith(".jpeg") ||
					   tmp.endsWith(".png") ||
					   tmp.endsWith(".bmp") ||
					   tmp.endsWith(".gif");
			}
		});
		
		// save directory name
		this.slideshowDir = slideshowDir;
		this.needsRedraw = true;
	}

	/**
     * @param slideShowDirection the slideShowDirection to set
     */
    public void setSlideShowDirection(int slideShowDirection)
    {
        this.slideShowDirection = slideShowDirection;
    }

	public synchronized void setSlideshowPeriod(long slideshowPeriod) 
    {
        this.slideshowPeriod = slideshowPeriod;
        this.needsRedraw = true;
    }
	
	public boolean wantRedraw()
	{
		// True once a slideshow period has elapsed, or when a setter flagged a change.
		return ((new Date().getTime() - slideShowLastChange) > slideshowPeriod && this.isSlideShow()) || needsRedraw;
	}

	class NoImageException extends Exception { }

}
