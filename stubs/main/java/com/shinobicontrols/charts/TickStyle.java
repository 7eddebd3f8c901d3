// Stand-in for com.shinobicontrols.charts.TickStyle (ShinobiCharts): how an axis draws its ticks and labels.
package com.shinobicontrols.charts;

import android.graphics.Color;

public class TickStyle {
    boolean majorTicksShown = true;
    boolean minorTicksShown;
    boolean labelsShown = true;
    int labelColor = Color.DKGRAY;
    int lineColor = Color.DKGRAY;
    float labelTextSize = 10;

    public void setMajorTicksShown(boolean shown) { this.majorTicksShown = shown; }

    public void setMinorTicksShown(boolean shown) { this.minorTicksShown = shown; }

    public boolean areMinorTicksShown() { return minorTicksShown; }

    public boolean areLabelsShown() { return labelsShown; }

    public void setLabelColor(int color) { this.labelColor = color; }

    public void setLineColor(int color) { this.lineColor = color; }

    public void setLabelTextSize(float size) { this.labelTextSize = size; }
}
