package jp.co.lanveto.uw204nfc_lib.data

class ActivityData {
     var Time: UShort = 0u;        //  実動作時間 [0, 14400]:秒
     /**
      * This is a UShort, so one record holds at most 65535 steps.
      */
     var Step: UShort = 0u;        //  歩数　
     var Tcal: Double = 0.0;        //  合計消費カロリー　
     var Acal: Double = 0.0;        //  アクティブ消費カロリー
     var Atime: UShort = 0u;       //  アクティビティタイム 活動時間 [0, 14400]:秒
     var DataTime: String = "";    //  データ時刻（日時）　
     var AW: UShort = 0u;
}
