package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.util.List;

import jp.co.midetix.andconnectwi.base.ADWeightChartFragment;

/** Pages of BcaPagerActivity: the day, week and month charts in the order given, as on the weight screen. */
public class BcaPagerAdapter extends WeightPagerAdapter {
    public BcaPagerAdapter(Context context, FragmentManager fm, List<ADWeightChartFragment> fragments) {
        super(context, fm, fragments);
    }
}
