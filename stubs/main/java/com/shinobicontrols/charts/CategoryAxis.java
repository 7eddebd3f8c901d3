// Stand-in for com.shinobicontrols.charts.CategoryAxis (ShinobiCharts): an axis of named slots, in order of appearance.
package com.shinobicontrols.charts;

import java.util.ArrayList;
import java.util.List;

public class CategoryAxis extends Axis<Object> {
    final List<Object> categories = new ArrayList<Object>();

    @Override
    double toDouble(Object value) {
        if (!categories.contains(value)) {
            categories.add(value);
        }
        return categories.indexOf(value);
    }

    @Override
    double[] shownRange() { return new double[] {-0.5, Math.max(categories.size(), 1) - 0.5}; }

    @Override
    List<Double> ticks(double min, double max, boolean minor) { return minor ? new ArrayList<Double>() : steps(min, max, 1); }

    @Override
    String label(double value) {
        int i = (int) Math.round(value);
        return i >= 0 && i < categories.size() ? String.valueOf(categories.get(i)) : "";
    }
}
