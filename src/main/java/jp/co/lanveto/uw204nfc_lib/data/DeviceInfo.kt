package jp.co.lanveto.uw204nfc_lib.data

class DeviceInfo {
     var Height: UByte = 0u       //  身長（センチメートル）
     var Weight: Double = 0.0      //  体重 (kg)
     var Age: UByte = 0u          //  年齢歳
     var Gender: UByte = 0u        //  0:男性, 1:女性
     var WorkTime: UShort = 0u     //  当日累計動作時間 [0, 86400]:秒
     var Mode: UByte = 0u          //  デバイス動作モード 0:STORAGE, 1:STANDBY, 2:PAIRMODE, 3:READY, 4:EVENT, 5:ERROR
     /**
      * Each code covers a 10% band, so 4 means at least 40% and below 50%. A, that is 10, means
      * 100%.
      */
     var Batt: UByte = 0u         //  バッテリ 0:10% 未満, 1:10% 以上 20% 未満, 2:20% 以上 30 % 未満, 3:30% 以上 40% 未満, 4:40% 以上 50% 未満, 5:50% 以上 60% 未満, 6:60% 以上 70% 未満, 7:70% 以上 80% 未満, 8:80% 以上 90% 未満, 9:90% 以上, A:100%
     var Mets: Double = 0.0         //  活動強度   (METs) [0,31.8]
     var Ver: Double = 0.0          //  ファームウェアバージョン
     var ID: String = ""           //  ID
     var DeviceTime: String = ""   //  デバイスタイム（時刻）　
     var ErrInfo: String = ""      //  エラー情報記録
}
