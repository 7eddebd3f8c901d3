/*
 * Serves pages from a list of weight chart fragments built by the caller. A page's position is its
 * index in the list, and the page count is the list size.
 */
package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import jp.co.midetix.andconnectwi.base.ADGraphFragmentPagerAdapter;
import jp.co.midetix.andconnectwi.base.ADWeightChartFragment;

/** Pages of WeightScalePagerActivity: the day, week and month charts in the order given. */
public class WeightPagerAdapter extends ADGraphFragmentPagerAdapter {
    /**
     * The caller's list is held as given; its order is the page order.
     */
    private List<ADWeightChartFragment> items;

    public WeightPagerAdapter(Context context, FragmentManager fm, List<ADWeightChartFragment> fragments) {
        super(fm);
        this.items = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
