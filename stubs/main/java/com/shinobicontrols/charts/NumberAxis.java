// Stand-in for com.shinobicontrols.charts.NumberAxis (ShinobiCharts): an axis of numbers.
package com.shinobicontrols.charts;

import java.util.ArrayList;
import java.util.List;

public class NumberAxis extends Axis<Double> {
    private double majorTickFrequency;

    public void setMajorTickFrequency(double frequency) { this.majorTickFrequency = frequency; }

    @Override
    List<Double> ticks(double min, double max, boolean minor) {
        // Never any minor ticks here, even when shown, unlike ShinobiCharts number axes.
        if (minor) {
            return new ArrayList<Double>();
        }
        double step = majorTickFrequency;
        if (step <= 0) {
            double raw = (max - min) / 5, p = Math.pow(10, Math.floor(Math.log10(raw))), m = raw / p;
            step = (m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10) * p;
        }
        return steps(min, max, step);
    }

    @Override
    String label(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
