// Stand-in for com.shinobicontrols.charts.NumberRange (ShinobiCharts): a range of numbers.
package com.shinobicontrols.charts;

public class NumberRange extends Range<Double> {
    public NumberRange(double minimum, double maximum) { super(minimum, maximum); }
}
