package cn.quabevio.database

import android.app.Application
import cn.quabevio.application.App
import cn.quabevio.entity.UID
import cn.quabevio.screens.Screens
import cn.quabevio.ui.activity.MessageActivity
import cn.quabevio.utils.extra.SPHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push payloads go through GeTuiIntentService into the local store, and come back through the message centre's queries. */
@RunWith(RobolectricTestRunner::class)
class DataBaseHandlerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: DataBaseHandler

    /**
     * Payloads use the key=value form a Java map prints. The stored text loses everything up to
     * the first colon, so "Alice:meet at 7:45 tonight" reads back as "meet at 7:45 tonight".
     */
    private val chat = "{notif_type=4, type=PRIVATE_MSG, uid=200, m_uid=100, nickname=Alice, sex=2, content=Alice:meet at 7:45 tonight, content_type=1, time=1700000000}"
    private val apply = "{notif_type=3, type=PRIVATE_APPLY, id=7, uid=300, nickname=Bob, content=Bob:hi, time=1700000100}"
    private val notice = "{notif_type=1, id=9, target_type=1, title=Notice, intro=Welcome, content=Welcome, time=1700000200}"

    @Before
    fun setUp() {
        cn.quabevio.TestServer.get()
        // Cleared before getInstance, so each test's handler comes from this test's application.
        instance = null
        // UID 100 matches m_uid in the chat payload, so the chat is addressed to the signed-in
        // user.
        SPHelper.instance.putStringValue(UID, "100")
        // MessageActivity is on top and the app in the foreground, so the service broadcasts instead of notifying
        Screens.foreground(MessageActivity::class.java)
        db = DataBaseHandler.getInstance(app)!!
    }

    /** The SDK stand-in sends the payload to the app's GTIntentService, which then handles the start command. */
    private fun push(payload: String) = Screens.deliver(listOf(payload))

    @Test
    fun chatMessageIsTheLatestOfItsConversationAndUnread() {
        push(chat)
        val latest = db.requestUserLatestChatMessages().single()
        assertEquals(listOf("200", "Alice", "meet at 7:45 tonight", App.ENotifType_Chat), listOf(latest.uid, latest.nickname, latest.content, latest.itemType))
        assertEquals(1, db.userAllUnreadNotifFromLocalDb)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "messageUIUpdate" })
        // Same sender and same time: the later text replaces the latest entry and adds no second
        // conversation.
        push(chat.replace("meet at 7:45 tonight", "bye")) // in the same second
        assertEquals("bye", db.requestUserLatestChatMessages().single().content)
    }

    /** Issue 22: text holding a comma or '=' is kept whole, and a payload that gives only its type is stored by that type. */
    @Test
    fun chatTextWithACommaAndAPushWithoutNotifTypeAreStored() {
        push(chat.replace("meet at 7:45 tonight", "2+2=4, yes"))
        assertEquals("2+2=4, yes", db.requestUserLatestChatMessages().single().content)
        // A different uid, so this push opens a second conversation instead of replacing the
        // first.
        push(chat.replace("notif_type=4, ", "").replace("uid=200", "uid=201"))
        assertEquals(listOf("200", "201"), db.requestUserLatestChatMessages().map { it.uid!! }.sorted())
    }

    @Test
    fun friendRequestIsLatestAndOnTheFirstPage() {
        push(apply)
        assertEquals("300", db.requestUserLatestFriendRequestMessages()!!.uid)
        val page = db.getUserFriendRequestMessagesDetailPage(app, 1, 10).single()
        // A request nobody has answered yet comes back with accept 0.
        assertEquals(listOf("7", "Bob", 0), listOf(page.id, page.nickname, page.accept))
    }

    @Test
    fun systemNoticeIsLatestAndReadingItsPageMarksItRead() {
        push(notice)
        // The latest system entry carries the notice title as its content; the body comes back as
        // intro on the detail page.
        assertEquals("Notice", db.requestSystemLatestMessages()!!.content)
        assertEquals(1, db.getUserAllUnreadNotifFromLocalDb())
        assertEquals("Welcome", db.getLocalSystemMessagesDetailPage(app, 1, 10).single().intro)
        assertEquals(0, db.getUserAllUnreadNotifFromLocalDb())
    }

    @Test
    fun clearDbMessageEmptiesTheMessages() {
        listOf(chat, apply, notice).forEach { push(it) }
        db.clearDbMessage(app)
        assertTrue(db.requestUserLatestChatMessages().isEmpty())
        assertNull(db.requestUserLatestFriendRequestMessages())
        assertNull(db.requestSystemLatestMessages())
        assertEquals(0, db.userAllUnreadNotifFromLocalDb)
    }
}
