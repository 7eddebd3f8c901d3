// Stand-in for com.shinobicontrols.charts.SimpleDataAdapter (ShinobiCharts): a DataAdapter filled by add.
package com.shinobicontrols.charts;

public class SimpleDataAdapter<Tx, Ty> extends DataAdapter<Tx, Ty> {
}
