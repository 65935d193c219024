/*
 * Gives activities a shared BLE workflow. init builds the broadcast filter and calls initBle,
 * which either asks the user to turn Bluetooth on or registers the receiver and, when autoScan is
 * set, starts a timed scan. Each scan result is checked against known addresses, its advertised
 * service UUID is byte-reversed and decrypted by parseServiceUUID, and a matching device is
 * reported to the server and kept in deviceInfoList. connect works on bluetoothDevice under a
 * connect timer. The receiver reacts to GATT broadcasts by cancelling that timer, running
 * connectedCallback or closing the service, and stopTimers, setBusy and the timer callbacks all
 * reset the shared scan and connect timers.
 */
package cn.quabevio.base

import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.util.Log

import cn.quabevio.R
import cn.quabevio.ble.CONNECT_TIMEOUT
import cn.quabevio.ble.REQ_DEVICE_ACT
import cn.quabevio.ble.REQ_ENABLE_BT
import cn.quabevio.ble.common.BleDeviceInfo
import cn.quabevio.ble.common.BluetoothLeService
import cn.quabevio.ble.common.HCIDefines
import cn.quabevio.ble.util.BLEUtils
import cn.quabevio.ble.util.CustomTimer
import cn.quabevio.ble.util.CustomTimerCallback
import cn.quabevio.entity.BLEData
import cn.quabevio.entity.EncodedPlayRecord
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.interface_.TheCallback
import cn.quabevio.utils.AESEncryption
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.showToast
import cn.quabevio.utils.extra.showToastLong
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import java.util.Locale

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Ble Activity
 * use it if need BLE function.
 */
abstract class BLEBaseActivity : BaseActivity() {

    /**
     * Shared service instance set in initBle; connect, the connect timeout and the disconnect
     * branch of the receiver all act on it.
     */
    var bluetoothLeService: BluetoothLeService? = null
    /**
     * Stays null on devices without an adapter, which makes initBle return early and scanDevice do
     * nothing.
     */
    var btAdapter: BluetoothAdapter? = null
    /**
     * Only assigned on Lollipop and newer; older releases scan through btAdapter directly.
     */
    var btScanner: BluetoothLeScanner? = null
    /**
     * connect reads the GATT connection state through this; when it is null that state is null and
     * connect falls through to the busy toast.
     */
    private var bluetoothManager: BluetoothManager? = null
    /**
     * Created when a scan starts; its timeout stops the scan, and stopTimers stops and clears it
     * together with the connect timer.
     */
    private var scanTimer: CustomTimer? = null
    /**
     * Created on each connect call; its timeout tears the connection down and finishes the
     * activity if isConnecting is still set.
     */
    private var connectTimer: CustomTimer? = null
    /**
     * Snapshot of the adapter's enabled state taken in initBle; the state-change broadcast does
     * not update it.
     */
    var btAdapterEnable: Boolean = false
    var isScanning = false
    /**
     * Set by connect and cleared by a successful GATT connect or by the connect timeout; the
     * timeout only tears down while this is still true.
     */
    var isConnecting = false
    private var bleSupported: Boolean = false
    /**
     * Last value passed to setBusy, which ignores calls that repeat it.
     */
    private var statusBusy: Boolean = false
    /**
     * Created lazily by showProgressDialog and set back to null whenever it is dismissed.
     */
    private var progressDialog: ProgressDialog? = null
    private var intentFilter: IntentFilter? = null
    /**
     * Target of connect and of the connect-timeout teardown, so it must be set before connect is
     * called.
     */
    var bluetoothDevice: BluetoothDevice? = null
    var bleData: BLEData? = null
    var p_duration: String? = null
    var encodedPlayRecord: EncodedPlayRecord? = null
    /**
     * Run on the UI thread with a null argument once a GATT connected broadcast reports status 0.
     */
    var connectedCallback: TheCallback<Any?>? = null

    /**
     * Passed as the scan timer's duration, in whatever unit CustomTimer uses.
     */
    private val defaultScanTimeOut = 5
    var autoScan = true  //初始化蓝牙时是否自动扫描一次
    /**
     * Devices found in the current scan, deduplicated by Bluetooth address; it is cleared at the
     * start of each scan, so a rescan reports every device again.
     */
    var deviceInfoList: MutableList<BleDeviceInfo> = mutableListOf()

    /**
     * Sets bleSupported only when a default adapter exists, and builds the filter for GATT connect
     * and disconnect, device-found, ACL-disconnect and adapter-state broadcasts. Any exception
     * during setup shows an error toast and finishes the activity.
     */
    protected fun init() {
        try {
            btAdapter = BluetoothAdapter.getDefaultAdapter()
            if (btAdapter == null) {
                showShortToast(this, getString(R.string.common_262_txt))
            } else {
                bleSupported = true
                intentFilter = IntentFilter().apply {
                    addAction("com.example.ti.ble.common.ACTION_GATT_CONNECTED")
                    addAction("com.example.ti.ble.common.ACTION_GATT_DISCONNECTED")
                    addAction(BluetoothDevice.ACTION_FOUND)
                    addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                }
            }
            // initBle runs even when the adapter is missing, and then repeats the missing-adapter
            // toast.
            initBle()
        } catch (e: Exception) {
            showShortToast(this, getString(R.string.common_263_txt))
            finish()
        }
    }

    protected fun initBle() {
        if (null == btAdapter) {
            showShortToast(this, getString(R.string.common_262_txt))
            return
        }
        btAdapterEnable = btAdapter!!.isEnabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btScanner = btAdapter?.getBluetoothLeScanner()
        }
        bluetoothLeService = BluetoothLeService.getInstance()
        bluetoothManager = BluetoothLeService.getBtManager()

        // When Bluetooth is off, the receiver is not registered and no scan starts here; the user
        // is asked to enable it with REQ_ENABLE_BT and any progress dialog is dismissed.
        if (!btAdapterEnable) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQ_ENABLE_BT)
            showProgressDialog(false)
        } else {
            registerReceiver(receiver, intentFilter)
            if (autoScan) {
                switchBleScan()
            }
        }
        checkPermissionsBleLocation()
    }

    /**
     * Toggles on isScanning, so two calls in a row start a scan and then stop it.
     */
    protected fun switchBleScan() {
        if (isScanning) {
            stopBleScan()
        } else {
            startBleScan()
        }
    }

    private fun startBleScan() {
        if (!bleSupported) return
        checkPermissionsBleLocation()
        // Clearing here lets devices seen in an earlier scan pass the duplicate check again.
        deviceInfoList.clear()
        scanDevice(true)
        // The timeout timer is only created if scanDevice reported that scanning began; otherwise
        // the busy state is reset.
        updateTime(isScanning)
        if (!isScanning) {
            setBusy(false)
        }
    }

    /**
     * Clears isScanning before passing it, so scanDevice takes its stop branch; it then resets the
     * busy state and lets the subclass stop its animation.
     */
    fun stopBleScan() {
        isScanning = false
        scanDevice(isScanning)
        setBusy(false)
        stopScanAnimation()
    }

    /**
     * Only a change of value has any effect; switching to not busy stops and clears both timers.
     */
    fun setBusy(busy: Boolean) {
        if (busy == statusBusy)
            return
        statusBusy = busy
        if (!busy){
            stopTimers()
        }
    }

    internal fun setError(txt: String) {
        showToast(this, txt)
    }

    /**
     * Starts or stops the BLE scan.
     */
    fun scanDevice(enable: Boolean): Boolean {
        // With no adapter, nothing happens and the current isScanning is returned unchanged.
        if (btAdapter != null) {
            if (enable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btScanner?.startScan(scanCallback)
                    // startScan reports no result, so the newer path marks scanning as started
                    // unconditionally, while the older startLeScan returns whether it started.
                    isScanning = true
                } else {
                    isScanning = btAdapter!!.startLeScan(leScanCallback)
                }
            } else {
                isScanning = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btScanner?.stopScan(scanCallback)
                } else {
                    btAdapter!!.stopLeScan(leScanCallback)
                }
            }
        }
        return isScanning
    }

    internal fun stopTimers() {
        scanTimer?.stop()
        scanTimer = null
        connectTimer?.stop()
        connectTimer = null
    }

    private fun updateTime(isScanning: Boolean) {
        if (isScanning) {
            scanTimer = CustomTimer(null, defaultScanTimeOut, pgScanCallback)
        }
    }

    /**
     * Callback for scanning results - Android LOLLIPOP and newer
     */
    private val scanCallback: ScanCallback? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Built only on Lollipop and newer; on older releases this field is null and
        // leScanCallback is used instead.
        object : ScanCallback() {
            /**
             * Skips adverts from addresses already listed and adverts without a name, then decodes
             * the service UUID from the raw scan record bytes.
             */
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                var btManuData: ByteArray? = null
                if (result.scanRecord != null) {
                    btManuData = result.scanRecord!!.bytes
                }

                var deviceName: String? = null
                if (result.scanRecord != null) {
                    deviceName = result.scanRecord!!.deviceName
                }

                val device = result.device
                if (deviceInfoExists(device.address)) {
                    return
                }

                if (btManuData != null) {
                    val deviceUUIDReversed = BLEUtils.getServiceUUID(BLEUtils.parseRecord(btManuData))
                    val reverse = deviceUUIDReversed.replace("-", "")
                    var reversed = ""
                    // Reverses the hex string by byte pairs, so "a1b2c3" becomes "b2a1" after two
                    // steps and "c3b2a1" at the end. The result must be 32 hex characters to pass
                    // parseServiceUUID's length check.
                    for (i in 0..reverse.length-1 step 2) {
                        reversed = reverse[i].toString() + reverse[i + 1].toString() + reversed
                    }
                    val bleData = parseServiceUUID(reversed)
                    // As in the older callback, an advert without a name is left out.
                    if (bleData != null && deviceName != null) {
                        val deviceInfo = createDeviceInfo(device, deviceName, result.rssi, bleData, false)
                        addDevice(deviceInfo)
                    }
                }
            }

            /**
             * Batch results and scan failures go only to the base class, so they add no devices.
             */
            override fun onBatchScanResults(results: List<ScanResult>) {
                super.onBatchScanResults(results)
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
            }
        }
    } else {
        null
    }

    /**
     * Callback for scanning results - before Android LOLLIPOP
     */
    private val leScanCallback = object : BluetoothAdapter.LeScanCallback {
        // Unlike the newer callback, the duplicate check runs on the callback's thread, while the
        // name filter, decoding and addDevice run on the UI thread.
        override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
            if (device == null) return
            if(deviceInfoExists(device.address)){return}
            runOnUiThread {
                if (checkDeviceFilter(device.name)) {
                    device.run {
                        if (scanRecord != null) {
                            val deviceUUIDReversed = BLEUtils.getServiceUUID(BLEUtils.parseRecord(scanRecord))
                            val reverse = deviceUUIDReversed.replace("-", "")
                            var reversed = ""
                            for (i in 0..reverse.length-1 step 2) {
                                reversed = reverse[i].toString() + reverse[i + 1].toString() + reversed
                            }
                            println(reversed)
                            val bleData = parseServiceUUID(reversed)
                            if (bleData != null) {
                                val deviceInfo = createDeviceInfo(device, device.name, rssi, bleData, false)
                                addDevice(deviceInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    //Scan Timer
    private val pgScanCallback = object : CustomTimerCallback() {
        // When the scan period ends, the scan is stopped on the UI thread.
        override fun onTimeout() {
            runOnUiThread {
                stopBleScan()
            }
        }

        override fun onTick(tick: Int) {

        }
    }

    //Connect Timer
    private val pgConnectCallback = object : CustomTimerCallback() {
        // Acts only if no successful connect has cleared isConnecting: it dismisses the dialog,
        // refreshes the GATT cache, disconnects, closes the service, stops both timers and
        // finishes the activity.
        override fun onTimeout() {
            runOnUiThread {
                if (isConnecting) {
                    showToast(this@BLEBaseActivity, getString(R.string.common_259_txt))
                    Log.e("BLEBaseActivity", "手机蓝牙异常，请重启胡萝卜")
                    showProgressDialog(false)
                    isConnecting = false
                    bluetoothLeService?.refreshDeviceCache(BluetoothLeService.getBtGatt())
                    bluetoothLeService?.disconnect(bluetoothDevice!!.address)
                    bluetoothLeService?.close()
                    stopTimers()
                    finish()
                }
            }
        }

        override fun onTick(tick: Int) {

        }
    }

    /**
     * 解析广播中的 uuid，并生成回写给设备的明文与密文
     *
     * @param uuid Ad中的 uuid
     * @return BLEData or null
     */
    internal fun parseServiceUUID(uuid: String): BLEData? {
        // Accepts only 32-character input; anything else returns null before decryption.
        if (32 != uuid.length) return null
        try {
            var adDecryptUuid = AESEncryption.decrypt(uuid, null, true)

            println(adDecryptUuid)
            // 明文: deviceID(12) + uid(8) + p10(2) + 0000000000(10)

            if (31 == adDecryptUuid.length) {
                // A 31-character result gets one leading zero so that the fixed field offsets
                // below still hold.
                adDecryptUuid = "0$adDecryptUuid"
            }


            // The last ten characters must all be zeros, or the advert is rejected.
            var secondPart = adDecryptUuid.substring(22)
            if ("0000000000" != secondPart) return null

            val adUuid = AESEncryption.toByteArray(adDecryptUuid)
            val deviceID = adDecryptUuid.substring(0, 12)
            // Bytes 6 through 9 of the converted value go to binary to produce the uid, unless the
            // uid field is all f, which maps to "-1".
            val key = adUuid.copyOfRange(6, 10)
            val uidHex = adDecryptUuid.substring(12, 20)
            val uid = if ("ffffffff" == uidHex.lowercase(Locale.getDefault())) "-1" else AESEncryption.binary(key, 10)
            val p10 = adDecryptUuid.substring(20, 22)

            val decision = p10.lowercase(Locale.getDefault())

            // Only "00" and "ff" are accepted in the p10 field, and the BLEData flag is true for
            // any p10 other than "00".
            if ("00" != decision && "ff" != decision) return null

            //如果没有登陆，则返回空
            val uidStr = getLocalUserInfoField("uid")
            // Without a stored uid, no reply is built. A uid that is not a decimal integer throws
            // at toInt, is caught below and also returns null.
            if (uidStr.isEmpty()) return null

            val cDdeviceId = "000000000000"
            val cDeviceModel = "ff"
            val privilege = "0000000000"     //将时间置为零

            // Example: a uid of "255" gives twelve zeros, then "000000ff", "ff" and ten zeros, 32
            // characters in all.
            val plainText: String = String.format(
                Locale.SIMPLIFIED_CHINESE,
                "%012d%08x%s%010d",
                cDdeviceId.toInt(),
                uidStr.toInt(),
                cDeviceModel,
                privilege.toInt()
            )

            println(plainText)
            var encrypt = AESEncryption.encrypt(plainText, null, true)
            // Left-pads the ciphertext to 32 characters with spaces, which the next line turns
            // into zeros; longer text is not truncated.
            encrypt = String.format(Locale.SIMPLIFIED_CHINESE, "%32s", encrypt)
            encrypt = encrypt.replace(" ", "0")
            println(encrypt)

            return BLEData(deviceID, uid, "00" != p10, plainText, encrypt)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Linear search by address over the devices listed in the current scan.
     */
    internal fun deviceInfoExists(address: String): Boolean {
        for (i in deviceInfoList.indices) {
            if (deviceInfoList[i].bluetoothDevice.address == address){
                return true
            }
        }
        return false
    }

    internal fun createDeviceInfo(blueToothDevice: BluetoothDevice, deviceName: String, rssi: Int, bleData: BLEData?, isConnect: Boolean): BleDeviceInfo {
        return BleDeviceInfo(blueToothDevice, deviceName, rssi, bleData, isConnect)
    }

    /**
     * Requires bleData to be non-null. The MAC is uppercased and encrypted, a uid of "-1" is sent
     * as "0", and the update request runs on the io scheduler, with every response ignored.
     */
    internal fun addDevice(bleDeviceInfo: BleDeviceInfo) {
        run {
            val blueToothDeviceMac = AESEncryption.encrypt(bleDeviceInfo.bleData!!.mac.uppercase(Locale.getDefault()), "YOUR_AES_KEY_16B", false)
            var blueToothDeviceUid = bleDeviceInfo.bleData!!.uid
            if ("-1" == blueToothDeviceUid) blueToothDeviceUid = "0"

            val body = TheRequest()
                .add("MAC", blueToothDeviceMac)
                .add("userId", blueToothDeviceUid)
                .add("deviceModule", bleDeviceInfo.deviceName)

            RetrofitFactory.getInstance()
                .toyService
                .updateDevice(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<Any>> {
                    override fun onNext(data: TheResponse<Any>) {
                    }

                    override fun onError(msg: String) {
                    }

                    override fun onError(msg: String, err: Any, code: Int) {
                    }
                }))
            // The device is listed right away, without waiting for the request's outcome.
            deviceInfoList.add(bleDeviceInfo)
        }
    }

    fun stopBLEActivity(){
        finishActivity(REQ_DEVICE_ACT)
    }

    /**
     * Starts a new connect timer on every call, including the delayed retry below.
     */
    fun connect() {
        isConnecting = true
        connectTimer = CustomTimer(null, CONNECT_TIMEOUT, pgConnectCallback)
        //STATE_DISCONNECTED  0
        //STATE_CONNECTING	  1
        //STATE_CONNECTED	  2
        //STATE_DISCONNECTING 3
        val connectState: Int? = bluetoothManager?.getConnectionState(bluetoothDevice, BluetoothProfile.GATT)
        // In state 2 (connected) it disconnects and retries the whole call after one second, and
        // in state 0 it connects after half a second. Connecting, disconnecting or an unknown
        // state only shows a busy toast.
        if (connectState != null && connectState == 2) {
            bluetoothLeService?.disconnect(bluetoothDevice?.address)
            Handler().postDelayed({
                connect()
            }, 1000)
        } else if (connectState != null && connectState == 0) {
            Handler().postDelayed({
                val isDeviceReachable: Boolean?
                isDeviceReachable = bluetoothLeService?.connect(bluetoothDevice?.address)
                if (isDeviceReachable == null || isDeviceReachable == false) {
                    showToast(this, "Connect failed")
                }
            }, 500)
        } else showToast(this, "Device busy (connecting/disconnecting)")
    }
    /**
     * Creates the dialog on first use; hiding dismisses it and drops the reference, so the next
     * show builds a new one.
     */
    fun showProgressDialog(show: Boolean) {
        if (null == progressDialog) {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setMessage(getString(R.string.common_260_txt))
            progressDialog!!.setCancelable(false)
        }
        val dlg = progressDialog
        if (null != dlg) {
            try {
                if (show) {
                    if (!dlg.isShowing) dlg.show()
                } else {
                    dlg.dismiss()
                    progressDialog = null
                }

                //20秒后仍在显示则提示并关闭界面
                Handler().postDelayed({
                    // Each call schedules this check on the dialog it used; if that dialog is
                    // still showing after 20 seconds, the timers stop and the activity finishes. A
                    // dismissed dialog fails the check.
                    if (dlg.isShowing) {
                        runOnUiThread {
                            showShortToast(this@BLEBaseActivity, getString(R.string.common_261_txt))
                        }
                        stopTimers()
                        finish()
                    }
                }, (1000 * 20).toLong())
            } catch (e: Error) {
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Our broadcast receiver
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                "com.example.ti.ble.common.ACTION_GATT_CONNECTED" -> {
                    //!!!首先执行 dimiss dialog
                    showProgressDialog(false)

                    // A missing status extra defaults to 257, which is nonzero and so is treated
                    // as a failure.
                    val connectStatus = intent.getIntExtra("com.example.ti.ble.common.EXTRA_STATUS", 257)

                    // On status 0, the connect timeout is cancelled before connectedCallback runs,
                    // and exceptions from the callback are only logged.
                    if (connectStatus == 0) {
                        isConnecting = false
                        stopTimers()
                        //首先连接成功,设置界面UI
                        runOnUiThread {
                            try {
                                connectedCallback?.execute(null)
                            } catch (e: Exception) {
                                Log.e("BLEBaseActivity", e.localizedMessage ?: e.toString())
                            }
                        }
                    } else {
                        showToastLong(this@BLEBaseActivity, "Connect failed. Status: $connectStatus")
                    }
                }
                "com.example.ti.ble.common.ACTION_GATT_DISCONNECTED" -> {
                    val connectStatus = intent.getIntExtra("com.example.ti.ble.common.EXTRA_STATUS", 257)

                    // A status 0 disconnect shows no message. Status 133 restarts the adapter,
                    // disabling it now and fetching and enabling it 500 ms later, and any other
                    // status is shown with its entry from hciErrorCodeStrings.
                    if (connectStatus != 0) {
                        when (connectStatus) {
                            133 -> {
                                btAdapter?.disable()
                                Handler().postDelayed({
                                    btAdapter = BluetoothAdapter.getDefaultAdapter()
                                    btAdapter?.enable()
                                    setError(getString(R.string.common_258_txt))
                                }, 500)
                                showProgressDialog(false)
                            }
                            else -> {
                                setError("Disconnect Status:" + HCIDefines.hciErrorCodeStrings[connectStatus])
                            }
                        }
                    }
                    // Whatever the status, the timers stop, the service closes and the activity
                    // started with REQ_DEVICE_ACT is finished.
                    stopTimers()
                    bluetoothLeService?.close()
                    stopBLEActivity()
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Reads the adapter's current state rather than the broadcast's extras; only
                    // the off state produces a toast.
                    if (btAdapter?.state == BluetoothAdapter.STATE_OFF) {
                        showToast(this@BLEBaseActivity, getString(R.string.common_111_txt))
                    }
                }
            }
        }
    }

    /***
     * 只处理有设备名的设备
     * @param deviceName device Name
     * @return 设备名不为空时返回 true
     */
    internal fun checkDeviceFilter(deviceName: String?): Boolean {
        if (deviceName != null) return true
        return false
    }
    /**
     * Called from stopBleScan so the subclass can end its scanning animation.
     */
    abstract fun stopScanAnimation()

    override fun onDestroy() {
        try {
            // unregisterReceiver throws if initBle never registered the receiver because Bluetooth
            // was off, so that exception is swallowed.
            unregisterReceiver(receiver)   //如出现异常（未注册）
        } catch (e: Exception) {
        }
        super.onDestroy()
    }
}
