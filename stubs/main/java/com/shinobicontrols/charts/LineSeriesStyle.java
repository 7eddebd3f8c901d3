// Stand-in for com.shinobicontrols.charts.LineSeriesStyle (ShinobiCharts): line colour and point style.
package com.shinobicontrols.charts;

import android.graphics.Color;

public class LineSeriesStyle {
    int lineColor = Color.BLUE;
    PointStyle pointStyle = new PointStyle();

    public void setLineColor(int color) { this.lineColor = color; }

    public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
}
