/*
 * Shows the inflated welcome layout as the body of an alert dialog. The constructor only sets the
 * content, so the caller must add the buttons and call show.
 */
package com.pritator.lockWatchLight.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.pritator.lockWatchLight.BillingManager;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;

public class PreferenceWelcomeWindow extends AlertDialog {

	private BillingManager billingManager = null;
	
	protected PreferenceWelcomeWindow(Context context, PreferenceActivity pa) {
	super(context);
	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View layout;
	
	layout = inflater.inflate(R.layout.welcome, null);
	// The four 2s are the spacing around the view inside the dialog's content area, so the layout
	// sits with a small inset and the buttons added later go below it.
	setView(layout,2,2,2,2);
	
	final ProtectedStorage ps = new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(), Context.MODE_PRIVATE));
	
	}
}
