/*
 * Supplies a list of blood-pressure chart fragments to a pager by position and forwards
 * graph-style changes to one of them. The list reference passed in is stored, so getItem and
 * getCount reflect any later change to that list.
 */
package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import jp.co.midetix.andconnectwi.base.ADBloodPresureChartFragment;
import jp.co.midetix.andconnectwi.base.ADGraphFragmentPagerAdapter;

public class BloodPressurePagerAdapter extends ADGraphFragmentPagerAdapter {
    private List<ADBloodPresureChartFragment> items;

    public BloodPressurePagerAdapter(Context context, FragmentManager fm, List<ADBloodPresureChartFragment> fragments) {
        super(fm);
        this.items = fragments;
    }

    public Fragment getItem(int position) {
        return this.items.get(position);
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * A position of -1 or past the end is ignored, and the fragment is only told to change style
     * when its current style differs.
     */
    public void changeGraphStyle(int position, int style) {
        if (position != -1 && this.items.size() > position) {
            ADBloodPresureChartFragment frame = this.items.get(position);
            if (frame.getGraphStyle() != style) {
                frame.changeGraphStyle(style);
            }
        }
    }
}
