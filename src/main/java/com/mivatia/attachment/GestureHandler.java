package com.mivatia.attachment;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

	private int horizontalThreshold = 300; // minimum swipe displacement
	private int verticalThreshold = 350;
	private int minVelocity = 300; // min velocity for detecting swipes
	private int touchMode = Mode.TOUCH_END;
	private boolean enabled = true, tapPending = false;

	private Activity activity;
	private GestureDetector detector;

	/* recipient of swipe events */
	private PageNavListener listener;

	/*
	 * interface through which the activity is told the direction of a swipe
	 */
	public interface PageNavListener {
		public void onSwipe(int direction);
	}

	/* interface containing list of constants */
	public interface Direction {
		public static int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4;
	}

	/* interface containing list of constants */
	public interface Mode {
		public static int TOUCH_MOVE_CANCEL = 1, TOUCH_END = 2;
	}

	/* attach listener */
	public GestureHandler(Activity activity, PageNavListener listener) {
		this.activity = activity;
		this.detector = new GestureDetector(activity, this);
		this.listener = listener;
	}

	/*
	 * detects if there is any scrolling in progress. If scrolling is in
	 * progress then it provides CANCEL to the child touch activity. If
	 * scrolling has stopped and this is just a 'tap' then it provides a DOWN
	 * event to child activity
	 */
	public void filterTouch(MotionEvent e) {
		if (!enabled || detector == null)
			return;

		boolean isScrolling = detector.onTouchEvent(e);

		if (touchMode == Mode.TOUCH_MOVE_CANCEL) {
			e.setAction(MotionEvent.ACTION_CANCEL);
		} else if (touchMode == Mode.TOUCH_END) {
			// -13 marks a tap re-dispatched by onSingleTapConfirmed
			if (e.getAction() == -13) {
				e.setAction(MotionEvent.ACTION_UP);
			} else if (isScrolling) {
				e.setAction(MotionEvent.ACTION_CANCEL);
			} else if (tapPending) {
				e.setAction(MotionEvent.ACTION_DOWN);
				tapPending = false;
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float deltaX = Math.abs(e1.getX() - e2.getX());
		float deltaY = Math.abs(e1.getY() - e2.getY());
		float absvelx = Math.abs(velocityX);
		float absvely = Math.abs(velocityY);

		/* check if movement has sufficient horizontal velocity */
		if (absvelx > minVelocity && deltaX > horizontalThreshold) {
			/* too much vertical movement for a horizontal swipe */
			if (deltaY > 200) {
				return false;
			}
			/* moving from left to right or vice-versa? */
			if (e1.getX() > e2.getX()) {
				listener.onSwipe(Direction.LEFT);
			} else {
				listener.onSwipe(Direction.RIGHT);

			}
			return true;

			/* check if movement has sufficient vertical velocity */
		} else if (absvely > minVelocity && deltaY > verticalThreshold) {
			/* moving up or down? */
			if (e1.getY() > e2.getY()) {
				listener.onSwipe(Direction.DOWN);
			} else {
				listener.onSwipe(Direction.UP);
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		tapPending = true;
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		/* re-dispatch the confirmed tap, marked with the custom action -13 */
		if (touchMode == Mode.TOUCH_END) {
			e.setAction(-13);
			activity.dispatchTouchEvent(e);
		}
		return false;
	}
}
