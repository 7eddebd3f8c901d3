// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart): the labels of the data sets under the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
