package cn.quabevio.screens

import android.content.Intent
import android.view.View
import cn.quabevio.R
import cn.quabevio.base.IOTBaseActivity
import cn.quabevio.entity.User
import cn.quabevio.entity.saveUserInfo
import cn.quabevio.screens.Screens.click
import cn.quabevio.screens.Screens.store
import cn.quabevio.screens.Screens.waitFor
import cn.quabevio.ui.activity.ChatActivity
import cn.quabevio.ui.activity.PlayInvitationActivity
import cn.quabevio.ui.activity.PlayInvitedActivity
import io.moquette.broker.Server
import io.moquette.broker.config.IConfig
import io.moquette.broker.config.MemoryConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.util.Properties

/** Issue 9: remote play, from the inviter's chat to the invitee's accept, over a broker on this machine. */
@RunWith(RobolectricTestRunner::class)
class PlayInvitationTest {
    companion object {
        private var me: User? = null
        private var friend: User? = null
    }

    private val broker = Server()

    @Before
    fun setUp() {
        val port = ServerSocket(0).use { it.localPort }
        broker.startServer(MemoryConfig(Properties().apply {
            setProperty(IConfig.HOST_PROPERTY_NAME, "localhost")
            setProperty(IConfig.PORT_PROPERTY_NAME, port.toString())
            setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true")
            setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false")
        }))
        System.setProperty(IOTBaseActivity.MQTT_BROKER_PROPERTY, "tcp://localhost:$port")
        if (me == null) {
            me = Screens.signIn("2")
            friend = Screens.signIn("1")
            Screens.befriend(me!!, friend!!)
        }
        Screens.start(me!!)
    }

    @After
    fun tearDown() {
        System.clearProperty(IOTBaseActivity.MQTT_BROKER_PROPERTY)
        broker.stopServer()
    }

    @Test
    fun invitationReachesTheFriendWhoseAcceptStartsPlay() {
        val friend = friend!!
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("uid", friend.uid).putExtra("name", friend.nickname)
                .putExtra("deviceName", friend.deviceName).putExtra("img_top", "").putExtra("sex", "1")).setup().get()
        chat.click(R.id.playBtn)
        val inviter = Robolectric.buildActivity(PlayInvitationActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        val pushes = ArrayList<String>()
        waitFor { pushes.addAll(store.takePushes(friend.uid)); pushes.any { it.contains("PRIVATE_CON") } && inviter.isOwernMqttOnline() }

        // The friend's phone gets the push, which opens the invited screen
        saveUserInfo(friend)
        Screens.deliver(pushes)
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PlayInvitedActivity::class.java.name, open.component!!.className)
        val invited = Robolectric.buildActivity(PlayInvitedActivity::class.java, open).setup().get()
        invited.click(R.id.rightBtn)
        waitFor { inviter.findViewById<View>(R.id.doodleView).visibility == View.VISIBLE }
        assertTrue(inviter.findViewById<View>(R.id.container).visibility == View.GONE)
    }
}
