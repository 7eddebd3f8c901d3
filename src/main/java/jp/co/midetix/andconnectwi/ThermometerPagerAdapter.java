/*
 * Serves a list of thermometer chart fragments to a ViewPager by position. It lets callers change
 * one page's graph style or remove every page's fragment. The list is kept by reference, so later
 * changes to it change what the pager sees.
 */
package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.List;

import jp.co.midetix.andconnectwi.base.ADGraphFragmentPagerAdapter;
import jp.co.midetix.andconnectwi.base.ADMeasureGraphFragment;
import jp.co.midetix.andconnectwi.base.ADThermometerChartFragment;

public class ThermometerPagerAdapter extends ADGraphFragmentPagerAdapter {
	private List<ADThermometerChartFragment> mItems;

	public ThermometerPagerAdapter(Context context, FragmentManager fm,
			List<ADThermometerChartFragment> items) {
		super(fm);
		this.mItems = items;
	}

	@Override
	public Fragment getItem(int position) {
		// An empty list yields null; with a non-empty list, an out-of-range position makes
		// List.get throw.
		if (mItems.size() > 0) {
			return mItems.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	public void changeGraphStyle(int position, int changeStyle) {
		if (position == -1||mItems.size()<=position) {// -1 marks an invalid position
			return;
		}
		ADThermometerChartFragment thermometerChartFragment = mItems
				.get(position);
		// A fragment is asked to change style only when its current style differs from the
		// requested one.
		if (thermometerChartFragment.getGraphStyle() == changeStyle) {
			return;
		} else {
			thermometerChartFragment.changeGraphStyle(changeStyle);
		}
	}

	public void destroyAllItem(ViewPager viewPager) {
		for (int i = 0; i < this.getCount(); i++) {
			try {
				// instantiateItem returns the fragment the pager already holds for that position,
				// or creates one. Each fragment is then removed in its own committed transaction,
				// and an exception is printed without stopping the loop for the remaining pages.
				Object obj = instantiateItem(viewPager, i);
				if (obj != null) {
					FragmentTransaction ft = ((Fragment) obj)
							.getFragmentManager().beginTransaction();
					ft.remove((Fragment) obj);
					ft.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getFragmentTag() {
		// The tag comes from the first page only; a null or empty list gives null.
		if(mItems!=null&&this.getCount()!=0){
			return ((ADMeasureGraphFragment) getItem(0)).getFragmentTag();
		}
		return null;
	}

	public int getGraphStyle() {
		// Reports the first page's style as the adapter's style; a null or empty list gives 0.
		if(mItems!=null&&this.getCount()!=0){
			return ((ADThermometerChartFragment) getItem(0)).getGraphStyle();
		}
		return 0;
	}
}
