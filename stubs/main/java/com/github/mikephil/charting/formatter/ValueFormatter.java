// Stand-in for com.github.mikephil.charting.formatter.ValueFormatter (MPAndroidChart): turns an axis or entry value into text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
