package cn.quabevio.screens

import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.quabevio.R
import cn.quabevio.screens.Screens.api
import cn.quabevio.screens.Screens.call
import cn.quabevio.screens.Screens.click
import cn.quabevio.screens.Screens.clickRow
import cn.quabevio.screens.Screens.store
import cn.quabevio.screens.Screens.waitFor
import cn.quabevio.ui.activity.MyStateActivity
import cn.quabevio.ui.activity.MyStateDetailNewActivity
import cn.quabevio.ui.activity.MyToyActivity
import cn.quabevio.ui.activity.MyToyRecordsActivity
import cn.quabevio.ui.activity.PersonalPageActivity
import cn.quabevio.ui.activity.PostActivity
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

/** Issue 8: My state's statistics details, the user's toy records and toys, and a toy record chosen for a post. */
@RunWith(RobolectricTestRunner::class)
class StateAndToysTest : SignedIn() {
    companion object {
        private var playId: String? = null
    }

    @Before
    fun reportAPlay() {
        if (playId == null) {
            playId = user.call { api.toyService.deviceReported(TheRequest().add("total_duration", "120").add("vibration_times", "3")) }.data!!.fun_id
        }
    }

    private fun records(activity: MyToyRecordsActivity) = activity.findViewById<ListView>(R.id.listView).also { list ->
        waitFor { list.adapter.count == 1 }
    }

    @Test
    fun stateStatisticsOpenTheirDetails() {
        val liked = Screens.signIn("1")
        user.call { api.discoverService.likeFriend(TheRequest().add("m_uid", liked.uid).add("type", "1")) }
        val state = Robolectric.buildActivity(MyStateActivity::class.java).setup().get()
        for ((card, type) in listOf(R.id.Statistics to "1", R.id.DesireStatistics to "2")) {
            state.click(card)
            val open = shadowOf(state).nextStartedActivity
            assertEquals(type, open.getStringExtra("type"))
            val detail = Robolectric.buildActivity(MyStateDetailNewActivity::class.java, open).setup().get()
            assertEquals(open.getCharSequenceExtra("labelTitle").toString(), detail.findViewById<TextView>(R.id.labelTitle).text.toString())
            val list = detail.findViewById<ListView>(R.id.listView)
            waitFor { list.adapter.count == 1 }
            assertFalse(list.adapter.getItem(0).toString().contains("null"))
        }
    }

    @Test
    fun personalPageOpensTheToyRecordsAndTheToys() {
        synchronized(store) { store.devices.add(Row().with("MAC", "toy" + user.uid, "uid", user.uid, "device_module", "PGT821")) }
        val page = Robolectric.buildActivity(PersonalPageActivity::class.java).setup().get()
        page.click(R.id.myToyRecordsBtn)
        val records = Robolectric.buildActivity(MyToyRecordsActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        records(records).clickRow(0)
        assertFalse("only a pick returns a record", records.isFinishing)
        page.click(R.id.myPatoo)
        val toys = Robolectric.buildActivity(MyToyActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val list = toys.findViewById<ListView>(R.id.listView)
        waitFor { list.adapter.count == 1 }
        assertTrue(list.adapter.getItem(0).toString().endsWith("PGT821"))
    }

    @Test
    fun postGetsTheChosenToyRecordBack() {
        val post = Robolectric.buildActivity(PostActivity::class.java).setup().get()
        post.click(R.id.recordBtn)
        val pick = shadowOf(post).nextStartedActivityForResult
        assertEquals(111, pick.requestCode)
        val records = Robolectric.buildActivity(MyToyRecordsActivity::class.java, pick.intent).setup().get()
        records(records).clickRow(0)
        val back = shadowOf(records).resultIntent
        assertEquals(112, shadowOf(records).resultCode)
        assertEquals(listOf(playId, user.nickname), listOf(back.getStringExtra("p_id"), back.getStringExtra("p_nickname")))
        assertTrue(back.getStringExtra("url")!!.endsWith(".jpg"))
        shadowOf(post).receiveResult(pick.intent, 112, back)
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.toy_record).visibility)
    }
}
