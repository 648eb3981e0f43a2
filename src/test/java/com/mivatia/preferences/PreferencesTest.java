/*
 * Robolectric tests that build the rows of this package's PreferenceCategory and
 * SwitchPreferenceCompat inside a real set-up Activity and check the widgets they show.
 */
package com.mivatia.preferences;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mivatia.facebooklite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Activity and
     * parent frame.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    @Test
    public void categoryTitleInAccentColourAndHiddenWhenEmpty() {
        PreferenceCategory category = new PreferenceCategory(activity);
        category.setTitle("General");
        TextView title = category.getView(null, parent).findViewById(R.id.title);
        assertEquals("General", title.getText().toString());
        assertEquals(activity.getColor(R.color.colorAccent), title.getCurrentTextColor());
        assertEquals(View.VISIBLE, title.getVisibility());

        category.setTitle("");
        // The view is asked for again after the title changes, so it reflects the empty title,
        // which must hide the title rather than leave a blank line.
        title = category.getView(null, parent).findViewById(R.id.title);
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void switchPreferenceShowsSwitchWidget() {
        SwitchPreferenceCompat pref = new SwitchPreferenceCompat(activity);
        pref.setChecked(true);
        // The row's widget is looked up by the platform checkbox id, but it must be a Switch.
        View checkbox = pref.getView(null, parent).findViewById(android.R.id.checkbox);
        assertTrue(checkbox instanceof Switch);
        assertTrue(((Switch) checkbox).isChecked());
    }
}
