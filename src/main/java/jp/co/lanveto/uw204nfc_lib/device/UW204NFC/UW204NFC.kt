/*
 * Drives a pedometer over NFC. The constructor checks the tag ID; each operation builds a byte
 * command, sends it with nfcReader.access(command, 1, 192, false) and, for reads, hands the
 * response bytes to UW204NFC_Perser. Every command starts with 0xB7, a command code and a byte
 * equal to the array size, leaves bytes 3 to 5 zero and carries its arguments from byte 6 on.
 * Private methods return status 0 on success, 1 when sending or parsing throws, and 2 when
 * argument checks fail, in which case nothing is sent. History reads send several requests
 * stepping back in time and join the responses before a single parse.
 */
package jp.co.lanveto.uw204nfc_lib.device.UW204NFC

import android.icu.text.DateFormat
import android.icu.text.SimpleDateFormat
import java.util.Calendar
import jp.co.lanveto.uw204nfc_lib.data.ActivityData
import jp.co.lanveto.uw204nfc_lib.data.DeviceInfo
import jp.co.lanveto.uw204nfc_lib.data.MetsData
import jp.co.lanveto.uw204nfc_lib.data.Param
import jp.co.lanveto.uw204nfc_lib.nfc.Reader

open class UW204NFC(_nfcReader: Reader) {
    /**
     * Stays null when the tag ID starts with 03FE but is not exactly 03FE001301000105. In that
     * case every command hits the !! inside its try and reports status 1, unless an argument check
     * fails first and returns 2.
     */
    var nfcReader: Reader?

    init {
        // The ID bytes become uppercase hex, so bytes 0x03, 0xFE give "03FE". Any ID without that
        // prefix makes construction throw.
        val parameter = HexToString(_nfcReader.getTag().id)
        if (!parameter.startsWith("03FE")) throw IllegalArgumentException("Unsupported pedometer [parameter: ${parameter}]")
        nfcReader = _nfcReader.let{
            if (parameter != "03FE001301000105") {
                null
            } else {
                _nfcReader
            }
        }
    }

    /**
     * Joins two hex digits per byte; %02X on a Byte formats it unsigned, so 0xFE stays "FE" rather
     * than going negative. An empty array gives an empty string.
     */
    private fun HexToString(data: ByteArray): String {
        var result: String = ""
        for (i in data.indices) {
            val str = String.format("%02X", data[i])
            result += str
        }
        return result
    }

    /**
     * getDeviceInfo and resetDevice take no arguments to check, so they return only status 0 or 1.
     */
    fun getDeviceInfo(): Pair<UByte, DeviceInfo> {
        return gettingDeviceInfo()
    }

    fun setParam(param: Param): Pair<UByte, DeviceInfo> {
        return settingParam(param)
    }

    fun getDailyData(day: String, count: UByte): Pair<UByte, Array<ActivityData>?> {
        return gettingDailyData(day, count)
    }

    fun getHourlyData(day: String, count: UShort): Pair<UByte, Array<ActivityData>?> {
        return gettingHourlyData(day, count)
    }

    fun getMetsData(day: String, count: UShort): Pair<UByte, Array<MetsData>?> {
        return gettingMetsData(day, count)
    }

    fun setAnyData(data: ByteArray, addr: UByte): UByte {
        return settingAnyData(data, addr)
    }

    fun getAnyData(addr: UByte, count: UByte): Pair<UByte, ByteArray> {
        return gettingAnyData(addr, count)
    }

    fun resetDevice(): UByte {
        return resettingDevice()
    }

    fun clearMemory(): UByte {
        return clearingMemory()
    }

    private val LOST = ByteArray(192)
    /**
     * Sends a 23-byte command with only the header set. If it fails, the result pairs status 1
     * with a freshly constructed DeviceInfo.
     */
    private fun gettingDeviceInfo(): Pair<UByte, DeviceInfo> {
        var devInfo = DeviceInfo()
        var result = 0u

        // コマンド送信
        val command = ByteArray(23)
        command[0] = 0xB7.toByte()
        command[1] = 0x10
        command[2] = 23
        // The catch also covers a null reader or a null response hitting !!, so neither escapes to
        // the caller.
        try {
            // コマンド送信
            val res = nfcReader!!.access(command, 1, 192, false)

            // デバイス情報解析処理
            devInfo = UW204NFC_Perser(nfcReader!!).parse_DeviceInfo(devInfo, res!!)
        } catch (e: Exception) {
            result = 1u
        }

        return Pair(result.toUByte(), devInfo)
    }

    /**
     * A zero or empty field in param means "leave unchanged". Each non-zero field sets one bit in
     * the flag byte command[6] and writes its value at its offset plus 5.
     */
    private fun settingParam(param: Param): Pair<UByte, DeviceInfo> {
        var devInfo = DeviceInfo()
        var result = 0u

        // ユーザーパラメーターチェック
        if (userparamCheck(param)) {
            // コマンド送信
            val command = ByteArray(23)
            command[0] = 0xB7.toByte()
            command[1] = 0x10
            command[2] = 23

            // フラグ設定
            if (param.Gender != 0u.toUByte()) {
                // Gender bit 0 is stored as Gender minus 1, so values 1 and 2 go on the wire as 0
                // and 1.
                command[1 + 5] = command[1 + 5].toInt().or(1 shl 0).toByte()
                command[3 + 5] = (param.Gender - 1u).toByte()
            }
            if (param.Age != 0u.toUByte()) {
                command[1 + 5] = command[1 + 5].toInt().or(1 shl 1).toByte()
                command[4 + 5] = param.Age.toByte()
            }
            if (param.Weight != 0.0) {
                command[1 + 5] = command[1 + 5].toInt().or(1 shl 2).toByte()
                // Weight is sent in tenths, low byte first. For 65.5, 655 = 0x028F gives
                // command[10] = 0x8F and command[11] = 0x02; the 155.0 limit gives 1550, which
                // fits in 16 bits.
                val weight = (param.Weight * 10).toInt()
                command[5 + 5] = ((weight and 0xFF)).toByte()
                command[6 + 5] = (weight shr 8).toByte()
            }
            if (param.Height != 0u.toUByte()) {
                command[1 + 5] = command[1 + 5].toInt().or(1 shl 3).toByte()
                command[7 + 5] = param.Height.toByte()
            }
            if (param.Time != "") {
                command[1 + 5] = command[1 + 5].toInt().or(1 shl 4).toByte()
                // Time bit 4 uses the same pattern userparamCheck already parsed, so this parse
                // cannot fail here. The year is stored as an offset from 2000, which fits in a
                // byte for the allowed range 2019 to 2040.
                val dateFormatSec: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                val setTimetmp = Calendar.getInstance()
                setTimetmp.time = dateFormatSec.parse(param.Time)
                command[8 + 5] = setTimetmp.get(Calendar.SECOND).toByte()
                command[9 + 5] = setTimetmp.get(Calendar.MINUTE).toByte()
                command[10 + 5] = setTimetmp.get(Calendar.HOUR_OF_DAY).toByte()
                command[11 + 5] = setTimetmp.get(Calendar.DAY_OF_MONTH).toByte()
                command[12 + 5] = (setTimetmp.get(Calendar.MONTH) + 1).toByte()
                command[13 + 5] = (setTimetmp.get(Calendar.YEAR) - 2000).toByte()
            }
            if (param.Mets != 0.0) {
                command[1 + 5] = command[1 + 5].toInt().or(1 shl 5).toByte()
                // Mets bit 5 is sent in tenths and truncated: 3.55 becomes 35. The upper limit of
                // 20.0 gives 200, which still fits in an unsigned byte.
                command[14 + 5] = (param.Mets * 10).toInt().toByte()
            }

            try {
                // コマンド送信
                val res = nfcReader!!.access(command, 1, 192, false)

                // デバイス情報解析処理
                devInfo = UW204NFC_Perser(nfcReader!!).parse_DeviceInfo(devInfo, res!!)
            } catch (e: Exception) {
                result = 1u
            }

        } else {
            // Any out-of-range field rejects the whole request before anything is sent.
            result = 2u
        }
        return Pair(result.toUByte(), devInfo)
    }

    /**
     * Requests 13 days per packet, rounding the packet count up: a count of 30 gives 3 packets and
     * a 576-byte buffer. The first request names the given day, and each later one moves 13 days
     * earlier.
     */
    private fun gettingDailyData(day: String, count: UByte): Pair<UByte, Array<ActivityData>?> {
        var actData: Array<ActivityData>? = null
        var result: UByte
        // パラメータチェック
        if (paramCheck(day, count.toUShort(), 0u)) {
            val command = ByteArray(10)
            command[0] = 0xB7.toByte()
            command[1] = 0x11
            command[2] = 10
            val tmpRes: ByteArray
            val packets: Int = if (count.toInt() % 13 == 0) {
                (count / 13u).toInt()
            } else {
                (count / 13u).toInt() + 1
            }
            // Assumes each response is at most 192 bytes; a longer one overruns the buffer and
            // ends in the catch as status 1.
            tmpRes = ByteArray(packets * 192)

            val dateFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
            val setTime = Calendar.getInstance()
            // Outside the try, but paramCheck has already parsed day with the same pattern.
            setTime.time = dateFormat.parse(day)
            try {
                // コマンド送信
                var dataCntAll = 0
                for (i in 0..<packets) {
                    if (i != 0) setTime.add(Calendar.DAY_OF_MONTH, -13)
                    command[6] = setTime.get(Calendar.DAY_OF_MONTH).toByte()
                    command[7] = (setTime.get(Calendar.MONTH) + 1).toByte()
                    command[8] = (setTime.get(Calendar.YEAR) - 2000).toByte()
                    command[9] = 13

                    val res = nfcReader!!.access(command, 1, 192, false)
                    for (j in res!!.indices) {
                        tmpRes[dataCntAll++] = res[j]
                    }
                }
                // Re-parsed because the loop has moved setTime back. The parser needs the original
                // day as its base.
                val baseDate = Calendar.getInstance()
                baseDate.time = dateFormat.parse(day)
                val perser = UW204NFC_Perser(nfcReader!!)
                actData = perser.parse_DailyData(tmpRes, count, baseDate)
                result = 0u
            } catch (e: Exception) {
                result = 1u
            }
        } else {
            result = 2u
        }

        return Pair(result.toUByte(), actData)
    }

    /**
     * Hourly version of the same scheme: 18 hours per packet, so a count of 40 gives 3 requests.
     * command[6] carries the hour, and each later request moves 18 hours earlier.
     */
    private fun gettingHourlyData(day: String, count: UShort): Pair<UByte, Array<ActivityData>?> {
        var actData: Array<ActivityData>? = null
        var result: UByte

        // パラメータチェック
        if (paramCheck(day, count, 1u)) {
            val command = ByteArray(11)
            command[0] = 0xB7.toByte()
            command[1] = 0x12
            command[2] = 11
            val tmpRes: ByteArray
            val packets: Int = if (count.toInt() % 18 == 0) {
                (count / 18u).toInt()
            } else {
                (count / 18u).toInt() + 1
            }
            tmpRes = ByteArray(packets * 192)

            val dateFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
            val setTime = Calendar.getInstance()
            setTime.time = dateFormat.parse(day)
            try {
                // コマンド送信
                var dataCntAll = 0
                for (i in 0..<packets) {
                    if (i != 0) setTime.add(Calendar.HOUR_OF_DAY, -18)
                    command[6] = setTime.get(Calendar.HOUR_OF_DAY).toByte()
                    command[7] = setTime.get(Calendar.DAY_OF_MONTH).toByte()
                    command[8] = (setTime.get(Calendar.MONTH) + 1).toByte()
                    command[9] = (setTime.get(Calendar.YEAR) - 2000).toByte()
                    command[10] = 18

                    val res = nfcReader!!.access(command, 1, 192, false)
                    for (j in res!!.indices) {
                        tmpRes[dataCntAll++] = res[j]
                    }
                }

                val baseDate = Calendar.getInstance()
                baseDate.time = dateFormat.parse(day)
                val perser = UW204NFC_Perser(nfcReader!!)
                actData = perser.parse_HourlyData(tmpRes, count, baseDate)
                result = 0u
            } catch (e: Exception) {
                result = 1u
            }
        } else {
            result = 2u
        }

        return Pair(result.toUByte(), actData)
    }

    /**
     * Reads 180 records per packet and sends one extra request beyond the rounded-up count, so a
     * count of 180 sends 2 requests into a 384-byte buffer.
     */
    private fun gettingMetsData(day: String, count: UShort): Pair<UByte, Array<MetsData>?> {
        var metsData: Array<MetsData>? = null
        var result: UByte

        // パラメータチェック
        if (paramCheck(day, count, 2u)) {
            val command = ByteArray(12)
            command[0] = 0xB7.toByte()
            command[1] = 0x14
            command[2] = 12
            val tmpRes: ByteArray
            val packets: Int = if (count.toInt() % 180 == 0) {
                (count / 180u).toInt()
            } else {
                (count / 180u).toInt() + 1
            }
            tmpRes = ByteArray((packets + 1) * 192)

            val dateFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
            val setTime = Calendar.getInstance()
            setTime.time = dateFormat.parse(day)
            // Rounds the start down to a 10-minute boundary, so 13:47 becomes 13:40. Each later
            // request moves 180 minutes earlier, while the count byte sent stays 18.
            setTime.add(Calendar.MINUTE, -(setTime.get(Calendar.MINUTE) % 10))
            try {
                // コマンド送信
                var dataCntAll = 0
                for (i in 0..<packets + 1) {
                    if (i != 0) setTime.add(Calendar.MINUTE, -180)
                    command[6] = setTime.get(Calendar.MINUTE).toByte()
                    command[7] = setTime.get(Calendar.HOUR_OF_DAY).toByte()
                    command[8] = setTime.get(Calendar.DAY_OF_MONTH).toByte()
                    command[9] = (setTime.get(Calendar.MONTH) + 1).toByte()
                    command[10] = (setTime.get(Calendar.YEAR) - 2000).toByte()
                    command[11] = 18

                    val res = nfcReader!!.access(command, 1, 192, false)
                    for (j in res!!.indices) {
                        tmpRes[dataCntAll++] = res[j]
                    }
                }
                val baseDate = Calendar.getInstance()
                baseDate.time = dateFormat.parse(day)
                // The parser gets both the unrounded day as baseDate and the rounded start that
                // the requests were built from.
                val startDate = Calendar.getInstance()
                startDate.time = dateFormat.parse(day)
                startDate.add(Calendar.MINUTE, -(startDate.get(Calendar.MINUTE) % 10))
                val perser = UW204NFC_Perser(nfcReader!!)
                metsData = perser.parse_MetsData(tmpRes, count, baseDate, startDate)
                result = 0u
            } catch (e: Exception) {
                result = 1u
            }
        } else {
            result = 2u
        }

        return Pair(result.toUByte(), metsData)
    }

    /**
     * The write must lie within 128 bytes: addr 120 with 8 bytes passes, and 9 bytes returns 2;
     * empty data also returns 2. The command is always 136 bytes, 8 of header plus room for 128,
     * with the unused tail zero. The response is not checked; only an exception gives status 1.
     */
    private fun settingAnyData(data: ByteArray, addr: UByte): UByte {
        var result: UByte

        // チェック
        if (addr.toInt() < 128 && data.isNotEmpty() && addr.toInt() + data.size <= 128) {
            // コマンド送信
            val command = ByteArray(136)
            command[0] = 0xB7.toByte()
            command[1] = 0x20
            command[2] = 136.toByte()

            command[6] = addr.toByte()
            command[7] = data.size.toByte()

            for (i in data.indices) {
                command[i + 8] = data[i]
            }

            try {
                // コマンド送信
                nfcReader!!.access(command, 1, 192, false)
                result = 0u
            } catch (e: Exception) {
                result = 1u
            }
        } else {
            result = 2u
        }

        return result.toUByte()
    }

    /**
     * res is allocated at full length up front, so status 1 or 2 still returns count bytes, zero
     * or partly filled. Data is read from response offset 6; a response shorter than count + 6
     * throws and gives status 1.
     */
    private fun gettingAnyData(addr: UByte, count: UByte): Pair<UByte, ByteArray> {
        var res: ByteArray = ByteArray(count.toInt())
        var result: UByte

        // チェック
        if (addr.toInt() < 128 && 0 < count.toInt() && addr.toInt() + count.toInt() <= 128) {
            // コマンド送信
            val command = ByteArray(8)
            command[0] = 0xB7.toByte()
            command[1] = 0x21
            command[2] = 8

            command[6] = addr.toByte()
            command[7] = count.toByte()

            try {
                // コマンド送信
                val tmpRes = nfcReader!!.access(command, 1, 192, false)
                for (i in 0..<count.toInt()) {
                    res[i] = tmpRes!![i + 6]
                }
                result = 0u
            } catch (e: Exception) {
                result = 1u
            }
        } else {
            result = 2u
        }

        return Pair(result.toUByte(), res)
    }

    /**
     * Same command code as clearingMemory; the two differ only in command[6] (0x00 here, 0x01
     * there).
     */
    private fun resettingDevice(): UByte {
        var result: UByte

        // コマンド送信
        val command = ByteArray(8)
        command[0] = 0xB7.toByte()
        command[1] = 0x22
        command[2] = 8

        command[6] = 0x00
        command[7] = 0x71

        try {
            // コマンド送信
            nfcReader!!.access(command, 1, 192, false)
            result = 0u
        } catch (e: Exception) {
            result = 1u
        }

        return result.toUByte()
    }

    /**
     * Identical to resettingDevice except command[6] is 0x01.
     */
    private fun clearingMemory(): UByte {
        var result: UByte

        // コマンド送信
        val command = ByteArray(8)
        command[0] = 0xB7.toByte()
        command[1] = 0x22
        command[2] = 8

        command[6] = 0x01
        command[7] = 0x71

        try {
            // コマンド送信
            nfcReader!!.access(command, 1, 192, false)
            result = 0u
        } catch (e: Exception) {
            result = 1u
        }

        return result.toUByte()
    }

    //---------------------------------------------------------
    // パラメータチェック
    private fun paramCheck(day: String, count: UShort, type: UByte): Boolean {
        var datacnt = 0
        val dateFormatMin: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")

        // type selects the largest allowed count: 91 for daily, 744 for hourly, 14400 for METs.
        // Any other type gives 0, which rejects every count.
        var countRange = when (type) {
            0u.toUByte() -> {
                91
            }
            1u.toUByte() -> {
                744
            }
            2u.toUByte() -> {
                14400
            }
            else -> {
                0
            }
        }

        try {
            // Only checks that day parses and that count is between 1 and the limit. A count of 0
            // always fails, and a parse error returns false through the catch.
            val d = dateFormatMin.parse(day) ?: return false
            datacnt = count.toInt()
            if (datacnt in 1..countRange) {
                return true
            }
            return false
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Fields left at zero or empty are skipped. Set fields must fall in inclusive ranges: gender 1
     * to 2, age 5 to 120, weight 20 to 155, height 100 to 200, METs 1.1 to 20.
     */
    private fun userparamCheck(info: Param): Boolean {
        try {
            if (info.Gender != 0u.toUByte())
                if (info.Gender < 1u || 2u < info.Gender) return false

            if (info.Age != 0u.toUByte())
                if (info.Age < 5u || 120u < info.Age) return false

            if (info.Weight != 0.0)
                if (info.Weight < 20.0 || 155.0 < info.Weight) return false

            if (info.Height != 0u.toUByte())
                if (info.Height < 100u || 200u < info.Height) return false

            if (info.Mets != 0.0)
                if (info.Mets < 1.1 || 20.0 < info.Mets) return false

            if (info.Time != "") {
                val dateFormatSec: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                // An unparseable time throws and is caught as false. The year range keeps the
                // year-minus-2000 byte in settingParam small.
                val setTime = dateFormatSec.parse(info.Time) ?: return false
                val setTimetmp = Calendar.getInstance()
                setTimetmp.time = setTime
                if (setTimetmp.get(Calendar.YEAR) < 2019 || 2040 < setTimetmp.get(Calendar.YEAR)) return false
                if (setTimetmp.get(Calendar.MONTH) + 1 < 1 || 12 < setTimetmp.get(Calendar.MONTH) + 1) return false
                if (setTimetmp.get(Calendar.DAY_OF_MONTH) < 1 || 31 < setTimetmp.get(Calendar.DAY_OF_MONTH)) return false
                if (setTimetmp.get(Calendar.HOUR_OF_DAY) < 0 || 23 < setTimetmp.get(Calendar.HOUR_OF_DAY)) return false
                if (setTimetmp.get(Calendar.MINUTE) < 0 || 59 < setTimetmp.get(Calendar.MINUTE)) return false
                if (setTimetmp.get(Calendar.SECOND) < 0 || 59 < setTimetmp.get(Calendar.SECOND)) return false
            }

            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Ignores data and returns a new array of 10 zero bytes.
     */
    private fun extractData(data: ByteArray): ByteArray {
        return ByteArray(10)
    }
}
