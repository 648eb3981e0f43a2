// Stand-in for the ad network's native ad loader. The ad service is not rebuilt: it puts a plain
// placeholder reading "Ad" into its container, only while ads have not been removed (a purchase).
package com.mivatia.update.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivatia.settings.AppPreferences;

public class NativeAdLoader {

    public NativeAdLoader(Context context, ViewGroup container, AppPreferences prefs) {
        if (container == null || prefs.checkRemoveAds()) return;
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
