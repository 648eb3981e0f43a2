/*
 * Loads typefaces from app assets once per file name and shares them process-wide through a static
 * map. A failed load is logged and returns null without being cached, so the next call for that
 * name tries again.
 */
package com.mivatia.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

final class TypefaceCache {

    private static final String LOG_TAG = "TypefaceCache";

    private static final Hashtable<String, Typeface> typefaces = new Hashtable<>();

    private TypefaceCache() {

    }

    static Typeface getDefaultTypeface(Context context) {
        return getTypeface(context, "fonts/Roboto-Medium.ttf");
    }

    static Typeface getTypeface(Context context, String fileName) {
        // Holding the lock across the check, load and put means two threads never both create the
        // same typeface.
        synchronized (typefaces) {
            if (!typefaces.containsKey(fileName)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), fileName);
                    typefaces.put(fileName, t);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Could not get typeface '" + fileName
                            + "' Error: " + e.getMessage());
                    return null;
                }
            }
            return typefaces.get(fileName);
        }
    }
}
