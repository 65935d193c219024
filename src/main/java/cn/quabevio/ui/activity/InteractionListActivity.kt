/*
 * Shows a paged list of interaction messages from the chat service, with pull-to-refresh and
 * load-more. Opening the screen, a refresh or a load-more calls load(), which requests the current
 * page; a 200 response replaces or extends datas, and initData() then binds or updates the list.
 * The fields page and isLoadMore are shared between the listeners and the response callback, which
 * uses them to decide whether to clear datas and whether to step page back after a failure.
 */
package cn.quabevio.ui.activity

import android.os.Bundle
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.Interaction
import cn.quabevio.ui.adapter.InteractionAdapter
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_interaction_list.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InteractionListActivity : BaseActivity() {
    /**
     * Stays null until the first successful response reaches initData.
     */
    var adapter: InteractionAdapter? = null
    var isLoadMore = false
    var page = 1
    var pageSize = 10
    /**
     * Never reassigned, only cleared and refilled; initData hands this same instance to the
     * adapter.
     */
    var datas = ArrayList<Interaction>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interaction_list)

        topbarLeftBtn.setOnClickListener { finish() }
        titleTextView.text = getString(R.string.common_120_txt)

        refreshLayout.setRefreshHeader(MaterialHeader(this))
        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setOnRefreshListener {
            // Resetting isLoadMore makes the callback replace datas instead of appending to it.
            page = 1
            isLoadMore = false
            load()
            // The spinner closes after a fixed 2000 ms, whether or not the request has finished;
            // setNoMoreData(false) turns load-more back on.
            it.layout.postDelayed({
                it.finishRefresh()
                it.setNoMoreData(false)
            }, 2000)
        }
        refreshLayout.setOnLoadMoreListener {
            // The page moves forward before the request is sent; a failed load-more moves it back,
            // so the next attempt asks for the same page again.
            page += 1
            isLoadMore = true
            load()
            it.layout.postDelayed({
                it.finishLoadMore()
            }, 2000)
        }
        // The first load runs with page 1 and isLoadMore false, so the list starts empty.
        load()

    }

    fun load() {
        // Opening the list marks the locally stored interaction messages as read
        DataBaseHandler.getInstance(this)?.setLocalCommunityInteractiveMessagesHaveRead()
        RetrofitFactory.getInstance().chatService
                .getUserPostMessagesDetail(TheRequest()
                        .add("page", "$page")
                        .add("page_size", "$pageSize"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false,
                        object : SubscriberOnNextListener<TheResponse<ArrayList<Interaction>>> {
                            override fun onNext(results: TheResponse<ArrayList<Interaction>>) {
                                if (results.code == 200) {
                                    // An empty page ("data":[]) arrives as null
                                    val theDatas = results.data ?: ArrayList()
                                    // Example: after scrolling to page 3, a refresh asks for page
                                    // 1, clears datas and holds at most 10 rows; a load-more then
                                    // asks for page 2 and appends to them.
                                    if (!isLoadMore) {
                                        datas.clear()
                                    }
                                    // The list is redrawn after an empty page too, so a
                                    // refresh that returns no rows clears the screen.
                                    if (theDatas.size > 0) {
                                        datas.addAll(theDatas)
                                    }
                                    initData()
                                } else {
                                    showShortToast(results.msg!!)
                                    // A refresh keeps page at 1, since only a load-more moves it.
                                    if (isLoadMore) page -= 1
                                }
                            }

                            override fun onError(message: String) {
                                showShortToast(message)
                                if (isLoadMore) page -= 1
                            }

                            // Both error callbacks show the message and undo a load-more page step
                            // the same way.
                            override fun onError(message: String, data: Any, code: Int) {
                                showShortToast(message)
                                if (isLoadMore) page -= 1
                            }
                        }
                ))
    }

    /**
     * The adapter is built on the first successful load; every later load only tells it that datas
     * changed.
     */
    fun initData() {
        if (adapter == null) {
            adapter = InteractionAdapter(this, datas)
            listView.adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }
}
