/*
 * Runs a timed squeeze session against the connected toy. Barometer updates always show the live
 * pressure. While a session runs, they also raise the peak pressure and add to the temperature sum
 * and count that startTraining zeroes. The one-second tick counts seconds until stopTraining,
 * which hands any session of at least one second to report. report posts peak, duration and mean
 * temperature, then chains a second request for the scored record. The generic call helper
 * subscribes every request on the io scheduler, delivers on the main thread and passes data on
 * only for code 200 with non-null data.
 */
package cn.quabevio.ui.activity

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Bundle
import android.os.Handler

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.base.IOTBaseActivity
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.profiles.BarometerProfile
import cn.quabevio.entity.KageerRecord
import cn.quabevio.entity.NewKageerRecord
import cn.quabevio.utils.extra.getFormatTimeFromTimestamp
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.timeUnitConversion
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_kageer.*

import java.util.ArrayList
import java.util.Locale

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Kegel training with the connected toy: a session measures the peak squeeze pressure and the
 * time, is reported to the server, and its scored record is shown beside the last one.
 */
class KageerActivity : IOTBaseActivity() {

    /**
     * Gates the barometer callback: outside a session, readings are shown but not recorded.
     */
    private var training = false
    private var maxPressure = 0f
    /**
     * Created without a looper argument on the main thread, so the tick runs there and may update
     * views.
     */
    private val handler = Handler()
    /**
     * Reposts itself every second until removeCallbacks in stopTraining or close; the seconds it
     * counts become the reported duration.
     */
    private val tick = object : Runnable {
        override fun run() {
            seconds++
            timeTextView.text = timeUnitConversion(seconds.toString())
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Runs in the constructor, so the flag is set before any lifecycle callback of the base class.
     */
    init {
        bleEnable = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kageer)

        topbarLeftBtn.setOnClickListener { close() }
        startBtn.setOnClickListener { if (training) stopTraining() else startTraining() }

        // The dialog stays until the toy is connected.
        showProgressDialog(true)
        // Runs alongside the connection wait; an empty list leaves the last-record text as laid
        // out.
        loadLastRecord()
    }

    /**
     * The start button is enabled only here, so a session cannot begin before the toy connects.
     */
    override fun onBleConnected() {
        showProgressDialog(false)
        startBtn.isEnabled = true
    }

    override fun onBarometerUpdate(map: MutableMap<String, String>) {
        // A reading without the pressure key is skipped entirely, and the display keeps its last
        // value.
        val pressure = map[BarometerProfile.key]?.toFloat() ?: return
        pressureTextView.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", pressure)
        if (!training) return
        // Keeps the peak, not an average: readings 1.2, 3.4 and 2.0 leave maxPressure at 3.4.
        if (pressure > maxPressure) maxPressure = pressure
        map[BarometerProfile.key_temp]?.let {
            tempSum += it.toFloat()
            tempCount++
        }
    }

    override fun onIrTempUpdate(map: MutableMap<String, String>) {
    }

    override fun onAmbientTempUpdate(map: MutableMap<String, String>) {
    }

    override fun onLuxometerUpdate(map: MutableMap<String, String>) {
    }

    override fun onBatteryUpdate(map: MutableMap<String, String>) {
    }

    override fun onBleWritingChar(c: BluetoothGattCharacteristic) {
    }

    override fun onMQTTConnect(isOk: Boolean) {
    }

    /**
     * Every per-session total is cleared before training turns on, so the next barometer update
     * starts fresh. The first tick lands after one second, so the clock first shows 1.
     */
    private fun startTraining() {
        seconds = 0
        maxPressure = 0f
        tempSum = 0f
        tempCount = 0
        training = true
        resultTextView.text = ""
        startBtn.text = getString(R.string.kageer_stop_txt)
        handler.postDelayed(tick, 1000)
    }

    private fun stopTraining() {
        training = false
        handler.removeCallbacks(tick)
        startBtn.text = getString(R.string.kageer_start_txt)
        // A stop within the first second, with seconds still 0, is not reported.
        if (seconds > 0) report()
    }

    /**
     * Stops a running session without reporting it, and drops the BLE link when the device address
     * is known.
     */
    private fun close() {
        training = false
        handler.removeCallbacks(tick)
        bluetoothDevice?.address?.let { BluetoothLeService.getInstance().disconnect(it) }
        finish()
    }

    /**
     * Reports the session; the reply holds its level, and the scored record is then read back.
     */
    private fun report() {
        // Mean temperature, or 0 when no reading carried the temperature key; e.g. 36.5 and 37.5
        // give 74 / 2 = 37.00.
        val temp = if (tempCount > 0) tempSum / tempCount else 0f
        val request = TheRequest()
                .add("pressure", String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", maxPressure))
                .add("duration", seconds.toString())
                .add("ambientTemp", String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", temp))
        // The scored record is requested only inside the success callback of the report. Its line
        // is appended under the level text.
        call(RetrofitFactory.getInstance().toyService.kegelReported(request)) { record: NewKageerRecord ->
            val id = App.getInstance()!!.searchStrIdByName(record.level_label)
            // An id of 0 means no string resource matched the label, so the label is shown as
            // sent.
            resultTextView.text = if (id == 0) record.level_label else getString(id)
            call(RetrofitFactory.getInstance().toyService.generateKageerRecord(TheRequest())) { it: KageerRecord ->
                resultTextView.append("\n" + describe(it))
            }
        }
    }

    private fun loadLastRecord() {
        call(RetrofitFactory.getInstance().toyService.getLastKageerRecord(TheRequest())) { list: ArrayList<KageerRecord> ->
            if (list.isNotEmpty()) lastRecordTextView.text = describe(list[0])
        }
    }

    private fun describe(record: KageerRecord): String {
        // add_time is scaled by 1000 before formatting; e.g. 1600000000 becomes 1600000000000.
        return getFormatTimeFromTimestamp(record.add_time.toLong() * 1000, "yyyy-MM-dd") + "\n" + getString(R.string.common_297_txt) + " " + record.score +
                "   " + getString(R.string.common_153_txt) + " " + record.pressure +
                "   " + timeUnitConversion(record.duration)
    }

    /**
     * Code 200 with null data does nothing at all. Any other code toasts the server message, or an
     * empty one when msg is null, and both error callbacks toast their message.
     */
    private fun <T> call(observable: Observable<TheResponse<T>>, onData: (T) -> Unit) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<T>> {
                    override fun onNext(t: TheResponse<T>) {
                        val data = t.data
                        if (t.code == 200 && data != null) {
                            onData(data)
                        } else if (t.code != 200) {
                            showShortToast(this@KageerActivity, t.msg ?: "")
                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@KageerActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@KageerActivity, message)
                    }
                }))
    }
}
