// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart): a vertical axis with an optional fixed range.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public Float axisMinimum, axisMaximum;

    public void setAxisMinimum(float min) { this.axisMinimum = min; }

    public void setAxisMaximum(float max) { this.axisMaximum = max; }
}
