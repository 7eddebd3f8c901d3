// Stand-in for com.shinobicontrols.charts.LineSeries (ShinobiCharts): points joined by a line.
package com.shinobicontrols.charts;

public class LineSeries<Tx, Ty> extends Series<LineSeriesStyle> {
    public LineSeries() { super(new LineSeriesStyle()); }
}
