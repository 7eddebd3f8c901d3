// Stand-in for com.shinobicontrols.charts.DataAdapter (ShinobiCharts): the ordered points of a series.
package com.shinobicontrols.charts;

import java.util.ArrayList;
import java.util.List;

public abstract class DataAdapter<Tx, Ty> {
    private final List<DataPoint<Tx, Ty>> points = new ArrayList<DataPoint<Tx, Ty>>();

    public boolean add(DataPoint<Tx, Ty> point) { return points.add(point); }

    public DataPoint<Tx, Ty> get(int index) { return points.get(index); }

    public DataPoint<Tx, Ty> set(int index, DataPoint<Tx, Ty> point) { return points.set(index, point); }

    public int size() { return points.size(); }
}
