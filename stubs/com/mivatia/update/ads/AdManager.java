// Stand-in for the ad network's interstitial session. The ad service is not rebuilt: this plain
// stand-in shows nothing, so the screens that call it run.
package com.mivatia.update.ads;

import android.content.Context;

public class AdManager {

    public AdManager(Context context) {
    }

    public void show() {
    }

    public void onCallEnded() {
    }
}
