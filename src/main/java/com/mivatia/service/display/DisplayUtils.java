/*
 * Converts density-independent pixels to whole pixels, using either the default display's metrics
 * or metrics the caller supplies.
 */
package com.mivatia.service.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return dpToPxForMetrics(displayMetrics, dp);
    }

    public static int dpToPxForMetrics(DisplayMetrics displayMetrics, int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                displayMetrics);
        // Results below 1 become 1 and the rest are truncated. For example, 1 dp at density 2.75
        // gives 2.75, which becomes 2, while 0 dp or a negative dp gives 1.
        if (px < 1) {
            px = 1;
        }
        return (int) px;
    }
}
