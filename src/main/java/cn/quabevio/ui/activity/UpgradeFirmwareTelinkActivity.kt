/*
 * Runs a firmware upgrade over Bluetooth LE and shows its progress full screen until it ends. At
 * construction the init blocks call setBleEnable(true) and build the broadcast receiver; onCreate
 * then shows a progress dialog and registers that receiver for the oadUIStart, oadUIEnd and
 * oadUIProgress actions. When the base class reports a connection, onBleConnected hides the
 * dialog, tunes the link and, after a delay, sends the OTABEGIN command. Progress broadcasts
 * update the ring and the percent text. The end broadcast deletes the stored firmware file,
 * disconnects the GATT link and closes the screen.
 */
package cn.quabevio.ui.activity

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.base.IOTBaseActivity
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.entity.EncodedPlayData
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper

import com.timqi.sectorprogressview.ColorfulRingProgressView

import java.io.File
import java.util.Timer
import java.util.TimerTask

public class UpgradeFirmwareTelinkActivity : IOTBaseActivity() {

    /**
     * Value passed to requestMtu once the link is up; the peer may grant a smaller size.
     */
    var MTU = 247

    /**
     * Runs at construction, so the flag is set before any lifecycle method, including the base
     * class's onCreate, runs.
     */
    init {
        setBleEnable(true)
    }

    override fun onBleConnected() {
        showProgressDialog(false)
        // requestMtu and requestConnectionPriority exist only from API 21; a larger MTU and high
        // priority speed up sending firmware packets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bluetoothGatt?.requestMtu(MTU)//根据实际需求设置 开启
            bluetoothGatt?.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH); //开启高优先级
        }
        //延迟发送指令
        Handler().postDelayed({
            // The 500 ms delay gives the MTU and priority requests time to take effect before
            // OTABEGIN is sent; a null tlOadProfile skips the command without notice.
            tlOadProfile?.DFUMode("OTABEGIN")
        }, 500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // A window feature must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        super.onCreate(savedInstanceState)

        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        setContentView(R.layout.activity_upgrade_firmware)

        setWidth(displayMetrics.widthPixels)
        setHeight(displayMetrics.heightPixels)

        val replayMode = intent.getBooleanExtra(IntentAction.NAME.REPLAY, false)
        // In replay mode, the shared EncodedPlayData record is used and replay is switched on only
        // if that record is non-null; otherwise the upgrade runs in normal mode.
        if (replayMode) {
            val encodedPlayData = EncodedPlayData.getInstance().getData()
            if (encodedPlayData != null) {
                encodedPlayRecord = encodedPlayData
                setReplay(true)
            }
        }

        val headerText = findViewById<TextView>(R.id.UpgradeFirmwareHeaderText)
        headerText.text = getString(R.string.common_607_txt)

        // The dialog stays up until onBleConnected dismisses it.
        showProgressDialog(true)

        // From Android 13 an export flag is required; RECEIVER_NOT_EXPORTED stops other apps from
        // sending these progress actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(oadUpdateUIReceiver, OADIntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(oadUpdateUIReceiver, OADIntentFilter())
        }

    }

    private fun OADIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("oadUIStart")
        intentFilter.addAction("oadUIEnd")
        intentFilter.addAction("oadUIProgress")
        return intentFilter
    }

    /**
     * Assigned by the init block at construction, so it exists before onCreate registers it and
     * onDestroy unregisters it.
     */
    lateinit var oadUpdateUIReceiver: BroadcastReceiver

    /**
     * The sensor, write and MQTT callbacks required by the base class have no use on this screen
     * and are left empty.
     */
    override fun onBatteryUpdate(sensors: Map<String, String>) {

    }

    override fun onAmbientTempUpdate(sensors: Map<String, String>) {

    }

    override fun onBleWritingChar(characteristic: BluetoothGattCharacteristic) {

    }

    override fun onIrTempUpdate(sensors: Map<String, String>) {

    }

    override fun onBarometerUpdate(sensors: Map<String, String>) {

    }

    override fun onLuxometerUpdate(sensors: Map<String, String>) {

    }

    override fun onMQTTConnect(connected: Boolean) {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back is consumed so the user cannot leave mid-upgrade; the screen closes only through
        // finish() in the receiver or in disconnectGatt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true

        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        // The shared isBusyTogether flag is true while this screen is in the foreground; it is set
        // before super.onResume and cleared before super.onPause.
        SPHelper.getInstance().putBooleanValue("isBusyTogether", true)
        super.onResume()
    }


    override fun onPause() {
        SPHelper.getInstance().putBooleanValue("isBusyTogether", false)
        super.onPause()
    }

    override fun onDestroy() {
        unregisterReceiver(oadUpdateUIReceiver)
        super.onDestroy()
    }

    /**
     * Work runs on a Timer thread: after 200 ms it keeps the device, disconnects the GATT link,
     * asks the shared BluetoothLeService to drop that address and closes the bound service; at 300
     * ms it requests an SDP UUID fetch. With no GATT or device, the screen simply finishes.
     */
    fun disconnectGatt(btGatt: BluetoothGatt?) {
        val timer = Timer()
        if (btGatt != null && btGatt.device != null) {
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if (btGatt.device != null) {
                        // bluetoothDevice is taken from the link so the 300 ms task has a device
                        // to query.
                        bluetoothDevice = btGatt.device
                    }
                    btGatt.disconnect()
                    bluetoothDevice?.address?.let { BluetoothLeService.getInstance().disconnect(it) }
                    bluetoothLeService?.close()
                    Log.d("disconnectGatt", "gatt disconnect")
                }
            }, 200)


            timer.schedule(object : TimerTask() {
                override fun run() {
                    // fetchUuidsWithSdp makes the system look up the device's service UUIDs again
                    // instead of relying on its cache.
                    bluetoothDevice!!.fetchUuidsWithSdp()
                }
            }, 300)

        } else {
            finish()
        }
    }


    init {
        oadUpdateUIReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) {
                    val action = intent.action
                    // A missing percent extra reads as 0; oadUIStart is accepted but does nothing.
                    val oadUIPercent = intent.getIntExtra("oadUIPercent", 0)

                    if (action != null) {
                        when (action) {
                            "oadUIStart" -> {

                            }
                            "oadUIEnd" -> {
                                // The firmware image path comes from the oadFile preference and is
                                // deleted once the upgrade ends; finish runs right after
                                // disconnectGatt, before its timer tasks fire.
                                val path = SPHelper.getInstance().getStringValue("oadFile")
                                var file = File(path)
                                file.delete()

                                disconnectGatt(bluetoothGatt)
                                finish()
                            }
                            "oadUIProgress" -> {
                                Log.e("OADPROGRESS:", oadUIPercent.toString())

                                // A receiver registered without a handler already runs on the main
                                // thread, so this runs at once; the ring gets the raw percent, and
                                // a value of 42 shows as "42 %".
                                runOnUiThread {
                                    var fcrpv = findViewById<ColorfulRingProgressView>(R.id.fcrpv)
                                    fcrpv.setPercent(oadUIPercent)
                                    val percentText = findViewById<TextView>(R.id.percentText)

                                    percentText.text = "$oadUIPercent %"
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
