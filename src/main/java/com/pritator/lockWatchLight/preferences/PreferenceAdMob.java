/*
 * A preference row that shows an ad area and two store buttons. One button opens a store details
 * page for a promoted app. The other, a "remove banner" button that always starts hidden, opens
 * the store page for the main app. When the "noBanner" feature is enabled, both the ad container
 * and its holder are hidden, so whether ads show is decided each time the view is built.
 */
package com.pritator.lockWatchLight.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pritator.lockWatchLight.BillingManager;
import com.pritator.lockWatchLight.R;
import com.pritator.lockWatchLight.core.SharedPreference;

public class PreferenceAdMob extends Preference {
  private BillingManager billingManager = null;

  Context context;

  public PreferenceAdMob(Context context, AttributeSet attrs) {

    super(context, attrs);
    this.context = context;
    setLayoutResource(R.layout.pref_admob);

  }

  @Override
  public final View getView(View convertView, ViewGroup parent) {

    View view = super.getView(convertView, parent);
    LinearLayout admob = (LinearLayout) view.findViewById(R.id.admobHolder);

    ImageButton opticalFlares = (ImageButton) view.findViewById(R.id.flares);
    opticalFlares.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.example.promoapp_demo"));
        context.startActivity(intent);
      }
    });

    Button removeBanner = (Button) view.findViewById(R.id.removeBannerButton);
    // Hidden before its listener is set, so it stays out of view until other code changes its
    // visibility.
    removeBanner.setVisibility(View.GONE);
    removeBanner.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        Intent i = new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=com.example.mainapp"));

        // NO_HISTORY keeps the store page off the back stack. CLEAR_WHEN_TASK_RESET drops it when
        // the task is relaunched from the launcher.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        context.startActivity(i);

      }
    });

    // Checked on every getView, so enabling the feature hides the ads the next time the row is
    // built.
    if (SharedPreference.isFeatureEnabled(context, "noBanner")) {
      view.findViewById(R.id.mainAdMob).setVisibility(View.GONE);
      admob.setVisibility(View.GONE);
    }
    return view;

  }

}
