/*
 * Formats bytes as hex text and writes tagged Android log messages; all four log calls are skipped
 * unless the private DEBUG flag is true, and it starts false.
 */
package jp.co.midetix.andconnectwi.utilities

import android.util.Log

/**
 * Supports debugging and logging.
 */
class Debug {
    private val tag = "AppDebug"

    private var DEBUG = false


    /**
     * Each byte becomes two uppercase hex digits, so bytes 0x0A and 0xFF give "0AFF"; empty input
     * gives "".
     */
    fun logByteString(data: ByteArray):String {
        val size = data.size
        var data_str = ""
        for (i in 0 until size) {
            val tmp_str = String.format("%02X", data[i])

            data_str += tmp_str
        }

        return data_str
    }

    fun logD(logMessage: String) {
        if (DEBUG) Log.d(tag, logMessage)
    }

    fun logV(logMessage: String) {
        if (DEBUG) Log.v(tag, logMessage)
    }

    fun logI(logMessage: String) {
        if (DEBUG) Log.i(tag, logMessage)
    }

    fun logW(logMessage: String) {
        if (DEBUG) Log.w(tag, logMessage)
    }


}
