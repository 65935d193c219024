/*
 * Lists incoming friend requests from the local database page by page and lets the user accept,
 * ignore or refuse each one. Pull-to-refresh and an APPLYFRIENDSUIUPDATE broadcast reset page to 1
 * and replace the list, while load-more moves to the next page and appends. Every load goes
 * through loadData, which fills friendApplyData, the same list the adapter holds. Adapter button
 * taps reach updateApply, which sends the decision to the server and, on code 200, marks the row,
 * stores it locally and, on acceptance, resyncs the friend list.
 */
package cn.quabevio.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.ApplyData
import cn.quabevio.ui.adapter.ApplyListAdapter
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_apply_list.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ApplyListActivity : BaseActivity(), ApplyListAdapter.OnButtonClickListener {

    /**
     * Created once in onCreate. Later code force-unwraps it, so loadData and updateApply must run
     * only after onCreate has set it.
     */
    var mAdapter: ApplyListAdapter? = null

    /**
     * 1-based page number passed to the database query. It is reset to 1 on refresh or broadcast
     * and raised by one on load-more.
     */
    var page = 1
    var pageSize = 10

    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    var friendApplyData: MutableList<ApplyData.ApplyList> = mutableListOf()
    /**
     * A single instance is kept so the object registered in onCreate is the same one unregistered
     * in onDestroy.
     */
    var reloadApplyFriendUISignal: UpdateMessageListBroadcastReceiver = UpdateMessageListBroadcastReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_list)

        titleTextView.text = getString(R.string.common_119_txt)

        topbarLeftBtn.setOnClickListener {
            finish()
        }

        refreshLayout.setRefreshHeader(MaterialHeader(this))
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setEnableScrollContentWhenLoaded(true)
        refreshLayout.setEnableScrollContentWhenRefreshed(true)

        refreshLayout.setOnRefreshListener { refreshLayout ->
            page = 1
            loadData(true)
            // loadData has already run synchronously, so the 1 ms delay only ends the animation.
            // Clearing the no-more-data flag lets load-more work again after a reset.
            refreshLayout.layout.postDelayed(
                { refreshLayout.finishRefresh(); refreshLayout.setNoMoreData(false) },
                1
            )
        }

        // Moves to the next page and appends it. For example, with pageSize 10 the second
        // load-more asks the database for page 3 of size 10.
        refreshLayout.setOnLoadMoreListener { refreshLayout ->
            page++
            loadData(false)
            refreshLayout.layout.postDelayed(
                { refreshLayout.finishLoadMore() },
                1
            )
        }


        if (mAdapter == null) {
            mAdapter = ApplyListAdapter(this, friendApplyData as ArrayList<ApplyData.ApplyList>)
            mAdapter!!.setOnButtonClickListener(this)
            listview.adapter = mAdapter
        }
        loadData(true)

        val intentFilterReceiveMessage = IntentFilter()
        intentFilterReceiveMessage.addAction(APPLYFRIENDSUIUPDATE)
        registerReceiver(reloadApplyFriendUISignal, intentFilterReceiveMessage)

    }


    companion object {
        const val APPLYFRIENDSUIUPDATE = "action.updateApplyList"
    }


    /**
     * Reads one page of requests for the current page and pageSize. When isNeedClearData is true
     * the old rows are dropped first, otherwise the page is appended after them.
     */
    private fun loadData(isNeedClearData: Boolean) {
        val friendApplyData:List<ApplyData.ApplyList>? = DataBaseHandler.getInstance(this)?.
            getUserFriendRequestMessagesDetailPage(this@ApplyListActivity, page, pageSize)
        if (isNeedClearData) {
            this.friendApplyData.clear()
        }
        this.friendApplyData.addAll(friendApplyData!!)
        mAdapter!!.notifyDataSetChanged()
    }


    /**
     * accept is one of the App friend-add content type codes converted to Int. position must still
     * point at the same row when the response arrives, because the row is looked up by index at
     * that point.
     */
    private fun updateApply(id: String?, accept: Int, position: Int) {
        RetrofitFactory.getInstance().chatService
            .setFriendApply(TheRequest().add("id", id!!).add("accept", accept.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ProgressSubscriber(
                    this,
                    false,
                    object : SubscriberOnNextListener<TheResponse<Any>> {
                        override fun onNext(t: TheResponse<Any>) {
                            if (t.code == 200) {
                                // Updates the in-memory row so the adapter can show the decision
                                // without reloading from the database.
                                friendApplyData[position].setAccept(accept)
                                mAdapter!!.notifyDataSetChanged()
                                val instance = DataBaseHandler.getInstance(this@ApplyListActivity)
                                instance?.setLocalFriendAddCommand(id, accept.toString())
                                // Only acceptance adds a friend, so only then is the local friend
                                // list resynced.
                                if (accept == App.ENotifFriendAddContentType_Agree.toInt() && instance != null) {
                                    instance.syncUserFriendListsInLocalDb(this@ApplyListActivity)
                                }
                            } else {
                                showShortToast(this@ApplyListActivity, t.msg!!)
                            }
                        }

                        override fun onError(message: String) {
                            showShortToast(this@ApplyListActivity, message)
                        }

                        override fun onError(message: String, data: Any, code: Int) {
                            showShortToast(this@ApplyListActivity, message)
                        }
                    })
            )
    }


    private fun initData(list: List<ApplyData.ApplyList>, isNeedClearData: Boolean) {
        if (isNeedClearData) {
            friendApplyData.clear()
        }
        friendApplyData.addAll(list)
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Sends the Agree code. onOverlookClick and onRejectClick below differ only in the code they
     * send.
     */
    override fun onPassClick(position: Int) {
        updateApply(
            friendApplyData[position].id,
            App.ENotifFriendAddContentType_Agree.toInt(),
            position
        )
    }

    override fun onOverlookClick(position: Int) {
        updateApply(
            friendApplyData[position].id,
            App.ENotifFriendAddContentType_Ignore.toInt(),
            position
        )
    }

    override fun onRejectClick(position: Int) {
        updateApply(
            friendApplyData[position].id,
            App.ENotifFriendAddContentType_Refuse.toInt(),
            position
        )
    }


    /**
     * Any broadcast with this action reloads page 1 and replaces the list. The intent's contents
     * are not read.
     */
    inner class UpdateMessageListBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            page = 1
            loadData(true)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(reloadApplyFriendUISignal)
    }

}
