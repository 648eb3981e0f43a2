/*
 * Returns the same fixed string for every context; the context is unused.
 */
package com.mivatia.crypto;

import android.content.Context;

public class KeyProvider {
    public static String getKey(Context context) {
        return "YOUR_SECRET_KEY";
    }
}
