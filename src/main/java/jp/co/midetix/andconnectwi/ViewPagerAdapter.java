/*
 * Supplies the three activity pages, making a new fragment each time getItem asks. The daily and
 * monthly pages get the context, the from string and the date position. The yearly page gets no
 * date position.
 */
package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The three pages of ViewPagerStyle1Activity: 0 daily bars, 1 monthly, 2 yearly. */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private final Context mContext;
	private final String mFrom;
	private final int mDatePosition;

	public ViewPagerAdapter(Context context, FragmentManager fm, String from, int datePosition) {
		super(fm);
		mContext = context;
		mFrom = from;
		mDatePosition = datePosition;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 or 1 gives the yearly page; with getCount at 3, that is only
		// position 2.
		switch (position) {
		case 0:
			return ActivityDailyPageFragment.newInstance(mContext, mFrom, mDatePosition);
		case 1:
			return ActivityMonthlyPageFragment.newInstance(mContext, mFrom, mDatePosition);
		default:
			return ActivityYearlyPageFragment.newInstance(mContext, mFrom);
		}
	}

	@Override
	public int getCount() {
		// Must match the number of pages getItem serves.
		return 3;
	}
}
