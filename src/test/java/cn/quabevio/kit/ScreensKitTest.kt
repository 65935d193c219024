package cn.quabevio.kit

import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import cn.quabevio.R
import cn.quabevio.ble.EXTRA_DEVICE
import cn.quabevio.ble.EXTRA_DEVICENAME
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.Reported
import cn.quabevio.entity.UploadData
import cn.quabevio.screens.Screens
import cn.quabevio.screens.SignedIn
import cn.quabevio.screens.Screens.api
import cn.quabevio.screens.Screens.call
import cn.quabevio.screens.Screens.idleFor
import cn.quabevio.screens.Screens.store
import cn.quabevio.screens.Screens.waitFor
import cn.quabevio.interface_.TheCallback
import cn.quabevio.ui.activity.*
import cn.quabevio.ui.view.MovingView
import cn.quabevio.ui.view.ChartView
import cn.quabevio.ui.view.LoadMoreListView
import cn.quabevio.ui.view.MenstruationPopupWindow
import cn.quabevio.ui.view.slideAndDragListView.SlideAndDragListView
import cn.quabevio.utils.extra.EmotionUtils
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.getHttp
import cn.quabevio.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Locale

/** The app's screens open, and the UI kit's calendar, sliding list, emoji keyboard and moving band work in them. */
@RunWith(RobolectricTestRunner::class)
class ScreensKitTest : SignedIn() {
    /**
     * Recursive depth-first search from the given view, parents before children, in child order. A
     * non-null text is compared after a cast to TextView, so text may only be given with a
     * TextView type.
     */
    private fun <T : View> all(view: View, type: Class<T>, text: String? = null): List<T> = when {
        type.isInstance(view) && (text == null || (view as TextView).text.toString() == text) -> listOf(type.cast(view))
        view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it), type, text) }
        else -> emptyList()
    }

    @Test
    fun everyActivityInTheManifestOpensWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        // The fake toy is advertised first, so screens given it through onToy find a device.
        val toy = Screens.advertiseToy()
        // The first stored user and post supply real ids for the screens that load one.
        val other = store.users[0]
        val post = store.posts[0]
        // An Intent extension shared by every screen that takes the toy and its model name.
        val onToy: Intent.() -> Unit = { putExtra(EXTRA_DEVICE, toy).putExtra(EXTRA_DEVICENAME, "PGT821") }
        // Extras each screen reads at start. A screen not listed here gets a plain Intent.
        val extras = mapOf<Class<*>, Intent.() -> Unit>(
                BigPicActivity::class.java to { putExtra(BigPicActivity.EXTRA_URL, getHttp() + "uploadfile/man_default_img_top.jpg") },
                ChatActivity::class.java to { putExtra("uid", other.g("uid")).putExtra("name", other.g("nickname")) },
                CommunityActivity::class.java to { putExtra(IntentAction.NAME.ACTIVITY_TYPE, IntentAction.VALUE.ACTIVITY_COMMUNITY) },
                CommunityTypeActivity::class.java to { putExtra("category_id", post.g("category_id")).putExtra("title", post.g("title")) },
                DeviceReported::class.java to { putExtra("type", "play").putExtra("deviceModule", "PGT821").putExtra("uploadData", UploadData(total_duration = "60")) },
                FeedDetailActivity::class.java to { putExtra("post_id", post.g("id")).putExtra("b_uid", post.g("uid")) },
                PostsDetailActivity::class.java to { putExtra("post_id", post.g("id")).putExtra("b_uid", post.g("uid")) },
                HTML5WebViewActivity::class.java to { putExtra("url", getHttp()).putExtra("title", "web") },
                KageerActivity::class.java to onToy,
                MyStateDetailNewActivity::class.java to { putExtra("labelTitle", "t").putExtra("labelDetail", "d").putExtra("type", "1") },
                PersonDetailActivity::class.java to { putExtra(IntentAction.NAME.FRIEND, other.g("uid")).putExtra(IntentAction.NAME.TYPE, "community") },
                PlayActivity::class.java to { onToy(); putExtra(IntentAction.NAME.REPLAY, false) },
                PlayInvitationActivity::class.java to onToy,
                PlayInvitedActivity::class.java to { // as the push of an invitation opens it
                    putExtra("mUid", other.g("uid")).putExtra("nickname", other.g("nickname")).putExtra("img_top", other.g("img_top"))
                            .putExtra("deviceName", other.g("deviceName")).putExtra("sex", other.g("sex")) },
                SecondaryCommentsActivity::class.java to { putExtra("comment_id", "").putExtra("c_uid", "") },
                SetupInfoActivity::class.java to { putExtra(IntentAction.NAME.TITLE, "t").putExtra(IntentAction.NAME.CONTENT, "c") },
                ShareMyStateNewActivity::class.java to { putExtra("type", "3").putExtra("deviceModule", "PGT821").putExtra("report", Reported("1", "2", "3", "4", "5", "6", "7", "8")) },
                UpgradeFirmwareTelinkActivity::class.java to onToy)
        // These two are only checked for reaching RESUMED, not for having a layout.
        val noLayout = setOf(FinishActivity::class.java, WXEntryActivity::class.java)
        // Read from the packaged manifest, so a newly added activity is tested here without
        // changes to this list.
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // One entry per failing screen, null for a passing one. All screens are therefore tried
        // even after a failure.
        val failed = activities.mapNotNull { info ->
            @Suppress("UNCHECKED_CAST") val screen = Class.forName(info.name) as Class<out AppCompatActivity>
            try {
                // Applies the screen's extras when it has any, then runs it through create, start
                // and resume.
                val activity = Robolectric.buildActivity(screen, Intent(app, screen).apply { extras[screen]?.invoke(this) }).setup().get()
                Thread.sleep(150) // its first replies come back here, not in the next screen
                // Runs the replies queued on the main looper before the screen is judged.
                shadowOf(Looper.getMainLooper()).idle()
                val content = activity.findViewById<ViewGroup>(android.R.id.content)
                when {
                    // A screen that finished or stopped itself during setup is reported with its
                    // state.
                    activity.lifecycle.currentState != Lifecycle.State.RESUMED -> "${screen.simpleName}: ${activity.lifecycle.currentState}"
                    // An empty content view means no layout was set.
                    screen !in noLayout && content.childCount == 0 -> "${screen.simpleName}: no layout"
                    else -> null
                }
            } catch (e: Throwable) {
                "${screen.simpleName}: $e at ${e.stackTrace.firstOrNull { it.className.startsWith("cn.quabevio") }}"
            }
        }
        // Changes whenever an activity is added to or removed from the manifest.
        assertEquals(53, activities.size)
        // Comparing to an empty list prints every failure in the assertion message.
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun movingBandTogglesOnceAtEachEdgeWhereverTheSplitLies() {
        val band = MovingView(RuntimeEnvironment.getApplication())
        band.screenW = 1000
        band.split = 301 // 3 px off the band's 6 px steps
        val toggles = mutableListOf<Boolean>()
        band.toggleCallback = object : TheCallback<Boolean> {
            override fun execute(t: Boolean) {
                toggles.add(t)
            }
        }
        // Starts right of the screen. Three hundred steps of 6 px move it 1800 px to -300, across
        // the whole 1000 px width.
        band.centerX = 1500
        repeat(300) { band.centerX -= 6 } // as MovingViewGroup moves it, once across the screen
        // Exactly one true and then one false, with no repeat at either edge.
        assertEquals(listOf(true, false), toggles)
    }

    @Test
    fun menstrualCalendarPicksADay() {
        val screen = Robolectric.buildActivity(MenstrualPeriodActivity::class.java).setup().get()
        // The first of the current month, written with US digits to match screen.startTime.
        val first = String.format(Locale.US, "%1\$tY-%1\$tm-01", Calendar.getInstance())
        // The first TextView reading "1" in depth-first order is taken as day one of the month
        // shown.
        all(screen.findViewById(R.id.datePicker), TextView::class.java, "1")[0].performClick()
        assertEquals(first, screen.startTime)
        waitFor { synchronized(store) { store.periods.any { it.g("uid") == user.uid && it.g("menstrual_start") == first } } }
    }

    /** A list loaded at once loads again, the reused period popup offers the stop day again, a removed chart stops its animation. */
    @Test
    fun kitViewsStartAfreshOnEachUse() {
        val screen = Robolectric.buildActivity(MenstrualPeriodActivity::class.java).setup().get()
        val list = LoadMoreListView(screen)
        var loads = 0
        list.setInterface(object : LoadMoreListView.LoadMoreListener {
            override fun onLoad() { loads++; list.loadCompleted() }
        })
        // Two idle scroll states in a row. Each load calls loadCompleted, so the second one loads
        // again.
        repeat(2) { list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE) }
        assertEquals(2, loads)

        val popup = MenstruationPopupWindow(screen)
        val anchor = screen.findViewById<View>(R.id.datePicker)
        // Each stop type is shown right after a start-cancel popup from the same instance, to
        // check nothing carries over.
        for (type in listOf(MenstruationPopupWindow.STOP_CANCEL, MenstruationPopupWindow.STOP_SINGLE)) {
            popup.showPopupWindow(anchor, "2024-05-01", 0, 0, MenstruationPopupWindow.START_CANCEL)
            popup.dismissPopupWindow()
            popup.showPopupWindow(anchor, "2024-05-05", 0, 0, type)
            // The popup Robolectric last saw shown, which is the one just opened.
            val shown = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.menstruation_stop).visibility)
            // The start image must show its normal resource again, whatever the previous showing
            // set.
            assertEquals(R.mipmap.menses_icon_start_nor, shadowOf(shown.findViewById<ImageView>(R.id.menstruation_start_image).drawable).createdFromResId)
            popup.dismissPopupWindow()
        }

        // A single bar, so each drawRoundRect call below records that bar's top.
        val chart = ChartView(screen).apply { setNumber(arrayListOf(2)) }
        val host = screen.findViewById<ViewGroup>(android.R.id.content)
        host.addView(chart)
        // Its animation starts while the chart is attached; removing the chart next should stop
        // it.
        chart.startAnimation(40f)
        host.removeView(chart)
        // Laid out by hand, since a removed view is not laid out with the screen.
        chart.layout(0, 0, 500, 300)
        val tops = HashSet<Float>() // the bar's top, drawn on each frame of another animation
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            addUpdateListener {
                // A Canvas that only records the top of each rounded rectangle drawn.
                chart.draw(object : Canvas() {
                    override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { tops += rect.top }
                })
            }
            start()
        }
        // Longer than the 200 ms animation, so every frame has been drawn.
        idleFor(300)
        // A single top over every frame shows the removed chart's own animation no longer moved
        // the bar.
        assertEquals(setOf(150f), tops)
    }

    @Test
    fun messageRowSlidesToItsDeleteButton() {
        val friend = Screens.signIn("1")
        Screens.befriend(user, friend)
        // The friend sends the user one message, and its id is kept to check the server's record
        // afterwards.
        val id = friend.call { api.chatService.sendMessage(TheRequest().add("m_uid", user.uid).add("type", "1").add("content", "hello")) }.data!![0].id
        // Hands only the user's private-message pushes to the app, as a push would arrive.
        Screens.deliver(store.takePushes(user.uid).filter { "PRIVATE_MSG" in it })
        val screen = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = screen.findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
        assertEquals(1, list.count)
        val row = list.getChildAt(0)
        // Vertical middle of the first row, so the swipe stays on it.
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // Down at 300, then moves to 280 and 150, 10 ms apart: a swipe 150 px to the left.
        for ((i, x) in listOf(300f, 280f, 150f).withIndex()) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 150f, y, 0))
        // The swiped row must hold exactly one view showing the delete text.
        val delete = all(row, TextView::class.java, screen.getString(R.string.common_80_txt)).single()
        assertTrue(delete.isShown)
        delete.performClick()
        // Gives the delete time to update the list and reach the server.
        idleFor(500)
        assertEquals(0, list.count)
        assertTrue(DataBaseHandler.getInstance(screen)!!.requestUserLatestChatMessages().isEmpty())
        // The server keeps the message and marks it deleted for this user only, with the uid
        // between commas.
        waitFor { synchronized(store) { store.chats.single { it.g("id") == id }.g("deleted_for") == ",${user.uid}," } }
    }

    @Test
    fun postEmojiKeyboardPutsAnEmojiIntoThePost() {
        val screen = Robolectric.buildActivity(PostActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.imog).performClick()
        // The emoji panel opens after a delay, so the looper is run for 500 ms first.
        idleFor(500)
        assertTrue(screen.findViewById<View>(R.id.ll_emotion_layout).isShown)
        // The first grid found in the pager, which is the first emoji page.
        val grid = all(screen.findViewById<ViewPager>(R.id.vp_complate_emotion_layout), GridView::class.java)[0]
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        // The post text becomes exactly the first emoji's name.
        assertEquals(EmotionUtils.EMOTION_NAME[0], screen.findViewById<EditText>(R.id.postContent).text.toString())
    }
}
