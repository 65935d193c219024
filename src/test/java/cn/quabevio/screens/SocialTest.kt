/*
 * Drives the social screens end to end under Robolectric: chat, the community feed and post
 * detail, the swipe cards, the friend and black lists, interactions, friend requests and replies.
 * Each test signs in extra users through `Screens` and sets up data with `call` on the API or
 * straight in the shared `store` (always under `synchronized(store)`). It then builds the screen
 * the app would start from the recorded `Intent` and polls with `waitFor` until the asynchronous
 * replies reach the views. `replying` wraps one step so that a named service method answers
 * differently while it runs, which is how the failure cases are made.
 */
package cn.quabevio.screens

import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.database.DataBaseLocalName
import cn.quabevio.entity.ChatMessage
import cn.quabevio.entity.CommunityBean
import cn.quabevio.entity.Interaction
import cn.quabevio.entity.User
import cn.quabevio.screens.Screens.api
import cn.quabevio.screens.Screens.call
import cn.quabevio.screens.Screens.click
import cn.quabevio.screens.Screens.clickRow
import cn.quabevio.screens.Screens.idleFor
import cn.quabevio.screens.Screens.pull
import cn.quabevio.screens.Screens.replying
import cn.quabevio.screens.Screens.store
import cn.quabevio.screens.Screens.texts
import cn.quabevio.screens.Screens.waitFor
import cn.quabevio.ui.activity.ApplyListActivity
import cn.quabevio.ui.activity.BlackFriendsActivity
import cn.quabevio.ui.activity.ChatActivity
import cn.quabevio.ui.activity.CommunityActivity
import cn.quabevio.ui.activity.FeedDetailActivity
import cn.quabevio.ui.activity.FindActivity
import cn.quabevio.ui.activity.FriendListActivity
import cn.quabevio.ui.activity.HomeActivity
import cn.quabevio.ui.activity.InteractionListActivity
import cn.quabevio.ui.activity.MessageActivity
import cn.quabevio.ui.activity.PersonDetailActivity
import cn.quabevio.ui.activity.PostsDetailActivity
import cn.quabevio.ui.activity.SecondaryCommentsActivity
import cn.quabevio.ui.adapter.InteractionAdapter
import cn.quabevio.base.BaseRecyclerAdapter
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.retrofit.TheRequest
import com.bigkoo.convenientbanner.ConvenientBanner
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issues 9 and 14: chat, the post detail, finding people, and interactions on my posts. */
@RunWith(RobolectricTestRunner::class)
class SocialTest : SignedIn() {
    /**
     * Sends `text` as a chat message from this user to `to` through the chat service, signed in as
     * the receiver of the extension, so tests can put messages in either direction.
     */
    private fun User.say(to: User, text: String) = call {
        api.chatService.sendMessage(TheRequest().add("m_uid", to.uid).add("type", "1").add("content_type", "1").add("content", text))
    }

    /**
     * The friend's message is delivered as a push before the message list opens, so the list
     * already holds a conversation row for that friend.
     */
    @Test
    fun chatMessageGoesOutAndComesBackInTheList() {
        val friend = Screens.signIn("1")
        Screens.befriend(user, friend)
        friend.say(user, "hi there")
        // Pushes wait queued per uid until delivered here; without this step the message list
        // would have no row for the friend.
        Screens.deliverPushes(user.uid)
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = messages.findViewById<ListView>(R.id.swipeMenuListView)
        // Finds the friend's row by uid, because the row order in `mListData` is not fixed.
        list.clickRow(messages.mListData.indexOfFirst { it.uid == friend.uid })
        // The chat screen is built from the exact intent the message list started, so it gets the
        // same extras a real tap passes.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(messages).nextStartedActivity).setup().get()
        val lines = chat.findViewById<ListView>(R.id.listView)
        // One line: the friend's "hi there".
        waitFor { lines.adapter.count == 1 }
        chat.findViewById<EditText>(R.id.chatEdit).setText("hello back")
        chat.click(R.id.sendBtn)
        waitFor { lines.adapter.count == 2 }
        assertEquals("hello back", (lines.adapter.getItem(1) as ChatMessage).content)
        // The sent message must also be queued as a push for the friend.
        assertTrue(store.takePushes(friend.uid).any { it.contains("hello back") })

        // The friend's answer, pushed while the chat is on top, refreshes the list
        friend.say(user, "see you")
        // Marks the chat as the screen on top, so the next delivered push reaches the open chat
        // rather than only the message list.
        Screens.foreground(ChatActivity::class.java)
        Screens.deliverPushes(user.uid)
        waitFor { lines.adapter.count == 3 }
    }

    /**
     * Covers the banner leading to the operator's post, opening a feed post, commenting, liking
     * and replying to a comment.
     */
    @Test
    fun communityOpensPostsWhereACommentShowsUnderThePost() {
        user.call { api.communityService.getAddPost(TheRequest().add("content", "first ride")) }
        val community = Robolectric.buildActivity(CommunityActivity::class.java, Intent()
                .putExtra(IntentAction.NAME.ACTIVITY_TYPE, IntentAction.VALUE.ACTIVITY_COMMUNITY)).setup().get()
        val feed = community.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 0 holds the header with the banner, so position 1 is the first post; waiting
        // for its holder means the feed has loaded.
        waitFor { feed.findViewHolderForAdapterPosition(1) != null }

        // The banner leads to the operator's post
        val banner = firstOf(ConvenientBanner::class.java, feed.getChildAt(0))!!
        ((banner.getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        // The banner click starts a post detail screen, built here from that intent.
        val official = Robolectric.buildActivity(PostsDetailActivity::class.java, shadowOf(community).nextStartedActivity).setup().get()
        // Passes only once the operator post's content has loaded into the detail view.
        waitFor { official.findViewById<TextView>(R.id.contentTextView).text == "经验分享" }

        feed.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The feed opens a post for result, so the feed can react to what the detail screen
        // reports back.
        val open = shadowOf(community).nextStartedActivityForResult
        assertEquals(FeedDetailActivity::class.java.name, open.intent.component!!.className)
        val detail = Robolectric.buildActivity(FeedDetailActivity::class.java, open.intent).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.contentTextView).text == "first ride" }
        val comments = detail.findViewById<ViewGroup>(R.id.commentsLayout)
        detail.findViewById<EditText>(R.id.commentEdit).setText("nice one")
        detail.click(R.id.submitComment)
        waitFor { comments.texts().contains("nice one") }
        // After a comment the detail screen sets `MODIFIER_RESULT` as its result for the feed
        // screen.
        assertEquals(IntentAction.CODE.MODIFIER_RESULT, shadowOf(detail).resultCode)
        detail.click(R.id.likeBtn)
        // One like from zero makes the button read "♥ 1".
        waitFor { detail.findViewById<TextView>(R.id.likeBtn).text == "♥ 1" }

        // Tapping the comment makes the next one a reply to it
        comments.getChildAt(0).performClick()
        // This text goes in after the first comment was tapped, so it is sent as a reply to that
        // comment.
        detail.findViewById<EditText>(R.id.commentEdit).setText("thanks")
        detail.click(R.id.submitComment)
        // Replies are stored in `store.replies` under `reply_content`, not as new comments, so the
        // check looks there.
        waitFor { synchronized(store) { store.replies.any { it.g("reply_content") == "thanks" } } }
    }

    /** Issue 14: a comment and a like on my post are pushed to me, and my message page then leads to the interactions. */
    @Test
    fun interactionsOnMyPostShowAsARowOfMyMessages() {
        // Set-up: the signed-in user posts; another user comments on and likes that post, then the
        // pushes are delivered to the owner.
        user.call { api.communityService.getAddPost(TheRequest().add("content", "my ride")) }
        // Takes the id of the post just added, the last one in the store whose uid is this user.
        val post = synchronized(store) { store.posts.last { it.g("uid") == user.uid }.g("id") }
        val other = Screens.signIn("1")
        other.call { api.communityService.submitComment(TheRequest().add("post_id", post).add("comment_content", "wow")) }
        other.call { api.communityService.submitLike(TheRequest().add("post_id", post).add("is_like", "1")) }
        Screens.deliverPushes(user.uid)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.click(R.id.messageBtn)
        val messages = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The interactions entry is the row whose `itemType` is `App.ENotifType_Community`; -1
        // means it is missing.
        val row = messages.mListData.indexOfFirst { it.itemType == App.ENotifType_Community }
        assertTrue("no interactions row", row >= 0)
        messages.findViewById<ListView>(R.id.swipeMenuListView).clickRow(row)
        val open = shadowOf(messages).nextStartedActivityForResult.intent
        val list = Robolectric.buildActivity(InteractionListActivity::class.java, open).setup().get().findViewById<ListView>(R.id.listView)
        // Two rows: one for the comment and one for the like.
        waitFor { list.adapter?.count == 2 }
    }

    /**
     * Opening a card and getting back an answer passes it; liking someone who has already liked
     * this user makes them friends.
     */
    @Test
    fun cardsArePassedOrLikedAndAMutualLikeMakesFriends() {
        val fan = Screens.signIn("1")
        // The fan likes the user first, so a later like back is a mutual like.
        fan.call { api.discoverService.likeFriend(TheRequest().add("m_uid", user.uid).add("type", "1")) }
        val passed = Screens.signIn("1")
        val find = Robolectric.buildActivity(FindActivity::class.java).setup().get()
        val cards = find.findViewById<ViewGroup>(R.id.cardContainer)
        // The last user signed in is the first card expected on the stack.
        waitFor { cards.texts().contains(passed.nickname) }

        // A tap opens the profile, whose answer passes the card
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart make a tap, not a swipe, so the card
        // opens the profile.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20f, 20f, 0))
        val profile = shadowOf(find).nextStartedActivityForResult
        assertEquals(PersonDetailActivity::class.java.name, profile.intent.component!!.className)
        // The profile gets the card owner's uid under `FRIEND` and "find" under `TYPE`.
        assertEquals(listOf(passed.uid, "find"), listOf(profile.intent.getStringExtra(IntentAction.NAME.FRIEND), profile.intent.getStringExtra(IntentAction.NAME.TYPE)))
        // Feeding back result code 1003 with `isLike` "0" passes the card, and the fan's card must
        // come up next.
        shadowOf(find).receiveResult(profile.intent, 1003, Intent().putExtra("isLike", "0"))
        waitFor { cards.texts().contains(fan.nickname) }

        // Likes the fan's card; since the fan already liked this user, the fan must end up in the
        // local friends table.
        find.click(R.id.likeBtn)
        val app = RuntimeEnvironment.getApplication()
        waitFor { DataBaseHandler.getInstance(app)!!.requestFriendsList(app).any { it.uid == fan.uid } }
    }

    /**
     * Friends that exist only on the server must show both in the message screen's friends tab and
     * in the friend list screen.
     */
    @Test
    fun friendsOnTheServerShowOnTheFirstOpenOfTheFriendsTabAndTheFriendList() {
        // Three new users, each made a friend of the signed-in user; their uids are kept.
        val friends = List(3) { Screens.signIn("1").also { Screens.befriend(user, it) }.uid }
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        messages.click(R.id.friendsRadio)
        waitFor { messages.mListData.map { it.uid }.containsAll(friends) }
        // A new install again: the friend list screen opens on an empty local store
        RuntimeEnvironment.getApplication().deleteDatabase(DataBaseLocalName)
        // Clears the cached database handler, so the next `getInstance` opens a fresh, empty
        // database rather than reusing the old one.
        cn.quabevio.database.instance = null
        val list = Robolectric.buildActivity(FriendListActivity::class.java).setup().get()
        // With nothing local, these rows can only come from the server.
        waitFor { list.mFriendsData.map { it.uid }.containsAll(friends) }
    }

    /**
     * Defriending from the friend's profile must remove that friend from the tab once the message
     * screen comes back.
     */
    @Test
    fun aBlackListedFriendLeavesTheFriendsTab() {
        val friend = Screens.signIn("1")
        Screens.befriend(user, friend)
        // The controller is kept so the message screen can later be taken through a stop and
        // restart.
        val controller = Robolectric.buildActivity(MessageActivity::class.java).setup()
        val messages = controller.get()
        messages.click(R.id.friendsRadio)
        waitFor { messages.mListData.any { it.uid == friend.uid } }
        messages.findViewById<ListView>(R.id.swipeMenuListView).clickRow(messages.mListData.indexOfFirst { it.uid == friend.uid })
        val detail = Robolectric.buildActivity(PersonDetailActivity::class.java, shadowOf(messages).nextStartedActivity).setup().get()
        detail.click(R.id.more)
        // The "more" menu is a dialog; its defriend button then asks for confirmation in an alert
        // dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.defriendBtn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The profile finishes once the defriend has gone through.
        waitFor { detail.isFinishing }
        // Takes the message screen back to the front, as returning from the profile does, so it
        // reloads its rows.
        controller.pause().stop().restart().start().resume()
        assertTrue(messages.mListData.none { it.uid == friend.uid })
    }

    /** Issue 22: a first load that failed, and then a pull, shows the community page. */
    @Test
    fun communityShowsOnAPullAfterAFailedFirstLoad() {
        // Posts first, so a successful reload has something of this user's to show.
        user.call { api.communityService.getAddPost(TheRequest().add("content", "second try")) }
        // Assigned inside the lambda, so it cannot be a plain `val`.
        lateinit var community: CommunityActivity
        // The screen is started while `getAdvertising` is answered by `replying`, so its first
        // load fails and shows a toast.
        api::communityService.replying("getAdvertising") {
            community = Robolectric.buildActivity(CommunityActivity::class.java, Intent()
                    .putExtra(IntentAction.NAME.ACTIVITY_TYPE, IntentAction.VALUE.ACTIVITY_COMMUNITY)).setup().get()
        }
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        val swipe = community.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // This pull runs outside `replying`, so it gets the normal answer.
        swipe.pull()
        val feed = community.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (feed.adapter as BaseRecyclerAdapter<*>?)?.datas?.any { (it as CommunityBean).content == "second try" } == true }
        // Row 0 is the header and must carry the banner again after the recovered load.
        assertTrue(((feed.adapter as BaseRecyclerAdapter<*>).datas[0] as CommunityBean).banner != null)
        assertFalse(swipe.isRefreshing)
    }

    /** Issue 22: a failed page is asked for again, a refresh that finds none clears the list, and a reply row shows its text. */
    @Test
    fun interactionsPageOnAfterAFailureAndARefreshShowsWhatIsLeft() {
        // A fresh owner signed in and started, so the only interactions in the list come from this
        // test.
        val owner = Screens.signIn("2").also { Screens.start(it) } // whose interactions are these alone
        owner.call { api.communityService.getAddPost(TheRequest().add("content", "busy")) }
        val post = synchronized(store) { store.posts.last { it.g("uid") == owner.uid }.g("id") }
        val other = Screens.signIn("1")
        // Eleven comments: a full first page of 10 and one left for the second page.
        repeat(11) { other.call { api.communityService.submitComment(TheRequest().add("post_id", post).add("comment_content", "c$it")) } }
        val a = Robolectric.buildActivity(InteractionListActivity::class.java).setup().get()
        val layout = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitFor { a.datas.size == 10 }
        // The load-more call fails while `getUserPostMessagesDetail` is answered by `replying`.
        api::chatService.replying("getUserPostMessagesDetail") { assertTrue(layout.autoLoadMore()) }
        // After the failure `page` reads 1, so the next load-more asks for the same page again.
        waitFor { a.page == 1 }
        // Gives the refresh layout time to settle; the next `autoLoadMore` is then asserted to
        // start.
        idleFor(2000)
        assertTrue(layout.autoLoadMore())
        // The retried page brings the eleventh row.
        waitFor { a.datas.size == 11 }
        idleFor(2000)
        // Deleting the post removes every interaction on it, so the following refresh finds none.
        owner.call { api.communityService.getdeletePost(TheRequest().add("post_id", post)) }
        assertTrue(layout.autoRefresh())
        // A refresh with no data must empty the list, not keep the old rows.
        waitFor { a.findViewById<ListView>(R.id.listView).adapter.count == 0 }

        // A reply row drawn in the view of a row with an image shows its comment, not the image
        val image = Interaction(post, "busy", "uploadfile/a.png", "", "Bob", "2", "1", "c0", "1700000000", "1", "", "", "1", "")
        // The second row is a copy of the first with type "3" and a reply nickname and text, so it
        // is a reply row.
        val adapter = InteractionAdapter(a, arrayListOf(image, image.copy(type = "3", reply_nickname = "Ann", reply_content = "thanks")))
        // Row 1 is drawn into the view already made for the image row 0, as the list does when it
        // recycles views.
        val row = adapter.getView(1, adapter.getView(0, null, null), null)
        // The reply row must show its text view and hide the image the recycled view carried.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.typeTextView, R.id.contentImg).map { row.findViewById<View>(it).visibility })
    }

    /** Issue 22: a pull after a failed reload of the replies reloads them. */
    @Test
    fun repliesReloadOnAPullAfterAFailedOne() {
        // Another user posts and comments on it, so there is a comment to open the replies of.
        val other = Screens.signIn("1")
        other.call { api.communityService.getAddPost(TheRequest().add("content", "ask me")) }
        val post = synchronized(store) { store.posts.last { it.g("uid") == other.uid }.g("id") }
        other.call { api.communityService.submitComment(TheRequest().add("post_id", post).add("comment_content", "why")) }
        // The id of the comment just added, the last one whose `pid` is the post.
        val comment = synchronized(store) { store.comments.last { it.g("pid") == post }.g("id") }
        val a = Robolectric.buildActivity(SecondaryCommentsActivity::class.java, Intent().putExtra("comment_id", comment).putExtra("c_uid", "")).setup().get()
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // This pull fails, since `getSecondaryComments` is answered by `replying` while it runs.
        api::communityService.replying("getSecondaryComments") { swipe.pull() }
        // The refresh indicator must stop after the failed load.
        waitFor { !swipe.isRefreshing }
        // A reply added after the failure, so only a real reload can show it.
        user.call { api.communityService.submitSecondaryComment(TheRequest().add("comment_id", comment).add("type", "0").add("reply_content", "because")) }
        swipe.pull()
        // Exactly the one reply.
        waitFor { a.findViewById<ListView>(R.id.listView).adapter?.count == 1 }
    }

    /** Issue 22: a request that arrives after paging on through the friend requests shows their first page. */
    @Test
    fun friendRequestArrivingAfterPagingOnShowsTheFirstPage() {
        // Builds friend request push number i; uid is 300 + i and time is 1700000000 + i, so a
        // higher i is a newer request.
        fun apply(i: Int) = "{notif_type=3, type=PRIVATE_APPLY, id=$i, uid=${300 + i}, nickname=U$i, content=hi, time=${1700000000 + i}}"
        // Eleven requests: one page of 10 plus one.
        Screens.deliver((1..11).map(::apply))
        val a = Robolectric.buildActivity(ApplyListActivity::class.java).setup().get()
        // Loading more brings the eleventh, so the screen is past its first page.
        assertTrue(a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
        assertEquals(11, a.friendApplyData.size)
        // Marks the request list as the screen on top, so the new push reaches it.
        Screens.foreground(ApplyListActivity::class.java)
        Screens.deliver(listOf(apply(12)))
        idleFor(100)
        // The list falls back to its first page, newest first: ids 12 down to 3, which is 10 rows.
        assertEquals((12 downTo 3).map { "$it" }, a.friendApplyData.map { it.id })
    }

    /** Issue 22: two black-list rows deleted before the first reply comes both go, and only they. */
    @Test
    fun blackListRowsDeletedBeforeTheFirstReplyAreTheOnesRemoved() {
        // Puts three new users on this user's black list on the server.
        repeat(3) { val b = Screens.signIn("1"); user.call { api.discoverService.addBlackUser(TheRequest().add("black_uid", b.uid)) } }
        val a = Robolectric.buildActivity(BlackFriendsActivity::class.java).setup().get()
        waitFor { a.mFriendsData.size == 3 }
        val uids = a.mFriendsData.map { it.uid!! }
        // Deletes row 0 through the callback that the delete animation calls when it ends.
        a.onItemDeleteAnimationFinished(null, 0)
        // Waits until the server has removed the first user from its black list.
        while (synchronized(store) { store.blacks.any { it.g("black_uid") == uids[0] } }) Thread.sleep(10)
        Thread.sleep(200) // the first reply is on its way to the screen
        // Deletes at index 1 again before the screen has dropped row 0, so index 1 still names the
        // second user.
        a.onItemDeleteAnimationFinished(null, 1)
        // Passes once the second user is off the server list and one row is left on screen.
        waitFor { synchronized(store) { store.blacks.none { it.g("black_uid") == uids[1] } } && a.mFriendsData.size == 1 }
        // The row left must be the third user, so neither delete hit the wrong row.
        assertEquals(listOf(uids[2]), a.mFriendsData.map { it.uid })
    }

    /**
     * Depth-first search: returns `view` itself if it is a `type`, else the first match among its
     * children in order, else null.
     */
    private fun <T : View> firstOf(type: Class<T>, view: View): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstOf(type, view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
