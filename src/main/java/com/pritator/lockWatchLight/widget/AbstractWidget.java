package com.pritator.lockWatchLight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.preference.PreferenceScreen;

import com.pritator.lockWatchLight.UtilityManager;
import com.pritator.lockWatchLight.core.AbstractWidgetPreference;

import java.util.ArrayList;
import java.util.Date;

/**
 * Abstract Widget baseclass
 * 
 */
public abstract class AbstractWidget {
    /**
     * Subclasses supply redraw and wantRedraw. draw skips invisible widgets, and getAnimation
     * gives the offset and fade for the current frame.
     */
    private static final String TAG = AbstractWidget.class.getName();
    
	public enum WidgetAnimation {NONE, SLIDE, BOUNCE, SLIDE_OUT, FADE_OUT};
	
	/** bounce widget animation */ 
	protected static long bounceStartTime = 0;
	/**
	 * The bounce settings are static, so they apply to every widget at once.
	 */
	protected static int bounceNum = 2;
	protected static float bounceDistance = .3f;
	/**
	 * A bounce lasts 2000 ms, counted from bounceStartTime.
	 */
	public static final double bouncePeriod = 2000.0;
	public static double getBouncePeriod() 
	{
		return bouncePeriod;
	}
	public static void setBounceDistance(float bounceDistance) 
	{
		AbstractWidget.bounceDistance = bounceDistance;
	}
	public static void setBounceNum(int bounceNum) 
	{
		AbstractWidget.bounceNum = bounceNum;
	}
	
	/** date of last redraw */
	protected Date lastRedraw = null;
	
	/** utility instance */
	protected UtilityManager util = null;
	
	/** widget position indepented of animation */
	protected float x = 0, y = 0;
	
	/** widget animation position */
	protected float animationX = 0.5f;
	
	/** widget animation */
	protected WidgetAnimation animationType = WidgetAnimation.SLIDE;
	
	/** font color */
	private int fontColor      = 0xff000000; // black;
	
	/** font alpha, only size of or or Outliner - Widget */
	private int fontAlpha     = 90;
	
	/** List the widget configration preferences */
	protected ArrayList<AbstractWidgetPreference> widgetPreferences = new ArrayList<AbstractWidgetPreference>();

    /** Outlier and Float Text default values */
	private int outlineAlpha  = 90;
	private int outlineColor  = 0xff000000; // black
	private float outlineWidth = 2;
	
    private boolean visible = true;

	public AbstractWidget()
	{
	    this.util = UtilityManager.getInstance();
		// This runs before subclass field initializers, so an override must not rely on its own
		// fields being set.
		this.initialize();
	}

	/**
	 * @return the bounceDistance
	 */
	public static float getBounceDistance() {
		return bounceDistance;
	}

	/**
	 * @return the bounceNum
	 */
	public static int getBounceNum() {
		return bounceNum;
	}

	/** 
	 * Animate widget through sliding left or right 
	 * */
	public void animate(float x)
	{
		this.animationX = x;
		
		long temp = new Date().getTime();
		// The bounce restarts only after the previous one has run out, so repeated calls during a
		// bounce do not restart it.
		if( temp - bounceStartTime > bouncePeriod )
			bounceStartTime = temp;
	}

	/**
	 * Creates the list of the widget preferences.
	 *
	 * Overwrite this method for creating a widget tailored list of widget preferences.
	 * @param c
	 * @param screen
	 */
	public void createPreferences(Context c, PreferenceScreen screen)
	{

	}
	
	/** Invokes the redraw method only if the widget is visible */
	public void draw(Canvas canvas)
	{
		// lastRedraw is only updated while visible, so getNextRedrawTime keeps the last visible
		// draw time.
		if( isVisible() )
		{
			// set date of this redraw
			lastRedraw = new Date();
			
			// draw widget on canvas
			this.redraw(canvas);
		}
	}

	protected AnimationModifier getAnimation()
	{
		AnimationModifier result = new AnimationModifier();
		// For example, a virtual width of 0.25 gives 2.5.
		final float VIRTUAL_SCREEN_WIDTH = 0.625f / this.util.getVirtualScreenWidth();

		result.x = x;
		result.f = 1f;
		
		// Stand-alone mode: x unchanged and f = 1.
		if (util.isStandAlone())
		{
			// deactivate all animation cause we are in the stand alone wallpaper
			// return non- animation object
			return result;
		}
		
		float delta;
		
		switch (animationType)
		{
			case SLIDE:
				// slide right
				// TODO: 0.5f & 4 can be made configurable
				result.x = x + util.getScreenDimensions().x * ((animationX - 0.5f) / 0.5f / 4 * getAnimationDirection());
				break;
			
			case SLIDE_OUT:
				 
				// For example, animationX 0.75 gives delta 0.5.
				delta = (animationX - 0.5f) / 0.5f;
				result.x = x + (delta * util.getScreenDimensions().x * VIRTUAL_SCREEN_WIDTH * getAnimationDirection());
				break;

			case FADE_OUT:
				
				// step frequency: 1 per ANIMATION_STEP_SIZE and per half of ANIMATION_STEP_SIZE
				 double dx = 1 / util.getAnimationStepSize() / 2;
				
				// f is 1 at animationX 0.5 and falls linearly to 0 at 0.5 ± virtual width. With
				// width 0.25, animationX 0.625 gives f = 0.5.
				if( animationX <= 0.5f - util.getVirtualScreenWidth() )
					result.f = 0f;
				else if( animationX >= 0.5f + util.getVirtualScreenWidth() )
					result.f = 0f;
				else
					result.f = 1f - Math.abs(( animationX - 0.5f) / util.getVirtualScreenWidth() );
				break;
			
			case BOUNCE:
				long now = new Date().getTime();
				long tDiff = now - bounceStartTime;

				// Once the bounce period is over, x stays unchanged.
				if (tDiff > bouncePeriod)
					break;
				
				// Phase runs from π to π(1 + 2·bounceNum), where sin is 0, so the offset starts
				// and ends at zero. The amplitude decays as 1/phase². With bounceNum 2 at 250 ms,
				// phase is 1.5π and xBounce is about -0.027 of screen width, or -13 px on 480 px.
				double phase = tDiff / bouncePeriod * Math.PI * bounceNum * 2.0 + Math.PI;
				double dampFactor = Math.sin(phase) / phase;
				double xBounce = bounceDistance * dampFactor * util.getScreenDimensions().x * (2.0 / phase);
				
				result.x = (float) (x + xBounce * getAnimationDirection());
				break;
				
			default: // fall through
			case NONE:
				// no animation
				break;
		}
		
		return result;
	}

	/**
	 * Subclasses may return -1 to mirror the animation.
	 */
	protected float getAnimationDirection()
	{
		return 1;
	}
	
	public AbstractWidget.WidgetAnimation getAnimationType()
	{
		return animationType;
	}
	
	/** gets the date of the earliest next redraw, ten minutes after the last redraw */
	public Date getNextRedrawTime()
	{
		// Before the first visible draw this returns now, so a redraw is due at once.
		if (this.lastRedraw != null) 
		{
			Date result = (Date) this.lastRedraw.clone();

			final long TEN_MINUTES = 1000 * 60 * 10;
			
			result.setTime(this.lastRedraw.getTime() + TEN_MINUTES); 
			return result;
		} 
		else
		{
			return new Date();
		}
	}

	/**
	 * Gets the value of the font alpha, only size of or or Outliner - Widget
	 * @return fontColorAlpha
	 */
	public synchronized int getFontAlpha()
	{
	    assert(fontAlpha != -1);
		
	    return fontAlpha;
	}

	/**
	 * Gets the value of the font color, only size of or or Outliner - Widget
	 * @return fontColor
	 */
	public int getFontColor()
	{
		return fontColor;
	}

	/**
	 * Gets the user offset
	 * @return user offset
	 */
	public float getOffset()
	{
	    return this.util.getUserOffset();
	}
	
	/** gets the value of the font alpha of out line, only size of or or Outliner - Widget */
	public synchronized int getOutlineAlpha()
	{
		assert (outlineAlpha != -1 );
		return outlineAlpha;
	}

	/** gets the value of the font color of out line, only size of or or Outliner - Widget */
	public synchronized int getOutlineColor()
	{
		assert(outlineColor != -1);
		return outlineColor;
	}

	/** gets the value of the width of out line, only size of or or Outliner - Widget */
	public synchronized float getOutlineWidth()
	{ 
		assert(outlineWidth > -1);
		return outlineWidth;
	}
	
	public String getWidgetName() 
	{
	    return this.getClass().getSimpleName();
	}
	
	public ArrayList<AbstractWidgetPreference> getWidgetPreferences() {
		return widgetPreferences;
	}

	/**
	 * Gets the value of the y
	 * @return y
	 */
	public float getY()
	{
		return y;
	}

	/** Called from constructor to initialize all configuration objects */
	public void initialize() { }

	/** checks if the widget is visible */
	public synchronized boolean isVisible()
	{
	    return visible;
	}
	
	public abstract void redraw(Canvas canvas);

	public void setAnimationType(WidgetAnimation animationType) {
		this.animationType = animationType;
	}
	
	/** 
	 * sets the font alpha, only size of or or Outliner - Widget 
	 * Use synchronize, because it could be called by Editor !
	 * 
     * @param fontAlpha the font alpha to set
     */
    public synchronized void setFontAlpha(int fontAlpha)
    {
        this.fontAlpha = fontAlpha;
    }

    /**
     * Sets the value of the font color, only size of or or Outliner - Widget
     * @param fontColor the fontColor to set
     */
	public void setFontColor(int fontColor)
	{
		this.fontColor = fontColor;
	}

    /**
     * Sets the visibility of the widget on the screen.
     *
     * Use synchronized, because it could be called by Editor !
     * @param visible true if the widget should be visible
     */
    public synchronized void setIsVisible(boolean visible)
    {
        this.visible = visible;
    }
    
	/** sets the value of the font alpha of out line, only size of or or Outliner - Widget */
	public synchronized void setOutlineAlpha(int outlineAlpha)
	{
		this.outlineAlpha = outlineAlpha;
	}

/** sets the value of the font color of out line, only size of or or Outliner - Widget */
	public synchronized void setOutlineColor(int outlineColor)
	{
		this.outlineColor = outlineColor;
	}

/** sets the value of the width of out line, only size of or or Outliner - Widget */
	public synchronized void setOutlineWidth(float outlineWidth)
	{ 
		this.outlineWidth = outlineWidth;
	}

	/** Decides whether a repaint is necessary */
	public abstract boolean wantRedraw();

	/**
	 * Inner class, so it needs an enclosing widget instance. x is the draw position; f is the fade
	 * factor in 0..1, where 1 is fully drawn.
	 */
	public class AnimationModifier
	{
		public float x;
		
		/** fadein-out parameter in floating range 0..1 */
		public float f;		
	}
}
