package cn.quabevio.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.FriendBean
import cn.quabevio.entity.LikeFriend
import cn.quabevio.ui.adapter.SwipeCardAdatper
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.showUnreadCount
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_find.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 发现: people to meet as cards, one at a time. A fling right or the like button likes the top
 * card, a fling left or the other button passes it, a tap opens the profile where the same choice
 * can be made. Two people who like each other are matched as friends.
 */
class FindActivity : BaseActivity() {

    /**
     * FINDUNREADMESSAGESUIUPDATE must match the action the push service broadcasts, or the unread
     * count only refreshes in onResume.
     */
    companion object {
        /** Sent by the push service when a message arrives, to refresh the unread count. */
        const val FINDUNREADMESSAGESUIUPDATE = "action.findUnreadMessagesUIUpdate"
        /** PersonDetailActivity answers a "find" profile with this code and an "isLike" extra. */
        private const val DETAIL_CODE = 1003
    }

    /**
     * The item at index 0 is always the card on screen; like() and openDetail() both act on it.
     */
    private var adapter: SwipeCardAdatper? = null

    private val unreadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = updateUnread()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find)
        topbarLeftBtn.setOnClickListener { finish() }
        messageBtn.setOnClickListener { startActivity(Intent(this, MessageActivity::class.java)) }
        adapter = SwipeCardAdatper(this)
        likeBtn.setOnClickListener { like("1") }
        unlikeBtn.setOnClickListener { like("0") }
        // onDown returns true so the detector keeps receiving the gesture; otherwise the tap and
        // fling callbacks never fire.
        val detector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent) = true

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                openDetail()
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Only the sign of velocityX counts, so a mostly vertical fling still likes or
                // passes, and a velocity of exactly 0 passes.
                like(if (velocityX > 0) "1" else "0")
                return true
            }
        })
        cardContainer.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(unreadReceiver, IntentFilter(FINDUNREADMESSAGESUIUPDATE))
        loadData()
    }

    override fun onResume() {
        super.onResume()
        updateUnread()
    }

    override fun onDestroy() {
        unregisterReceiver(unreadReceiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must be DETAIL_CODE. Without an "isLike" extra nothing is sent, and the
        // choice applies to the current top card.
        if (requestCode == DETAIL_CODE && resultCode == DETAIL_CODE) like(data?.getStringExtra("isLike") ?: return)
    }

    private fun updateUnread() {
        // Shows 0 when there is no database instance.
        unreadTextView.showUnreadCount(DataBaseHandler.getInstance(this)?.getUserAllUnreadNotifFromLocalDb() ?: 0)
    }

    /**
     * The next people not yet liked or passed; the first page is always new ones.
     */
    private fun loadData() {
        // Always asks for page 1 with 10 entries. The answer is appended to whatever cards remain.
        RetrofitFactory.getInstance().discoverService.getFindFriends(TheRequest().add("page", "1").add("page_size", "10"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<ArrayList<FriendBean>>> {
                    override fun onNext(t: TheResponse<ArrayList<FriendBean>>) {
                        if (t.code == 200) {
                            // Null data adds nothing, but the top card is still redrawn.
                            t.data?.let { adapter!!.itemDatas.addAll(it) }
                            showCard()
                        } else showShortToast(this@FindActivity, t.msg!!)
                    }

                    override fun onError(message: String) = showShortToast(this@FindActivity, message)

                    override fun onError(message: String, data: Any, code: Int) = showShortToast(this@FindActivity, message)
                }))
    }

    /**
     * At most one card view is in the container, and it stays empty when the list is empty.
     */
    private fun showCard() {
        cardContainer.removeAllViews()
        if (adapter!!.count > 0) cardContainer.addView(adapter!!.getView(0, null, cardContainer))
    }

    private fun openDetail() {
        val card = adapter!!.getItem(0) ?: return
        startActivityForResult(Intent(this, PersonDetailActivity::class.java)
                .putExtra(IntentAction.NAME.FRIEND, card.uid).putExtra(IntentAction.NAME.TYPE, "find"), DETAIL_CODE)
    }

    /**
     * Likes ("1") or passes ("0") the top card. The answer holds the other person when the like
     * is mutual.
     */
    private fun like(type: String) {
        // The card is captured now, so the reply removes this person even if the list changed in
        // the meantime.
        val card = adapter!!.getItem(0) ?: return
        RetrofitFactory.getInstance().discoverService.likeFriend(TheRequest().add("m_uid", card.uid).add("type", type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<LikeFriend>> {
                    override fun onNext(t: TheResponse<LikeFriend>) {
                        if (t.code == 200) {
                            // Non-null data means the like was mutual, so the friend list is
                            // synced to pick up the new friend.
                            if (t.data != null) {
                                showShortToast(this@FindActivity, getString(R.string.common_200_txt))
                                DataBaseHandler.getInstance(this@FindActivity)?.syncUserFriendListsInLocalDb(this@FindActivity)
                            }
                            // The card leaves the list only on success; on an error it stays on
                            // top and the choice can be made again.
                            adapter!!.itemDatas.remove(card)
                            // An empty list fetches the next batch instead of showing a blank
                            // container.
                            if (adapter!!.count == 0) loadData() else showCard()
                        } else showShortToast(this@FindActivity, t.msg!!)
                    }

                    override fun onError(message: String) = showShortToast(this@FindActivity, message)

                    override fun onError(message: String, data: Any, code: Int) = showShortToast(this@FindActivity, message)
                }))
    }
}
