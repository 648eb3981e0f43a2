/*
 * Receives the four values WebViewBridge.getNumberNoti gets from page script.
 */
package com.mivatia.webbridge;

public interface NotificationCountListener {
    void onNotiNumber(String arg1, String arg2, String arg3, String arg4);
}
