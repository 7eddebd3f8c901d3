// Stand-in for com.shinobicontrols.charts.DateTimeAxis (ShinobiCharts): an axis of dates with hour/day ticks.
package com.shinobicontrols.charts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeAxis extends Axis<Date> {
    private DateFrequency majorTickFrequency, minorTickFrequency;
    private DateFormat labelFormat = new SimpleDateFormat("d/M");

    public void setMajorTickFrequency(DateFrequency frequency) { this.majorTickFrequency = frequency; }

    public void setMinorTickFrequency(DateFrequency frequency) { this.minorTickFrequency = frequency; }

    public void setLabelFormat(DateFormat format) { this.labelFormat = format; }

    /** Shows the given part of the default range. */
    public void requestCurrentDisplayedRange(Date from, Date to) { displayedRange = new DateRange(from, to); }

    @Override
    List<Double> ticks(double min, double max, boolean minor) {
        DateFrequency f = minor ? minorTickFrequency : majorTickFrequency;
        if (f == null) {
            return minor ? new ArrayList<Double>() : steps(min, max, (max - min) / 5);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((long) min);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (f.denomination == DateFrequency.Denomination.DAYS) {
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        List<Double> out = new ArrayList<Double>();
        for (; c.getTimeInMillis() <= max && out.size() < 200; c.add(f.denomination.calendarField, Math.max(1, f.amount))) {
            if (c.getTimeInMillis() >= min) {
                out.add((double) c.getTimeInMillis());
            }
        }
        return out;
    }

    @Override
    String label(double value) { return labelFormat.format(new Date((long) value)); }
}
