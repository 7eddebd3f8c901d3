// Stand-in for com.shinobicontrols.charts.Series (ShinobiCharts): data, style and settings of one plotted series.
package com.shinobicontrols.charts;

public abstract class Series<S> {
    public enum SelectionMode { POINT_SINGLE }

    private DataAdapter<?, ?> dataAdapter = new SimpleDataAdapter<Object, Object>();
    private S style;
    private int stackId;
    private boolean crosshairEnabled;
    private SelectionMode selectionMode;

    Series(S style) { this.style = style; }

    public DataAdapter<?, ?> getDataAdapter() { return dataAdapter; }

    public void setDataAdapter(DataAdapter<?, ?> dataAdapter) { this.dataAdapter = dataAdapter; }

    public S getStyle() { return style; }

    public void setStyle(S style) { this.style = style; }

    /**
     * Only stored, so columns sharing an id are not stacked, unlike in ShinobiCharts.
     */
    public void setStackId(int stackId) { this.stackId = stackId; }

    public void setCrosshairEnabled(boolean enabled) { this.crosshairEnabled = enabled; }

    public void setSelectionMode(SelectionMode mode) { this.selectionMode = mode; }
}
