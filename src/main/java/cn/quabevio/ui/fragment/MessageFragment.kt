/*
 * Shows the latest chat messages in a swipe-and-drag list, opens a chat for a tapped row and lets
 * a right-side swipe menu delete rows. Each resume rebuilds the menu, requests the first page of
 * messages and registers this fragment for every list callback. The response arrives later on the
 * main thread, replaces mListData, and then either creates the adapter or notifies it. The drag,
 * delete and click callbacks all read and reorder mListData, so its order is what their positions
 * refer to.
 */
package cn.quabevio.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView

import androidx.fragment.app.Fragment

import cn.quabevio.R
import cn.quabevio.entity.MessageList
import cn.quabevio.ui.activity.ChatActivity
import cn.quabevio.ui.adapter.MessageListAdapter
import cn.quabevio.ui.view.slideAndDragListView.Menu
import cn.quabevio.ui.view.slideAndDragListView.MenuItem
import cn.quabevio.ui.view.slideAndDragListView.SlideAndDragListView
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import java.util.ArrayList

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MessageFragment : Fragment,
    AdapterView.OnItemLongClickListener,
    AbsListView.OnScrollListener,
    AdapterView.OnItemClickListener,
    SlideAndDragListView.OnDragDropListener,
    SlideAndDragListView.OnSlideListener,
    SlideAndDragListView.OnMenuItemClickListener,
    SlideAndDragListView.OnItemDeleteListener,
    SlideAndDragListView.OnItemScrollBackListener {
    var mAdapter: MessageListAdapter? = null
    var mListData: ArrayList<MessageList.MessageBean> = ArrayList()
    private var mMenu: Menu? = null
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * With page at 0, loadData asks for page 1 with 20 rows; nothing in this class changes page.
     */
    var pageSize = 20
    var page = 0

    var slideAndDragListView: SlideAndDragListView? = null
    /**
     * Holds the row captured when a drag begins; onDragViewDown writes it back at the drop
     * position.
     */
    var messageData: MessageList.MessageBean? = null

    fun newInstance(param1: String, param2: String): MessageFragment {
        var  fragment = MessageFragment()
        var args = Bundle()
        args.putString("", param1)
        args.putString("", param2)
        fragment.arguments = args
        return fragment
    }

    constructor() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // These reads run only when arguments were supplied; otherwise both params stay null.
            mParam1 = requireArguments().getString("")
            mParam2 = requireArguments().getString("")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The order matters. The menu must exist before initUiAndListener hands it to the list.
        // loadData only starts an asynchronous request, so its rows are applied after this method
        // returns.
        initMenu()
        loadData()
        initUiAndListener()
    }

    fun initMenu() {
        // A new Menu is built on each resume with a single right-side item: width from the
        // dip_60dp dimension, red background and white text of size 10.
        mMenu = Menu(true)
        mMenu!!.addItem(
            MenuItem.Builder().setWidth(
                resources
                    .getDimension(R.dimen.dip_60dp).toInt()
            )
                .setBackground(ColorDrawable(Color.RED))
                .setText(getString(R.string.common_80_txt))
                .setDirection(MenuItem.DIRECTION_RIGHT)
                .setTextColor(Color.WHITE).setTextSize(10).build()
        )
    }

    fun initUiAndListener() {
        // requireView throws when the fragment has no view; onResume runs after onCreateView, so
        // the view exists here. Each line looks the list up again and registers this fragment for
        // one callback type.
        requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView).setMenu(mMenu)
        requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
            .setOnScrollListener(this)
        requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
            .setOnDragDropListener(this)
        requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
            .setOnItemClickListener(this)
        requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
            .setOnSlideListener(this)
        requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
            .setOnMenuItemClickListener(this)
        requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
            .setOnItemDeleteListener(this)
        requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
            .setOnItemLongClickListener(this)
        requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
            .setOnItemScrollBackListener(this)
    }


    override fun onDragViewStart(beginPosition: Int) {
        messageData = mListData.get(beginPosition)
    }

    override fun onDragDropViewMoved(fromPosition: Int, toPosition: Int) {
        // Mirrors the drag in the data, e.g. moving from 2 to 0 turns [a, b, c] into [c, a, b].
        val bean = mListData.removeAt(fromPosition)
        mListData.add(toPosition, bean)
    }

    override fun onDragViewDown(finalPosition: Int) {
        // Throws if no drag start has set messageData.
        mListData.set(finalPosition, messageData!!)
    }

    override fun onItemDeleteAnimationFinished(view: View, position: Int) {
        // Positions here count header views, so those are subtracted: with one header, position 3
        // removes index 2.
        mListData.removeAt(
            position - requireView().findViewById<SlideAndDragListView>(
                R.id.swipeMenuListView
            ).headerViewsCount
        )
        // The !! throws unless a successful load has already run initData and created the adapter.
        mAdapter!!.notifyDataSetChanged()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The tapped row's uid and nickname go to ChatActivity as the uid and name extras.
        startActivity(
            Intent(context, ChatActivity::class.java).putExtra(
                "uid",
                mListData.get(position).uid
            )
                .putExtra("name", mListData.get(position).nickname)
        )
    }

    fun loadData() {
        val theRequest =
            TheRequest()
                .add("page", (page + 1).toString())
                .add("page_size", pageSize.toString())
        // The request runs on the io scheduler, and its callbacks come back on the main thread,
        // where the list and adapter may be touched.
        RetrofitFactory.instance
            .chatService
            .getLatestNews(theRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ProgressSubscriber<TheResponse<MessageList>>(
                    context!!,
                    true,
                    object : SubscriberOnNextListener<TheResponse<MessageList>> {
                        override fun onNext(data: TheResponse<MessageList>) {
                            // Only code 200 with non-null data changes the list. Other codes, a
                            // null payload and both error callbacks leave the shown rows as they
                            // are.
                            if (data.code == 200) {
                                val info: MessageList? = data.data
                                if (info != null) {
                                    // onResume reloads the first page, so it replaces the rows.
                                    mListData.clear()
                                    mListData.addAll(info.message_list)
                                    initData()
                                }
                            }
                        }

                        override fun onError(message: String) {}
                        override fun onError(message: String, data: Any, code: Int) {}
                    }
                ))
    }

    private fun initData() {
        // The first successful load creates the adapter and attaches it with the menu; later loads
        // only notify it that the list was refilled.
        if (mAdapter == null) {
            mAdapter = MessageListAdapter(context!!, mListData)
            requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView).setMenu(mMenu)
            requireView().findViewById<SlideAndDragListView>(R.id.swipeMenuListView)
                .setAdapter(mAdapter)
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        // Returning true consumes the long press, so no further long-click handling runs.
        return true
    }

    override fun onMenuItemClick(v: View, itemPosition: Int, buttonPosition: Int, direction: Int): Int {
        // 只处理右侧菜单的第一个按钮
        if (direction == MenuItem.DIRECTION_RIGHT) {
            // Button 0 is the only item initMenu adds, and it answers with a bottom-to-top delete.
            when (buttonPosition) {
                0 -> return Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP
            }
        }
        return Menu.ITEM_NOTHING
    }

    /**
     * These callbacks are required by the listener interfaces and do nothing.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
    override fun onSlideOpen(view: View, parentView: View, position: Int, direction: Int) {}
    override fun onSlideClose(view: View, parentView: View, position: Int, direction: Int) {}
    override fun onScrollBackAnimationFinished(view: View, position: Int) {}
}
