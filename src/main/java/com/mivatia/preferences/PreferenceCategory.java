/*
 * Category header that inflates its own layout and styles its title with the theme accent colour
 * and an asset typeface. Every constructor looks the colour up once for the instance, so each
 * onBindView reuses it, while the typeface is fetched from TypefaceCache on each bind.
 */
package com.mivatia.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivatia.facebooklite.R;

public class PreferenceCategory extends android.preference.PreferenceCategory {

    private int accentColor;

    public PreferenceCategory(Context context) {
        super(context);
        initAccentColor();
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAccentColor();
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAccentColor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAccentColor();
    }

    private void initAccentColor() {
        accentColor = ThemeColor.getAccentColor(getContext());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        CharSequence title = getTitle();
        // The layout inflated in onCreateView must contain a view with id title; otherwise
        // findViewById returns null and the next line throws.
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setTextColor(accentColor);
        // A null or empty title removes the text view from the layout, so no blank header row
        // takes up space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setTypeface(TypefaceCache.getDefaultTypeface(getContext()));
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view is returned unattached because the caller of onCreateView places it in the list
        // itself.
        return ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mp_preference_category, parent, false);
    }
}
