/*
 * Pager adapter that serves a list of activity-monitor chart fragments by position and forwards
 * graph-style changes to one of them. The list given to the constructor is held by reference, so
 * later changes to it show up in getCount and getItem. The first fragment stands for the whole
 * pager when the tag or graph style is asked for.
 */
package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.List;

import jp.co.midetix.andconnectwi.base.ADActivityMonitorChartFragment;
import jp.co.midetix.andconnectwi.base.ADGraphFragmentPagerAdapter;
import jp.co.midetix.andconnectwi.base.ADMeasureGraphFragment;

public class ActivityMonitorPagerAdapter extends ADGraphFragmentPagerAdapter {

    private List<ADActivityMonitorChartFragment> mItems;

    public ActivityMonitorPagerAdapter(Context context, FragmentManager fm,
                                       List<ADActivityMonitorChartFragment> items) {
        super(fm);
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        // An empty list yields null; a position past the end of a non-empty list still throws from
        // List.get.
        if (mItems.size() > 0) {
            return mItems.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * type is a list index: -1 and any index past the end are ignored. For example, with two
     * fragments, type 2 does nothing. The fragment is only told to change when the new style
     * differs from its current one.
     */
    public void changeGraphStyle(int type, int graphStyle) {

        if (type == -1) {
            return;
        }

        if (mItems.size() > type) {
            ADActivityMonitorChartFragment fragment = mItems.get(type);
            if (fragment.getGraphStyle() == graphStyle) {
                return;
            }
            fragment.changeGraphStyle(graphStyle);
        }
    }

    /**
     * Each position's fragment is fetched through instantiateItem and removed in its own committed
     * transaction; an exception on one position is printed and the loop continues with the next.
     */
    public void destroyAllItem(ViewPager viewPager) {
        for (int pos = 0; pos < getCount(); pos++) {
            try {
                Object obj = instantiateItem(viewPager, pos);
                if (obj != null) {
                    Fragment fragment = (Fragment) obj;
                    FragmentTransaction fat = fragment.getFragmentManager().beginTransaction();
                    fat.remove(fragment);
                    fat.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getFragmentTag() {

        // Only the first fragment is read; an empty list gives null here and 0 from getGraphStyle.
        if (mItems != null && getCount() != 0) {
            ADMeasureGraphFragment fragment =
                    (ADMeasureGraphFragment) getItem(0);
            return fragment.getFragmentTag();
        }

        return null;
    }

    public int getGraphStyle() {
        if (mItems != null && getCount() != 0) {
            ADActivityMonitorChartFragment fragment =
                    (ADActivityMonitorChartFragment) getItem(0);
            return fragment.getGraphStyle();
        }
        return 0;
    }

}
