package cn.quabevio.screens

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import cn.quabevio.TestServer
import cn.quabevio.application.App
import cn.quabevio.ble.FakeToy
import cn.quabevio.ble.sensortag.SensorTagGatt
import cn.quabevio.entity.User
import cn.quabevio.entity.saveUserInfo
import cn.quabevio.getui.GeTuiIntentService
import cn.quabevio.ui.activity.HomeActivity
import cn.quabevio.utils.AESEncryption
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.igexin.sdk.PushManager
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable
import java.time.Duration
import kotlin.random.Random

/** What the screen tests share: users signed in at the server stand-in, pushes, the toy, waiting. */
object Screens {
    const val TOY = FakeToy.ADDRESS
    val api: RetrofitFactory get() = RetrofitFactory.getInstance()
    val store get() = TestServer.get().store()

    /** A new user, signed up and in through the sign-in service as SignUpOrInActivity does it. */
    fun signIn(sex: String): User {
        TestServer.get()
        val mobile = "13" + Random.nextInt(100000000, 999999999)
        val sms = api.signInService.sendSMSCode(TheRequest().add("mobile", AESEncryption.encrypt(mobile, "AES_KEY_16_BYTES", false))
                .add("real_mobile", mobile).add("country_code", "86")).toBlocking().first().data!!
        val user = api.signInService.signIn(TheRequest().add("mobile", mobile).add("code", sms.code!!).add("country_code", "86")
                .add("clientId", "")).toBlocking().first().data!!
        user.call { api.signInService.checkSex(TheRequest().add("sex", sex)) }
        return user.copy(sex = sex)
    }

    /** Starts each test from clean preferences and local store, signed in as the user, who allowed location. */
    fun start(user: User) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        SPHelper.instance.clear()
        saveUserInfo(user)
        cn.quabevio.database.instance = null
        App.passcodeRequiredOnResume = false
        foreground(HomeActivity::class.java)
    }

    /** One call made by this user (the server knows a user by the token the request carries). */
    fun <T> User.call(request: () -> Observable<TheResponse<T>>): TheResponse<T> {
        val was = SPHelper.instance.getStringValue("token")
        SPHelper.instance.putStringValue("token", token)
        try {
            return request().toBlocking().first().also { assertTrue(it.msg, it.code == 200) }
        } finally {
            SPHelper.instance.putStringValue("token", was)
        }
    }

    /** The app is in the foreground (or not) with this screen on top, as the push service checks it. */
    fun foreground(top: Class<*>, inFront: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        val am = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        am.setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, top) }))
        am.setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null).apply {
            importance = if (inFront) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
    }

    /** Hands pushes to the push SDK stand-in, which runs GeTuiIntentService with each, as the server's push would. */
    fun deliver(pushes: List<String>) {
        val app = RuntimeEnvironment.getApplication()
        for (p in pushes) {
            shadowOf(app).clearStartedServices()
            assertTrue(PushManager.getInstance().pushTransmitMessage(app, p.toByteArray()))
            Robolectric.buildService(GeTuiIntentService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        }
    }

    fun deliverPushes(uid: String) = deliver(store.takePushes(uid))

    /** Two users who like each other are friends. */
    fun befriend(a: User, b: User) {
        a.call { api.discoverService.likeFriend(TheRequest().add("m_uid", b.uid).add("type", "1")) }
        b.call { api.discoverService.likeFriend(TheRequest().add("m_uid", a.uid).add("type", "1")) }
    }

    /** Runs the main looper until done holds (replies come back on io threads), up to 5 s. */
    fun waitFor(done: () -> Boolean) = FakeToy.waitFor { done() }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Taps a row as the user would (listeners may take the row's view). */
    fun ListView.clickRow(i: Int) = performItemClick(adapter.getView(i, null, this), i, adapter.getItemId(i))

    /** The texts a view shows. */
    fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The toy (FakeToy) as Robolectric's scanner finds its advert: device id, owner uid 42, not bound. */
    fun advertiseToy(): BluetoothDevice {
        FakeToy.start()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val uuid = AESEncryption.toByteArray(AESEncryption.encrypt("a1b2c3d4e5f6" + "0000002a" + "00" + "0000000000", null, true))
        val advert = byteArrayOf(17, 0x07) + uuid.reversedArray() + byteArrayOf(7, 0x09) + "PGT821".toByteArray()
        val device = adapter.getRemoteDevice(TOY)
        shadowOf(device).setName("PGT821")
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(advert), -40, 0))
        return device
    }

    /** The toy reports 1000.00 hPa at 25.00 °C (the app shows the pressure as 13.25). */
    fun squeeze(gatt: BluetoothGatt) {
        val data = gatt.getService(SensorTagGatt.UUID_BAR_SERV).getCharacteristic(SensorTagGatt.UUID_BAR_DATA)
        data.value = byteArrayOf(0xC4.toByte(), 0x09, 0, 0xA0.toByte(), 0x86.toByte(), 0x01)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, data)
    }
}

/** A test class whose tests run as one woman, signed in once and started afresh before each test. */
abstract class SignedIn {
    lateinit var user: User

    @Before
    fun setUp() {
        user = users.getOrPut(javaClass) { Screens.signIn("2") }
        Screens.start(user)
    }

    private companion object {
        val users = HashMap<Class<*>, User>()
    }
}
