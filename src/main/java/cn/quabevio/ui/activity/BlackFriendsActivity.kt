/*
 * Lists the user's blocked friends, fetched with is_black_user set to 1, in a swipe-and-drag list
 * and lets the user unblock one by swiping it. onCreate builds the swipe menu, registers the
 * listeners, sets up pull-to-refresh and starts the first load. loadData fills mFriendsData on the
 * main thread, and initData either creates the adapter over that same list or redraws it. A swipe
 * delete sends deleteBlackUser and, on code 200, removes the entry from the local database and
 * from mFriendsData.
 */
package cn.quabevio.ui.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.MessageList
import cn.quabevio.ui.adapter.BlackFriendListAdapter
import cn.quabevio.ui.view.slideAndDragListView.Menu
import cn.quabevio.ui.view.slideAndDragListView.MenuItem
import cn.quabevio.ui.view.slideAndDragListView.SlideAndDragListView
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_black_friends.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Acts as its own listener for each list interface it implements; initUiAndListener registers it
 * for all of them except drag-and-drop, which gets null.
 */
class BlackFriendsActivity : BaseActivity(), AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,
  AdapterView.OnItemClickListener, SlideAndDragListView.OnDragDropListener, SlideAndDragListView.OnSlideListener,
  SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnItemDeleteListener,
  SlideAndDragListView.OnItemScrollBackListener {
  /**是否是刷新*/
  var isRefresh: Boolean = false

  /**页码*/
  var page = 0

  /**显示条数*/
  var pageSize = 20

  /**黑名单数据*/
  var mFriendsData = ArrayList<MessageList.MessageBean>()

  /**
   * Null until the first 200 reply with data; it wraps mFriendsData itself, so edits to that list
   * appear after notifyDataSetChanged.
   */
  var mAdapter: BlackFriendListAdapter? = null

  var messageData: MessageList.MessageBean? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_black_friends)

    topbarLeftBtn.setOnClickListener {
      finish()
    }
    titleTextView.text = getString(R.string.setting_block_txt)

    //初始化右滑删除
    initMenu()

    //初始化界面
    initUiAndListener()

    //下拉刷新
    refreshLayout.apply {
      setRefreshHeader(MaterialHeader(this@BlackFriendsActivity))
      //关闭自动加载更多
      setEnableAutoLoadMore(false)
      setOnRefreshListener {
        // The reload starts 2000 ms after the pull, and finishRefresh runs as soon as the request
        // is sent, not when its reply arrives.
        it.layout.postDelayed({
          // isShow = false makes onNext clear the list first, so a refresh replaces the entries
          // instead of appending to them.
          loadData(isShow = false)
          it.finishRefresh()
          it.setNoMoreData(false)
        }, 2000)
      }
    }

    //获取用户黑名单
    loadData(isShow = true)
  }

  /**
   * 右滑删除菜单
   */
  private var mMenu: Menu? = null

  //删除操作实现
  override fun onItemDeleteAnimationFinished(view: View?, position: Int) {
    //删除
    val discoverService = RetrofitFactory.getInstance().discoverService
    // The entry is taken now: another delete or a refresh may move the rows before the reply comes.
    val friend = mFriendsData[position - swipeMenuListView.headerViewsCount]
    discoverService.deleteBlackUser(TheRequest().add("black_uid", friend.uid!!))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(ProgressSubscriber<TheResponse<Any>>(this, isShow = false, listener = object : SubscriberOnNextListener<TheResponse<Any>> {
        override fun onNext(t: TheResponse<Any>) {
          // Any other code leaves the list and the database as they were and shows nothing.
          if (t.code == 200) {
            val dbHandler = DataBaseHandler.getInstance(this@BlackFriendsActivity)
            dbHandler?.removeUserBlackOutInLocalDb(friend.uid!!)
            // remove(friend) matches by equals, so it works whatever index the entry now has.
            mFriendsData.remove(friend)
            mAdapter!!.notifyDataSetChanged()
          }
        }

        override fun onError(message: String) {
          showShortToast(this@BlackFriendsActivity, message)
        }

        override fun onError(message: String, data: Any, code: Int) {
          showShortToast(this@BlackFriendsActivity, message)
        }
      }))
  }

  override fun onDragViewStart(beginPosition: Int) {
    // beginPosition is used as the data index as it is, and pull-to-refresh is switched off so the
    // drag can't start a refresh.
    messageData = mFriendsData[beginPosition]
    refreshLayout.setEnableRefresh(false)
  }

  override fun onDragDropViewMoved(fromPosition: Int, toPosition: Int) {
    // Example: in [a,b,c,d,e], moving 2 to 4 removes c, giving [a,b,d,e], then inserts it at 4,
    // giving [a,b,d,e,c].
    val item = mFriendsData.removeAt(fromPosition)
    mFriendsData.add(toPosition, item)
  }

  override fun onDragViewDown(finalPosition: Int) {
    // Needs messageData set by onDragViewStart; the held entry overwrites whatever sits at
    // finalPosition.
    mFriendsData[finalPosition] = messageData!!
    refreshLayout.setEnableRefresh(false)
  }

  private fun initMenu() {
    val menu = Menu(false)
    mMenu = menu

    // A single red item with white text on the right side, so it is button 0 in onMenuItemClick.
    val item = MenuItem.Builder()
      .setWidth(resources.getDimension(R.dimen.dip_60dp).toInt())
      .setBackground(ColorDrawable(Color.RED))
      .setText(getString(R.string.common_9_txt))
      .setDirection(MenuItem.DIRECTION_RIGHT).setTextColor(Color.WHITE)
      .setTextSize(10)
      .build()
    menu.addItem(item)
  }

  /**
   * 初始化界面
   */
  private fun initUiAndListener() {
    swipeMenuListView.apply {
      setMenu(mMenu)
      setOnScrollListener(this@BlackFriendsActivity)
      setOnDragDropListener(null)
      onItemClickListener = this@BlackFriendsActivity
      setOnSlideListener(this@BlackFriendsActivity)
      setOnMenuItemClickListener(this@BlackFriendsActivity)
      setOnItemDeleteListener(this@BlackFriendsActivity)
      onItemLongClickListener = this@BlackFriendsActivity
      setOnItemScrollBackListener(this@BlackFriendsActivity)
    }
  }

  /**
   * 获取数据
   */
  fun loadData(isShow: Boolean) {
    // page + 1 is sent, so with page at 0 the request asks for the first page of pageSize (20)
    // entries.
    RetrofitFactory.getInstance().chatService
      .getUserFriend(TheRequest()
        .add("page", (page + 1).toString())
        .add("page_size", pageSize.toString())
        .add("is_black_user", "1"))
      .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(ProgressSubscriber<TheResponse<ArrayList<MessageList.MessageBean>>>(this, isShow = false, listener = object : SubscriberOnNextListener<TheResponse<ArrayList<MessageList.MessageBean>>> {
        override fun onNext(t: TheResponse<ArrayList<MessageList.MessageBean>>) {
          if (t.code == 200) {
            val data = t.data
            // In this class only onCreate passes true, so the first load appends to the list.
            if (!isShow) {
              mFriendsData.clear()
            }
            // A 200 reply with null data only shows the common_10_txt toast and leaves the adapter
            // alone.
            if (data != null) {
              mFriendsData.addAll(data)
              initData()
            } else {
              showShortToast(this@BlackFriendsActivity, getString(R.string.common_10_txt))
            }
            isRefresh = false
          }
        }

        override fun onError(message: String) {
          showShortToast(this@BlackFriendsActivity, message)
        }

        override fun onError(message: String, data: Any, code: Int) {
          showShortToast(this@BlackFriendsActivity, message)
        }
      }))
  }

  private fun initData() {
    // The first call with data builds the adapter; later calls only redraw it.
    if (mAdapter == null) {
      mAdapter = BlackFriendListAdapter(this, mFriendsData)
      swipeMenuListView.setMenu(mMenu)
      swipeMenuListView.adapter = mAdapter
    } else {
      mAdapter!!.notifyDataSetChanged()
    }
  }

  override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {

  }

  override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long): Boolean {
    // Returning true consumes the long press.
    return true
  }

  override fun onMenuItemClick(v: View?, itemPosition: Int, buttonPosition: Int, direction: Int): Int {
    // Only the right-side button 0 returns ITEM_DELETE_FROM_BOTTOM_TO_TOP; any other button or
    // direction returns ITEM_NOTHING.
    when (direction) {
      MenuItem.DIRECTION_RIGHT -> {
        when (buttonPosition) {
          0 -> {
            return Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP
          }
          else -> return Menu.ITEM_NOTHING
        }
      }
      else -> return Menu.ITEM_NOTHING
    }
  }

  override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
  }

  override fun onSlideClose(v: View?, menuView: View?, position: Int, direction: Int) {

  }

  override fun onSlideOpen(v: View?, menuView: View?, position: Int, direction: Int) {

  }

  override fun onScrollBackAnimationFinished(view: View?, position: Int) {

  }

  /**
   * The scroll, slide and scroll-back callbacks are empty.
   */
  override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
  }
}
