// Stand-in for com.shinobicontrols.charts.PointStyle (ShinobiCharts): whether a line series marks its points.
package com.shinobicontrols.charts;

public class PointStyle {
    boolean pointsShown = true;

    public void setPointsShown(boolean shown) { this.pointsShown = shown; }
}
