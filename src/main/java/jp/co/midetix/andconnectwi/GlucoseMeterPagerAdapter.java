/*
 * Supplies a ViewPager with a fixed list of glucose chart fragments and forwards graph-style
 * changes to one page at a time. getFragmentTag and getGraphStyle read only the first page, and
 * destroyAllItem removes every page's fragment from its FragmentManager.
 */
package jp.co.midetix.andconnectwi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import jp.co.midetix.andconnectwi.base.ADGlucoseMeterChartFragment;
import jp.co.midetix.andconnectwi.base.ADGraphFragmentPagerAdapter;
import jp.co.midetix.andconnectwi.base.ADMeasureGraphFragment;

/**
 * グルコースのグラフ画面用のアダプタクラス
 */

public class GlucoseMeterPagerAdapter extends ADGraphFragmentPagerAdapter {

    /**
     * The page fragments in position order; the adapter reads this list and never changes it.
     */
    private ArrayList<ADGlucoseMeterChartFragment> items = null;

    public GlucoseMeterPagerAdapter(GlucoseMeterPagerActivity ctx, FragmentManager fragmentManager,
                               ArrayList<ADGlucoseMeterChartFragment> items) {
        super(fragmentManager);

        this.items = items;

    }

    @Override
    public Fragment getItem(int position) {
        // An empty list yields null instead of indexing; otherwise position must lie within the
        // list.
        return (items.size() > 0 ? (Fragment) (items.get(position)) : null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Ignores -1, indexes at or past the end, and a request for the style the page already has;
     * only a real change reaches the fragment.
     */
    public void changeGraphStyle(int index, int style) {
        if (index == -1) {
            return;
        }

        if (items.size() <= index) {
            return;
        }

        ADGlucoseMeterChartFragment page = items.get(index);

        if (page.getGraphStyle() == style) {
            return;
        }

        page.changeGraphStyle(style);
    }


    /**
     *　ViewPagerに登録されている全てのFragmentをDestroy
     * @param target_pager
     */
    public void destroyAllItem(ViewPager target_pager){

        // instantiateItem supplies the fragment at each position, which is then removed in its own
        // committed transaction; a failure on one page is printed and the loop moves on.
        for(int ite=0;ite<this.getCount();ite++ ){


            try {
                Object objext = this.instantiateItem(target_pager, ite);
                if (objext != null) {
                    FragmentTransaction ft = ((Fragment) objext).getFragmentManager().beginTransaction();
                    ft.remove(((Fragment) objext));
                    ft.commit();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public String getFragmentTag() {
        // Both accessors read only the first page and return null or 0 when there is no page.
        if (items == null || getCount() == 0) {
            return null;
        }
        
        return  ((ADMeasureGraphFragment) getItem(0)).getFragmentTag();
    }

    public int getGraphStyle() {
        if (items == null || getCount() == 0) {
            return 0;
        }
        
        return  ((ADGlucoseMeterChartFragment) getItem(0)).getGraphStyle();
    }
}
