// Stand-in for com.shinobicontrols.charts.ColumnSeriesStyle (ShinobiCharts): the fill colour of columns.
package com.shinobicontrols.charts;

import android.graphics.Color;

public class ColumnSeriesStyle {
    int areaColor = Color.rgb(0x33, 0x99, 0xcc);

    public void setAreaColor(int color) { this.areaColor = color; }
}
