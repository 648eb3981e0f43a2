/*
 * On each broadcast it asks NetworkRestarter to schedule its work, but only while WebUtils reports
 * a network connection; other broadcasts are ignored.
 */
package com.mivatia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivatia.facebook.WebUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(WebUtils.isNetworkConnected(context)) {
            NetworkRestarter.schedule(context);
        }
    }
}
