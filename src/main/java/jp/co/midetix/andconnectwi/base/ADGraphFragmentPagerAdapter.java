/*
 * A FragmentStatePagerAdapter base for pages of graph fragments that maps page positions to each
 * fragment's getFragmentTag value and back, and redraws one page on request. The lookups go
 * through getItem and getCount and cast each item to ADMeasureGraphFragment.
 */
package jp.co.midetix.andconnectwi.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * グラフ表示に関するFragmentPagerAdapterクラス
 *
 */
public class ADGraphFragmentPagerAdapter extends FragmentStatePagerAdapter {
	//================================================================
	// 定数
	//================================================================
	public static final int NOT_FOUND = -1;

	//================================================================
	// メソッド
	//================================================================
	
	public ADGraphFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * ページャに表示させるFragmentを返す
     *
	 * @param position
	 * @return
	 */
	@Override
	public Fragment getItem(int position) {
		return null;
	}

	/**
	 * ページャ数を返す
     *
	 * @return
	 */
	@Override
	public int getCount() {
		// With zero pages, the lookups below return NOT_FOUND or null and redrawingPage does
		// nothing.
		return 0;
	}

	/**
	 * ADMeasureGraphFragment#getFragmentTag()からposition取得
     *
	 * @param tag
	 * @return
	 */
	public int getPositionFromFragmentTag(String tag){
		int position = NOT_FOUND;
		for(int i = 0; i < getCount(); i++){
			// getItem is called for each index, and a tag matches when it ends with the fragment's
			// own tag, so a longer tag with a prefix still finds its page; the first match wins.
			ADMeasureGraphFragment fragment = (ADMeasureGraphFragment)getItem(i);
			// fragmentTagを比較
			if(tag.endsWith(fragment.getFragmentTag())){
				// 一致するものを発見
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	/**
	 * positionからADMeasureGraphFragment#getFragmentTag()取得
     *
	 * @param position
	 * @return
	 */
	public String getFragmentTagFromPosition(int position){
		String tag = null;
		// NOT_FOUND, and any position at or past getCount, give a null tag.
		if(position != NOT_FOUND && getCount() > position){
			ADMeasureGraphFragment fragment = (ADMeasureGraphFragment)getItem(position);
			tag = fragment.getFragmentTag();
		}
		return tag;
	}

	/**
	 * 指定ページャのグラフの再描写
     *
	 * @param position
	 */
	public void redrawingPage(int position){
		if(position != NOT_FOUND && getCount() > position){
			ADMeasureGraphFragment fragment = (ADMeasureGraphFragment)getItem(position);
			// Redraws the fragment that getItem returns for that position; NOT_FOUND and positions
			// at or past getCount do nothing.
			fragment.redrawingChart();
		}
	}
}
