// Stand-in for com.shinobicontrols.charts.DateRange (ShinobiCharts): a range of dates.
package com.shinobicontrols.charts;

import java.util.Date;

public class DateRange extends Range<Date> {
    public DateRange(Date minimum, Date maximum) { super(minimum, maximum); }
}
