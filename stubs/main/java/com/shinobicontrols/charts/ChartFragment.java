// Stand-in for com.shinobicontrols.charts.ChartFragment (ShinobiCharts): a framework Fragment showing one ShinobiChart.
package com.shinobicontrols.charts;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ChartFragment extends Fragment {
    private final ShinobiChart chart = new ShinobiChart();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ChartView(getActivity(), chart);
    }

    public ShinobiChart getShinobiChart() { return chart; }
}
