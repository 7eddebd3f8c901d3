// Stand-in for com.shinobicontrols.charts.ColumnSeries (ShinobiCharts): one column per point.
package com.shinobicontrols.charts;

public class ColumnSeries extends Series<ColumnSeriesStyle> {
    public ColumnSeries() { super(new ColumnSeriesStyle()); }
}
