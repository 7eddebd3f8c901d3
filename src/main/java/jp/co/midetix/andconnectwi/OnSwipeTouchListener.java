/*
 * Turns raw touches on a view into tap and four-way swipe callbacks for subclasses to override;
 * the base callbacks do nothing. onTouch builds a GestureDetector from the view's context on the
 * first event and feeds it every event. onUp is called when a gesture ends by lift or cancel,
 * whether or not a swipe was recognised.
 */
package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * タップと上下左右のスワイプを通知するタッチリスナー. 指を離すと onUp を呼ぶ.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	/**
	 * Minimum travel in pixels along the dominant axis for a fling to count as a swipe.
	 */
	private static final int SWIPE_DISTANCE = 100;
	/**
	 * Minimum fling speed along the same axis, in the pixels per second GestureDetector reports.
	 */
	private static final int SWIPE_VELOCITY = 100;

	private GestureDetector gestureDetector;

	/** The detector is made on the first touch: screens create this listener before they are attached. */
	public OnSwipeTouchListener(Context context) {
	}

	private GestureDetector createGestureDetector(Context context) {
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector did not see the gesture's down event; no
				// direction can be measured then.
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// The larger displacement picks the axis, and a tie goes vertical. A fling 150 px
				// right and 40 px down is horizontal; 150 passes the 100 px minimum, so
				// onSwipeRight runs if the x speed is also at least 100.
				if (Math.abs(dx) > Math.abs(dy)) {
					if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
						return false;
					}
					if (dx > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
				} else {
					if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
						return false;
					}
					// Screen y grows downward, so a positive dy is a swipe toward the bottom.
					if (dy > 0) {
						onSwipeBottom();
					} else {
						onSwipeTop();
					}
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (gestureDetector == null) {
			gestureDetector = createGestureDetector(v.getContext());
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// The detector handles the up event first, so a tap or swipe callback runs before onUp.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			onUp();
		}
		// Returning true for every down keeps the gesture's later events coming to this listener,
		// even when the detector did not handle the down.
		return handled || action == MotionEvent.ACTION_DOWN;
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}

	public void onTap() {
	}

	public void onUp() {
	}
}
