// Stand-in for com.shinobicontrols.charts.GridlineStyle (ShinobiCharts): whether an axis draws grid lines.
package com.shinobicontrols.charts;

public class GridlineStyle {
    boolean gridlinesShown;

    public void setGridlinesShown(boolean shown) { this.gridlinesShown = shown; }
}
