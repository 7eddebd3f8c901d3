// Stand-in for com.shinobicontrols.charts.AxisStyle (ShinobiCharts): axis line colour, ticks and grid lines.
package com.shinobicontrols.charts;

import android.graphics.Color;

public class AxisStyle {
    int lineColor = Color.DKGRAY;
    TickStyle tickStyle = new TickStyle();
    final GridlineStyle gridlineStyle = new GridlineStyle();

    public void setLineColor(int color) { this.lineColor = color; }

    public void setTickStyle(TickStyle tickStyle) { this.tickStyle = tickStyle; }

    public GridlineStyle getGridlineStyle() { return gridlineStyle; }
}
