/*
 * Shows the friends stored in the local database in a pull-to-refresh list, with loading more
 * disabled. Tapping a row returns that friend to the caller as the "friendData" extra with result
 * code 303 and closes the screen.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.MessageList
import cn.quabevio.ui.adapter.FriendListAdapter
import cn.quabevio.ui.view.CustomListView

import kotlinx.android.synthetic.main.activity_friend_list.*

class FriendListActivity : BaseActivity(), CustomListView.OnRefreshListener, AdapterView.OnItemClickListener {

    var adapter: FriendListAdapter? = null
    // The adapter is built on this same list, so clearing or adding to it followed by
    // notifyDataSetChanged updates the rows shown.
    var mFriendsData = ArrayList<MessageList.MessageBean>()
    var pageSize: Int = 20000
    var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_list)
        findViewById<TextView>(R.id.titleTextView).text = this.getString(R.string.common_165_txt)
        findViewById<ImageView>(R.id.topbarLeftBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        listView.setOnRefreshListener(this)
        listView!!.setCanLoadMore(false)
        // The adapter is created once; later loads only change mFriendsData.
        if (adapter == null) {
            adapter = FriendListAdapter(this, mFriendsData)
            listView!!.setAdapter(adapter)
        }

        loadData(true)
        listView!!.setOnItemClickListener(this)
    }

    // isShow true (first load) appends to the list, while false (refresh) clears it first so rows
    // are not doubled. A null or empty result clears the list in either case. onRefreshComplete
    // runs on every path to end the refresh state.
    private fun loadFriends(isShow: Boolean) {
        // 从数据库读取好友列表
        val friendList: ArrayList<MessageList.MessageBean>? = DataBaseHandler.getInstance(this)?.requestFriendsList(this)

        // With no friends, any earlier rows go.
        if (friendList == null || friendList.isEmpty()) {
            mFriendsData.clear()
            initData()
            listView!!.onNoLoadMore()
        } else {
            if (!isShow) {
                mFriendsData.clear()
            }
            mFriendsData.addAll(friendList)
            initData()
        }
        listView!!.onRefreshComplete()
    }


    private fun loadData(isShow: Boolean) {
        loadFriends(isShow)
    }

    private fun initData() {
        adapter!!.notifyDataSetChanged()
    }

    override fun onRefresh() {
        loadData(false)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val intent = Intent()
        // Reads mFriendsData at position - 1, so list position 1 maps to the first friend.
        intent.putExtra("friendData", mFriendsData.get(position - 1))
        this.setResult(303, intent)
        finish()
    }

}
