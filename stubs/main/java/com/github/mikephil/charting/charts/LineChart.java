// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart, not on Maven Central): a View that draws its line data plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private static final ValueFormatter PLAIN = new ValueFormatter() { };
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private LineData data;
    private float extraBottomOffset;
    /** Data extent, worked out by notifyDataSetChanged: xMin, xMax, yMin, yMax. */
    private float[] extent;

    public LineChart(Context context) { super(context); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public void setExtraBottomOffset(float offsetDp) { this.extraBottomOffset = offsetDp; }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void clear() {
        data = null;
        extent = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        extent = null;
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.dataSets) {
            for (Entry e : ((LineDataSet) set).entries) {
                if (extent == null) {
                    extent = new float[] {e.getX(), e.getX(), e.getY(), e.getY()};
                }
                extent[0] = Math.min(extent[0], e.getX());
                extent[1] = Math.max(extent[1], e.getX());
                extent[2] = Math.min(extent[2], e.getY());
                extent[3] = Math.max(extent[3], e.getY());
            }
        }
    }

    /**
     * This stub only draws, whereas MPAndroidChart's LineChart also handles touch dragging, pinch
     * zoom and highlighting.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (extent == null) {
            p.setColor(Color.rgb(247, 189, 51));
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(12 * d);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, p);
            return;
        }
        // Both y axes use this left-axis range, so a minimum or maximum set on the right axis has
        // no effect here, unlike MPAndroidChart, which honours each axis's own setting.
        float yMin = axisLeft.axisMinimum != null ? axisLeft.axisMinimum : extent[2];
        float yMax = axisLeft.axisMaximum != null ? axisLeft.axisMaximum : extent[3];
        float[] xr = fix(extent[0], extent[1]), yr = fix(yMin, yMax);
        boolean bottomX = xAxis.position == XAxis.XAxisPosition.BOTTOM;
        float left = (axisLeft.enabled ? 40 : 12) * d, right = getWidth() - (axisRight.enabled ? 40 : 12) * d;
        float top = (bottomX ? 12 : 24) * d, bottom = getHeight() - (extraBottomOffset + (bottomX ? 24 : 8) + (legend.enabled ? 16 : 0)) * d;
        // X labels sit at whole positions within the entries' range, at most about 8 of them.
        float xStep = Math.max(1, (float) Math.ceil((xr[1] - xr[0]) / 8));
        // xAxis.granularity is never applied to this step, whereas MPAndroidChart keeps the x
        // label spacing at or above it.
        if (xAxis.enabled) {
            for (float x = (float) Math.ceil(extent[0]); x <= extent[1]; x += xStep) {
                float at = pos(x, xr, left, right);
                line(canvas, p, xAxis, d, at, top, at, bottom);
                text(canvas, p, xAxis, d, xAxis.valueFormatter.getFormattedValue(x), at, bottomX ? bottom + (xAxis.textSize + 6) * d : top - 6 * d, Paint.Align.CENTER);
            }
        }
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (!axis.enabled) {
                continue;
            }
            float raw = (yr[1] - yr[0]) / 5, pw = (float) Math.pow(10, Math.floor(Math.log10(raw))), m = raw / pw;
            float step = Math.max(axis.granularity, (m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10) * pw);
            for (int i = (int) Math.ceil(yr[0] / step); i * step <= yr[1]; i++) {
                float y = i * step, at = pos(y, yr, bottom, top);
                line(canvas, p, axis, d, left, at, right, at);
                text(canvas, p, axis, d, axis.valueFormatter.getFormattedValue(y), axis == axisLeft ? left - 4 * d : right + 4 * d,
                        at + axis.textSize * d / 3, axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            }
        }
        p.setColor(Color.GRAY);
        p.setStrokeWidth(d);
        // Only the x axis gets an axis line here; MPAndroidChart also draws the y axis lines by
        // default.
        canvas.drawLine(left, bottomX ? bottom : top, right, bottomX ? bottom : top, p);
        float legendX = 12 * d;
        for (ILineDataSet s : data.dataSets) {
            LineDataSet set = (LineDataSet) s;
            Path path = new Path();
            for (int i = 0; i < set.entries.size(); i++) {
                Entry e = set.entries.get(i);
                float x = pos(e.getX(), xr, left, right), y = pos(e.getY(), yr, bottom, top);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            p.setStyle(Paint.Style.STROKE);
            p.setColor(set.color);
            p.setStrokeWidth(set.lineWidth * d);
            canvas.drawPath(path, p);
            p.setStyle(Paint.Style.FILL);
            for (Entry e : set.entries) {
                float x = pos(e.getX(), xr, left, right), y = pos(e.getY(), yr, bottom, top);
                if (set.drawCircles) {
                    p.setColor(set.circleColor);
                    canvas.drawCircle(x, y, set.circleRadius * d, p);
                    if (set.drawCircleHole) {
                        p.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, set.circleRadius * d / 2, p);
                    }
                }
                if (set.drawValues) {
                    p.setColor(Color.DKGRAY);
                    p.setTextSize(9 * d);
                    p.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(PLAIN.getFormattedValue(e.getY()), x, y - 6 * d, p);
                }
            }
            if (legend.enabled && set.label != null && !set.label.isEmpty()) {
                p.setColor(set.color);
                canvas.drawRect(legendX, getHeight() - 12 * d, legendX + 8 * d, getHeight() - 4 * d, p);
                p.setColor(Color.DKGRAY);
                p.setTextSize(legend.textSize * d);
                p.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.label, legendX + 12 * d, getHeight() - 4 * d, p);
                legendX += (20 + set.label.length() * 6) * d;
            }
        }
        if (description.enabled && description.text != null) {
            text(canvas, p, description, d, description.text, right, getHeight() - 4 * d, Paint.Align.RIGHT);
        }
    }

    private static void line(Canvas c, Paint p, AxisBase axis, float d, float x0, float y0, float x1, float y1) {
        if (axis.drawGridLines) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.LTGRAY);
            p.setStrokeWidth(d / 2);
            c.drawLine(x0, y0, x1, y1, p);
        }
    }

    private static void text(Canvas c, Paint p, ComponentBase part, float d, String s, float x, float y, Paint.Align align) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.DKGRAY);
        p.setTextSize(part.textSize * d);
        p.setTextAlign(align);
        c.drawText(s, x, y, p);
    }

    private static float[] fix(float min, float max) {
        return min == max ? new float[] {min - 1, max + 1} : new float[] {min, max};
    }

    private static float pos(float v, float[] r, float from, float to) {
        return from + (v - r[0]) / (r[1] - r[0]) * (to - from);
    }
}
