/*
 * Drives the main activity and the screens it opens under Robolectric. Each test starts as the
 * user that SignedIn prepares for this class. Most tests build an activity, tap a view and read
 * the intent the shadow recorded as next started. They then check that intent's target and extras
 * or pass it to the next activity's builder, and results go back through receiveResult. Server
 * data is seeded through the user's calls or through changes to the shared store made under its
 * lock. waitFor pumps the main looper until asynchronous replies have been applied.
 */
package cn.quabevio.screens

import android.bluetooth.BluetoothDevice
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import cn.quabevio.R
import cn.quabevio.ble.EXTRA_DEVICE
import cn.quabevio.ble.FakeToy
import cn.quabevio.ble.EXTRA_DEVICENAME
import cn.quabevio.entity.OADFILE
import cn.quabevio.entity.SECURITY_CODE
import cn.quabevio.screens.Screens.TOY
import cn.quabevio.screens.Screens.api
import cn.quabevio.screens.Screens.call
import cn.quabevio.screens.Screens.click
import cn.quabevio.screens.Screens.clickRow
import cn.quabevio.screens.Screens.store
import cn.quabevio.screens.Screens.waitFor
import cn.quabevio.ui.activity.ChatActivity
import cn.quabevio.ui.activity.CommunityActivity
import cn.quabevio.ui.activity.FindActivity
import cn.quabevio.ui.activity.HTML5WebViewActivity
import cn.quabevio.ui.activity.HomeActivity
import cn.quabevio.ui.activity.KageerActivity
import cn.quabevio.ui.activity.MessageActivity
import cn.quabevio.ui.activity.MyStateActivity
import cn.quabevio.ui.activity.MyToyRecordsActivity
import cn.quabevio.ui.activity.PasscodeActivity
import cn.quabevio.ui.activity.PersonalPageActivity
import cn.quabevio.ui.activity.PlayActivity
import cn.quabevio.ui.activity.SetupPeriodActivity
import cn.quabevio.ui.activity.SplashActivity
import cn.quabevio.ui.activity.UpgradeFirmwareTelinkActivity
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.retrofit.TheRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Store.Row
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.time.LocalDate

/** Issue 8: the main page, the screens it leads to, and the start-up ad page. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : SignedIn() {
    /** Home scans when it opens; the scan ends after 5 s and lists the toy, which is then chosen. */
    private fun homeWithToy(): HomeActivity {
        // The toy must advertise before setup, because creating the activity starts the scan that
        // fills the device list.
        Screens.advertiseToy()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("Scanning…", home.findViewById<TextView>(R.id.scanBtn).text)
        // Play is tapped before any toy is listed, so nothing may start yet.
        home.click(R.id.playBtn)
        assertNull("no toy chosen yet", shadowOf(home).nextStartedActivity)
        // 6000 ms of looper time passes the 5 s scan end, so row 0 exists when it is tapped.
        Screens.idleFor(6000)
        home.findViewById<ListView>(R.id.deviceListView).clickRow(0)
        assertEquals("PGT821", home.findViewById<TextView>(R.id.selectedToyTextView).text)
        return home
    }

    @Test
    fun homeLeadsToEveryPartAndThePlayScreensGetTheChosenToy() {
        val home = homeWithToy()
        // The order matters: the indexes used below are 1 for community, 5 for kegel and 6 for
        // play.
        val opens = listOf(R.id.stateBtn to MyStateActivity::class.java, R.id.communityBtn to CommunityActivity::class.java,
                R.id.messageBtn to MessageActivity::class.java, R.id.findBtn to FindActivity::class.java,
                R.id.personalBtn to PersonalPageActivity::class.java, R.id.kegelBtn to KageerActivity::class.java,
                R.id.playBtn to PlayActivity::class.java, R.id.periodBtn to SetupPeriodActivity::class.java)
        // Each intent is taken right after its click and checked against its screen before the
        // next button is pressed.
        val started = opens.map { (id, screen) ->
            home.click(id)
            shadowOf(home).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }
        }
        assertEquals(IntentAction.VALUE.ACTIVITY_COMMUNITY, started[1].getStringExtra(IntentAction.NAME.ACTIVITY_TYPE))
        // The kegel screen gets the chosen toy as a BluetoothDevice with the fake toy's address.
        assertEquals(TOY, started[5].getParcelableExtra<BluetoothDevice>(EXTRA_DEVICE)!!.address)
        assertEquals("PGT821", started[6].getStringExtra(EXTRA_DEVICENAME))
        // With a default of true, this fails if REPLAY is missing, so a plain start must carry it
        // as false.
        assertFalse(started[6].getBooleanExtra(IntentAction.NAME.REPLAY, true))

        // A play record chosen from the records is replayed
        user.call { api.toyService.deviceReported(TheRequest().add("total_duration", "90").add("play_orbit", "[]").add("play_info", "[]")) }
        // Replay opens the records screen for a result; the 90 s record reported just above is the
        // row it lists.
        home.click(R.id.replayBtn)
        val pick = shadowOf(home).nextStartedActivityForResult
        // The queue is cleared so the next intent read after the result is the replay, not the
        // records launch.
        shadowOf(home).clearNextStartedActivities()
        // The records screen is built from home's request intent, as if it had been opened for a
        // result.
        val records = Robolectric.buildActivity(MyToyRecordsActivity::class.java, pick.intent).setup().get()
        val list = records.findViewById<ListView>(R.id.listView)
        waitFor { list.adapter.count > 0 }
        list.clickRow(0)
        // The result is handed back by hand, pairing home's request with the code and intent the
        // records screen set.
        shadowOf(home).receiveResult(pick.intent, shadowOf(records).resultCode, shadowOf(records).resultIntent)
        val replay = shadowOf(home).nextStartedActivity
        assertTrue(replay.getBooleanExtra(IntentAction.NAME.REPLAY, false))
        // The duration comes from the reported total_duration of 90.
        assertEquals("90", replay.getStringExtra(IntentAction.NAME.DURATION))

        // The firmware for the toy's model is downloaded for the upgrade screen
        val image = ByteArray(300) { (it * 7).toByte() }
        // The digest is shown as 32 hex digits; padStart restores leading zeros that BigInteger
        // drops, e.g. a first byte of 0x0a yields 31 digits before padding.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(image)).toString(16).padStart(32, '0')
        store.saveFile("uploadfile/firmware/PGT821.bin", image)
        // The row links model PGT821, the name the toy advertises, to the saved file and its
        // digest.
        val firmware = Row().with("device_module", "PGT821", "firmware_url", "uploadfile/firmware/PGT821.bin", "firmware_num", "2",
                "firmware_md5", md5, "firmware_name", "PGT821.bin")
        // Inserted at index 0 so this row comes first, under the same lock as every other store
        // change here.
        synchronized(store) { store.firmware.add(0, firmware) }
        try {
            home.click(R.id.upgradeBtn)
            // The download finishes off the main thread, so the test waits until some activity is
            // queued; peek leaves it in place.
            waitFor { shadowOf(home).peekNextStartedActivity() != null }
            assertEquals(UpgradeFirmwareTelinkActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
            // The file whose path the app saved under OADFILE must hold exactly the bytes served.
            assertArrayEquals(image, File(SPHelper.instance.getStringValue(OADFILE)).readBytes())
        } finally {
            // Removed in finally so the row cannot leak into later tests that share the store.
            synchronized(store) { store.firmware.remove(firmware) }
        }
    }

    @Test
    fun kegelSessionIsReportedOnceTheToyIsConnected() {
        val home = homeWithToy()
        home.click(R.id.kegelBtn)
        val kegel = Robolectric.buildActivity(KageerActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val start = kegel.findViewById<TextView>(R.id.startBtn)
        // Start stays disabled while no toy is connected.
        assertFalse(start.isEnabled)
        // The start button's enabled state is what connect is given to watch.
        val gatt = FakeToy.connect { start.isEnabled }
        start.performClick()
        // Each poll sends another squeeze until the screen shows 13.25.
        waitFor { FakeToy.squeeze(gatt); kegel.findViewById<TextView>(R.id.pressureTextView).text.toString() == "13.25" }
        // One second of looper time gives the session the duration of 1 that the report checks.
        Screens.idleFor(1000)
        start.performClick()
        waitFor { kegel.findViewById<TextView>(R.id.resultTextView).text.contains("\n${LocalDate.now()}\n") } // the record under its date
        // last picks this user's newest kegel row, so rows from earlier tests of the same user do
        // not match.
        val report = synchronized(store) { store.kegels.last { it.g("uid") == user.uid } }
        assertEquals(listOf("13.25", "1"), listOf(report.g("pressure"), report.g("duration")))
    }

    @Test
    fun unreadBadgeRefreshesWhenAPushArrives() {
        // A second user, whose friend request will be the one unread item.
        val other = Screens.signIn("1")
        // Pushes already queued for the user are dropped, so only the request's push is delivered.
        store.takePushes(user.uid)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val badge = home.findViewById<TextView>(R.id.unreadTextView)
        assertEquals(View.GONE, badge.visibility)
        other.call { api.discoverService.applyFriend(TheRequest().add("pa_id", user.pa_id)) }
        // The open home screen must update its badge from the push without being rebuilt.
        Screens.deliverPushes(user.uid)
        waitFor { badge.visibility == View.VISIBLE }
        assertEquals("1", badge.text)
    }

    @Test
    fun homeListsTheLatestNewsWhichOpenTheChat() {
        val friend = Screens.signIn("1")
        // The users become friends first, then the friend sends one text.
        Screens.befriend(user, friend)
        friend.call { api.chatService.sendMessage(TheRequest().add("m_uid", user.uid).add("type", "1").add("content_type", "1").add("content", "hi")) }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val news = home.findViewById<ListView>(R.id.swipeMenuListView)
        // The adapter may be null until the reply arrives; exactly one row is expected.
        waitFor { news.adapter?.count == 1 }
        news.clickRow(0)
        val chat = shadowOf(home).nextStartedActivity
        // The chat opens for the sender, passed as the uid extra.
        assertEquals(listOf(ChatActivity::class.java.name, friend.uid), listOf(chat.component!!.className, chat.getStringExtra("uid")))
    }

    @Test
    fun passcodeIsAskedWhenHomeComesBackFromTheBackground() {
        // A stored passcode turns on the lock check.
        SPHelper.instance.putStringValue(SPHelper.XML_KEY.PASSCODE, "2580")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Activities started during setup are dropped, so only those started on return are seen.
        shadowOf(controller.get()).clearNextStartedActivities()
        // Reported as cached before the stop, so the pause counts as going to the background.
        Screens.foreground(HomeActivity::class.java, false)
        controller.pause().stop()
        Screens.foreground(HomeActivity::class.java)
        // The app is back in front before restart and resume, which must ask for the passcode.
        controller.restart().resume()
        val ask = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PasscodeActivity::class.java.name, ask.component!!.className)
        val lock = Robolectric.buildActivity(PasscodeActivity::class.java, ask).setup().get()
        "2580".forEach { lock.click(lock.resources.getIdentifier("passKeyboard$it", "id", lock.packageName)) }
        // The digit keys are tapped by looking up passKeyboard plus each digit; next submits a
        // code equal to the stored one, so the lock closes.
        lock.click(R.id.nextBtn)
        assertTrue(lock.isFinishing)
        // A plain pause and resume with no trip to the background must not ask again.
        controller.pause().resume()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun startupAdOpensItsPageAndStartUpGoesOnToHome() {
        // The security code is set on the server, and the same value is stored locally.
        user.call { api.signInService.setSecurityCode(TheRequest().add("security_code", "1234")) }
        SPHelper.instance.putStringValue(SECURITY_CODE, "1234")
        // use removes the ad row when the block ends, even on failure.
        Screens.startupAd("title", "Sale", "click_jump_type", "6", "click_jump_content", "https://shop.example/sale", "duration", "5").use {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // The ad area appears once the ad reply arrives.
            waitFor { splash.findViewById<View>(R.id.ad_rl).visibility == View.VISIBLE }
            splash.click(R.id.ad_rl)
            val open = shadowOf(splash).nextStartedActivityForResult
            shadowOf(splash).clearNextStartedActivities()
            val page = Robolectric.buildActivity(HTML5WebViewActivity::class.java, open.intent).setup().get()
            assertEquals("Sale", page.findViewById<TextView>(R.id.titleTextView).text)
            assertEquals("https://shop.example/sale", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            // The top bar's left button leaves the page.
            page.click(R.id.topbarLeftBtn)
            // Only the code goes back to the splash; the result intent is null.
            shadowOf(splash).receiveResult(open.intent, shadowOf(page).resultCode, null)
            // Once the ad page has returned, the splash goes on to home.
            waitFor { shadowOf(splash).peekNextStartedActivity() != null }
            assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        }
    }
}
