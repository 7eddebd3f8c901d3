/*
 * A TextView that, after each layout pass, steps its font size down one pixel at a time until the
 * text fits the view's width and height, stopping at a 10-pixel floor.
 */
package jp.co.midetix.andconnectwi.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class ResizeTextView extends TextView {

    public ResizeTextView(Context context) {
        super(context);
    }

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        resize();
    }

    // Shrinks the text size until the text fits the view, but not below MIN_SIZE
    private void resize() {
        int height = getHeight();
        int width = getWidth();
        float size = getTextSize();
        
        Paint paint = new Paint();
        paint.setTextSize(size);
        
        FontMetrics fontMetrics = paint.getFontMetrics();
        // Height runs from the top of the tallest glyph to the descent, and width is the whole
        // text on one line, so wrapping is not considered.
        float yHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.descent);
        float xWidth = paint.measureText(getText().toString());

        // Say the text is 30 px and 120 px wide in a 100 px view. The loop tries 29, then 28, and
        // so on until both measures fit or size reaches MIN_SIZE.
        while(height < (yHeight) || width < xWidth) {
            if(MIN_SIZE >= size) {
                size = MIN_SIZE;
                break;
            }
            size -= 1;
            paint.setTextSize(size);
            
            fontMetrics = paint.getFontMetrics();
            yHeight = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.descent);
            xWidth = paint.measureText(getText().toString());
        }
        
        // Applied in pixels because getTextSize returns pixels; when the text already fits, the
        // same size is set again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    
    private static final float MIN_SIZE = 10.0f;
}
