/*
 * A preference row for an about screen. It shows the installed version, loads an in-app web page
 * with JavaScript enabled, and exposes a bridge the page can call to open URIs outside the app.
 * The page URL gains a "full=true" query when protected storage reports the full version.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pritator.lockWatchLight.BillingManager;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.ProtectedStorage;
import com.pritator.lockWatchLight.core.SharedPreference;

public class PreferenceAbout extends Preference {
  private BillingManager billingManager = null;

  WebView webview;
  Context context;

  public PreferenceAbout(Context context, AttributeSet attrs) {

    super(context, attrs);
    this.context = context;
    setLayoutResource(R.layout.about);

  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    View view = super.getView(convertView, parent);
    
    ProtectedStorage ps = new ProtectedStorage(context.getSharedPreferences(SharedPreference.getGlobalFile(), 0));

    TextView currVersion = (TextView) view.findViewById(R.id.currVersion);
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      // Shows versionName with versionCode in parentheses; if the package lookup fails the
      // layout's default text stays.
      currVersion.setText("version: " + pInfo.versionName + " (" + pInfo.versionCode + ")");
    }
    catch (PackageManager.NameNotFoundException e) {
    }

    webview = (WebView) view.findViewById(R.id.webview);
    webview.setWebViewClient(new WebViewClient());
    // Fully transparent, so the preference background shows through the page.
    webview.setBackgroundColor(0x00000000);
    webview.getSettings().setJavaScriptEnabled(true);
    

    String s = ps.isFullVersion()?"?full=true":"";
    webview.loadUrl("https://app-site.example/inapp.html"+s);
    // The object bound under "wpclock" is a fresh PreferenceAbout with the same context, so page
    // calls reach that instance's location method, not this row.
    webview.addJavascriptInterface(new PreferenceAbout(context, null), "wpclock");

    return view;

  }

  /**
   * The annotation makes this method callable from page script under the "wpclock" name.
   */
  @JavascriptInterface
  public void location(String uri) {
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(uri));
    context.startActivity(i);
  }

}
