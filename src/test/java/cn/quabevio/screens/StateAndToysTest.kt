/*
 * Tests My state's figures and detail lists, the toy records and toys reached from the personal
 * page, and picking a toy record for a new post. `reportAPlay` runs before each test and reports
 * one play for the signed-in user the first time, keeping its id in `playId`. `records` waits for
 * that single record in a list, and `opened` builds whichever screen the previous one started and
 * checks that it is the expected class.
 */
package cn.quabevio.screens

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.quabevio.R
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.screens.Screens.api
import cn.quabevio.screens.Screens.call
import cn.quabevio.screens.Screens.click
import cn.quabevio.screens.Screens.clickRow
import cn.quabevio.screens.Screens.store
import cn.quabevio.screens.Screens.waitFor
import cn.quabevio.ui.activity.HomeActivity
import cn.quabevio.ui.activity.MyStateActivity
import cn.quabevio.ui.activity.MyStateDetailNewActivity
import cn.quabevio.ui.activity.MyToyActivity
import cn.quabevio.ui.activity.MyToyRecordsActivity
import cn.quabevio.ui.activity.PersonalPageActivity
import cn.quabevio.ui.activity.PostActivity
import cn.quabevio.ui.activity.ShareMyStateNewActivity
import cn.quabevio.utils.retrofit.TheRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Store.Row
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Issues 8 and 14: My state's statistics details, the user's toy records and toys, and a toy record chosen for a post. */
@RunWith(RobolectricTestRunner::class)
class StateAndToysTest : SignedIn() {
    /**
     * `playId` lives in the companion, so once it is set `reportAPlay` skips the report.
     */
    companion object {
        private var playId: String? = null
    }

    /**
     * Reports a play of duration 120 with 3 vibrations for the signed-in user and keeps its
     * `fun_id`; `!!` fails the set-up if the reply has no data.
     */
    @Before
    fun reportAPlay() {
        if (playId == null) {
            playId = user.call { api.toyService.deviceReported(TheRequest().add("total_duration", "120").add("vibration_times", "3")) }.data!!.fun_id
        }
    }

    /**
     * Waits until the records list shows exactly one row, the play from `reportAPlay`, and returns
     * the list.
     */
    private fun records(activity: MyToyRecordsActivity) = activity.findViewById<ListView>(R.id.listView).also { list ->
        waitFor { list.adapter.count == 1 }
    }

    /** The screen this one opened, built with the intent it was given. */
    private fun <T : Activity> Activity.opened(screen: Class<T>): T = Robolectric.buildActivity(screen,
            shadowOf(this).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }).setup().get()

    /** Issue 14: her plays and likes reach both cards from Home; each card's detail gets its label, and a row is shared with it. */
    @Test
    fun stateStatisticsShowHerFiguresAndOpenTheirDetails() {
        // A new user signed in with "2" and started, so her figures hold only what this test
        // reports.
        val her = Screens.signIn("2")
        Screens.start(her)
        // Two plays, 750 and 1800, total 2550; 2550 = 42 × 60 + 30, which the total shows as
        // 42´30´´.
        for (d in listOf("750", "1800")) her.call { api.toyService.deviceReported(TheRequest().add("total_duration", d)) }
        // Three more users: one she likes and two who like her.
        val (liked, fan, fan2) = List(3) { Screens.signIn("1") }
        her.call { api.discoverService.likeFriend(TheRequest().add("m_uid", liked.uid).add("type", "1")) }
        for (f in listOf(fan, fan2)) f.call { api.discoverService.likeFriend(TheRequest().add("m_uid", her.uid).add("type", "1")) }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val db = DataBaseHandler.getInstance(home)!!
        // The state screen is opened only after both statistics are in the local database.
        waitFor { db.matchFriendsStatistics != null && db.userDesireStatistics != null }
        home.click(R.id.stateBtn)
        val state = home.opened(MyStateActivity::class.java)
        val ids = listOf(R.id.likeNum, R.id.likeMeNum, R.id.matchedNum, R.id.labelTitle, R.id.playNum, R.id.totalNum, R.id.labelTwoTitle)
        // She liked 1, was liked by 2, matched 0 and played 2 times; the two titles are the
        // expected labels.
        assertEquals(listOf("1", "2", "0", "Heartbroken", "2", "42´30´´", "Sensitive type"), ids.map { state.findViewById<TextView>(it).text.toString() })
        // Today as month and day, the date the share screen is expected to show.
        val today = SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date())
        // Each card, the title its detail screen should carry, and how many rows its list should
        // have.
        for ((card, title, rows) in listOf(Triple(R.id.Statistics, "Heartbroken", 1), Triple(R.id.DesireStatistics, "Sensitive type", 2))) {
            state.click(card)
            val detail = state.opened(MyStateDetailNewActivity::class.java)
            assertEquals(title, detail.findViewById<TextView>(R.id.labelTitle).text.toString())
            val list = detail.findViewById<ListView>(R.id.listView)
            waitFor { list.adapter.count == rows }
            // The first row's text must not contain "null".
            assertFalse(list.adapter.getItem(0).toString().contains("null"))
            list.clickRow(0)
            val share = detail.opened(ShareMyStateNewActivity::class.java)
            // The share screen shows the card's title and today's date.
            assertEquals(listOf(title, today), listOf(R.id.textView1, R.id.time).map { share.findViewById<TextView>(it).text.toString() })
        }
    }

    @Test
    fun personalPageOpensTheToyRecordsAndTheToys() {
        // Gives the user a device with model "PGT821" directly in the store, so the toys screen
        // has one toy.
        synchronized(store) { store.devices.add(Row().with("MAC", "toy" + user.uid, "uid", user.uid, "device_module", "PGT821")) }
        val page = Robolectric.buildActivity(PersonalPageActivity::class.java).setup().get()
        page.click(R.id.myToyRecordsBtn)
        val records = Robolectric.buildActivity(MyToyRecordsActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        records(records).clickRow(0)
        // Tapping a record on a screen opened from the personal page, not for a pick, must not
        // finish it.
        assertFalse("only a pick returns a record", records.isFinishing)
        page.click(R.id.myPatoo)
        val toys = Robolectric.buildActivity(MyToyActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val list = toys.findViewById<ListView>(R.id.listView)
        waitFor { list.adapter.count == 1 }
        // The toy row's text ends with the device model.
        assertTrue(list.adapter.getItem(0).toString().endsWith("PGT821"))
    }

    @Test
    fun postGetsTheChosenToyRecordBack() {
        val post = Robolectric.buildActivity(PostActivity::class.java).setup().get()
        post.click(R.id.recordBtn)
        val pick = shadowOf(post).nextStartedActivityForResult
        // The post screen starts the records screen with request code 111.
        assertEquals(111, pick.requestCode)
        val records = Robolectric.buildActivity(MyToyRecordsActivity::class.java, pick.intent).setup().get()
        records(records).clickRow(0)
        val back = shadowOf(records).resultIntent
        // A pick ends with result code 112.
        assertEquals(112, shadowOf(records).resultCode)
        // The record returned is the play reported in `reportAPlay`, with the user's nickname.
        assertEquals(listOf(playId, user.nickname), listOf(back.getStringExtra("p_id"), back.getStringExtra("p_nickname")))
        assertTrue(back.getStringExtra("url")!!.endsWith(".jpg"))
        // Hands the returned intent back to the post screen as the answer to its request.
        shadowOf(post).receiveResult(pick.intent, 112, back)
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.toy_record).visibility)
    }
}
