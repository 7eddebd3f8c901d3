package jp.co.midetix.andconnectwi.wheel;

/** Told when the user starts and stops dragging a wheel. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
