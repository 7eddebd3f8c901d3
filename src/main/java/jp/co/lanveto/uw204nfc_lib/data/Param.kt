package jp.co.lanveto.uw204nfc_lib.data

/**
 * Passed to UW204NFC.setParam. Height is in cm, range 1..255.
 */
class Param {
     var Height: UByte = 0u    //  身長（センチメートル）[1,255]
     var Weight: Double = 0.0   //  体重 (kg) [1,511]
     var Age: UByte = 0u       //  年齢 (歳)
     var Gender: UByte = 0u     //  0:男性, 1:女性
     var Mets: Double = 0.0      //  活動強度   (METs) [0,31]
     var Time: String = ""      //  デバイス日付
}
