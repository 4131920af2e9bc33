/*
 * Keeps one ordered list of the widget singletons, filled once in the constructor. getInstance
 * creates the manager lazily, and init always swaps in a fresh one. setAnimationState sends one
 * animation value to every widget in list order.
 */
package com.pritator.lockWatchLight;

import com.pritator.lockWatchLight.widget.AbstractWidget;
import com.pritator.lockWatchLight.widget.BackgroundImageWidget;
import com.pritator.lockWatchLight.widget.BatteryWidget;
import com.pritator.lockWatchLight.widget.ConnectionInfoWidget;
import com.pritator.lockWatchLight.widget.DayOfMonthWidget;
import com.pritator.lockWatchLight.widget.DayOfWeekWidget;
import com.pritator.lockWatchLight.widget.DayOfYearWidget;
import com.pritator.lockWatchLight.widget.HourMinuteWidget;
import com.pritator.lockWatchLight.widget.NameOfMonthWidget;
import com.pritator.lockWatchLight.widget.WeatherWidget;
import com.pritator.lockWatchLight.widget.WiFiInfoWidget;
import com.pritator.lockWatchLight.widget.YearWidget;

import java.util.ArrayList;

public class WidgetManager {
	
	// Widget list
	private final ArrayList<AbstractWidget> widgets = new ArrayList<AbstractWidget> ();
	private final static String TAG = WidgetManager.class.getName();
	private static WidgetManager singleton = null;
	
// PUBLIC
	
	public static WidgetManager getInstance () {
	    if (singleton == null) {
	    	singleton = new WidgetManager ();
	    }
	    
		return singleton;
	}
	
	/**
	 * Unlike getInstance, this always builds a new manager and list, and replaces the shared
	 * instance.
	 */
	public static synchronized WidgetManager init () {
        singleton = new WidgetManager ();
        return singleton;
	}
	
    public WidgetManager () {
    	registerWidgets ();
    }
    
	/**
	 * Returns the live list, not a copy, so callers see and can change the manager's own list.
	 */
	public synchronized ArrayList<AbstractWidget> getWidgets() {
		return widgets;
	}
	
	/**
	 * Forwards the same state to each widget, in the order they were registered.
	 */
	public void setAnimationState (float state) {
		for (AbstractWidget widget : widgets) {
			widget.animate (state);
		}
	}
	
	
// PRIVATE
	
	private void registerWidgets () {
		// The list keeps registration order: the background image first, then the clock items,
		// then the info widgets.
		widgets.add (BackgroundImageWidget.getInstance ());
		
		// add ClockWidgetItems first ( then other )
		widgets.add (HourMinuteWidget.getInstance ());
		widgets.add (DayOfWeekWidget.getInstance ());
		widgets.add (NameOfMonthWidget.getInstance ());
		widgets.add (DayOfMonthWidget.getInstance ());
		widgets.add (YearWidget.getInstance ());
		widgets.add (DayOfYearWidget.getInstance ());
		widgets.add (WiFiInfoWidget.getInstance ());
		widgets.add (BatteryWidget.getInstance ());
		widgets.add (ConnectionInfoWidget.getInstance());
		widgets.add (WeatherWidget.getInstance());
	}

}
