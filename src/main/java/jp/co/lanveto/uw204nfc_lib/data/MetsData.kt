/*
 * Holds one activity intensity value and its data time as mutable fields.
 */
package jp.co.lanveto.uw204nfc_lib.data

class MetsData {
    var Mets: Double = 0.0          //  活動強度　
    var DataTime: String = ""     //  データ時刻（時間）
}
