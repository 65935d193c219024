/*
 * Shows a swipeable list that switches between a message view (latest chats plus the newest friend
 * request, interaction and system notice entries) and a friend list, all read from the local
 * database. loadData fills mMessageData or mFriendsData, depending on the checked radio button,
 * and reloadUIData copies that set into mListData, the list given to the adapter, sorted by
 * itemType. loadData runs in onStart, when the radio selection changes, on pull-to-refresh and on
 * each MESSAGESUIUPDATE broadcast. Swiping a row reveals a delete button; when the delete
 * animation ends, the entry is removed on the server, in the local database and from the lists.
 */
package cn.quabevio.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.MessageList.MessageBean
import cn.quabevio.entity.UserFriend.UserFriendLists
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.ui.adapter.MessageListAdapter
import cn.quabevio.ui.view.slideAndDragListView.Menu
import cn.quabevio.ui.view.slideAndDragListView.MenuItem
import cn.quabevio.ui.view.slideAndDragListView.SlideAndDragListView
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import com.scwang.smartrefresh.header.MaterialHeader

import java.util.concurrent.locks.ReentrantLock

import kotlinx.android.synthetic.main.activity_message.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The activity is its own listener for every callback of the list view, so all list events arrive
 * in the methods below.
 */
class MessageActivity : BaseActivity(), AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SlideAndDragListView.OnDragDropListener, SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnItemDeleteListener, SlideAndDragListView.OnItemScrollBackListener {
    /**
     * Request code used when opening InteractionListActivity; onActivityResult only forwards to
     * super, so the result is not handled here.
     */
    private var interactionRequestCode = 0
    /**
     * Set by the radio listener and read by onItemDeleteAnimationFinished; loadData and
     * reloadUIData ignore it and read the radio group directly through a local of the same name.
     */
    var isFriend = false
    var isRefresh = false
    var mAdapter: MessageListAdapter? = null
    private var mMenu: Menu? = null
    private var mMenu2: Menu? = null
    /**
     * Holds the row captured when a drag starts, so it can be written back when the drag ends.
     */
    var messageData: MessageBean? = null
    /**
     * Held around each structural change to the three data lists below.
     */
    private val lock = ReentrantLock()
    var menuList: MutableList<Menu> = ArrayList()
    /**
     * This same list instance is handed to MessageListAdapter, so changes to it show up after
     * notifyDataSetChanged.
     */
    var mListData: ArrayList<MessageBean> = ArrayList() //列表总数据
    var mMessageData: ArrayList<MessageBean> = ArrayList() //列表消息栏数据
    var mFriendsData: ArrayList<MessageBean> = ArrayList() //列表好友数据
    var page = 1
    var friendPage = 1
    var pageSize = 10
    var isFirst = true

    companion object {
        /**
         * Broadcast action; every intent carrying it makes the receiver reload the list.
         */
        const val MESSAGESUIUPDATE = "messageUIUpdate"
    }

    /**
     * 实例化
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //动态改变单选按钮的颜色
        val myGrad = ContextCompat.getDrawable(getContext(), R.drawable.radio_selected) as GradientDrawable
        // Runs before super.onCreate and changes the selected-radio drawable's color: red when the
        // stored "sex" field is "2", blue otherwise.
        if (getLocalUserInfoField("sex") == "2") myGrad.setColor(ContextCompat.getColor(getContext(), R.color.homeRed)) else myGrad.setColor(ContextCompat.getColor(getContext(), R.color.homeBlue))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        //初始化标题
        topbarLeftBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                finish()
            }
        })
        // initMenu must run before initUiAndListener, because that method hands menuList to the
        // list view.
        initMenu()
        initUiAndListener()
        //好友列表和消息的切换
        radioGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            if (checkedId == messageRadio.id) isFriend = false
            if (checkedId == friendsRadio.id) isFriend = true
            // Each switch between the two tabs reloads from the database and rebuilds the shown
            // list.
            loadData()
        })

        //添加好友
        topbarRightBtn.setOnClickListener {
            startActivity(Intent(this@MessageActivity, SearchFriendsActivity::class.java))
        }

        //SmartRefreshLayout
        refreshLayout.setRefreshHeader(MaterialHeader(this))
        // Only pull-down refresh is offered; loading more pages is turned off.
        refreshLayout.setEnableLoadMore(false)
        // Pull-to-refresh resets both page counters, reloads synchronously from the database, and
        // then ends the refresh animation in a runnable posted 1 ms later, clearing the
        // no-more-data flag.
        refreshLayout.setOnRefreshListener { refreshLayout ->
            page = 1
            friendPage = 1
            loadData()
            refreshLayout.getLayout().postDelayed({
                refreshLayout.finishRefresh()
                refreshLayout.setNoMoreData(false)
            }, 1)
        }
        val filter = IntentFilter()
        filter.addAction(MESSAGESUIUPDATE)
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the
        // activity's whole lifetime.
        registerReceiver(reloadMessageUISignal, filter)
        // Result code 0 is the value of Activity.RESULT_CANCELED.
        setResult(0)
    }

    /**
     * menuList holds two menus: index 0 has one 60dp red button on the right with white text, and
     * index 1 has no buttons.
     */
    private fun initMenu() {
        mMenu = Menu(true, 0)
        mMenu!!.addItem(MenuItem.Builder().setWidth(resources.getDimension(R.dimen.dip_60dp).toInt())
                .setBackground(ColorDrawable(Color.RED))
                .setText(getString(R.string.common_80_txt))
                .setDirection(MenuItem.DIRECTION_RIGHT)
                .setTextColor(Color.WHITE).setTextSize(10)
                .build())
        mMenu2 = Menu(false, 1)
        menuList.add(mMenu!!)
        menuList.add(mMenu2!!)
    }

    /**
     * 初始化UI以及其监听器
     */
    private fun initUiAndListener() {

        //划动列表
        swipeMenuListView.setMenu(menuList) //设置菜单项
        swipeMenuListView.setOnScrollListener(this) //设置滚动监听
        // Passing null registers no drag handler from this method, so the onDrag* callbacks below
        // are not wired up here.
        swipeMenuListView.setOnDragDropListener(null) // 不设置长按拖拽监听
        swipeMenuListView.onItemClickListener = this //条目点击监听
        swipeMenuListView.setOnSlideListener(this) //设置开关监听
        swipeMenuListView.setOnMenuItemClickListener(this) //设置菜单项点击监听
        swipeMenuListView.setOnItemDeleteListener(this) //设置条目删除监听
        swipeMenuListView.onItemLongClickListener = this //设置长按监听
        swipeMenuListView.setOnItemScrollBackListener(this) //划动后返回原位 监听
        // The adapter is created only once, on the shared mListData.
        if (mAdapter == null) {
            mAdapter = MessageListAdapter(this, mListData)
            swipeMenuListView.setMenu(menuList) //设置菜单项
            swipeMenuListView.adapter = mAdapter
        }
    }

    /**
     * 长按拖拽监听
     */
    override fun onDragViewStart(beginPosition: Int) {
        // Takes the row being dragged and turns off refresh, so a pull gesture cannot fire in the
        // middle of a drag.
        messageData = mListData[beginPosition]
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
    }

    /**
     * 长按拖拽监听
     */
    override fun onDragDropViewMoved(fromPosition: Int, toPosition: Int) {
        // Moves the item in place; for example, with [A,B,C,D], moving 1 to 3 removes B to give
        // [A,C,D] and then inserts it at 3 to give [A,C,D,B].
        val item = mListData.removeAt(fromPosition)
        mListData.add(toPosition, item)
    }

    /**
     * 长按拖拽监听
     */
    override fun onDragViewDown(finalPosition: Int) {
        // Writes the captured row into the final slot and turns refresh and load-more back on.
        mListData[finalPosition] = messageData!!
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
    }

    /**
     * 点击监听
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Chooses the target screen from the row's itemType; a type not listed here does nothing.
        val itemType = mListData[position].itemType
        if (itemType == App.ENotifType_Friend_Add) {
            startActivity(Intent(this@MessageActivity, ApplyListActivity::class.java))
        } else if (itemType == App.ENotifType_Community) {
            // Only the interaction list is opened for a result, using interactionRequestCode.
            startActivityForResult(Intent(this@MessageActivity, InteractionListActivity::class.java), interactionRequestCode)
        } else if (itemType == App.ENotifType_System) {
            startActivity(Intent(this@MessageActivity, SystemNoticeListActivity::class.java))
        } else if (itemType == App.ENotifType_Chat) {
            startActivity(Intent(this@MessageActivity, ChatActivity::class.java)
                    .putExtra("uid", mListData[position].uid)
                    .putExtra("name", mListData[position].nickname)
                    .putExtra("deviceName", mListData[position].deviceName)
                    .putExtra("img_top", mListData[position].img_top)
                    .putExtra("sex", mListData[position].sex)
            )
        } else if (itemType == App.ENotifType_FriendLists) {
            var deviceName: String? = mListData[position].deviceName
            // A null device name is sent to the detail screen as an empty string.
            if (deviceName == null) deviceName = ""
            startActivity(Intent(this@MessageActivity, PersonDetailActivity::class.java)
                    .putExtra(IntentAction.NAME.FRIEND, mListData[position].uid)
                    .putExtra(IntentAction.NAME.TYPE, "message")
                    .putExtra("deviceName", deviceName)
                    .putExtra("img_top", mListData[position].img_top)
                    .putExtra("sex", mListData[position].sex))
        }
    }

    /**
     * 条目删除监听
     */
    override fun onItemDeleteAnimationFinished(view: View, position: Int) {
        // In friend mode, a delete removes the friendship on the server first; the rows are
        // removed only after a successful reply.
        if (isFriend) {
            // Stale or out-of-range positions are ignored.
            if (position >= mFriendsData.size || mFriendsData.isEmpty()) {
                return
            }
            RetrofitFactory.getInstance().discoverService.deleteFriend(TheRequest().add("m_uid", mFriendsData[position].uid!!))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ProgressSubscriber<TheResponse<UserFriendLists> >(this, false, object : SubscriberOnNextListener<  TheResponse<UserFriendLists> > {
                        override  fun onNext(response: TheResponse<UserFriendLists>) {
                            // Only a 200 reply carrying data counts as success: the returned
                            // friend list is saved locally, and then the row is dropped from both
                            // lists, offset by the list's header view count.
                            if (response.code == 200) {
                                val data = response.data
                                if (data != null) {
                                    DataBaseHandler.getInstance(this@MessageActivity)?.saveUserFriendListsInLocalDb(data)
                                    lock.lock()
                                    mFriendsData.removeAt(position - swipeMenuListView.headerViewsCount)
                                    mListData.removeAt(position - swipeMenuListView.headerViewsCount)
                                    lock.unlock()
                                    mAdapter?.notifyDataSetChanged()
                                }
                            }
                        }

                        // Failures only show a toast, and the row stays in the list.
                        override fun onError(message: String) {
                            showShortToast(this@MessageActivity, message)
                        }

                        override fun onError(message: String, data: Any, code: Int) {
                            showShortToast(this@MessageActivity, message)
                        }
                    }))
            return
        }
        // In message mode, the same bounds check applies before any delete starts.
        if (position >= mMessageData.size || mMessageData.isEmpty()) {
            return
        }
        // The server delete is started and all of its outcomes are ignored; the local removal
        // below does not wait for it.
        RetrofitFactory.getInstance().discoverService.deleteMessage(TheRequest().add("id", mMessageData[position].id!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber<TheResponse<Any>>(this, false, object : SubscriberOnNextListener< TheResponse<Any>> {
                    override fun onNext(response: TheResponse<Any>) {}

                    override fun onError(message: String) {}
                    override fun onError(message: String, data: Any, code: Int) {}
                }))
        // Removes the stored chat history for that row's uid, then drops the row from both lists.
        DataBaseHandler.getInstance(this)?.deleteLocalChatMessage(mMessageData[position].uid!!)
        lock.lock()
        mMessageData.removeAt(position - swipeMenuListView.headerViewsCount)
        mListData.removeAt(position - swipeMenuListView.headerViewsCount)
        lock.unlock()
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * 划动后返回原位 监听
     */
    override fun onScrollBackAnimationFinished(view: View, position: Int) {
        // Shows the row position in a toast when a swiped row slides back.
        showShortToast(this, "onScrollBackAnimationFinished:$position")
    }

    /**
     * Reads the mode from the radio group, refills the matching data set from the database, then
     * rebuilds the shown list.
     */
    fun loadData() {
        val isFriend = radioGroup.checkedRadioButtonId == friendsRadio.id
        val isMessage = radioGroup.checkedRadioButtonId == messageRadio.id
        if (isFriend) loadFriends() //加载好友数据
        if (isMessage) { //加载消息数据
            // Chats load first; each of the next three loaders moves its single entry to the
            // front, though reloadUIData's sort fixes the final order.
            loadChatMessage()
            loadApplyFriend()
            loadInteraction()
            loadSystemNotice()
        }
        reloadUIData()
    }

    private fun loadFriends() {
        // The old friend list is cleared only when the database returns a list; a null result
        // keeps the previous friends.
        val list: List<MessageBean>? = DataBaseHandler.getInstance(this@MessageActivity)?.requestFriendsList(this)
        if (list != null) {
            mFriendsData.clear()
            for (j in list.indices) {
                val item = list[j]
                // Every friend row is marked as a friend and typed ENotifType_FriendLists, which
                // onItemClick uses to open the person detail screen.
                item.isFriend = true
                item.itemType = App.ENotifType_FriendLists
                lock.lock()
                mFriendsData.add(item)
                lock.unlock()
            }
        }
    }

    private fun loadChatMessage() {
        val list: List<MessageBean>? = DataBaseHandler.getInstance(this)?.requestUserLatestChatMessages()
        // Always cleared first, so a null database handle or a null result leaves no chat rows.
        mMessageData.clear()
        if (list != null) mMessageData.addAll(list)
    }

    private fun loadApplyFriend() {
        val messageBean: MessageBean? = DataBaseHandler.getInstance(this)?.requestUserLatestFriendRequestMessages()
        if (messageBean != null) {
            // Removing an equal entry before inserting at index 0 keeps repeated loads from adding
            // the entry twice.
            mMessageData.remove(messageBean)
            mMessageData.add(0, messageBean)
        }
    }

    private fun loadSystemNotice() {
        val messageBean: MessageBean? = DataBaseHandler.getInstance(this)?.requestSystemLatestMessages()
        if (messageBean != null) {
            mMessageData.remove(messageBean)
            mMessageData.add(0, messageBean)
        }
    }

    private fun loadInteraction() {
        val messageBean: MessageBean? = DataBaseHandler.getInstance(this)?.getUserLatestPostMessages()
        if (messageBean != null) {
            // Flagged before it is inserted, so the adapter can tell the interaction summary
            // apart.
            messageBean.isInteraction = true
            mMessageData.remove(messageBean)
            mMessageData.add(0, messageBean)
        }
    }

    private fun reloadUIData() {
        val isFriend = radioGroup.checkedRadioButtonId == friendsRadio.id
        val isMessage = radioGroup.checkedRadioButtonId == messageRadio.id
        if (isFriend) {
            // The shown list is replaced only when its contents differ; for example, [A,B] against
            // a friend set of [B,A] is left as it is, while a friend set of [A,B,C] fails the size
            // check and replaces it.
            if (!mListData.containsAll(mFriendsData) || mListData.size != mFriendsData.size) {
                mListData.clear()
                lock.lock()
                mListData.addAll(mFriendsData)
                lock.unlock()
            }
        }
        if (isMessage) {
            if (!mListData.containsAll(mMessageData) || mListData.size != mMessageData.size) {
                mListData.clear()
                lock.lock()
                mListData.addAll(mMessageData)
                lock.unlock()
            }
        }
        // sortBy is stable and ascending, so rows group by itemType and keep their insertion order
        // within a type; lists of zero or one row are not sorted.
        if (mListData.size > 1) mListData.sortBy { it.itemType }
        mAdapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(reloadMessageUISignal)
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the activity becomes visible, so returning from the chat or detail
        // screens shows fresh data.
        loadData() //加载数据
        Log.e("MessageActivity", "onStart")
    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        // Returning true consumes the long press, so no click is sent for that gesture.
        return true
    }

    override fun onMenuItemClick(v: View, itemPosition: Int, buttonPosition: Int, direction: Int): Int {
        // 方向为 -1 的菜单中第一个按钮返回 2，其余返回 0
        if (direction == MenuItem.DIRECTION_RIGHT) {
            // Button 0 on the right is the single red button built in initMenu.
            when (buttonPosition) {
                0 -> return Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP
            }
        }
        // Every other button or direction leaves the row unchanged.
        return Menu.ITEM_NOTHING
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

    override fun onSlideOpen(view: View, parentView: View, position: Int, direction: Int) {}

    override fun onSlideClose(view: View, parentView: View, position: Int, direction: Int) {}

    /**
     * Created with the activity; as an inner class, it can call loadData on this instance.
     */
    var reloadMessageUISignal: UpdateMessageListBroadcastReceiver = UpdateMessageListBroadcastReceiver()

    inner class UpdateMessageListBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The receiver is registered without a handler, so this runs on the main thread; it
            // sets the refresh flag and reloads the list.
            isRefresh = true
            loadData()
        }
    }
}
