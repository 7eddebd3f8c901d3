/*
 * Adapts StandardItems to a ListView whose rows come in three layouts chosen by item id: a title
 * with a value text, a title with a read-only switch, or a title alone. getItemViewType maps the
 * id to a layout type, and getView inflates or reuses that layout, then fills it from the item's
 * getters. refreshStandardItemListArrayList swaps in new items and triggers a redraw.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.standard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.midetix.cooldevicelibrary.R;

/**
 * 標準ADAPTERクラス
 */
public class StandardAdapter extends BaseAdapter {

    /**
     * Type values must stay within 0 to getViewTypeCount() minus 1, since ListView uses them to
     * index its pools of recycled views.
     */
    private static final int VIEW_TEXT = 0x00;
    private static final int VIEW_SWITCH = 0x01;
    private static final int VIEW_FLAT = 0x02;

    private ArrayList<StandardItem> standardItemList;
    private LayoutInflater layoutInflater;

    public StandardAdapter(
            Context context,
            ArrayList<StandardItem> standardItemList) {

        // LayoutInflaterを取得できるようにしておく
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A private copy, so only refreshStandardItemListArrayList changes what is shown.
        this.standardItemList = new ArrayList<>();
        this.standardItemList.addAll(standardItemList);
    }

    @Override
    public int getCount() {
        return this.standardItemList.size();
    }

    @Override
    public StandardItem getItem(int position) {
        return this.standardItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDを返すようにする
        return standardItemList.get(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three VIEW_ constants; adding a layout type requires raising this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // For example, id 4 returns VIEW_SWITCH (1), id 3 returns VIEW_TEXT (0), and id 7 returns
        // VIEW_FLAT (2).
        StandardItem standardItem = standardItemList.get(position);

        // 1:ニックネーム 2:単位 3:開始時間 5:マイポジション 4:CPG
        if ((standardItem.getId() == 1)
                || (standardItem.getId() == 2)
                || (standardItem.getId() == 3)
                || (standardItem.getId() == 5)) {
            return VIEW_TEXT;
        } else if (standardItem.getId() == 4) {
            return VIEW_SWITCH;
        } else {
            // Any id outside 1 to 5, such as 7 or 8, gets the flat layout.
            return VIEW_FLAT;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        StandardItem standardItem = standardItemList.get(position);
        // The id drives both the layout choice and which getters are read; for example, id 2 gives
        // VIEW_TEXT and shows the unit label.
        int id = standardItem.getId();

        // レイアウト用意
        View viewList = view;

        // ListView only passes back a recycled view of the same type, so a non-null view in this
        // branch already has the text layout.
        if (getItemViewType(position) == VIEW_TEXT) {

            // レイアウト用意
            if (viewList == null) {
                viewList = layoutInflater.inflate(R.layout.cdl_layout_settings_list_item_text, null);
            }

            TextView titleTextView = (TextView) viewList.findViewById(R.id.cdl_settings_list_item_title);
            TextView messageTextView = (TextView) viewList.findViewById(R.id.cdl_settings_list_item_message);

            if (id == 1) {
                titleTextView.setText(R.string.cdl_settings_nickname);
                messageTextView.setText(standardItem.getName());

            } else if (id == 2) {

                titleTextView.setText(R.string.cdl_settings_unit);
                int unit;

                // A unit value of 0 shows mmHg; any other value shows kPa.
                if (standardItem.getUnit().getUnit() == 0) {
                    unit = R.string.cdl_unit_mmhg;
                } else {
                    unit = R.string.cdl_unit_kpa;
                }

                messageTextView.setText(unit);

            } else if (id == 3) {

                titleTextView.setText(R.string.cdl_settings_start_time);

                // Values 1 through 5 each pick a label; any other value sets no message text.
                byte time = standardItem.getStartTime().getStartTime();

                if (time == 1) {
                    messageTextView.setText(R.string.cdl_start_time_one);
                } else if (time == 2) {
                    messageTextView.setText(R.string.cdl_start_time_two);
                } else if (time == 3) {
                    messageTextView.setText(R.string.cdl_start_time_three);
                } else if (time == 4) {
                    messageTextView.setText(R.string.cdl_start_time_four);
                } else if (time == 5) {
                    messageTextView.setText(R.string.cdl_start_time_five);
                }

            } else if (id == 5) {
                titleTextView.setText(R.string.cdl_settings_my_position);

                boolean isMyPosition = false;
                // Only a value of 1 counts as enabled; for example, 0 or 2 shows the disabled
                // label.
                if(standardItem.getMyPosition().getMyPosition() == 1){
                    isMyPosition = true;
                }

                if(isMyPosition){
                    messageTextView.setText(R.string.cdl_my_position_enabled_label);
                }else{
                    messageTextView.setText(R.string.cdl_my_position_disabled);
                }
            }

        } else if (getItemViewType(position) == VIEW_SWITCH) {

            if (viewList == null) {
                viewList = layoutInflater.inflate(R.layout.cdl_layout_settings_list_item_switch, null);
            }

            TextView titleTextView = (TextView) viewList.findViewById(R.id.cdl_settings_list_item_title);
            Switch mySwitch = (Switch) viewList.findViewById(R.id.cdl_settings_list_item_switch);

            if (id == 4) {
                titleTextView.setText(R.string.cdl_settings_cpg);
                // Checked only when the cpg value is 1; making the switch non-clickable means a
                // tap on the switch itself does not toggle it.
                mySwitch.setChecked(standardItem.getCpg().getCpg() == 1);
                mySwitch.setClickable(false);
            }

        } else if (getItemViewType(position) == VIEW_FLAT) {

            if (viewList == null) {
                viewList = layoutInflater.inflate(R.layout.cdl_layout_settings_list_item_flat, null);
            }

            TextView titleTextView = (TextView) viewList.findViewById(R.id.cdl_settings_list_item_title);

            // 7:リセット 8:メンテナンス
            if (id == 7) {
                titleTextView.setText(R.string.cdl_settings_reset);
            } else if (id == 8) {
                titleTextView.setText(R.string.cdl_settings_maintenance);
            }
        }

        return viewList;
    }

    /**
     * StandardItemListを更新します。
     *
     * @param standardItemList
     */
    public void refreshStandardItemListArrayList(
            ArrayList<StandardItem> standardItemList) {
        // Clears and refills the adapter's own list instead of keeping the caller's, then
        // notifyDataSetChanged makes the ListView call getView again for the visible rows.
        this.standardItemList.clear();
        this.standardItemList.addAll(standardItemList);

        notifyDataSetChanged();
    }
}
