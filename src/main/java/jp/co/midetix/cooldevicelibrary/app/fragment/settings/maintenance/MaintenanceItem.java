/*
 * Describes the rows of the maintenance list: each has an id from the three ID_ constants, and the
 * display-order row alone has a DisplayOrder holding the device's order byte.
 * createMaintenanceItemList builds the rows from the standalone settings. DisplayOrder's static
 * methods convert between that byte and the position in the choice dialog.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.maintenance;

import java.util.ArrayList;

import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService;

/**
 * メンテナンス項目
 */

public class MaintenanceItem {
    /**
     * Through MaintenanceAdapter.getItemId these values are also the list item ids that
     * MaintenanceFragment's click handler compares against.
     */
    public static final int ID_FIRMWARE_UPDATE = 1;
    public static final int ID_DISPLAY_ORDER = 2;
    public static final int ID_SEND_ALL_STORED_DATA = 3;

    private int id;
    private DisplayOrder displayOrder;

    public static class DisplayOrder {
        public static final byte ORDER_REGISTRATION = 0; //登録順
        public static final byte ORDER_USE = 1; //使用順
        public static final byte ORDER_ACCUMULATED = 2; //蓄積順

        private byte order = 0;

        public byte getOrder() {
            return order;
        }

        public void setOrder(byte order) {
            this.order = order;
        }

        /**
         * Maps a dialog index to an order byte. Indexes 0 and 1 map to themselves, and every other
         * index, negative ones included, maps to ORDER_ACCUMULATED (2).
         */
        public static byte getOrderFromIndex(int index) {
            if (index == 0) {
                return DisplayOrder.ORDER_REGISTRATION;
            } else if (index == 1) {
                return DisplayOrder.ORDER_USE;
            } else {
                return DisplayOrder.ORDER_ACCUMULATED;
            }
        }

        /**
         * Inverse of getOrderFromIndex for 0, 1 and 2; any other byte, such as 7, gives index 2.
         */
        public static int getOrderIndexFromValue(byte value) {
            if (value == DisplayOrder.ORDER_REGISTRATION) {
                return 0;
            } else if (value == DisplayOrder.ORDER_USE) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    public MaintenanceItem(int id) {
        this.id = id;
    }

    /**
     * Null for every row except ID_DISPLAY_ORDER, the only row built with setDisplayOrder.
     */
    public DisplayOrder getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(DisplayOrder displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * メンテナンスタブの各項目を作成
     */
    public static ArrayList<MaintenanceItem> createMaintenanceItemList(AndCustomService.StandaloneSettingsItem settingsItem) {
        ArrayList<MaintenanceItem> maintenanceItems = new ArrayList<>();

        // Row order is fixed, with firmware update first and send-all last. With settings the list
        // has three rows; without them it has two.
        MaintenanceItem maintenanceItem = new MaintenanceItem(MaintenanceItem.ID_FIRMWARE_UPDATE);
        maintenanceItems.add(maintenanceItem);

        if (settingsItem != null) { // 設定がある場合のみ表示順を追加
            MaintenanceItem.DisplayOrder displayOrder = new MaintenanceItem.DisplayOrder();
            displayOrder.setOrder(settingsItem.getDisplayOrder());

            maintenanceItem = new MaintenanceItem(MaintenanceItem.ID_DISPLAY_ORDER);
            maintenanceItem.setDisplayOrder(displayOrder);
            maintenanceItems.add(maintenanceItem);
        }

        maintenanceItem = new MaintenanceItem(MaintenanceItem.ID_SEND_ALL_STORED_DATA);
        maintenanceItems.add(maintenanceItem);

        return maintenanceItems;
    }

    public int getId() {
        return id;
    }
}
