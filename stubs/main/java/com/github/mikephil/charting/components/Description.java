// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart): a text in the chart's lower right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public String text = "Description Label";

    public void setText(String text) { this.text = text; }
}
