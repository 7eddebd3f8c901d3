// Stand-in for com.shinobicontrols.charts.ChartView (ShinobiCharts): a View that holds one ShinobiChart and draws it.
package com.shinobicontrols.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ChartView extends View {
    private final ShinobiChart chart;

    public ChartView(Context context) { this(context, (AttributeSet) null); }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chart = new ShinobiChart();
        chart.view = this;
    }

    ChartView(Context context, ShinobiChart chart) {
        super(context);
        this.chart = chart;
        chart.view = this;
    }

    public ShinobiChart getShinobiChart() { return chart; }

    /** Nothing runs between draws, so there is nothing to pause. */
    public void onPause() {
    }

    public void onResume() { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
    }
}
