// Stand-in for com.github.mikephil.charting.data.LineDataSet (MPAndroidChart): entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public final List<Entry> entries;
    public final String label;
    public int color = Color.rgb(140, 234, 255), circleColor = color, fillAlpha = 85;
    public boolean drawValues = true, drawCircles = true, drawCircleHole = true;
    public float lineWidth = 1f, circleRadius = 4f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) { this.color = color; }

    public void setCircleColor(int color) { this.circleColor = color; }

    public void setFillAlpha(int alpha) { this.fillAlpha = alpha; }

    public void setDrawValues(boolean draw) { this.drawValues = draw; }

    public void setDrawCircles(boolean draw) { this.drawCircles = draw; }

    public void setDrawCircleHole(boolean draw) { this.drawCircleHole = draw; }

    /**
     * Any width is kept as given, whereas MPAndroidChart caps the line width at 10.
     */
    public void setLineWidth(float width) { this.lineWidth = width; }

    public void setCircleRadius(float radius) { this.circleRadius = radius; }
}
