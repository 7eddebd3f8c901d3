// Stand-in for com.github.mikephil.charting.components.AxisBase (MPAndroidChart): grid lines, label step and formatter of an axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public boolean drawGridLines = true, gridLinesBehindData = true;
    public float granularity;
    public ValueFormatter valueFormatter = new ValueFormatter() { };

    public void setDrawGridLines(boolean draw) { this.drawGridLines = draw; }

    /**
     * Ignored when drawing: grid lines always go under the data, unlike MPAndroidChart.
     */
    public void setDrawGridLinesBehindData(boolean behind) { this.gridLinesBehindData = behind; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
}
