/*
 * Builds and holds the rows of the standard settings screen. Each StandardItem has an id naming
 * its row, and depending on that id at most one of name, Unit, StartTime, Cpg or MyPosition is
 * filled. createSettingsItemList turns the nickname and the three device settings objects into
 * rows in a fixed order and skips any source that is null. The reset and maintenance lists each
 * hold one row with only its id set. The nested classes carry the displayed values; Unit and
 * StartTime also convert between stored byte values and dialog row indexes.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.standard;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService;

/**
 * StandardAdapterに渡すデータクラス
 */
public class StandardItem implements Serializable {

    // ID
    public static final int ID_NONE = -1;
    /**
     * The fragment compares these ids with the id of a tapped row. ID_NONE is only the field
     * default, and the constructor always replaces it.
     */
    public static final int ID_NICKNAME = 1;
    public static final int ID_UNIT = 2;
    public static final int ID_START_TIME = 3;
    public static final int ID_CPG = 4;
    public static final int ID_MY_POSITION = 5;
    public static final int ID_RESET = 7;
    public static final int ID_MAINTENANCE = 8;

    private int id = ID_NONE;

    // プロパティ
    private String name;

    /**
     * 表示パターン
     */
    private Unit unit;
    private StartTime startTime;
    private Cpg cpg;
    private MyPosition myPosition;

    // コンストラクタ
    public StandardItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public StartTime getStartTime() {
        return startTime;
    }

    public void setStartTime(StartTime startTime) {
        this.startTime = startTime;
    }

    public Cpg getCpg() {
        return cpg;
    }

    public void setCpg(Cpg cpg) {
        this.cpg = cpg;
    }

    public MyPosition getMyPosition() {
        return myPosition;
    }

    public void setMyPosition(MyPosition myPosition) {
        this.myPosition = myPosition;
    }

    /**
     * 設定画面のアイテムリストを作成
     * @param userNickname              : ユーザーニックネーム
     *                                  nullのときアイテムの生成をしない
     * @param deviceSettingsItem        : デバイス設定(cpg、マイポジション)
     *                                  nullのときアイテムの生成をしない
     * @param standaloneSettingsItem    : スタンドアローン設定(録画時間)
     *                                  nullのときアイテムの生成をしない
     * @param bloodPressureUnitSettingsItem   : 血圧設定(血圧単位)
     *                                  nullのときアイテムの生成をしない
     * @return StandardItemのArrayList
     */
    public static ArrayList<StandardItem> createSettingsItemList(String userNickname, AndCustomService.DeviceSettingsItem deviceSettingsItem,
                                                                 AndCustomService.StandaloneSettingsItem standaloneSettingsItem, AndCustomService.BloodPressureUnitSettingsItem bloodPressureUnitSettingsItem){
        // Row order is fixed: nickname, unit, start time, CPG, my position. For example, with a
        // nickname, an mmHg unit, no standalone settings and device settings present, the list is
        // nickname, unit, CPG, my position.
        ArrayList<StandardItem> settingsItemList = new ArrayList<>();
        StandardItem settingsItem;

        // ユーザーニックネーム
        if (userNickname != null) {
            settingsItem = new StandardItem(ID_NICKNAME);
            settingsItem.setName(userNickname);
            settingsItemList.add(settingsItem);
        }

        // 血圧単位設定
        if (bloodPressureUnitSettingsItem != null && bloodPressureUnitSettingsItem.getUnit() != 5) { // 単位が5の時は表示しない
            settingsItem = new StandardItem(ID_UNIT);

            // The unit byte is copied into a new Unit, so later changes to the settings object do
            // not show in this row until the list is rebuilt.
            Unit bloodPressureUnit = new Unit();
            bloodPressureUnit.setUnit(bloodPressureUnitSettingsItem.getUnit());
            settingsItem.setUnit(bloodPressureUnit);
            settingsItemList.add(settingsItem);
        }

        // スタンドアローン設定
        if (standaloneSettingsItem != null) {
            settingsItem = new StandardItem(ID_START_TIME);

            StartTime startTime = new StartTime();
            startTime.setStartTime(standaloneSettingsItem.getStandaloneTime());
            settingsItem.setStartTime(startTime);
            settingsItemList.add(settingsItem);
        }

        // デバイス設定
        if (deviceSettingsItem != null) {
            // Device settings produce two rows, CPG and then my position. Their booleans become 1
            // or 0, which matches CPG_ENABLED and MY_POSITION_ENABLED.
            settingsItem = new StandardItem(ID_CPG);

            Cpg cpg = new Cpg();
            cpg.setCpg(deviceSettingsItem.isCpgEnabled()?1 : 0);
            settingsItem.setCpg(cpg);
            settingsItemList.add(settingsItem);

            settingsItem = new StandardItem(ID_MY_POSITION);

            MyPosition myPosition = new MyPosition();
            myPosition.setMyPosition(deviceSettingsItem.isMyPositionEnabled() ? 1 : 0);
            // The angle is copied even when my position is disabled.
            myPosition.setMyPositionAngle(deviceSettingsItem.getMyPositionAngle());
            settingsItem.setMyPosition(myPosition);
            settingsItemList.add(settingsItem);
        }

        return settingsItemList;
    }

    /**
     * 設定画面リセットのアイテムリストを作成
     * @return StandardItemのArrayList
     */
    public static ArrayList<StandardItem> createSettingsItemListReset() {
        // A single row that carries only ID_RESET, with its name and values left null.
        ArrayList<StandardItem> settingsItemList = new ArrayList<>();
        StandardItem settingsItem = new StandardItem(ID_RESET);
        settingsItemList.add(settingsItem);
        return settingsItemList;
    }
    /**
     * 設定画面メンテナンスのアイテムリストを作成
     * @return StandardItemのArrayList:メンテナンス
     */
    public static ArrayList<StandardItem> createSettingsItemListMaintenance() {
        ArrayList<StandardItem> settingsItemList = new ArrayList<>();
        // A single row that carries only ID_MAINTENANCE, with its name and values left null.
        StandardItem settingsItem = new StandardItem(ID_MAINTENANCE);
        settingsItemList.add(settingsItem);
        return settingsItemList;
    }

    /**
     * Blood pressure unit shown in a row. mmHg and kPa are the two known bytes, and unitList holds
     * them in the same order as the dialog rows.
     */
    public static class Unit implements Serializable {
        public static final byte UNIT_MMHG = (byte)0x00;
        public static final byte UNIT_KPA  = (byte)0x01;

        public static final ArrayList<Byte> unitList = new ArrayList<>();

        private byte unit = UNIT_MMHG;

        static {
            unitList.add(UNIT_MMHG);
            unitList.add(UNIT_KPA);
        }

        public byte getUnit() {
            return unit;
        }

        public void setUnit(byte unit) {
            this.unit = unit;
        }

        /**
         * Any byte other than UNIT_MMHG maps to index 1. For example, UNIT_KPA gives 1, and so
         * would any unknown value.
         */
        public static int getUnitIndexFromValue(byte unitValue) {
            int unitIndex = 0;
            if (unitValue == UNIT_MMHG) {unitIndex = 0;}
            else {unitIndex = 1;}
            return unitIndex;
        }

        /**
         * Index 0 gives UNIT_MMHG. Any other index, including a negative one, gives UNIT_KPA.
         */
        public static byte getUnitValueFromIndex(int unitIndex) {
            byte unitValue = UNIT_MMHG;
            if (unitIndex == 0) {unitValue = UNIT_MMHG;}
            else {unitValue = UNIT_KPA;}
            return unitValue;
        }
    }

    /**
     * Start time as one of five bytes, 0x01 to 0x05, listed in dialog row order. The default is
     * TIME_THREE.
     */
    public static class StartTime implements Serializable {
        public static final byte TIME_ONE = (byte)0x01;
        public static final byte TIME_TWO = (byte)0x02;
        public static final byte TIME_THREE = (byte)0x03;
        public static final byte TIME_FOUR = (byte)0x04;
        public static final byte TIME_FIVE = (byte)0x05;

        public static final ArrayList<Byte> startTimeList = new ArrayList<>();

        private byte startTime = TIME_THREE;

        static {
            startTimeList.add(TIME_ONE);
            startTimeList.add(TIME_TWO);
            startTimeList.add(TIME_THREE);
            startTimeList.add(TIME_FOUR);
            startTimeList.add(TIME_FIVE);
        }

        public byte getStartTime() {
            return startTime;
        }

        public void setStartTime(byte startTime) {
            this.startTime = startTime;
        }

        /**
         * For 0x01 to 0x05 the index is the value minus one, so TIME_FOUR gives 3. Any other byte
         * gives 0.
         */
        public static int getStartTimeIndexFromValue(byte startTime) {
            int startTimeIndex = 0;
            if (startTime == TIME_ONE) { startTimeIndex = 0;}
            else if (startTime == TIME_TWO) { startTimeIndex = 1;}
            else if (startTime == TIME_THREE) { startTimeIndex = 2;}
            else if (startTime == TIME_FOUR) { startTimeIndex = 3;}
            else if (startTime == TIME_FIVE) { startTimeIndex = 4;}
            return startTimeIndex;
        }

        /**
         * The reverse of the method above: for indexes 0 to 4 the value is the index plus one, so
         * 2 gives 0x03. An index outside 0 to 4 returns 0, which matches none of the TIME
         * constants.
         */
        public static byte getStartTimeValueFromIndex(int startTimeIndex) {
            byte startTimeValue = 0;
            if (startTimeIndex == 0) { startTimeValue = TIME_ONE;}
            else if (startTimeIndex == 1) { startTimeValue = TIME_TWO;}
            else if (startTimeIndex == 2) { startTimeValue = TIME_THREE;}
            else if (startTimeIndex == 3) { startTimeValue = TIME_FOUR;}
            else if (startTimeIndex == 4) { startTimeValue = TIME_FIVE;}
            return startTimeValue;
        }

    }

    /**
     * CPG state as an int flag: 0 for off and 1 for on, as set by createSettingsItemList.
     */
    public static class Cpg implements Serializable {
        public static final int CPG_DISABLED = 0;
        public static final int CPG_ENABLED = 1;

        private int cpg = CPG_DISABLED;

        public int getCpg() {
            return cpg;
        }

        public void setCpg(int cpg) {
            this.cpg = cpg;
        }
    }

    /**
     * My position flag plus its angle. myPositionList holds off then on, which matches the row
     * order of the fragment's my-position dialog. The angle defaults to 0.
     */
    public static class MyPosition implements Serializable {
        public static final int MY_POSITION_DISABLED = 0;
        public static final int MY_POSITION_ENABLED = 1;

        public static final ArrayList<Integer> myPositionList = new ArrayList<>();

        private int myPosition = MY_POSITION_DISABLED;
        private int myPositionAngle = 0;

        static {
            myPositionList.add(MY_POSITION_DISABLED);
            myPositionList.add(MY_POSITION_ENABLED);
        }

        public int getMyPosition() {
            return myPosition;
        }

        public void setMyPosition(int myPosition) {
            this.myPosition = myPosition;
        }

        public int getMyPositionAngle() {
            return myPositionAngle;
        }

        public void setMyPositionAngle(int myPositionAngle) {
            this.myPositionAngle = myPositionAngle;
        }
    }
}
