/*
 * Checks that GestureHandler reports a fling that travels left with little vertical drift to its
 * listener as LEFT, and returns false without reporting when the fling also drifts and moves
 * vertically.
 */
package com.mivatia.attachment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureHandlerTest {

    @Test
    public void flingReportsLeftUnlessItDriftsVertically() {
        List<Integer> swipes = new ArrayList<>();
        GestureHandler handler = new GestureHandler(
                Robolectric.buildActivity(Activity.class).setup().get(), swipes::add);
        // Both flings start from the same down event at x 600, y 500 and end at x 100, a leftward
        // travel of 500.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 500, 0);

        // The end point drifts 50 down and the vertical velocity is 0, so the fling is handled and
        // LEFT reaches the listener.
        assertTrue(handler.onFling(down, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 550, 0), -2000, 0));
        // A 250 drift with a vertical velocity of -500 makes onFling return false and add nothing,
        // so the list keeps a single LEFT.
        assertFalse(handler.onFling(down, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 750, 0), -2000, -500));
        assertEquals(List.of(GestureHandler.Direction.LEFT), swipes);
    }
}
