/*
 * Turns raw byte arrays read over NFC from the UW204NFC device into a DeviceInfo, daily and hourly
 * ActivityData, and per-minute MetsData. The device-info parser reads fixed byte offsets. The
 * activity and METS parsers walk the payload in whole 192-byte blocks, take fixed-size records
 * from offset 6 of each block, and ignore any trailing partial block. The records carry no
 * timestamps: a Calendar passed in by the caller is stepped backwards once per record, so results
 * run newest first and that Calendar is left changed. Multi-byte integers are read little-endian,
 * and no state is kept between calls.
 */
package jp.co.lanveto.uw204nfc_lib.device.UW204NFC

import android.icu.text.SimpleDateFormat
import android.util.Log
import java.util.Calendar
import jp.co.lanveto.uw204nfc_lib.data.ActivityData
import jp.co.lanveto.uw204nfc_lib.data.DeviceInfo
import jp.co.lanveto.uw204nfc_lib.data.MetsData
import jp.co.lanveto.uw204nfc_lib.nfc.Reader
import kotlin.experimental.and
import kotlin.math.round

/**
 * Adds only parsing; the reader is passed unchanged to the UW204NFC constructor.
 */
class UW204NFC_Perser(_nfcReader: Reader) : UW204NFC(_nfcReader) {


    /**
     * レスポンスデータ(Data)からデバイス情報を取り出す
     *
     * @param info:: [DeviceInfo] 格納先のデバイス情報
     * @param data:: [ByteArray] レスポンスデータ
     * @return: [DeviceInfo] デバイス情報
     */

    internal fun parse_DeviceInfo(info: DeviceInfo,data: ByteArray): DeviceInfo{

        //BCD2 -> ASCII 文字列へ
        info.ID = (String.format("%02x", data[10]) + String.format("%02x", data[9]) + String.format("%02x", data[8])
                + String.format("%02x", data[7]) + String.format("%02x", data[6]))

        // Gender is stored one above the raw byte, so a raw 0 becomes 1.
        info.Gender =(data[11] + 1).toUByte()
        info.Age = data[12].toUByte()
        // Weight is a little-endian 16-bit count of tenths in bytes 13-14; e.g. 0x9A, 0x02 gives
        // 666, stored as 66.6.
        info.Weight =((data[14].toLong() shl 8) or (data[13].toLong() and 0xFF)).toDouble() / 10
        info.Height = data[15].toUByte()
        // The clock fields are plain binary numbers printed as two decimal digits, read from byte
        // 21 down to byte 16 (year, month, day, hour, minute, second), with "20" put before the
        // year.
        info.DeviceTime = ("20" + String.format("%02d", data[21]) + "/"
                + String.format("%02d", data[20]) + "/"
                + String.format("%02d", data[19]) + " "
                + String.format("%02d", data[18]) + ":"
                + String.format("%02d", data[17]) + ":"
                + String.format("%02d", data[16]) )
        // Any value of byte 22 other than 1 gives mode 2.
        if (data[22] == 1.toByte()) {
            info.Mode = 1.toUByte()
        } else {
            info.Mode = 2.toUByte()
        }
        // Byte 23 is a set of fault bits. A zero byte assigns the no-fault text, while each set
        // bit from 1 to 32 appends its label, comma-separated after any text already in ErrInfo;
        // e.g. 0x05 on an empty ErrInfo gives "E2PROM異常,3Dセンサ異常".
        if (data[23].toByte() == 0.toByte()){
            info.ErrInfo = "異常なし"
        }
        if ((data[23] and 1.toByte()) == 1.toByte()) {
            if (!info.ErrInfo.isEmpty()){
                info.ErrInfo += ","
            }
            info.ErrInfo += "E2PROM異常"
        }
        if ((data[23] and 2.toByte()) == 2.toByte()) {
            if (!info.ErrInfo.isEmpty()){
                info.ErrInfo += ","
            }
            info.ErrInfo += "E2PROMデータ形式異常"
        }
        if ((data[23] and 4.toByte()) ==4.toByte()) {
            if (!info.ErrInfo.isEmpty()){
                info.ErrInfo += ","
            }
            info.ErrInfo += "3Dセンサ異常"
        }
        if((data[23] and 8.toByte())==8.toByte()){
            if (!info.ErrInfo.isEmpty()){
                info.ErrInfo += ","
            }
            info.ErrInfo += "電池残量無し異常"
        }
        if((data[23] and 16.toByte())==16.toByte()){
            if (!info.ErrInfo.isEmpty()){
                info.ErrInfo += ","
            }
            info.ErrInfo += "ソフト内部異常"
        }
        if((data[23] and 32.toByte())==32.toByte()){
            if (!info.ErrInfo.isEmpty()){
                info.ErrInfo += ","
            }
            info.ErrInfo += "ID番号異常"
        }
        // Bytes 24-25 form an unsigned little-endian 16-bit value.
        info.WorkTime = ((data[25].toInt() and 0xFF) * 256 + (data[24].toInt() and 0xFF) and 0xFFFF).toUShort()
        // The version is four BCD digits in bytes 27-28, with byte 28 most significant; e.g. 0x23,
        // 0x01 gives 123 and so 1.23.
        info.Ver =(BCD2Int(data, 27, 2).toDouble() / 100)
        info.Batt = data[31].toUByte()
        // Byte 32 is read as a signed byte holding tenths.
        info.Mets = (data[32] / 10.0)
        return info
    }


    /**
     * レスポンスデータ(Data)から日付、歩数、運動時間、強度を取り出す
     *
     * @param data:: [ByteArray] レスポンスデータ
     * @param days:: [UByte] 日数の数
     * @param baseDate:: [Calendar] 基準タイムスタンプ（ 注意！変更されます）
     * @return: [ActivityData] 活動データ配列
     */


    internal fun parse_DailyData(data: ByteArray, days: UByte, baseDate: Calendar): Array<ActivityData> {

        var datas : Array<ActivityData> = arrayOf()
        var d : ActivityData

        // 順に並ぶデータ配列を整理
        var count = 0
        var stepcal : Int
        var atcal : Int
        var dtcal : Int
        var step : UShort
        var AW: UShort
        var atime: UShort
        var time: UShort
        var tcal: Int
        val format = SimpleDateFormat("yyyy/MM/dd")

        // Each 192-byte block holds 13 records of 12 bytes from block offset 6. count advances for
        // every slot, filled or not, so at most days records are built and the remaining slots are
        // passed over.
        for (i in 0..(data.size / 192)-1) {
            for (j in 0..12) {
                if (count < (days.toInt().and(0xFF))) {
                    d = ActivityData()


                    // baseDate moves back one day per record after the first, so on return it holds
                    // the date of the oldest record built.
                    if ((j == 0) and (i == 0)) {
                        // 先頭のデータは基準日付のまま
                    } else {
                        // 1件ごとに1日遡る
                        baseDate.add(Calendar.DAY_OF_MONTH, -1)
                    }
                    // Steps are the little-endian value at record bytes 0-1, AW at bytes 2-3, and
                    // the two calorie counts at bytes 4-5 and 6-7; the closing mask keeps each to
                    // 16 bits.
                    stepcal = (((data[16+(j*12)+(i*192)].toInt() and 0x20) shl 11) and 0xFFFF) or (data[7+(j*12)+(i*192)].toInt() shl 8) or (data[6+(j*12)+(i*192)].toInt() and 0xFF) and 0xFFFF
                    step = stepcal.toUShort()
                    atcal = (((data[17+(j*12)+(i*192)].toInt() and 0x20) shl 11) and 0xFFFF) or (data[9+(j*12)+(i*192)].toInt() shl 8) or (data[8+(j*12)+(i*192)].toInt() and 0xFF) and 0xFFFF
                    AW = atcal.toUShort()
                    dtcal = (((data[16+(j*12)+(i*192)].toInt() and 0xC0) and 0xFF) shl 10) and 0xFFFF or (data[11+(j*12)+(i*192)].toInt() shl 8) or (data[10+(j*12)+(i*192)].toInt() and 0xFF) and 0xFFFF
                    tcal = (((data[17+(j*12)+(i*192)].toInt() and 0xC0) and 0xFF) shl 10) and 0xFFFF or (data[13+(j*12)+(i*192)].toInt() shl 8) or (data[12+(j*12)+(i*192)].toInt() and 0xFF) and 0xFFFF

                    // Time is a 13-bit value built from the low five bits of record byte 11 and
                    // byte 9, then multiplied by 10; e.g. 0x01 and 0x2C give 300, stored as 3000.
                    // The product is cut to 16 bits. Activity time does the same with record bytes
                    // 10 and 8.
                    time = (((data[17 + (j * 12) + (i * 192)].toInt() and 0x1F) shl 8) or (data[15 + (j * 12) + (i * 192)].toInt() and 0xFF) and 0xFFFF)
                        .let { it * 10 and 0xFFFF }
                        .toUShort()
                    atime = (((data[16+(j*12)+(i*192)].toInt() and 0x1F) shl 8) or (data[14+(j*12)+(i*192)].toInt() and 0xFF) and 0xFFFF)
                        .let { it * 10 and 0xFFFF }
                        .toUShort()

                    // The date comes from baseDate as already stepped for this record, not from
                    // the data.
                    d.DataTime = format.format(baseDate.time)
                    d.Step= step
                    d.AW = AW
                    // Calorie counts are in 0.2 units, rounded to one decimal; e.g. 1234 gives
                    // 246.8. The count from record bytes 4-5 goes to Tcal and the one from bytes
                    // 6-7 goes to Acal.
                    d.Tcal= round(dtcal * 0.2 * 10) /10
                    d.Acal =round(tcal * 0.2 * 10) /10
                    d.Atime= atime
                    d.Time = time

                    datas+=(d)



                }
                count++
            }
        }

        // Logs how many records were built, which is at most days.
        Log.d("Count:Daily ", datas.size.toString())

        return datas
    }



    /**
     * レスポンスデータ(Data)から時間、歩数、運動時間、強度を取り出す
     *
     * @param data:: [ByteArray] レスポンスデータ
     * @param days:: [UShort] データの数
     * @param baseDate:: [Calendar] 基準タイムスタンプ（ 注意！変更されます）
     * @return: [ActivityData] 活動データ配列
     */

    internal fun parse_HourlyData(data: ByteArray, days: UShort, baseDate: Calendar): Array<ActivityData> {

        var datas : Array<ActivityData> = arrayOf()
        var d : ActivityData

        var count = 0
        var ctcal: Double
        var tcal: Double
        var dctcal: Int
        var atcal: Int
        var atime: UShort
        var time: UShort
        var step: UShort
        var stepcal: Int
        var AW: UShort
        var Awcal: Int
        val format = SimpleDateFormat("yyyy/MM/dd HH:00")


        // Each block holds 18 records of 10 bytes from offset 6. Every record after the very first
        // moves baseDate back one hour, so the formatted hours run newest first.
        for (i in 0..(data.size / 192)-1) {
            for (j in 0..17) {
                if (count < (days.toInt().and(0xFFFF))) {
                    d = ActivityData()

                    if ((j == 0) and (i == 0)) {
                    } else {
                        baseDate.add(Calendar.HOUR_OF_DAY, -1)
                    }


                    stepcal = (data[7+(j*10)+(i*192)].toInt() shl 8) or (data[6+(j*10)+(i*192)].toInt() and 0xFF) and 0xFFFF
                    step = stepcal.toUShort()
                    Awcal = (data[9+(j*10)+(i*192)].toInt() shl 8) or (data[8+(j*10)+(i*192)].toInt() and 0xFF) and 0xFFFF
                    AW = Awcal.toUShort()
                    // Calorie counts are 15-bit: the top bit of each count's high byte is masked
                    // off here and used below as bit 8 of a time field.
                    dctcal =(((data[11+(j*10)+(i*192)].toInt() and 0x7F) and 0xFF) shl 8) or (data[10+(j*10)+(i*192)].toInt() and 0xFF) and 0xFFFF
                    atcal = (((data[13+(j*10)+(i*192)].toInt() and 0x7F) and 0xFF) shl 8) or (data[12+(j*10)+(i*192)].toInt() and 0xFF) and 0xFFFF
                    ctcal = 0.2 * dctcal
                    tcal = 0.2 * atcal

                    // Time is a 9-bit value, with bit 8 taken from the top bit of record byte 7
                    // and the rest from byte 9, then multiplied by 10; e.g. top bit set and 0x2C
                    // give 300, stored as 3000. Activity time works the same way with record bytes
                    // 5 and 8.
                    time = (((((data[13+(j*10)+(i*192)].toInt() and 0x80) and 0xFF) shl 1) or (data[15+(j*10)+(i*192)].toInt() and 0xFF) and 0xFFFF) * 10)
                        .and(0xFFFF)
                        .toUShort()


                    atime = (((((data[11+(j*10)+(i*192)].toInt() and 0x80) and 0xFF) shl 1) or (data[14+(j*10)+(i*192)].toInt() and 0xFF) and 0xFFFF) * 10)
                        .and(0xFFFF)
                        .toUShort()

                    d.DataTime = format.format(baseDate.time)
                    d.Step = step
                    d.AW= AW
                    // Calories are in 0.2 units, rounded to one decimal.
                    d.Tcal= round(10*ctcal) /10.0
                    d.Acal =round(10 * tcal) /10.0
                    d.Atime = atime
                    d.Time=time

                    datas+=(d)


                }
                count++


            }
        }

        Log.d("Count:Hourly ", datas.size.toString())

        return datas
    }

    /**
     * レスポンスデータ(Data)から分毎のメッツデータを取り出す
     *
     * @param data:: [ByteArray] レスポンスデータ
     * @param days:: [UShort] データの数
     * @param baseDate:: [Calendar] 基準タイムスタンプ
     * @param adj:: [Calendar] 時刻補正後のタイムスタンプ（ 注意！変更されます）
     * @return: [MetsData] メッツデータ配列
     */

    internal fun parse_MetsData(data: ByteArray, days: UShort, baseDate: Calendar, adj: Calendar): Array<MetsData> {

        var datas : Array<MetsData>  = arrayOf()
        var d : MetsData
        var mets: Double
        var usMets: Int
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm")

        // 順に並ぶデータ配列を整理
        var count = 0

        // Each block holds 18 groups of 10 one-byte values from offset 6.
        for (i in 0..(data.size / 192)-1) {
            for (j in 0..17){
                if ((j==0)and(i==0)) {
                } else {
                    // Going back 10 minutes per group and then forward 9 puts adj on the newest
                    // minute of the group. Byte 9 of a group is read first and byte 0 last, one
                    // minute apart, so the series is unbroken and starts 9 minutes after the adj
                    // passed in.
                    adj.add(Calendar.MINUTE, -10)
                }
                adj.add(Calendar.MINUTE, 9)
                for (k in 9 downTo 0) {
                    d = MetsData()
                    // 10件のブロックを末尾から1分ずつ遡る
                    if (k!=9){
                        adj.add(Calendar.MINUTE, -1)
                    }
                    // Minutes later than baseDate are skipped without advancing count, so they do not
                    // use up days.
                    if ((count < (days.toInt().and(0xFFFF))) && (adj<= baseDate)) {
                        // The value is unsigned tenths; e.g. 0x23 gives 3.5.
                        usMets = ((data[6+(j*10)+k+(i*192)].toInt() and 0xFF))
                        mets = usMets * 0.1
                        d.DataTime=format.format(adj.time)
                        d.Mets=mets

                        datas += d

                        count++
                    }
                }
            }
        }

        // データ希望量に達しないときは0を追加
        if(datas.size != (days.toInt().and(0xFFFF))) {

            // The shortfall is filled with zero METS entries, each one minute earlier, starting
            // before the last minute the loop reached whether or not that minute was emitted; e.g.
            // days 5 with 3 parsed entries appends 2 zeros.
            for(i in 0..(((days.toInt().and(0xFFFF)) - datas.size)-1)) {

                adj.add(Calendar.MINUTE, -1)

                var d = MetsData()

                d.DataTime=format.format(adj.time)
                d.Mets=0.0

                datas += d
            }
        }

        // After padding, the size equals days.
        Log.d("Count:Mets ", datas.size.toString())

        return datas
    }



        /**
         * BCD（Binary Coded Decimal）の情報をInt値へ変換
         *
         * @param bcd [ByteArray]変換元のbyte配列
         * @param start [Int]byte配列の取得範囲先頭
         * @param len [Int]byte配列の取得範囲長さ
         * @return [Long] 変換後の数字
         */

    private fun BCD2Int(bcd: ByteArray, start: Int, len: Int): Long {
        var bcdInt: Long = 0

        // Bytes are read from the highest index down, so the last byte in the range is most
        // significant. Each byte adds two decimal digits, the tens from the high nibble and the
        // units from the low nibble.
        for (i in start + len - 1 downTo start) {
            bcdInt = (bcdInt * 100
                    + ((bcd[i].toInt() and 0x0f) + (bcd[i].toInt() and 0xf0).shr(4) * 10))
        }
        return bcdInt
    }

}
