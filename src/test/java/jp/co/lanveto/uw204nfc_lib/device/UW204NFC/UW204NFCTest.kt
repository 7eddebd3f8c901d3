/*
 * Robolectric tests of UW204NFC over a mock NFC-F tag. ShadowNfcF passes each frame sent to the
 * tag to a lambda, which records the frame and returns the reply. One test checks the device info
 * request and its parsing; the other checks how daily records are requested and read back.
 */
package jp.co.lanveto.uw204nfc_lib.device.UW204NFC

import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import jp.co.lanveto.uw204nfc_lib.nfc.Reader
import jp.co.midetix.andconnectwi.uw204nfc.ShadowNfcF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowNfcF::class])
class UW204NFCTest {
    /**
     * Both tests use this tag; its ID bytes are not checked.
     */
    private val tag: Tag = Tag.createMockTag(byteArrayOf(0x03, 0xFE.toByte(), 0, 0x13, 1, 0, 1, 5),
        intArrayOf(TagTechnology.NFC_F), arrayOf(Bundle()), 0L)

    @Test
    fun deviceInfoFrameIsSentWithChecksumAndParsed() {
        val info = ByteArray(192)
        intArrayOf(0xB7, 0x10, 0, 0, 0, 0, 0x05, 0x04, 0x03, 0x02, 0x01, 1, 40, 0x8F, 0x02, 170,
            5, 4, 3, 2, 1, 24, 1, 0x05, 0x2C, 0x01, 0, 0x23, 0x01, 0, 0, 7, 35)
            .forEachIndexed { i, b -> info[i] = b.toByte() }
        val frames = ArrayList<ByteArray>()
        // Frames with 0x06 as the second byte get 13 zero bytes followed by the 192-byte info;
        // every other frame gets a single zero byte.
        ShadowNfcF.hold(tag) { f -> frames.add(f); if (f[1] == 0x06.toByte()) ByteArray(13) + info else byteArrayOf(0) }

        val (status, dev) = UW204NFC(Reader(tag)).getDeviceInfo()

        assertEquals(0.toUByte(), status)
        // write frame: [len][08][IDm][1][09 00][2 blocks][80 00 80 01] then the 23-byte command
        val w = frames[0]
        // 41 is the frame length: the 18 bytes before the command plus the 23-byte command.
        assertEquals(listOf(41, 0x08, 0xB7, 0x10, 23), listOf(w[0], w[1], w[18], w[19], w[20]).map { it.toInt() and 0xFF })
        // The checksum byte makes the 23 command bytes sum to 0 modulo 256.
        assertEquals(0, w.copyOfRange(18, 41).sumOf { it.toInt() and 0xFF } and 0xFF)
        assertEquals(0x06, frames[1][1].toInt())
        assertEquals("0102030405", dev.ID)
        assertEquals(listOf(2, 40, 170, 1, 7), listOf(dev.Gender, dev.Age, dev.Height, dev.Mode, dev.Batt).map { it.toInt() })
        assertEquals(65.5, dev.Weight, 0.0)
        assertEquals("2024/01/02 03:04:05", dev.DeviceTime)
        assertEquals("E2PROM異常,3Dセンサ異常", dev.ErrInfo)
        assertEquals(300, dev.WorkTime.toInt())
        assertEquals(1.23, dev.Ver, 1e-9)
        assertEquals(3.5, dev.Mets, 1e-9)
    }

    @Test
    fun dailyRecordsAreAskedThirteenDaysPerFrameAndParsedNewestFirst() {
        val asked = ArrayList<ByteArray>()
        // Frames with 0x08 as the second byte are the requests; each one is recorded first, so
        // asked.size tells the reply which frame it answers.
        ShadowNfcF.hold(tag) { f ->
            if (f[1] == 0x08.toByte()) { asked.add(f.copyOfRange(16, 26)); byteArrayOf(0) } else {
                // record j of frame p: steps 1000p+j+1, total 1234 (x0.2 kcal), active 0x0101, worn 0x0102 and active 0x0203 (x10 s)
                val r = ByteArray(13 + 192)
                for (j in 0 until 13) {
                    // Records start 6 bytes after the 13-byte reply header, 12 bytes each.
                    val o = 13 + 6 + 12 * j
                    // After the first request asked.size is 1, so that reply holds steps 1 to 13;
                    // after the second it holds 1001 to 1013.
                    val steps = 1000 * (asked.size - 1) + j + 1
                    intArrayOf(steps, steps shr 8, 0, 0, 0xD2, 0x04, 1, 1, 0x03, 0x02, 0x02, 0x01)
                        .forEachIndexed { k, b -> r[o + k] = b.toByte() }
                }
                r
            }
        }

        val (status, days) = UW204NFC(Reader(tag)).getDailyData("2024/03/01 10:00", 14u)

        assertEquals(0.toUByte(), status)
        // Fourteen days need two requests of up to 13; per the dates asserted below, the second
        // starts 13 days before the first, across the leap day.
        assertEquals(listOf(1, 3, 24, 13, 17, 2, 24, 13), asked.flatMap { it.copyOfRange(6, 10).toList() }.map { it.toInt() })
        assertEquals(14, days!!.size)
        assertEquals(listOf("2024/03/01", "2024/02/29", "2024/02/17"), listOf(days[0], days[1], days[13]).map { it.DataTime })
        // days[13] is the first record of the second reply, hence 1001.
        assertEquals(listOf(1, 2, 1001), listOf(days[0], days[1], days[13]).map { it.Step.toInt() })
        // 1234 x 0.2 = 246.8, and active 0x0101 = 257 x 0.2 = 51.4.
        assertEquals(246.8, days[0].Tcal, 1e-9)
        assertEquals(51.4, days[0].Acal, 1e-9)
        // Worn 0x0102 = 258 and active 0x0203 = 515, each times 10 seconds.
        assertEquals(listOf(2580, 5150), listOf(days[0].Time.toInt(), days[0].Atime.toInt()))
    }
}
