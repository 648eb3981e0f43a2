/*
 * Drives the lock screen under Robolectric. One test types a code into the blur lock view and
 * presses the second button in its button row, then expects the code in preferences and the screen
 * finishing. The other sets the lock-password flag and then leaves the screen with no code
 * entered, expecting the flag cleared.
 */
package com.mivatia.activity;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivatia.facebooklite.R;
import com.mivatia.lockscreen.BlurLockView;
import com.mivatia.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Test
    public void okStoresPasswordAndFinishes() {
        LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        BlurLockView lock = activity.findViewById(R.id.blurlockview);
        ((EditText) lock.getChildAt(0)).setText("1234");
        // The view's first child is the text field and its second is the button row; the test
        // depends on that child order, and its label check confirms that index 1 is the OK button.
        LinearLayout buttons = (LinearLayout) lock.getChildAt(1);
        Button ok = (Button) buttons.getChildAt(1);
        assertEquals(activity.getString(android.R.string.ok), ok.getText().toString());
        ok.performClick();
        assertEquals("1234", new AppPreferences(activity).getPass());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithoutPasswordTurnsLockOff() {
        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class).setup();
        AppPreferences prefs = new AppPreferences(controller.get());
        // The flag is set only after setup, so a false value later can come only from the pause,
        // stop and destroy sequence.
        prefs.setLockPass(true);
        controller.pause().stop().destroy();
        assertFalse(prefs.isLockPass());
    }
}
