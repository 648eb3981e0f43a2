/*
 * Resolves the accent colour for preference headers from the current theme, with a fixed colour
 * when no attribute resolves.
 */
package com.mivatia.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;

import com.mivatia.facebooklite.R;

final class ThemeColor {

    /**
     * Returned when neither requested attribute holds a colour.
     */
    static final int FALLBACK_COLOR = Color.parseColor("#3b5999");

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static int getAccentColor(Context context) {
        // the app's own colorAccent attribute wins over the platform/theme one, then the fallback
        Resources.Theme theme = context.getTheme();
        int themeColorAttr = isLollipopOrLater() ? android.R.attr.colorAccent : R.color.colorAccent;
        TypedArray ta = theme.obtainStyledAttributes(new int[]{themeColorAttr, R.attr.colorAccent});
        // TypedArray indices follow the order of the requested array: index 1 is
        // R.attr.colorAccent and index 0 is the first entry.
        int accentColor = ta.getColor(1 /* user theme color attr */, ta.getColor(0, FALLBACK_COLOR));
        // The array must be recycled once both reads are done and not used afterwards.
        ta.recycle();
        return accentColor;
    }

    static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
