/*
 * Feeds a ListView one flat text row per ResetItem, keeping its own copy of the items it was
 * given. Each item's id is also its row id, so a click listener receives the ResetItem id
 * directly, and getView picks the row title by comparing that same id with the ResetItem
 * constants.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.reset;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.midetix.cooldevicelibrary.R;

/**
 * リセットADAPTERクラス
 */
public class ResetAdapter extends BaseAdapter {

    private ArrayList<ResetItem> resetItemList;
    private LayoutInflater layoutInflater;

    public ResetAdapter(
            Context context,
            ArrayList<ResetItem> resetItemList) {

        // LayoutInflaterを取得できるようにしておく
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Copies the entries, so later changes to the caller's list do not alter what this adapter
        // shows.
        this.resetItemList = new ArrayList<>();
        this.resetItemList.addAll(resetItemList);
    }

    @Override
    public int getCount() {
        return this.resetItemList.size();
    }

    @Override
    public ResetItem getItem(int position) {
        return this.resetItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDを返すようにする
        return resetItemList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ResetItem resetItem = resetItemList.get(position);

        // レイアウト用意
        View viewList = view;
        // A recycled row is reused as it is; every row uses the same flat layout, so no view-type
        // check is needed before reuse.
        if (viewList == null) {
            viewList = layoutInflater.inflate(R.layout.cdl_layout_settings_list_item_flat, null);
        }

        // The title view is looked up on every call because the row may be freshly inflated or
        // recycled from another position.
        TextView textView = (TextView) viewList.findViewById(R.id.cdl_settings_list_item_title);

        if (resetItem.getId() == ResetItem.ID_UNPAIR) {
            textView.setText(R.string.cdl_settings_reset_unpair);

        } else if (resetItem.getId() == ResetItem.ID_REMOVE_USER) {
            textView.setText(R.string.cdl_settings_reset_remove_user);
        }

        return viewList;
    }
}
