/*
 * Drives an NFC activity device for the app: setParam writes height, age and gender to it, and
 * syncFrom reads daily activity and converts it into Lifetrack_infobean records. Each call opens a
 * Reader on the stored tag in a new worker thread, closes it in a finally block and reports status
 * 0 or 1 through the caller's callback on that thread. syncFrom stores heightInCm before starting
 * its thread because the conversion step needs it to compute distance.
 */
package jp.co.midetix.andconnectwi.uw204nfc

import android.content.Context
import android.icu.text.SimpleDateFormat
import android.nfc.NfcAdapter
import android.nfc.Tag
import java.util.Calendar
import java.util.Locale
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean
import jp.co.lanveto.uw204nfc_lib.data.ActivityData
import jp.co.lanveto.uw204nfc_lib.data.Param
import jp.co.lanveto.uw204nfc_lib.device.UW204NFC.UW204NFC
import jp.co.lanveto.uw204nfc_lib.nfc.Reader

class UW204Lib(context: Context, private var tag : Tag) {
    private var nfcAdapter: NfcAdapter? = null
    /**
     * Holds the running worker; each call replaces it, and the thread sets it back to null when it
     * finishes.
     */
    private var workerThread: Thread? = null

    /**
     * Set by syncFrom before its thread starts and read with !! in convertDataClass.
     */
    private var heightInCm: Int?=null

    private var onSync: UW204.OnSync? = null
    private var onSetParam: UW204.OnSetParam? = null


    init {
        nfcAdapter = NfcAdapter.getDefaultAdapter(context.applicationContext)
    }


    fun setParam(param: UW204.UW204Param, onSetParam: UW204.OnSetParam) {
        this.onSetParam = onSetParam

        val p: Param = Param()
        p.Height = 0u
        // toUByte keeps the low 8 bits, so a height of 300 is sent as 44.
        p.Height = param.height.toUByte()
        // Weight and METs are sent as zero; only height, age and gender come from the caller.
        p.Weight = 0.0
        p.Age = param.age.toUByte()
        p.Gender = param.gender.toUByte()
        p.Mets = 0.0

        workerThread = Thread {
            val reader = Reader(tag)
            val uw204: UW204NFC = UW204NFC(reader)
            // The reader is closed even if setParam throws, but an exception then ends the thread
            // without calling back.
            val result = try { uw204.setParam(p) } finally { reader.close() }

            val status = result.first
            val data =result.second

            val statusCom: Int = status.toInt()
            // Any nonzero device status is reported to the callback as 1.
            if (statusCom == 0) {
                onSetParam.onSetParam(null, 0)
            }
            else {
                onSetParam.onSetParam(null, 1)
            }

            workerThread = null
        }
        workerThread!!.start()
    }

    fun syncFrom(date: String?, heightInCm: Int, onSync: UW204.OnSync) {

        // prepare parameter
        this.heightInCm = heightInCm
        val result = prepareSyncFrom(date)
        val currentDateTime = result.first
        val numberOfDays = result.second


        // Register callback
        this.onSync = onSync

        workerThread = Thread {
                var reader = Reader(tag)
                var uw204 = UW204NFC(reader)

                val result = try { uw204.getDailyData(currentDateTime, numberOfDays) } finally { reader.close() }
                var status:UByte = result.first!!
                var data:Array<ActivityData>? = result.second

                val statusCom: Int=status.toInt()

                if (statusCom == 0) {
                    // Success passes this instance and the converted records; failure passes null
                    // records.
                    onSync.onSync(this,0, convertDataClass(currentDateTime,data))
                }
                else {
                    onSync.onSync(this,1, null)
                }

                workerThread = null


        }

        workerThread!!.start()
    }

    /**
     * prepareSync converts sync from date to appropriate format that the
     * low level library can understand.
     *
     * @param lastSyncDate sync from date
     * @return Pair(currentDateTime, numberOfDays)
     */
    private fun prepareSyncFrom(lastSyncDate: String?): Pair<String, UByte> {
        var cal = Calendar.getInstance()
        var year = cal.get(Calendar.YEAR)
        var month = cal.get(Calendar.MONTH) + 1
        var day = cal.get(Calendar.DAY_OF_MONTH)
        var hour = cal.get(Calendar.HOUR_OF_DAY)
        var minutes = cal.get(Calendar.MINUTE)
        var currentDateTime: String = String.format("%04d/%02d/%02d %02d:%02d", year, month, day, hour, minutes)
        var currentDate: String = String.format("%04d/%02d/%02d", year, month, day)

        // Default and upper limit of 91 days, used when no date is given or the gap is larger.
        var numOfDays = 91L

        var lastSyncDate = lastSyncDate
        // Dash-separated input such as yyyy-MM-dd is turned into the slash format parsed below.
        lastSyncDate = lastSyncDate?.replace("-", "/")

        if (lastSyncDate == null) {
            return Pair(currentDateTime, 91.toUByte())
        }

        var sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        var startDate = sdf.parse(currentDate)
        var todate = sdf.parse(lastSyncDate)

        // Counts whole days between today and the last sync, both ends included: three days ago
        // gives 3 + 1 = 4, today gives 1.
        var diff = startDate.time - todate.time
        var days = diff / (1000 * 60 * 60 * 24)
        days += 1
        // A last sync date in the future is clamped to 1 day.
        if (days <= 0) numOfDays = 1L
        else if (days <= 91) numOfDays = days


        // numOfDays is between 1 and 91, so the byte conversion keeps its value.
        return Pair(currentDateTime, numOfDays.toByte().toUByte())
    }

    /**
     * convertDataClass converts daily activity to the
     * application specific data class
     */
    private fun convertDataClass(
        currentDateTime: String?,
        orgList: Array<ActivityData>?
    ): ArrayList<Lifetrack_infobean> {
        var outputList = ArrayList<Lifetrack_infobean>()
        if (orgList == null) return outputList

        orgList.forEach {
            // Steps times height in cm times 0.45 gives centimetres, dividing by 100000 gives km,
            // and 0.62137 converts to miles: 10000 steps at 170 cm gives about 4.75 mi.
            var dist = (it.Step.toDouble() * heightInCm!! * 0.45 / 100000 * 0.62137)

            var activity = Lifetrack_infobean().apply {
                // Slashes become dashes so the yyyy-MM-dd HH:mm parse below succeeds.
                setDate(it.DataTime.replace("/", "-"))
                // Every record is stamped 23:59 except the first, which gets the sync time below.
                setTime("23:59")
                setStepsUnits ("steps")
                setSteps(it.Step.toString())
                setCal(it.Tcal.toString())
                setCalorieUnits("kcal")
                setSleep("0")
                setHeartRate("0")
                setDistance(dist.toString())
                setDistanceUnit("mi")
                setDeviceId("UW-204")
                setIsSynced("no")
            }
            outputList.add(activity)
        }

        if (outputList.size > 0) {
            val inDate = currentDateTime!!.split(" ")
            // Only the first record gets the time part after the space in currentDateTime.
            if (inDate.size == 2) {
                outputList[0].setTime(inDate[1])
            }
        }

        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        outputList.forEach {
            // Parses in the default time zone; the epoch milliseconds become the record's
            // timestamp string.
            val timeStampResult = sdf.parse(it.getDate()+" "+it.getTime())
            it.setDateTimeStamp(timeStampResult.time.toString())
        }

        return outputList
    }

    private fun startNfcReader() {
    }

}
