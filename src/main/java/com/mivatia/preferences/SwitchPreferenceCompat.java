/*
 * Keeps check box preference behaviour, a persisted boolean, but swaps in a switch widget layout
 * from every constructor.
 */
package com.mivatia.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.mivatia.facebooklite.R;

/**
 * Check box preference shown with a switch widget layout.
 */
public class SwitchPreferenceCompat extends CheckBoxPreference {

    public SwitchPreferenceCompat(Context context) {
        super(context);
        initWidget();
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget();
    }

    private void initWidget() {
        // Runs after the super constructor, so it overrides any widget layout given in the XML
        // attributes.
        setWidgetLayoutResource(R.layout.pref_widget_switch);
    }
}
