/*
 * Draws a vertical list of adapter items around the current index and turns vertical drags into
 * whole-row moves of that index. Each drag step goes through setCurrentItem, which clamps the
 * index, tells the change listeners and redraws, so touch and program changes share one path.
 * Scroll listeners hear only the press and the release or cancel, not each step. Row height comes
 * from the view height divided by visibleItems, so layout size and that count together decide both
 * drag sensitivity and text size.
 */
package jp.co.midetix.andconnectwi.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item sits in the middle, dragging up or down moves it
 * one item per row height, and listeners hear of changes and of the drag's start and end.
 */
public class WheelView extends View {
	/**
	 * Null until setViewAdapter; while null, nothing is drawn and setCurrentItem does nothing.
	 */
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int current;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	/**
	 * Clamps into 0..count-1 before comparing, so with 10 items a request for 12 becomes 9, and a
	 * clamped value equal to current notifies nobody. Listeners are called on a copy of the list,
	 * so a listener may add listeners during its callback.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == current)
			return;
		int old = current;
		current = index;
		for (OnWheelChangedListener l : new ArrayList<>(changingListeners))
			l.onChanged(this, old, current);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener l) {
		changingListeners.add(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		scrollingListeners.add(l);
	}

	private float rowHeight() {
		// Both max(1) guards keep this positive before layout or with a zero count; a 250 px view
		// with 5 visible items gives 50 px rows.
		return Math.max(1, getHeight()) / (float) Math.max(1, visibleItems);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getY();
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingStarted(this);
			return true;
		case MotionEvent.ACTION_MOVE:
			// The cast truncates toward zero, so only whole rows count: dragging up 120 px with 50
			// px rows gives 2 steps, and a downward drag gives negative steps.
			int steps = (int) ((lastY - e.getY()) / rowHeight());
			if (steps != 0) {
				// Moves the anchor by the rows consumed rather than to the finger, so the 20 px
				// left over in the example carries into the next move.
				lastY -= steps * rowHeight();
				setCurrentItem(current + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingFinished(this);
			return true;
		}
		return super.onTouchEvent(e);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		float h = rowHeight();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h * 0.6f);
		// Rows from -half to +half are drawn, so an even count such as 4 still draws 5 rows;
		// indexes outside the adapter are skipped.
		int half = visibleItems / 2;
		for (int i = -half; i <= half; i++) {
			int index = current + i;
			if (index < 0 || index >= adapter.getItemsCount())
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Text is 0.6 of a row high, and the baseline sits 0.2 of a row below each row's
			// centre line so the glyphs appear centred in the row.
			float y = getHeight() / 2f + i * h + h * 0.2f;
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y, paint);
		}
	}
}
