// Stand-in for com.shinobicontrols.charts.DateFrequency (ShinobiCharts): a tick step of n hours or days.
package com.shinobicontrols.charts;

import java.util.Calendar;

public class DateFrequency {
    public enum Denomination {
        HOURS(Calendar.HOUR_OF_DAY), DAYS(Calendar.DAY_OF_MONTH);
        final int calendarField;

        Denomination(int calendarField) { this.calendarField = calendarField; }
    }

    final int amount;
    final Denomination denomination;

    public DateFrequency(int amount, Denomination denomination) {
        this.amount = amount;
        this.denomination = denomination;
    }
}
