package cn.quabevio.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.base.BLEBaseActivity
import cn.quabevio.ble.EXTRA_BLEDATA
import cn.quabevio.ble.EXTRA_DEVICE
import cn.quabevio.ble.EXTRA_DEVICENAME
import cn.quabevio.ble.REQ_DEVICE_ACT
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.EncodedPlayData
import cn.quabevio.entity.EncodedPlayRecord
import cn.quabevio.entity.FirmwareData
import cn.quabevio.entity.OADFILE
import cn.quabevio.entity.OADFILEMD5
import cn.quabevio.entity.Recording
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.SPHelper.XML_KEY
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.showUnreadCount
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import cn.quabevio.utils.retrofit.attms
import cn.quabevio.utils.retrofit.getHttp

import kotlinx.android.synthetic.main.activity_home.*

import java.io.File
import java.net.URL

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Main page: scans for the toy and opens the toy screens with the chosen one, and leads to the
 * other parts of the app. The layout hosts MessageFragment, the latest news list.
 */
class HomeActivity : BLEBaseActivity() {

    companion object {
        /**
         * Sent by the push service to refresh the unread message badge.
         */
        const val HOMEUNREADMESSAGESUIUPDATE = "action.homeUnreadMessagesUIUpdate"
        /**
         * This request code and the result code below pair with MyToyRecordsActivity returning a
         * chosen record.
         */
        const val RECORDS_REQUEST_CODE = 111
        const val RECORDS_RESULT_CODE = 112
    }

    /**
     * Sent as the toy's model in the firmware query and as EXTRA_DEVICENAME to the toy screens.
     */
    var bleDeviceName: String? = null
    /**
     * Kept index-aligned with deviceInfoList, so a list position maps straight to a device.
     */
    private val deviceNames = ArrayList<String>()
    private var deviceAdapter: ArrayAdapter<String>? = null

    private val unreadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateUnread()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        deviceAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceNames)
        deviceListView.adapter = deviceAdapter
        deviceListView.setOnItemClickListener { _, _, position, _ -> chooseDevice(position) }

        scanBtn.setOnClickListener {
            switchBleScan()
            // Runs after the toggle, so the label shows the new scan state.
            showScanLabel()
        }
        playBtn.setOnClickListener {
            startToyActivity(Intent(this, PlayActivity::class.java).putExtra(IntentAction.NAME.REPLAY, false))
        }
        // A play record chosen from the list is replayed on the toy.
        replayBtn.setOnClickListener {
            if (hasToy()) startActivityForResult(Intent(this, MyToyRecordsActivity::class.java).putExtra("type", 1), RECORDS_REQUEST_CODE)
        }
        kegelBtn.setOnClickListener { startToyActivity(Intent(this, KageerActivity::class.java)) }
        upgradeBtn.setOnClickListener { checkFirmware() }
        stateBtn.setOnClickListener { startActivity(Intent(this, MyStateActivity::class.java)) }
        communityBtn.setOnClickListener {
            startActivity(Intent(this, CommunityActivity::class.java)
                    .putExtra(IntentAction.NAME.ACTIVITY_TYPE, IntentAction.VALUE.ACTIVITY_COMMUNITY))
        }
        messageBtn.setOnClickListener { startActivity(Intent(this, MessageActivity::class.java)) }
        findBtn.setOnClickListener { startActivity(Intent(this, FindActivity::class.java)) }
        personalBtn.setOnClickListener { startActivity(Intent(this, PersonalPageActivity::class.java)) }
        periodBtn.setOnClickListener { startActivity(Intent(this, SetupPeriodActivity::class.java)) }

        val filter = IntentFilter(HOMEUNREADMESSAGESUIUPDATE)
        // On Android 13+ the receiver is registered as not exported, so only broadcasts from
        // within this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(unreadReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(unreadReceiver, filter)
        }

        init()
        showScanLabel()
    }

    override fun onResume() {
        super.onResume()
        updateUnread()
        // My state's statistics cards show what this stores (plays and likes may have changed meanwhile)
        DataBaseHandler.getInstance(this)?.syncStatisticsInLocalDb()
        // Coming back from the background asks for the passcode when one is stored and the lock is on.
        if (App.passcodeRequiredOnResume) {
            // The lock defaults to on when STARTPASSCODE was never stored. Otherwise the flag is
            // cleared, so later resumes skip this check.
            if (SPHelper.checkSetOrNot(XML_KEY.PASSCODE) && SPHelper.getInstance().getBooleanValue(STARTPASSCODE, true)) {
                startActivity(Intent(this, PasscodeActivity::class.java))
            } else {
                App.setPasscodeRequiredOnResume(false)
            }
        }
    }

    override fun onDestroy() {
        unregisterReceiver(unreadReceiver)
        super.onDestroy()
    }

    /**
     * Called when a scan stops: shows the toys found.
     */
    override fun stopScanAnimation() {
        showScanLabel()
        // The names are rebuilt from scratch each time a scan stops, keeping positions in step
        // with deviceInfoList.
        deviceNames.clear()
        deviceInfoList.forEach { deviceNames.add(it.deviceName) }
        deviceAdapter?.notifyDataSetChanged()
    }

    private fun showScanLabel() {
        scanBtn.text = getString(if (isScanning) R.string.home_scanning_txt else R.string.home_scan_txt)
    }

    private fun chooseDevice(position: Int) {
        // Ignores a tap on a row that no longer matches a device.
        if (position >= deviceInfoList.size) return
        val info = deviceInfoList[position]
        // The choice stays until another toy is tapped; all toy screens and the firmware check use
        // it.
        bluetoothDevice = info.bluetoothDevice
        bleData = info.bleData
        bleDeviceName = info.deviceName
        selectedToyTextView.text = info.deviceName
    }

    /**
     * Opens a toy screen, which connects the chosen toy and is closed when the toy disconnects.
     */
    private fun startToyActivity(intent: Intent) {
        if (!hasToy()) return
        // The scan is stopped before a toy screen opens.
        if (isScanning) stopBleScan()
        startActivityForResult(intent.putExtra(EXTRA_DEVICE, bluetoothDevice)
                .putExtra(EXTRA_BLEDATA, bleData)
                .putExtra(EXTRA_DEVICENAME, bleDeviceName), REQ_DEVICE_ACT)
    }

    /**
     * PlayActivity needs the toy's model name when it opens, so a toy is chosen first.
     */
    private fun hasToy(): Boolean {
        if (bluetoothDevice != null) return true
        showShortToast(this, getString(R.string.home_choose_toy_txt))
        // A scan starts only when none is running, because the button toggles scanning and would
        // otherwise stop it.
        if (!isScanning) scanBtn.performClick()
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RECORDS_REQUEST_CODE && resultCode == RECORDS_RESULT_CODE) {
            // A missing extra, or one that is not a Recording, starts nothing.
            val record = data?.getSerializableExtra(IntentAction.NAME.REPLAY_RECORD) as? Recording ?: return
            encodedPlayRecord = EncodedPlayRecord(record.play_orbit, record.play_info)
            p_duration = record.duration
            // Only replay and duration travel as extras; the encoded record goes through the
            // shared EncodedPlayData instance.
            EncodedPlayData.getInstance().data = encodedPlayRecord
            startToyActivity(Intent(this, PlayActivity::class.java)
                    .putExtra(IntentAction.NAME.REPLAY, true)
                    .putExtra(IntentAction.NAME.DURATION, p_duration))
        }
    }

    private fun updateUnread() {
        // Shows 0 when there is no database instance.
        unreadTextView.showUnreadCount(DataBaseHandler.getInstance(this)?.userAllUnreadNotifFromLocalDb ?: 0)
    }

    /**
     * Gets the latest firmware for the chosen toy's model, downloads it to the file the OAD
     * profile reads, and opens the upgrade screen.
     */
    private fun checkFirmware() {
        if (!hasToy()) return
        RetrofitFactory.getInstance().toyService
                .firmwareVersionUpdate(TheRequest().add("deviceModule", bleDeviceName!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<FirmwareData>> {
                    override fun onNext(t: TheResponse<FirmwareData>) {
                        val firmware = t.data
                        if (t.code == 200 && firmware != null) {
                            downloadFirmware(firmware)
                        } else {
                            showShortToast(this@HomeActivity, t.msg ?: "")
                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@HomeActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@HomeActivity, message)
                    }
                }))
    }

    private fun downloadFirmware(firmware: FirmwareData) {
        // Any URL starting with "http", https included, is used as is. A relative one is joined
        // after getHttp() + attms.
        val url = if (firmware.firmware_url.startsWith("http")) firmware.firmware_url else getHttp() + attms + firmware.firmware_url
        Observable.fromCallable {
            // Saved in the app's files directory under firmware_name, replacing an earlier
            // download with the same name.
            val file = File(filesDir, firmware.firmware_name)
            // use closes both streams even when the copy throws.
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    if (!App.calculateDigest(file).equals(firmware.firmware_md5, true)) {
                        showShortToast(this, getString(R.string.common_406_txt))
                    } else {
                        // Path and digest are stored only after the check passes, so the upgrade
                        // screen gets a file that matched.
                        SPHelper.getInstance().putStringValue(OADFILE, file.path)
                        SPHelper.getInstance().putStringValue(OADFILEMD5, firmware.firmware_md5)
                        startToyActivity(Intent(this, UpgradeFirmwareTelinkActivity::class.java))
                    }
                }, { showShortToast(this, getString(R.string.common_271_txt)) })
    }
}
