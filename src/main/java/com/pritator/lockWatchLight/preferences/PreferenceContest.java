/*
 * A preference row that embeds a WebView, loads a remote contest page with JavaScript on, and
 * exposes a bridge object named "aj" to that page. When the page calls aj.OpenContest(message),
 * the bridge starts the WpSweepstake activity and passes the message as the "terms" extra.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.standalone.WpSweepstake;

public class PreferenceContest extends Preference {
	Context c;
	LinearLayout presetList;
	View view;
	WebView webview;
	LayoutInflater element;		
	PreferenceContest pp;
	boolean enabled;
	
	public PreferenceContest(Context context, AttributeSet attrs) {
		super(context, attrs);
		c=context;
		pp=this;
		setLayoutResource(R.layout.contest);				
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {		
		view = super.getView(convertView, parent);		
		
		webview=(WebView)view.findViewById(R.id.webview);
		
		// A plain WebViewClient keeps page navigation inside this WebView instead of handing links
		// to a browser.
		webview.setWebViewClient(new WebViewClient());
		// A fully transparent background lets the row's own background show through the page.
		webview.setBackgroundColor(0x00000000);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("https://contest.example/contest.html");
		webview.addJavascriptInterface(new JSContestInterface(), "aj");
	return view;
	}
	
	private class JSContestInterface{				
		 /**
		  * Suppressed because only JavaScript calls this method, which the annotation exposes to it.
		  */
		 @SuppressWarnings("unused")
		 @JavascriptInterface
		  public void OpenContest(final String message){	
			 Intent i = new Intent(c, WpSweepstake.class);
			 i.putExtra("terms", message);
			 // NEW_TASK is needed because c is a plain Context and may not be an Activity.
			 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 c.startActivity(i);			 	    
		  }	
	}	
}
