package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The three pages of ViewPagerStyle1Activity: 0 daily bars (Layout_Three), 1 monthly (LayoutTwo), 2 yearly (LayoutOne). */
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
		switch (position) {
		case 0:
			return Layout_Three.newInstance(mContext, mFrom, mDatePosition);
		case 1:
			return LayoutTwo.newInstance(mContext, mFrom, mDatePosition);
		default:
			return LayoutOne.newInstance(mContext, mFrom);
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
