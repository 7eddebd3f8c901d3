/*
 * Draws a square gauge: a 270-degree arc filled in proportion to the latest pressure value, two
 * thin background arcs framing it, and the value with its unit label centered inside. setUnit
 * picks the number format, unit string and full scale used when drawing. setProgress caps the
 * value at the full scale of the unit passed to it, stores it and requests a redraw. Text sizes
 * are scaled so that the formatted full-scale value exactly fills a fixed share of the arc's inner
 * width.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.measurement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;

import jp.co.midetix.cooldevicelibrary.R;

public class MeasurementDonutView extends View {
    private static final int UNIT_TEXT_SIZE = 16;
    private static final int VALUE_TEXT_SIZE = 64;
    private static final float MAX_VALUE_MMHG = 300;
    private static final float MAX_VALUE_KPA = 38.6f;
    private static final int COLOR = Color.rgb(33, 143, 183);
    private static final int BASE_COLOR = Color.rgb(235, 235, 235);
    /**
     * Holds the last value accepted by setProgress, never above the full scale of the unit given
     * with it. It is drawn both as the arc length and as the centered number.
     */
    private float progress = 0;
    private Context context;
    /**
     * Defaults to 0. Only 1 selects the kPa string, one-decimal format and 38.6 full scale; any
     * other value uses mmHg, whole numbers and 300.
     */
    private byte unit;

    public MeasurementDonutView(Context context) {
        super(context);
        this.context = context;
        this.unit = (byte)0;
    }

    public MeasurementDonutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.unit = (byte)0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides take the smaller offered size, so the view is always square and the arcs are
        // circles; for example, 400 by 300 yields 300 by 300.
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is integer division, so the width is divided by 6 and rounded down before the
        // result becomes a float; a 301 px view gives 50.
        float padding = getWidth() / 6;
        float scale = getContext().getResources().getDisplayMetrics().density;
        RectF rectf = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        String unitValue;
        DecimalFormat fmt;
        float allProgress;
        if(unit == 1) {
            unitValue = context.getResources().getString(R.string.cdl_unit_kpa);
            fmt = new DecimalFormat("0.0");
            allProgress = MAX_VALUE_KPA;
        } else {
            unitValue = context.getResources().getString(R.string.cdl_unit_mmhg);
            fmt = new DecimalFormat("##0");
            allProgress = MAX_VALUE_MMHG;
        }

        paint.setColor(COLOR);
        // The stroke is centered on rectf, so a width of padding minus 4 dp leaves a 2 dp gap to
        // each base arc, one drawn half a padding outside and one half a padding inside.
        paint.setStrokeWidth(padding - scale * 4);
        // Angles run clockwise from 3 o'clock, so the arc starts at lower left. For example, 150
        // of 300 mmHg sweeps 135 degrees and ends at the top.
        float sweepAngle = progress / allProgress * 270;
        canvas.drawArc(rectf, 135, sweepAngle, false, paint);

        Paint basepaint = new Paint();
        basepaint.setAntiAlias(true);
        basepaint.setStyle(Paint.Style.STROKE);
        basepaint.setColor(BASE_COLOR);
        basepaint.setStrokeWidth(2 * scale);
        RectF baserectf1 = new RectF(padding /2.f, padding / 2.f, getWidth() - padding / 2.f, getHeight() - padding /2.f);
        canvas.drawArc(baserectf1, 135, 270, false, basepaint);
        RectF baserectf2 = new RectF(padding /2.f + padding, padding / 2.f + padding,
                getWidth() - (padding /2.f + padding), getHeight() - (padding /2.f + padding));
        canvas.drawArc(baserectf2, 135, 270, false, basepaint);

        float donutPressureAreaWidth   = rectf.width() - (padding * 2.5f);

        // bloodpressure size
        Paint bloodpressureSizePaint = new Paint();
        bloodpressureSizePaint.setTextSize(VALUE_TEXT_SIZE * scale);
        // Dividing the available width by the width of the widest expected number, the formatted
        // full scale, gives a ratio that makes that number exactly fill the area. The unit label
        // uses the same ratio so both scale together.
        float bldPrssFontSizeRatio = donutPressureAreaWidth / bloodpressureSizePaint.measureText(fmt.format(allProgress));

        // bloodpressure measure
        Paint bloodpressureMeasurementPaint = new Paint();
        bloodpressureMeasurementPaint.setTextSize(VALUE_TEXT_SIZE * scale * bldPrssFontSizeRatio);
        // Paint aligns text by its left edge by default, so half the measured width is subtracted
        // from centerX to center the number.
        float bloodpressureMesTextSizeHalf = bloodpressureMeasurementPaint.measureText(fmt.format(progress)) / 2.f;

        // bloodpressure paint measure
        Paint bloodpressureMeasurePaint = new Paint();
        bloodpressureMeasurePaint.setTextSize(VALUE_TEXT_SIZE * scale * bldPrssFontSizeRatio);
        bloodpressureMeasurePaint.setColor(Color.BLACK);
        // The number's baseline sits on the vertical center, so the digits occupy the upper half
        // and the unit label goes below.
        canvas.drawText(fmt.format(progress),
                rectf.centerX() - bloodpressureMesTextSizeHalf,
                rectf.centerY(),
                bloodpressureMeasurePaint);

        // unit size
        Paint mmHgSizePaint = new Paint();
        mmHgSizePaint.setTextSize(UNIT_TEXT_SIZE * scale * bldPrssFontSizeRatio);
        float mmHgTextSizeHalf = mmHgSizePaint.measureText(unitValue) / 2;

        // unit measure
        Paint mmHgMeasurePaint = new Paint();
        mmHgMeasurePaint.setTextSize(UNIT_TEXT_SIZE * scale * bldPrssFontSizeRatio);
        mmHgMeasurePaint.setColor(Color.BLACK);
        canvas.drawText(unitValue,
                rectf.centerX() - mmHgTextSizeHalf,
                (rectf.centerY() + UNIT_TEXT_SIZE * scale * bldPrssFontSizeRatio * 1.5f),
                mmHgMeasurePaint);

    }
    public void setProgress(float progress, byte unit) {
        float allProgress;
        if(unit == 1) {
            allProgress = MAX_VALUE_KPA;
        } else {
            allProgress = MAX_VALUE_MMHG;
        }
        // Values above full scale are replaced by full scale so the arc never sweeps past 270
        // degrees; only in-range values are logged.
        if (progress <= allProgress) {
            this.progress = progress;
            Log.d("KN", String.format("Graph Press Val: %s", progress));
        } else {
            this.progress = allProgress;
        }
        // This triggers onDraw, which still formats and scales using the unit from setUnit, not
        // the unit passed here.
        invalidate();
    }

    public  void setUnit(byte unit) {
        // This does not invalidate the view, so the new unit appears on the next redraw, such as
        // the one after setProgress.
        this.unit = unit;
    }
}
