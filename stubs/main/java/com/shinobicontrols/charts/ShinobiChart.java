// Stand-in for com.shinobicontrols.charts.ShinobiChart (ShinobiCharts, not on any registry): keeps axes and series, draws them plainly, snapshots.
package com.shinobicontrols.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class ShinobiChart {
    public interface OnSnapshotDoneListener {
        void onSnapshotDone(Bitmap bitmap);
    }

    ChartView view;
    private String licenseKey;
    private OnSnapshotDoneListener snapshotListener;
    private final List<Series<?>> series = new ArrayList<Series<?>>();
    private final List<Axis<?>> xAxes = new ArrayList<Axis<?>>();
    private final List<Axis<?>> yAxes = new ArrayList<Axis<?>>();

    /** Kept only; this stand-in checks no key. */
    public void setLicenseKey(String key) { this.licenseKey = key; }

    public void setOnSnapshotDoneListener(OnSnapshotDoneListener listener) { this.snapshotListener = listener; }

    /** Draws the chart at its view's size (480x320 while it has none) and hands the picture to the listener. */
    public void requestSnapshot() {
        boolean sized = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        Bitmap bitmap = Bitmap.createBitmap(sized ? view.getWidth() : 480, sized ? view.getHeight() : 320, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight(), view != null ? view.getResources().getDisplayMetrics().density : 1f);
        if (snapshotListener != null) {
            // The listener runs at once, on the calling thread, before requestSnapshot returns;
            // ShinobiCharts hands over the snapshot later, through the same listener.
            snapshotListener.onSnapshotDone(bitmap);
        }
    }

    public void addSeries(Series<?> s) { series.add(s); }

    public void removeSeries(Series<?> s) { series.remove(s); }

    public List<Series<?>> getSeries() { return series; }

    public void addXAxis(Axis<?> axis) { xAxes.add(axis); }

    public void addYAxis(Axis<?> axis) { yAxes.add(axis); }

    /** Makes the given axis the only X axis. */
    public void setXAxis(Axis<?> axis) {
        xAxes.clear();
        xAxes.add(axis);
    }

    public Axis<?> getXAxis() { return xAxes.isEmpty() ? null : xAxes.get(0); }

    public List<Axis<?>> getAllXAxes() { return xAxes; }

    public List<Axis<?>> getAllYAxes() { return yAxes; }

    public void removeXAxis(Axis<?> axis) { xAxes.remove(axis); }

    public void removeYAxis(Axis<?> axis) { yAxes.remove(axis); }

    public void redrawChart() {
        if (view != null) {
            view.invalidate();
        }
    }

    /** Plain drawing: white ground, first X and Y axis with ticks and labels, lines and columns. */
    void draw(Canvas canvas, int w, int h, float d) {
        canvas.drawColor(Color.WHITE);
        // Only the first X and first Y axis are drawn and used to place points; further axes added
        // are ignored and every series is plotted against this pair, whereas ShinobiCharts draws
        // every added axis.
        Axis<?> xa = getXAxis(), ya = yAxes.isEmpty() ? null : yAxes.get(0);
        Axis<?> xm = xa != null ? xa : new NumberAxis(), ym = ya != null ? ya : new NumberAxis();
        if (xm instanceof CategoryAxis) {
            ((CategoryAxis) xm).categories.clear();
        }
        double[] xr = {Double.MAX_VALUE, -Double.MAX_VALUE}, yr = {Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Series<?> s : series) {
            DataAdapter<?, ?> data = s.getDataAdapter();
            for (int i = 0; i < data.size(); i++) {
                DataPoint<?, ?> p = data.get(i);
                if (p.getX() != null && p.getY() != null) {
                    grow(xr, xm.toDouble(p.getX()));
                    grow(yr, ym.toDouble(p.getY()));
                }
            }
            if (s instanceof ColumnSeries) {
                grow(yr, 0);
            }
        }
        xr = fix(xm.shownRange() != null ? xm.shownRange() : xr);
        yr = fix(ym.shownRange() != null ? ym.shownRange() : yr);
        float left = 40 * d, top = 8 * d, right = w - 8 * d, bottom = h - 22 * d;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (xa != null) {
            drawAxis(canvas, paint, xa, xr, true, left, top, right, bottom, d);
        }
        if (ya != null) {
            drawAxis(canvas, paint, ya, yr, false, left, top, right, bottom, d);
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (Series<?> s : series) {
            DataAdapter<?, ?> data = s.getDataAdapter();
            Path path = new Path();
            boolean first = true;
            float colW = Math.min(24 * d, (right - left) / Math.max(data.size(), 1) * 0.6f);
            float base = pos(Math.max(yr[0], Math.min(0, yr[1])), yr, bottom, top);
            for (int i = 0; i < data.size(); i++) {
                DataPoint<?, ?> p = data.get(i);
                if (p.getX() == null || p.getY() == null) {
                    continue;
                }
                float px = pos(xm.toDouble(p.getX()), xr, left, right), py = pos(ym.toDouble(p.getY()), yr, bottom, top);
                if (s instanceof ColumnSeries) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(((ColumnSeries) s).getStyle().areaColor);
                    canvas.drawRect(px - colW / 2, Math.min(py, base), px + colW / 2, Math.max(py, base), paint);
                    continue;
                }
                LineSeriesStyle style = (LineSeriesStyle) s.getStyle();
                if (first) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
                first = false;
                if (style.pointStyle.pointsShown) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(style.lineColor);
                    canvas.drawCircle(px, py, 3 * d, paint);
                }
            }
            if (s instanceof LineSeries) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * d);
                paint.setColor(((LineSeries<?, ?>) s).getStyle().lineColor);
                canvas.drawPath(path, paint);
            }
        }
        canvas.restore();
    }

    private static void drawAxis(Canvas c, Paint p, Axis<?> a, double[] r, boolean x,
                                 float left, float top, float right, float bottom, float d) {
        AxisStyle style = a.getStyle();
        TickStyle ticks = style.tickStyle;
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(d);
        for (boolean minor : new boolean[] {true, false}) {
            if (!(minor ? ticks.minorTicksShown : ticks.majorTicksShown || style.gridlineStyle.gridlinesShown)) {
                continue;
            }
            for (double v : a.ticks(r[0], r[1], minor)) {
                float at = x ? pos(v, r, left, right) : pos(v, r, bottom, top), len = (minor ? 2 : 4) * d;
                if (!minor && style.gridlineStyle.gridlinesShown) {
                    p.setColor(Color.LTGRAY);
                    c.drawLine(x ? at : left, x ? top : at, x ? at : right, x ? bottom : at, p);
                }
                p.setColor(ticks.lineColor);
                c.drawLine(x ? at : left - len, x ? bottom : at, x ? at : left, x ? bottom + len : at, p);
                if (!minor && ticks.labelsShown) {
                    p.setStyle(Paint.Style.FILL);
                    p.setColor(ticks.labelColor);
                    p.setTextSize(ticks.labelTextSize * d);
                    p.setTextAlign(x ? Paint.Align.CENTER : Paint.Align.RIGHT);
                    c.drawText(a.label(v), x ? at : left - 6 * d, x ? bottom + 16 * d : at + 4 * d, p);
                    p.setStyle(Paint.Style.STROKE);
                }
            }
        }
        p.setColor(style.lineColor);
        c.drawLine(left, bottom, x ? right : left, x ? bottom : top, p);
    }

    private static void grow(double[] r, double v) {
        r[0] = Math.min(r[0], v);
        r[1] = Math.max(r[1], v);
    }

    private static double[] fix(double[] r) {
        if (r[0] > r[1]) {
            return new double[] {0, 1};
        }
        return r[0] == r[1] ? new double[] {r[0] - 1, r[1] + 1} : r;
    }

    private static float pos(double v, double[] r, float from, float to) {
        return (float) (from + (v - r[0]) / (r[1] - r[0]) * (to - from));
    }
}
