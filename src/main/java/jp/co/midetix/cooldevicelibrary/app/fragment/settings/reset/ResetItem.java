/*
 * Identifies one reset menu entry by an int id and builds the fixed list of entries the reset
 * screen shows.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.reset;

import java.util.ArrayList;

/**
 * リセットクラス
 */
public class ResetItem {

    /**
     * ペアリング解除するためのIDです。
     */
    public static final int ID_UNPAIR = 0x02;

    /**
     * ユーザー削除するためのIDです。
     */
    public static final int ID_REMOVE_USER = 0x03;

    /**
     * Set only by the constructor; there is no setter.
     */
    private int id = 0;

    public ResetItem(int id) {
        this.id = id;
    }

    /**
     * リセットリストを作成します。
     *
     * @return
     */
    public static ArrayList<ResetItem> createResetItemList() {
        // Insertion order is row order: unpair first, then remove user.
        ArrayList<ResetItem> resetItemList = new ArrayList<>();
        resetItemList.add(new ResetItem(ID_UNPAIR));
        resetItemList.add(new ResetItem(ID_REMOVE_USER));
        return resetItemList;
    }

    /**
     * IDを返します。
     *
     * @return
     */
    public int getId() {
        return id;
    }
}
