package cn.quabevio.screens

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.quabevio.TestServer
import cn.quabevio.application.App
import cn.quabevio.ble.FakeToy
import cn.quabevio.entity.User
import cn.quabevio.entity.saveUserInfo
import cn.quabevio.getui.GeTuiIntentService
import cn.quabevio.ui.activity.HomeActivity
import cn.quabevio.utils.AESEncryption
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.ResultException
import cn.quabevio.utils.retrofit.TheResponse
import com.igexin.sdk.PushManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable
import stubserver.Store.Row
import java.io.Closeable
import java.lang.reflect.Proxy
import java.time.Duration
import kotlin.random.Random
import kotlin.reflect.KMutableProperty0

/** What the screen tests share: users signed in at the server stand-in, pushes, the toy, waiting. */
object Screens {
    const val TOY = FakeToy.ADDRESS
    val api: RetrofitFactory get() = RetrofitFactory.getInstance()
    val store get() = TestServer.get().store()

    /** A new user, signed up and in through the sign-in service as SignUpOrInActivity does it; sex null: none chosen yet. */
    @JvmStatic
    fun signIn(sex: String?): User {
        if (System.getProperty("quabevio.server") == null) TestServer.get()
        // "13" plus nine random digits gives an 11-digit number, e.g. 13123456789. Random, so
        // every call makes a new user.
        val mobile = "13" + Random.nextInt(100000000, 999999999)
        // The code returned by the SMS call is the one the sign-in uses.
        val sms = api.signInService.sendSMSCode(TheRequest().add("mobile", AESEncryption.encrypt(mobile, "AES_KEY_16_BYTES", false))
                .add("real_mobile", mobile).add("country_code", "86")).toBlocking().first().data!!
        val user = api.signInService.signIn(TheRequest().add("mobile", mobile).add("code", sms.code!!).add("country_code", "86")
                .add("clientId", "")).toBlocking().first().also { assertEquals(it.msg, 200, it.code) }.data!!
        if (sex == null) return user
        // Runs as the new user. The returned copy carries the sex, which the signed-in user did
        // not have yet.
        user.call { api.signInService.checkSex(TheRequest().add("sex", sex)) }
        return user.copy(sex = sex)
    }

    /** Agreed to the privacy policy and saw the guide on an earlier start. */
    @JvmStatic
    fun returningUser(): SPHelper = SPHelper.instance.apply {
        putBooleanValue(SPHelper.XML_KEY.isAllowPrivacyPolicy, true)
        putBooleanValue(SPHelper.XML_KEY.isAppFristInstall, false)
    }

    /** A returning user, and the server serves this start-up ad (fields as key, value; these override the defaults) until closed. */
    @JvmStatic
    fun startupAd(vararg fields: String): Closeable {
        returningUser()
        // Defaults for a startup image ad. The given fields are applied after them, so they win.
        val ad = Row().with("ads_module", "startup", "ads_data_id", "1", "ads_app_startup_type", "0", "intro", "", "pic_url", "uploadfile/ad.png",
                "video_url", "", "is_full", "0").with(*fields)
        // The store is shared with the server's threads, so ads change only under its lock. The
        // same holds on close.
        synchronized(store) { store.ads.add(ad) }
        return Closeable { synchronized(store) { store.ads.remove(ad) } }
    }

    /** Starts each test from clean preferences and local store, signed in as the user, who allowed location. */
    fun start(user: User) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Preferences are cleared before the user is saved, so nothing from an earlier test is
        // left.
        SPHelper.instance.clear()
        saveUserInfo(user)
        // Dropping the database instance makes the next use open it anew.
        cn.quabevio.database.instance = null
        App.passcodeRequiredOnResume = false
        // By default the push service sees the app in front with the home screen on top.
        foreground(HomeActivity::class.java)
    }

    /** One call made by this user (the server knows a user by the token the request carries). */
    fun <T> User.call(request: () -> Observable<TheResponse<T>>): TheResponse<T> {
        // Puts this user's token in for one call and restores the previous token even if the call
        // or its check fails. The screens stay signed in as before.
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
        // The push service reads both the top task and the process importance, so both are set
        // together.
        am.setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, top) }))
        am.setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null).apply {
            importance = if (inFront) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
    }

    /** Hands pushes to the push SDK stand-in, which runs GeTuiIntentService with each, as the server's push would. */
    fun deliver(pushes: List<String>) {
        val app = RuntimeEnvironment.getApplication()
        for (p in pushes) {
            // Cleared so that nextStartedService is the one started for this push, not an earlier
            // one.
            shadowOf(app).clearStartedServices()
            assertTrue(PushManager.getInstance().pushTransmitMessage(app, p.toByteArray()))
            Robolectric.buildService(GeTuiIntentService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        }
    }

    /**
     * Delivers and removes the pushes queued for this user, so each is delivered once.
     */
    fun deliverPushes(uid: String) = deliver(store.takePushes(uid))

    /** Two users who like each other are friends. */
    fun befriend(a: User, b: User) {
        // Each likes the other, each call made with that user's own token.
        a.call { api.discoverService.likeFriend(TheRequest().add("m_uid", b.uid).add("type", "1")) }
        b.call { api.discoverService.likeFriend(TheRequest().add("m_uid", a.uid).add("type", "1")) }
    }

    /** The server's error reply (code 500), which reaches a screen through its three-argument onError. */
    val serverError: Observable<*> get() = Observable.error<Any>(ResultException("服务器内部错误", null, 500))

    /** While block runs, these calls of the service (e.g. api::communityService) get this reply instead of the server's. */
    fun <S : Any> KMutableProperty0<S>.replying(vararg calls: String, reply: Observable<*> = serverError, block: () -> Unit) {
        val real = get()
        // The proxy implements only the first interface of the real service. Unlisted calls go to
        // the real one, and null args become no args.
        val type = real.javaClass.interfaces[0]
        @Suppress("UNCHECKED_CAST")
        set(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            if (m.name in calls) reply else m.invoke(real, *(args ?: emptyArray()))
        } as S)
        // The real service is put back even if block throws.
        try {
            block()
        } finally {
            set(real)
        }
    }

    /** A pull down that lets go past the threshold: the spinner shows and the screen's refresh listener runs. */
    fun SwipeRefreshLayout.pull() {
        // The spinner is shown first. The private mListener field is read by reflection, so this
        // throws if that field is absent.
        isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Runs the main looper until done holds (replies come back on io threads), up to 5 s. */
    fun waitFor(done: () -> Boolean) = FakeToy.waitFor { done() }

    /**
     * Advances the main looper's clock by ms, running whatever falls due.
     */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Taps a row as the user would (listeners may take the row's view). */
    fun ListView.clickRow(i: Int) = performItemClick(adapter.getView(i, null, this), i, adapter.getItemId(i))

    /** The texts a view shows. */
    @JvmStatic
    fun View.texts(): List<String> = when {
        // A hidden or gone view adds nothing, and neither do its children. Empty texts are
        // skipped, and the order is depth first.
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> if (text.isEmpty()) emptyList() else listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** The toy (FakeToy) as Robolectric's scanner finds its advert, with its name on the device too. */
    fun advertiseToy(): BluetoothDevice {
        FakeToy.start()
        // The name is set on the device as well as in the advert.
        return FakeToy.advertise().also { shadowOf(it).setName("PGT821") }
    }
}

/** A test class whose tests run as one woman, signed in once and started afresh before each test. */
abstract class SignedIn {
    lateinit var user: User

    @Before
    fun setUp() {
        // One user per test class, reused by all its tests. start still resets preferences and the
        // database before each test.
        user = users.getOrPut(javaClass) { Screens.signIn("2") }
        Screens.start(user)
    }

    private companion object {
        /**
         * Static, so it outlives the instances JUnit makes for each test.
         */
        val users = HashMap<Class<*>, User>()
    }
}
