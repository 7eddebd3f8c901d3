/*
 * Draws a track circle and a progress arc. animateProgressTo drives the arc by setting mProgress
 * on each animator frame and invalidating, so onDraw repaints from that field. The animator
 * reports start, each step and finish to a listener; animeteCancel stops it and reports the cancel
 * instead of the finish.
 */
package jp.co.midetix.andconnectwi.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise to a percentage (0-100), with a title drawn in its centre. */
public class CircularProgressBar extends View {

	/** Told of each step of {@link #animateProgressTo}. */
	public interface ProgressAnimationListener {
		void onAnimationStart();
		void onAnimationProgress(int progress);
		void onAnimationFinish();
		void onAnimationCancel();
	}

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private String mTitle = "";
	private int mProgress;
	private ValueAnimator mAnimator;

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are dp scaled by screen density: at density 2 the stroke is 16 px and the title 36
		// px.
		float density = getResources().getDisplayMetrics().density;
		for (Paint p : new Paint[] { mTrackPaint, mProgressPaint }) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(8 * density);
		}
		mTrackPaint.setColor(0x55FFFFFF);
		mProgressPaint.setColor(Color.WHITE);
		mTitlePaint.setColor(Color.WHITE);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mTitlePaint.setTextSize(18 * density);
	}

	public void setTitle(String title) {
		mTitle = title;
		invalidate();
	}

	/** Animates the ring from {@code from} to {@code to} percent, reporting each step to the listener. */
	public void animateProgressTo(int from, int to, final ProgressAnimationListener listener) {
		mAnimator = ValueAnimator.ofInt(from, to);
		// 10 ms per percent, so 0 to 75 runs 750 ms, and equal from and to give a zero-length
		// animation.
		mAnimator.setDuration(Math.abs(to - from) * 10L);
		mAnimator.addUpdateListener(a -> {
			mProgress = (Integer) a.getAnimatedValue();
			if (listener != null) listener.onAnimationProgress(mProgress);
			invalidate();
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// ValueAnimator.cancel also calls onAnimationEnd; this flag keeps a cancelled run from
			// reporting finish as well.
			private boolean cancelled;
			@Override public void onAnimationStart(Animator a) { if (listener != null) listener.onAnimationStart(); }
			@Override public void onAnimationCancel(Animator a) { cancelled = true; }
			@Override public void onAnimationEnd(Animator a) { if (!cancelled && listener != null) listener.onAnimationFinish(); }
		});
		mAnimator.start();
	}

	/** Stops a running animation where it is and tells the listener. */
	public void animeteCancel(ProgressAnimationListener listener) {
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.cancel();
			if (listener != null) listener.onAnimationCancel();
		}
		// Cleared even when nothing was running, so a later cancel does nothing until the next
		// animateProgressTo.
		mAnimator = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = mTrackPaint.getStrokeWidth() / 2;
		// The ring fits the shorter side and sits at the top-left when the view is not square; the
		// half-stroke inset keeps the stroke inside the view.
		float size = Math.min(getWidth(), getHeight());
		mOval.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
		// Starts at 12 o'clock (-90°) and sweeps clockwise, so progress 25 gives 90° and ends at 3
		// o'clock.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mProgressPaint);
		// ascent is negative, so subtracting half of descent plus ascent centres the text
		// vertically; with ascent -20 and descent 5, the baseline lands 7.5 px below centre.
		canvas.drawText(mTitle, size / 2, size / 2 - (mTitlePaint.descent() + mTitlePaint.ascent()) / 2, mTitlePaint);
	}
}
