/*
 * Feeds the maintenance settings ListView from a private copy of MaintenanceItem rows, choosing a
 * layout for each row from the item's id. The display-order row uses a text layout that shows the
 * current order under its title; the other ids use a title-only flat layout. getItemId returns the
 * item id, which the fragment's click handler branches on. refreshMaintenanceListArrayList
 * replaces the whole row set and tells the view to redraw.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.midetix.cooldevicelibrary.R;

public class MaintenanceAdapter extends BaseAdapter {
    /**
     * View type codes. ListView passes a recycled row only to a position with the same code, so
     * each getView branch can reuse convertView without checking its layout.
     */
    private static final int VIEW_TEXT = 0;
    private static final int VIEW_FLAT = 1;

    private LayoutInflater layoutInflater;
    private ArrayList<MaintenanceItem> maintenanceItemList;

    public MaintenanceAdapter(Context context, ArrayList<MaintenanceItem> items) {
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Copies the given items into its own list, so later changes to the caller's ArrayList do
        // not alter the rows until a refresh.
        maintenanceItemList = new ArrayList<>();
        maintenanceItemList.addAll(items);
    }

    @Override
    public int getCount() {
        return maintenanceItemList.size();
    }

    @Override
    public MaintenanceItem getItem(int position) {
        return maintenanceItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return maintenanceItemList.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Any id other than ID_DISPLAY_ORDER falls back to the flat layout.
        int viewType = VIEW_FLAT;

        if (maintenanceItemList.get(position).getId() == MaintenanceItem.ID_DISPLAY_ORDER) {   // 表示順のみ「テキスト」ビュー
            viewType = VIEW_TEXT;
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value that getItemViewType returns, which here is 0 or 1.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewToReturn = convertView;

        int viewType = getItemViewType(position);

        MaintenanceItem maintenanceItem = maintenanceItemList.get(position);
        int maintenanceID = maintenanceItem.getId();

        TextView titleView;

        if (viewType == VIEW_TEXT) {
            if (viewToReturn == null) {
                // Inflated without a parent, and only when no recycled view of this type was
                // passed in.
                viewToReturn = layoutInflater.inflate(R.layout.cdl_layout_settings_list_item_text, null);
            }

            titleView = (TextView)viewToReturn.findViewById(R.id.cdl_settings_list_item_title);
            TextView itemText = (TextView)viewToReturn.findViewById(R.id.cdl_settings_list_item_message);

            if (maintenanceID == MaintenanceItem.ID_DISPLAY_ORDER) {
                // タイトル
                titleView.setText(R.string.cdl_settings_maintenance_display_order);

                // 値の表示
                MaintenanceItem.DisplayOrder displayOrder = maintenanceItem.getDisplayOrder();

                int messageId;
                // Any order byte other than registration or use shows the accumulated label,
                // ORDER_ACCUMULATED included; a byte of 5, for example, also reads as accumulated.
                if (displayOrder.getOrder() == MaintenanceItem.DisplayOrder.ORDER_REGISTRATION) {
                    messageId = R.string.cdl_display_order_registration;
                } else if (displayOrder.getOrder() == MaintenanceItem.DisplayOrder.ORDER_USE) {
                    messageId = R.string.cdl_display_order_use;
                } else {
                    messageId = R.string.cdl_display_order_accumulated;
                }
                itemText.setText(messageId);
            }
        } else if (viewType == VIEW_FLAT) {
            if (viewToReturn == null) {
                viewToReturn = layoutInflater.inflate(R.layout.cdl_layout_settings_list_item_flat, null);
            }

            titleView = (TextView) viewToReturn.findViewById(R.id.cdl_settings_list_item_title);

            // Flat rows show only a title; what a tap does is decided by the fragment's click
            // handler, using the item id.
            if (maintenanceID == MaintenanceItem.ID_FIRMWARE_UPDATE) {
                titleView.setText(R.string.cdl_settings_maintenance_firmware_update);
            } else if (maintenanceID == MaintenanceItem.ID_SEND_ALL_STORED_DATA) {
                titleView.setText(R.string.cdl_settings_maintenance_send_all_stored_data);
            }
        }

        return viewToReturn;
    }


    /**
     * Maintenanceデータリストをリフレッシュする
     * @param settingsItems 設定項目データリスト（ArrayList）
     */
    public void refreshMaintenanceListArrayList(ArrayList<MaintenanceItem> settingsItems) {
        // Clears before adding so the list holds exactly settingsItems. notifyDataSetChanged then
        // makes the ListView call getCount and getView again.
        maintenanceItemList.clear();
        maintenanceItemList.addAll(settingsItems);
        notifyDataSetChanged();
    }

}
