// Stand-in for com.shinobicontrols.charts.Axis (ShinobiCharts): range, style and tick placement of one chart axis.
package com.shinobicontrols.charts;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Axis<T> {
    private Range<T> defaultRange;
    Range<T> displayedRange;
    private final AxisStyle style = new AxisStyle();
    private boolean animation, panningOutOfRange, momentumPanning, bouncingAtLimits;

    public Range<T> getDefaultRange() { return defaultRange; }

    public void setDefaultRange(Range<T> range) { this.defaultRange = range; }

    public AxisStyle getStyle() { return style; }

    public void enableAnimation(boolean enable) { animation = enable; }

    public void allowPanningOutOfDefaultRange(boolean allow) { panningOutOfRange = allow; }

    public void enableMomentumPanning(boolean enable) { momentumPanning = enable; }

    public void enableBouncingAtLimits(boolean enable) { bouncingAtLimits = enable; }

    public boolean isBouncingAtLimitsEnabled() { return bouncingAtLimits; }

    /** Position of a data value along this axis. */
    double toDouble(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : ((Number) value).doubleValue();
    }

    /** The shown range: the one asked for, else the default one, else null (the data decides). */
    double[] shownRange() {
        Range<T> r = displayedRange != null ? displayedRange : defaultRange;
        return r == null ? null : new double[] {toDouble(r.getMinimum()), toDouble(r.getMaximum())};
    }

    abstract List<Double> ticks(double min, double max, boolean minor);

    abstract String label(double value);

    static List<Double> steps(double min, double max, double step) {
        List<Double> out = new ArrayList<Double>();
        for (double v = Math.ceil(min / step) * step; v <= max && out.size() < 200; v += step) {
            out.add(v);
        }
        return out;
    }
}
