/*
 * Lists the posts of one community category, fetched page by page from CommunityService and shown
 * through a CategoryAdapter. Pull-to-refresh restarts at page 1 and replaces the list, while
 * scrolling to the end appends the next page. Both paths write into the shared communityList, then
 * initData creates the adapter once and redraws it. The isRefresh and isLoadMore flags keep one
 * request in flight at a time, and every reply or error clears them. Returning from a post detail
 * with a modified result reloads every page shown so far in one request.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.base.LoadMoreScrollListener
import cn.quabevio.entity.Category
import cn.quabevio.ui.adapter.CategoryAdapter
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import cn.quabevio.utils.retrofit.service.CommunityService
import kotlinx.android.synthetic.main.activity_community_type.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@Suppress("CascadeIf", "DEPRECATION")
class CommunityTypeActivity : BaseActivity(), CategoryAdapter.OnRecycleOnItemClickListener {

    /**
     * Created on the first reply by initData, so it stays null until a request reaches onNext.
     */
    private var adapter: CategoryAdapter? = null
    var categoryId: String? = null
    /**
     * Rows shown by the adapter: refresh replies clear it before adding, page replies append to
     * it, and item clicks index into it by position.
     */
    private var communityList : ArrayList<Category> = ArrayList()

    /**
     * Set while a next-page request is pending; together with isRefresh it stops a scroll or a
     * pull from starting a second request.
     */
    var isLoadMore: Boolean = false
    var isRefresh: Boolean = false
    /**
     * Set only by onActivityResult; while true, a loadMore reply leaves currPage unchanged because
     * that request spans several pages.
     */
    var isResult: Boolean = false
    /**
     * Number of the last page loaded successfully, 0 before any reply; the next scroll asks for
     * currPage + 1.
     */
    var currPage: Int = 0
    /**
     * Passed to ProgressSubscriber and cleared only when a reply reaches onNext, so it stays true
     * after errors.
     */
    var isFirst = true
    /**
     * Page requested by loadData; only onRefresh assigns it, and always back to 1.
     */
    var page: Int = 1
    var pageSize: Int = 10


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_type)

        categoryId = intent.getStringExtra("category_id")
        // Without a category id no list can be fetched, so the screen shows a message and closes;
        // the return keeps initView and loadData from running, and loadData and loadMore rely on
        // that when they use categoryId!!.
        if (isEmpty(categoryId)) {

            val error : String = getString(R.string.common_282_txt)
            showShortToast(this, error)
            finish()
            return
        }

        initView()
        loadData()
    }

    private fun initView() {
        titleTextView.text = intent.getStringExtra("title")

        topbarLeftBtn.setOnClickListener {
            finish()
        }

        // Clears any margins the layout gave the refresh view.
        var layoutParams = swipeRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(0, 0, 0, 0)
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addOnScrollListener(object : LoadMoreScrollListener() {
            override fun onLoadMore() {
                // Ignored while any request is pending; isResult is reset so the reply advances
                // currPage, e.g. after the first load currPage is 1 and this asks for page 2.
                if (!isLoadMore && !isRefresh) {
                    isLoadMore = true
                    isResult = false
                    loadMore(currPage + 1, pageSize)
                }
            }

            override fun onScrolled(firstVisibleItem: Int) {

            }
        })

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                if (!isRefresh && !isLoadMore) {
                    isRefresh = true
                    isResult = false
                    // Restarting at page 1 with isRefresh set makes onNext clear the list before
                    // adding the reply.
                    page = 1
                    loadData()
                }else{
                    // The gesture has already shown the spinner and no request will hide it, so it
                    // is hidden here.
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        })
    }

    private fun loadData(){
        val service: CommunityService = RetrofitFactory.getInstance().communityService
        val request = service.categoryLists(TheRequest().add("category_id", this.categoryId!!)
                .add("page", page.toString()).add("page_size", pageSize.toString()))

        request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ProgressSubscriber(this, isFirst, object : SubscriberOnNextListener<TheResponse<ArrayList<Category>>> {
                            // A failed request stops the spinner and clears the flags as a reply does,
                            // so later refreshes and page loads still run.
                            override fun onError(message: String, data: Any, code: Int) {
                                showShortToast(this@CommunityTypeActivity, message)
                                if (isRefresh) swipeRefreshLayout.isRefreshing = false
                                isRefresh = false
                                isLoadMore = false
                            }

                            override fun onNext(t: TheResponse<ArrayList<Category>>) {
                                // 数据处理
                                if (t.code == 200) {
                                    val data = t.data
                                    if (data != null) {
                                        if (isRefresh) {
                                            communityList.clear()
                                        }
                                        communityList.addAll(data)
                                        currPage = page
                                    }
                                } else {
                                    showShortToast(this@CommunityTypeActivity, t.msg!!)
                                }
                                if (isRefresh) {
                                    swipeRefreshLayout .isRefreshing = false
                                }
                                // Flags are cleared and initData runs for every reply, successful
                                // or not, so the adapter exists after the first reply either way.
                                isFirst = false
                                isRefresh = false
                                isLoadMore = false
                                initData()
                            }

                            override fun onError(message: String) {
                                showShortToast(this@CommunityTypeActivity, message)
                                if (isRefresh) swipeRefreshLayout.isRefreshing = false
                                isRefresh = false
                                isLoadMore = false
                            }
                        })

                )
    }

    /**
     * Sends the same request as loadData but with an explicit page number and size; it serves both
     * scrolling and the reload after a post detail returns.
     */
    private fun loadMore(pageNum: Int, pageSize: Int){
        val service: CommunityService = RetrofitFactory.getInstance().communityService
        val request = service.categoryLists(TheRequest().add("category_id", this.categoryId!!)
                .add("page", pageNum.toString()).add("page_size", pageSize.toString()))

        request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ProgressSubscriber(this, isFirst, object : SubscriberOnNextListener<TheResponse<ArrayList<Category>>> {
                            // A failed request stops the spinner and clears the flags as a reply does,
                            // so later refreshes and page loads still run.
                            override fun onError(message: String, data: Any, code: Int) {
                                showShortToast(this@CommunityTypeActivity, message)
                                if (isRefresh) swipeRefreshLayout.isRefreshing = false
                                isRefresh = false
                                isLoadMore = false
                            }

                            override fun onNext(t: TheResponse<ArrayList<Category>>) {
                                if (t.code == 200) {
                                    val data = t.data
                                    if (data != null) {
                                        // Only the reload from onActivityResult sets isRefresh
                                        // here, so the combined pages replace the list instead of
                                        // being appended.
                                        if (isRefresh) {
                                            communityList.clear()
                                        }
                                        communityList.addAll(data)
                                        // A scroll load stores its page number, while the reload
                                        // keeps currPage so the next scroll continues after the
                                        // pages already shown.
                                        if (!isResult)
                                            currPage = pageNum
                                    }
                                } else {
                                    showShortToast(this@CommunityTypeActivity, t.msg!!)
                                }

                                if (isRefresh) {
                                    swipeRefreshLayout .isRefreshing = false
                                }
                                isFirst = false
                                isRefresh = false
                                isLoadMore = false
                                initData()
                            }

                            override fun onError(message: String) {
                                showShortToast(this@CommunityTypeActivity, message)
                                if (isRefresh) swipeRefreshLayout.isRefreshing = false
                                isRefresh = false
                                isLoadMore = false
                            }
                        })

                )

    }

    /**
     * Builds the adapter on the first call, sets this activity as its click listener and attaches
     * it to recyclerView, then redraws it after each reply.
     */
    private fun initData() {
        if (adapter == null) {
            adapter = CategoryAdapter(this, communityList)
            adapter!!.setItemClickListener(this)
            adapter!!.setShowNoData(true)
            adapter!!.setNeedLoadMore(false)
            recyclerView.adapter = adapter
        }
        adapter!!.notifyDataSetChanged()
    }

    /**
     * position indexes communityList directly, so it must match the adapter's row order.
     */
    override fun onAvatarClick(v: View, position: Int) {
        startActivity(Intent(this, PersonDetailActivity::class.java)
                .putExtra(IntentAction.NAME.FRIEND, communityList.get(position).uid)
                .putExtra(IntentAction.NAME.TYPE, "community"))
    }

    override fun OnItemClick(v: View, position: Int) {
        // Started for a result so onActivityResult can reload the list when the post was changed.
        startActivityForResult(Intent(this, PostsDetailActivity::class.java)
                .putExtra("b_uid", communityList.get(position).uid)
                .putExtra("post_id",communityList.get(position).id), IntentAction.CODE.MODIFIER_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IntentAction.CODE.MODIFIER_REQUEST && resultCode == IntentAction.CODE.MODIFIER_RESULT){
            isRefresh = true
            isResult = true
            // Reloads everything shown in one request: with currPage 3 and pageSize 10 it asks for
            // page 1 with size 30, and isRefresh makes the reply replace the list.
            loadMore(page, pageSize * currPage)
        }

    }
}
