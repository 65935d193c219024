/*
 * Checks screens of the app one case at a time, each by building the real activity and driving it
 * through taps, results and lifecycle calls. `setUp` obtains `TestServer`, clears stored
 * preferences and drops the cached database handler, so each test starts with nothing stored; most
 * tests then sign in through the local `signIn`. Data is put straight into the shared `store` or
 * sent through `RetrofitFactory` services. A failure is made by wrapping a step in `replying` for
 * one service method, or by passing it an `Observable.error`.
 */
package cn.quabevio.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.quabevio.R
import cn.quabevio.TestServer
import cn.quabevio.base.BaseRecyclerAdapter
import cn.quabevio.entity.CommunityBean
import cn.quabevio.entity.RankingBeanTwo
import cn.quabevio.screens.Screens
import cn.quabevio.screens.Screens.pull
import cn.quabevio.screens.Screens.replying
import cn.quabevio.screens.Screens.store
import cn.quabevio.screens.Screens.waitFor
import cn.quabevio.ui.activity.*
import cn.quabevio.ui.fragment.MessageFragment
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.StringPattern
import cn.quabevio.utils.extra.getBeforeTime
import cn.quabevio.utils.extra.getDateList
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.igexin.sdk.PushManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import rx.Observable
import stubserver.Store
import java.net.ConnectException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale

/** Slips in the screens' own code (issue 11), each through its screen against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SlipsTest {
    /**
     * Runs before each test so no setting, sign-in or database from a previous test carries over.
     */
    @Before
    fun setUp() {
        TestServer.get()
        SPHelper.instance.clear()
        // Without this the next `DataBaseHandler.getInstance` would reuse the previous test's
        // handler.
        cn.quabevio.database.instance = null
    }

    /** A new user signed in as SignUpOrInActivity leaves it; returns the uid. */
    private fun signIn(save: Boolean = true): String = Screens.signIn("2").also { if (save) Screens.start(it) }.uid

    /**
     * An empty list while the adapter is not yet set, so `waitFor` can poll before the first load.
     */
    private fun rows(rv: RecyclerView): List<Any?> = (rv.adapter as BaseRecyclerAdapter<*>?)?.datas ?: emptyList()

    // MyStateActivity

    @Test
    fun myStateShowsTheScoreWithoutAStoredMaxPointAndAFirstOngoingPeriodWithItsDay() {
        signIn()
        val a = Robolectric.buildActivity(MyStateActivity::class.java).setup().get()
        // With nothing stored the period line shows the no-period text.
        waitFor { a.findViewById<TextView>(R.id.periodType).text == a.getString(R.string.menstrual_no) }
        // Opens the period calendar for result, as a first period is entered there.
        a.findViewById<View>(R.id.detailBtn1).performClick() // a first period saved in the calendar
        // Saves a period that started today with no end, straight through the service and
        // blocking, as the calendar would.
        RetrofitFactory.getInstance().statusService.setMenstruationDetail(TheRequest().add("id", "")
                .add("menstrual_start", LocalDate.now().toString()).add("menstrual_end", "")).toBlocking().first()
        // Comes back from the calendar with code 0 and no data, which must still make the screen
        // reload.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, 0, null)
        // The score is shown even though no max point is stored.
        waitFor { a.findViewById<TextView>(R.id.scoreTextView).text.startsWith("0 ") }
        waitFor { a.findViewById<TextView>(R.id.periodType).text == a.getString(R.string.common_183_txt) + " " }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.menstruationDay).visibility)
    }

    // SetupPeriodActivity

    @Test
    fun setupPeriodOpensAndSavesBeforeAnySettingIsStored() {
        // Saving without changing anything must store the defaults 5 and 28.
        signIn()
        val a = Robolectric.buildActivity(SetupPeriodActivity::class.java).setup().get()
        a.findViewById<TextView>(R.id.saveBtn).performClick()
        waitFor { a.isFinishing }
        assertEquals(listOf("5", "28"), listOf(SPHelper.instance.getStringValue("continued"), SPHelper.instance.getStringValue("interval")))
    }

    // CommunityTypeActivity and CommunityActivity

    /** A signed-in user opens a category holding 15 posts of the operator. */
    private fun categoryPage(category: String): CommunityTypeActivity {
        signIn()
        // The first user in the store is the operator.
        val official = synchronized(store) { store.users[0].g("uid") }
        synchronized(store) {
            // Fifteen posts in the category, each newer than the last by its `add_time`.
            repeat(15) { store.posts.add(Store.Row().with("id", store.id(), "uid", official, "category_id", category, "title", "t$it",
                    "content", "post $it", "p_id", "", "img_url", "", "add_time", "${1700000000 + it}", "browse_count", "0")) }
        }
        // `visible()` attaches the views so the list is laid out and can scroll.
        return Robolectric.buildActivity(CommunityTypeActivity::class.java,
                Intent().putExtra("category_id", category).putExtra("title", category)).setup().visible().get()
    }

    /** Scrolls the list to its end, as a user paging on does. */
    private fun toEnd(rv: RecyclerView) {
        // Scrolls to one pixel short of the end, then the last pixel, making two scroll events
        // near the end. For range 2000, extent 800 and offset 0 the first move is 1199.
        rv.scrollBy(0, rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent() - rv.computeVerticalScrollOffset() - 1)
        rv.scrollBy(0, 1)
    }

    @Test
    fun categoryPageIsAddedOnceWhenScrolledTwiceBeforeItArrives() {
        val rv = categoryPage("slips").findViewById<RecyclerView>(R.id.recyclerView)
        // First page: 10 rows.
        waitFor { rows(rv).size == 10 }
        toEnd(rv)
        waitFor { rows(rv).size >= 15 }
        // Gives a second load of the same page time to arrive before counting, so a duplicate
        // would show.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly 15; the second page added twice would make 20.
        assertEquals(15, rows(rv).size)
    }

    /** Issue 22: failed loads (no connection, then a server error) leave the category page refreshing and paging. */
    @Test
    fun categoryPageRefreshesAndPagesOnAfterFailedLoads() {
        // Makes one refresh fail with no connection and one reload fail with a server error, then
        // checks that paging still works.
        val a = categoryPage("fails")
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        waitFor { rows(rv).size == 10 }
        // This pull gets a `ConnectException` from `categoryLists`.
        RetrofitFactory.getInstance()::communityService.replying("categoryLists", reply = Observable.error<Any>(ConnectException())) { swipe.pull() }
        waitFor { !swipe.isRefreshing }
        // Opens a post so a result can be returned from it.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(a).nextStartedActivity
        // The reload that `MODIFIER_RESULT` starts is answered by `replying`, so it fails too.
        RetrofitFactory.getInstance()::communityService.replying("categoryLists") {
            shadowOf(a).receiveResult(detail, IntentAction.CODE.MODIFIER_RESULT, null)
        }
        // The screen must leave its refreshing state after the failure.
        waitFor { !a.isRefresh }
        toEnd(rv)
        // Paging on after both failures brings the remaining 5.
        waitFor { rows(rv).size == 15 }
    }

    /** Issue 22: my moments pages on past the second page, and refreshes after a failed refresh. */
    @Test
    fun myMomentsPageOnPastTheSecondPageAndRefreshAfterAFailure() {
        val me = signIn()
        synchronized(store) {
            // Twenty-five posts of this user: pages of 10, 10 and 5.
            repeat(25) { store.posts.add(Store.Row().with("id", store.id(), "uid", me, "category_id", "", "title", "", "content", "mine $it",
                    "p_id", "", "img_url", "", "add_time", "${1700000000 + it}", "browse_count", "0")) }
        }
        val a = Robolectric.buildActivity(CommunityActivity::class.java, Intent()
                .putExtra(IntentAction.NAME.ACTIVITY_TYPE, IntentAction.VALUE.ACTIVITY_MY_MOMENTS)).setup().visible().get()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // After each page is shown, scrolls to the end to ask for the next one: 10, then 20, then
        // all 25.
        for (n in listOf(10, 20, 25)) {
            waitFor { rows(rv).size == n }
            toEnd(rv)
        }
        // This refresh fails while `getUserList` is answered by `replying`.
        RetrofitFactory.getInstance()::communityService.replying("getUserList") { swipe.pull() }
        waitFor { !swipe.isRefreshing }
        swipe.pull()
        // The next pull reloads from the first page only, so 10 rows.
        waitFor { rows(rv).size == 10 }
    }

    // RankingActivity

    @Test
    fun rankingShowsMyEntryBeforeAnyoneHasScored() {
        signIn()
        // The user's own entry, in a reply whose list of others is empty.
        val mine = RankingBeanTwo.DetailBean("1", "", "Me", "2", "0", "", "")
        // A reply with code 200 and no one else ranked.
        val reply = Observable.just(TheResponse(200, "", RankingBeanTwo(mine, mutableListOf())))
        lateinit var a: RankingActivity
        RetrofitFactory.getInstance()::userInforService.replying("getRankingNew", reply = reply) {
            a = Robolectric.buildActivity(RankingActivity::class.java).setup().get()
        }
        // Rank text shown when no one has scored, followed by a space.
        waitFor { a.findViewById<TextView>(R.id.rankingNum).text == a.getString(R.string.common_43_txt) + " " }
        assertEquals("Me", a.findViewById<TextView>(R.id.myName).text.toString())
        // Such a reply must not raise a toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun myMomentsReloadAfterAResultKeepsOnlyMyPosts() {
        val me = signIn()
        // Adds one post of this user straight to the store.
        fun post() = synchronized(store) { store.posts.add(Store.Row().with("id", store.id(), "uid", me, "category_id", "", "title", "",
                "content", "mine", "p_id", "", "img_url", "", "add_time", "1700000000", "browse_count", "0")) }
        post()
        val a = Robolectric.buildActivity(CommunityActivity::class.java, Intent()
                .putExtra(IntentAction.NAME.ACTIVITY_TYPE, IntentAction.VALUE.ACTIVITY_MY_MOMENTS)).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows(rv).size == 1 }
        post()
        // Opens the screen reached from the top bar's right button.
        a.findViewById<View>(R.id.topbarRightLayout).performClick()
        // That screen ends with `MODIFIER_RESULT`, which makes the list reload.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, IntentAction.CODE.MODIFIER_RESULT, null)
        waitFor { rows(rv).size >= 2 }
        // After the reload every row is this user's.
        assertEquals(listOf(me, me), rows(rv).map { (it as CommunityBean).uid })
    }

    // SettingActivity

    @Test
    fun receiveMessagesSwitchStoresAndShowsItsState() {
        signIn()
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // One tap turns receiving messages off.
        a.findViewById<Switch>(R.id.receiveMsgSwitchBtn).performClick()
        // The default of `true` is passed, so `false` can only come from the stored value.
        assertEquals(false, SPHelper.instance.getBooleanValue(SPHelper.XML_KEY.isSetAllowReciveMessage, true))
        val b = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A new settings screen reads the stored off state.
        assertEquals(false, b.findViewById<Switch>(R.id.receiveMsgSwitchBtn).isChecked)
        // Turning messages off does not take back the privacy consent given at the first start
        SPHelper.instance.putBooleanValue(SPHelper.XML_KEY.isAllowPrivacyPolicy, true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // No alert dialog means the splash screen did not ask for privacy consent again.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    // MessageFragment

    @Test
    fun messageFragmentShowsEachConversationOnceAfterResuming() {
        // Signs in without starting, then signs in again and starts, so `me` is the current user.
        val other = signIn(save = false)
        val me = signIn()
        // Adds a chat message from `from` to `me` straight to the store.
        fun chat(from: String) = synchronized(store) { store.chats.add(Store.Row().with("id", store.id(), "uid", from, "m_uid", me,
                "content", "hi", "add_time", "1700000000", "deleted_for", "")) }
        // First conversation: from the operator, the first user in the store.
        chat(synchronized(store) { store.users[0].g("uid") })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val f = MessageFragment()
        // `commitNow` attaches the fragment at once, so its load starts before the next line.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        waitFor { f.mListData.size == 1 }
        chat(other)
        // Pausing and resuming makes the fragment load again.
        host.pause().resume()
        waitFor { f.mListData.size >= 2 }
        // Lets a second answer of the same load arrive before counting, so a duplicate row would
        // show.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // Two conversations, each shown once.
        assertEquals(2, f.mListData.size)
    }

    // SplashActivity

    @Test
    fun taobaoAdOpensInTheWebViewWhenOnlyTmallIsInstalled() {
        // A startup ad with a Taobao link; `use` closes it at the end of the block.
        Screens.startupAd("ads_module", "1", "title", "ad", "click_jump_type", "6", "click_jump_content", "https://item.taobao.com/item.htm?id=1",
                "duration", "3").use {
            // Installs only the Tmall package, so the ad has to open in the app's web view.
            shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tmall.wireless" })
            val a = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitFor { a.findViewById<View>(R.id.ad_rl).visibility == View.VISIBLE }
            a.findViewById<View>(R.id.ad_rl).performClick()
            assertEquals(HTML5WebViewActivity::class.java.name, shadowOf(a).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun startupAdWithoutContentIgnoresATapAndTheAdPageLeadsOnOnce() {
        // The first ad has no `click_jump_content`, so a tap must start nothing.
        Screens.startupAd("ads_module", "1", "title", "ad", "click_jump_type", "6", "duration", "3").use {
            val a = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitFor { a.findViewById<View>(R.id.ad_rl).visibility == View.VISIBLE }
            a.findViewById<View>(R.id.ad_rl).performClick()
            assertEquals(null, shadowOf(a).nextStartedActivity)
        }
        // The second ad has a link and a duration of 1.
        Screens.startupAd("ads_module", "1", "title", "ad", "click_jump_type", "6", "click_jump_content", "https://example.com/ad",
                "duration", "1").use {
            val c = Robolectric.buildActivity(SplashActivity::class.java).setup()
            val a = c.get()
            waitFor { a.findViewById<View>(R.id.ad_rl).visibility == View.VISIBLE }
            a.findViewById<View>(R.id.ad_rl).performClick()
            // The tap opens the ad page for result.
            val page = shadowOf(a).nextStartedActivityForResult.intent
            // Goes through a stop and restart while the ad page is on top, then gets back
            // `RESULT_CANCELED` before resuming.
            c.pause().stop().restart().start()
            shadowOf(a).receiveResult(page, Activity.RESULT_CANCELED, null)
            c.resume()
            Thread.sleep(500) // a reloaded ad would be back and counting down here
            // Runs the clocks 3 seconds, longer than the ad's duration.
            Screens.idleFor(3000)
            // Takes every screen the splash started, in order, until none is left.
            val started = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className }.toList()
            // The sign-in screen must be started exactly once.
            assertEquals(1, started.count { it == SignUpOrInActivity::class.java.name })
        }
    }

    // DateUtils

    @Test
    fun dateHelpersListDaysTellElapsedHoursAndKeepAnUnreadableDate() {
        // The list holds every day from start to end, both ends included.
        assertEquals(listOf("2024-05-01", "2024-05-02", "2024-05-03"), getDateList("2024-05-01", "2024-05-03", "yyyy-MM-dd"))
        val format = "yyyy-MM-dd HH:mm:ss"
        val ninetyMinutesAgo = SimpleDateFormat(format, Locale.getDefault()).format(Date(System.currentTimeMillis() - 90 * 60 * 1000L))
        val app = RuntimeEnvironment.getApplication()
        // Ninety minutes back reads as 1 hour, so only whole hours count.
        assertEquals("1 " + app.getString(R.string.common_287_txt), getBeforeTime(ninetyMinutesAgo, format))
        // A date that does not match the given pattern comes back unchanged.
        assertEquals("05/01/2024", StringPattern("05/01/2024", "yyyy-MM-dd", "MM-dd"))
    }

    // SignUpOrInActivity

    @Test
    fun signInSendsThePushClientIdToTheServer() {
        // A stale client id is stored first; the server must get the push manager's id instead.
        SPHelper.instance.putStringValue("clientID", "stale")
        // A four-digit ending from 1000 to 9999: id 12345 gives 12345 % 9000 = 3345, plus 1000
        // makes 4345, so "20000004345".
        val mobile = "2000000" + (1000 + store.id().toInt() % 9000)
        val a = Robolectric.buildActivity(SignUpOrInActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.mobilePhoneEditText).setText(mobile)
        a.findViewById<TextView>(R.id.sendCodeBtn).performClick()
        // The code is filled in from the screen once it has one.
        waitFor { a.code != null }
        a.findViewById<EditText>(R.id.varificationCodeEditText).setText(a.code)
        a.findViewById<TextView>(R.id.nextBtn).performClick()
        val id = PushManager.getInstance().getClientid(a)
        // Passes once the server's user with this mobile holds the push manager's client id.
        waitFor { synchronized(store) { store.users.firstOrNull { it.g("mobile") == mobile }?.g("clientId") } == id }
    }

    // PlayInvitedActivity

    @Test
    fun invitationShowsMyOwnNameBesideTheInviters() {
        // The user's own nickname as stored in preferences.
        SPHelper.instance.putStringValue("nickname", "Me")
        val a = Robolectric.buildActivity(PlayInvitedActivity::class.java, Intent().putExtra("nickname", "Inviter")
                .putExtra("img_top", "uploadfile/woman_default_img_top.jpg").putExtra("sex", "2").putExtra("deviceName", "toyB")
                .putExtra("mUid", "1")).setup().get()
        // The inviter's name comes from the intent and the user's own name from the stored
        // nickname.
        assertEquals(listOf("Inviter", "Me"), listOf(a.findViewById<TextView>(R.id.nameTextView).text.toString(),
                a.findViewById<TextView>(R.id.myNameView).text.toString()))
    }
}
