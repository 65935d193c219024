/*
 * Runs a remote-play invitation between the signed-in user and one friend, with both phones acted
 * out in one Robolectric process. The inviter's chat opens the invitation screen, which connects
 * to the toy and goes online through the local broker. The push that screen sends is delivered as
 * the friend, and the friend's accept shows the doodle view on the inviter's side. A broker is
 * started before each test and stopped after it. The friend is signed up and befriended once, kept
 * in the companion field.
 */
package cn.quabevio.screens

import android.content.Intent
import android.view.View
import cn.quabevio.R
import cn.quabevio.ble.FakeToy
import cn.quabevio.entity.UploadData
import cn.quabevio.entity.User
import cn.quabevio.entity.saveUserInfo
import cn.quabevio.screens.Screens.click
import cn.quabevio.screens.Screens.store
import cn.quabevio.screens.Screens.waitFor
import cn.quabevio.ui.activity.ChatActivity
import cn.quabevio.ui.activity.PlayInvitationActivity
import cn.quabevio.ui.activity.PlayInvitedActivity
import io.moquette.broker.Server
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog

/** Issue 9: remote play, from the inviter's chat to the invitee's accept, over a broker on this machine. */
@RunWith(RobolectricTestRunner::class)
class PlayInvitationTest : SignedIn() {
    companion object {
        /**
         * Kept across the class's tests, so the null check below signs the friend up only once.
         */
        private var friend: User? = null
    }

    private lateinit var broker: Server

    @Before
    fun startBroker() {
        broker = FakeToy.startBroker()
        if (friend == null) {
            friend = Screens.signIn("1")
            Screens.befriend(user, friend!!)
        }
    }

    @After
    fun stopBroker() = FakeToy.stopBroker(broker)

    @Test
    fun invitationReachesTheFriendWhoseAcceptStartsPlay() {
        val friend = friend!!
        // The chat opens with the friend's details as extras, as the inviter sees it.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("uid", friend.uid).putExtra("name", friend.nickname)
                .putExtra("deviceName", friend.deviceName).putExtra("img_top", "").putExtra("sex", "1")).setup().get()
        chat.click(R.id.playBtn)
        // The toy advertises after the play tap and before the invitation screen is built.
        Screens.advertiseToy()
        val inviter = Robolectric.buildActivity(PlayInvitationActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        Screens.idleFor(6000) // the scan finds the toy, which is connected
        // The connection is judged by the screen's controlEnalbed flag.
        val gatt = FakeToy.connect { inviter.controlEnalbed }
        val pushes = ArrayList<String>()
        // Each poll's pushes are kept in the list, so none is lost between polls; the wait ends
        // once a PRIVATE_CON push is taken and the inviter is online.
        waitFor { pushes.addAll(store.takePushes(friend.uid)); pushes.any { it.contains("PRIVATE_CON") } && inviter.isOwernMqttOnline() }

        // The friend's phone gets the push, which opens the invited screen
        saveUserInfo(friend)
        // The friend's info was saved just above, so the pushes are handled as on the friend's
        // phone.
        Screens.deliver(pushes)
        // The push service starts the invited screen from the application, so the intent is read
        // from the application's shadow.
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PlayInvitedActivity::class.java.name, open.component!!.className)
        val invitedScreen = Robolectric.buildActivity(PlayInvitedActivity::class.java, open).setup()
        val invited = invitedScreen.get()
        // The right button accepts the invitation.
        invited.click(R.id.rightBtn)
        waitFor { inviter.findViewById<View>(R.id.doodleView).visibility == View.VISIBLE }
        assertTrue(inviter.findViewById<View>(R.id.container).visibility == View.GONE)

        // The friend leaves with Back: the one-second tick ends with the screen
        assertTrue(invited.mHandler.hasCallbacks(invited.runnable))
        invited.onBackPressed()
        // The full lifecycle down to destroy, after which no tick may stay queued.
        invitedScreen.pause().stop().destroy()
        assertFalse(invited.mHandler.hasCallbacks(invited.runnable))

        // The toy's temperature goes into the report once play has run 30 s
        waitFor { FakeToy.squeeze(gatt); inviter.pressureCount > 0 }
        // Setting seconds to 30 reaches the 30 s mark without waiting it out.
        inviter.seconds = 30
        inviter.click(R.id.closeBtn)
        // Closing asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmBtn).performClick()
        // The report reaches the next screen as the uploadData extra, with the temperature shown
        // to two decimals.
        assertEquals("25.00", (shadowOf(inviter).nextStartedActivity.getSerializableExtra("uploadData") as UploadData).ambientTemp)
    }
}
