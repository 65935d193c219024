/*
 * Shows a paged feed of posts in one of two modes chosen by an intent extra: a community mode,
 * whose first list row is a header holding filtered banners and post categories followed by posts,
 * and a my-moments mode listing the user's own posts. Every request appends to the shared
 * communityList, and initData builds the adapter on the first result and afterwards only notifies
 * it. The isRefresh and isLoadMore flags let only one load run at a time, and currPage records the
 * last page loaded. Likes are applied to the local list, while deletes and results from post
 * screens reload the list from page 1.
 */
package cn.quabevio.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.base.LoadMoreScrollListener
import cn.quabevio.entity.CommunityBean
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.ui.adapter.CommunityAdapter
import cn.quabevio.ui.view.CommonDialog
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import kotlinx.android.synthetic.main.activity_community.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Acts as the adapter's listener for row, like, delete, avatar, banner and category clicks, and
 * each click handler indexes communityList directly with the position it is given.
 */
class CommunityActivity : BaseActivity(), CommunityAdapter.OnRecycleOnItemClickListener, CommunityAdapter.OnHeaderClickListener {

    /**
     * Created lazily by initData on the first result, then reused for every later notify.
     */
    private var adapter: CommunityAdapter? = null
    /**
     * In community mode index 0 holds the header bean (banner and postsType) once either header
     * request succeeds, and posts follow it; in my-moments mode it holds posts only.
     */
    private var communityList = ArrayList<CommunityBean>()
    /**
     * True while a scroll-triggered page load is running; onLoadMore and the refresh listener both
     * refuse to start while it is set.
     */
    var isLoadMore: Boolean = false
    /**
     * Passed to ProgressSubscriber by loadMore and cleared after any completed list response.
     */
    var isFirst: Boolean = true
    /**
     * The page that first loads and refreshes request; it is only ever set to 1.
     */
    var page = 1
    var pageSize = 10
    /**
     * Number of the last page appended, 0 before any load; the next scroll load asks for currPage
     * + 1.
     */
    var currPage = 0
    /**
     * True while a pull-to-refresh or a reload after a result is running, so success handlers
     * replace the list instead of appending and stop the spinner.
     */
    var isRefresh: Boolean = false
    /**
     * Set for reloads started by onActivityResult and cleared by the scroll and refresh triggers;
     * while set, loadMore does not overwrite currPage.
     */
    var isResult: Boolean = false
    /**
     * Read only when the adapter is first built; loadUserList sets it before calling initData, so
     * a list built in my-moments mode gets true.
     */
    var isMyState: Boolean = false
    var activityType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community)
        // A missing extra falls back to IntentAction.VALUE.EMPTY; a type matching neither mode
        // gets a blank title and starts no load.
        activityType = intent.getStringExtra(IntentAction.NAME.ACTIVITY_TYPE) ?: IntentAction.VALUE.EMPTY
        initView()
    }

    private fun initView() {
        // Each branch starts that mode's first load and ends with the title string, which becomes
        // the when's value.
        titleTextView.text = when (activityType) {
            IntentAction.VALUE.ACTIVITY_COMMUNITY -> {
                // Community mode sets the post button image and loads header plus first page
                // through loadData.
                topbarRightBtn.setImageResource(R.mipmap.post_btn)
                loadData()
                getString(R.string.common_63_txt)
            }
            IntentAction.VALUE.ACTIVITY_MY_MOMENTS -> {
                // My-moments mode has no header, so it requests page 1 of the user's posts
                // directly.
                loadUserList(page, pageSize)
                getString(R.string.common_48_txt)
            }
            else -> ""
        }

        topbarLeftBtn.setOnClickListener { finish() }
        // Opened for a result; onActivityResult reloads the list when the post screen reports
        // MODIFIER_RESULT.
        topbarRightLayout.setOnClickListener {
            startActivityForResult(Intent(this, PostActivity::class.java),
                    IntentAction.CODE.MODIFIER_REQUEST)
        }
        // Only the stored value "0" hides the post button; any other value shows it, in either
        // mode.
        if (getLocalUserInfoField("isPostPermit") == "0") {
            topbarRightLayout.visibility = View.GONE
        } else {
            topbarRightLayout.visibility = View.VISIBLE
        }
        val lp = swipeRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMargins(0, 0, 0, 0)
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)

        // Page loads start when the list is scrolled to its end, and only when no other load or
        // refresh is running.
        recyclerView.addOnScrollListener(object : LoadMoreScrollListener() {
            override fun onLoadMore() {
                if (!isLoadMore && !isRefresh) {
                    isLoadMore = true
                    isResult = false
                    when (activityType) {
                        // Community mode does not check for a last page and always asks for the
                        // next page number.
                        IntentAction.VALUE.ACTIVITY_COMMUNITY -> loadMore(currPage + 1, pageSize)
                        IntentAction.VALUE.ACTIVITY_MY_MOMENTS -> {
                            // In my-moments mode, a list of full pages (pageSize for each page
                            // loaded so far) is taken as a sign that more may follow.
                            if (communityList.size == pageSize * currPage) {
                                // With pageSize 10 and currPage 2, a list of 20 asks for page 3,
                                // while a list of 17 clears isLoadMore and asks for nothing.
                                loadUserList(currPage + 1, pageSize)
                            } else isLoadMore = false
                        }
                    }
                }
            }

            override fun onScrolled(firstCompletelyVisibleItemPosition: Int) {}
        })

        // A refresh is ignored while another load runs; otherwise it restarts from page 1.
        swipeRefreshLayout.setOnRefreshListener {
            if (!isRefresh && !isLoadMore) {
                isRefresh = true
                isResult = false
                page = 1
                when (activityType) {
                    // A list left empty by a failed first load has no header yet: the whole page loads again.
                    IntentAction.VALUE.ACTIVITY_COMMUNITY -> if (communityList.isEmpty()) loadData() else loadMore(page, pageSize)
                    IntentAction.VALUE.ACTIVITY_MY_MOMENTS -> {
                        // My moments clears at once because loadUserList only appends; community
                        // mode instead clears inside loadMore's success, so old rows stay visible
                        // until new ones arrive.
                        communityList.clear()
                        loadUserList(page, pageSize)
                    }
                }
            }
        }
    }

    /**
     * Flags such as isMyState and isLoadMore are read only when the adapter is created; later
     * calls just redraw from communityList, whatever changed in it.
     */
    private fun initData() {
        if (adapter == null) {
            // The adapter is given communityList itself, so the changes that load, like and delete
            // make to that list are what the next notify shows.
            adapter = CommunityAdapter(this, communityList, isMyState)
            adapter!!.setItemClickListener(this)
            adapter!!.onHeaderClickListener = this
            adapter!!.setShowNoData(true)
            adapter!!.setNeedLoadMore(isLoadMore)
            // Only community mode tells the adapter that the list has a header row, matching the
            // header bean at index 0.
            adapter!!.setHasHeader(activityType == IntentAction.VALUE.ACTIVITY_COMMUNITY)
            recyclerView.adapter = adapter
        } else adapter!!.notifyDataSetChanged()
    }

    /**加载社区列表-首次进入获取数据*/
    private fun loadData() {
        // Chains three requests on the io scheduler, advertising then post categories then page 1
        // of posts, and each flatMap adds its part to communityList before issuing the next
        // request; a non-200 code in an earlier step skips that part but still runs the next
        // request.
        RetrofitFactory.getInstance().communityService.getAdvertising(TheRequest())
                .subscribeOn(Schedulers.io())
                .flatMap {
                    if (it.code == 200) {
                        // On code 200 the data is taken as non-null and only banners whose is_show
                        // is "1" are kept.
                        val bannerList = filterBannerData(it.data!!)
                        // The header bean carries only the banner list; every post field is an
                        // empty string.
                        val communityBean = CommunityBean(bannerList, null, "", "", "", "", "", "", "", "", "", "", "", "",
                                "", "", "", "")
                        communityList.add(communityBean)
                    }
                    RetrofitFactory.getInstance().communityService.getPostsType(TheRequest())
                }
                .subscribeOn(Schedulers.io())
                .flatMap {
                    if (it.code == 200) {
                        val categorys = it.data
                        if (categorys != null) {
                            // Categories go onto the existing header bean; if the advertising step
                            // added nothing, a new header bean holding only categories is created.
                            if (communityList.size > 0) communityList[0].postsType = categorys
                            else communityList.add(CommunityBean(null, categorys, "", "", "", "", "", "", "", "", "", "", "", "",
                                    "", "", "", ""))
                        }
                    }
                    // Uses the page field, which is 1 on first entry and after a refresh.
                    RetrofitFactory.getInstance().communityService.getPostsList(
                            TheRequest()
                                    .add("page", page.toString())
                                    .add("page_size", pageSize.toString()))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<ArrayList<CommunityBean>>> {
                    override fun onNext(response: TheResponse<ArrayList<CommunityBean>>) {
                        if (response.code == 200) {
                            response.data?.apply {
                                communityList.addAll(this)
                                // The first page sets currPage to page, so the next scroll load
                                // asks for page 2.
                                currPage = page
                            }
                        } else showShortToast(this@CommunityActivity, response.msg!!)
                        // The flags are cleared here so later loadMore calls show no blocking
                        // progress and scrolling and refresh can page again.
                        if (isRefresh) swipeRefreshLayout.isRefreshing = false
                        isFirst = false
                        isRefresh = false
                        isLoadMore = false
                        initData()
                    }

                    // No adapter is built on failure, so a failed first entry shows nothing until
                    // a pull-to-refresh; that reruns loadData if the list is empty, or goes
                    // through loadMore and keeps the header if one was added before the failure.
                    override fun onError(message: String) {
                        showShortToast(this@CommunityActivity, message)
                        if (isRefresh) swipeRefreshLayout.isRefreshing = false
                        isRefresh = false
                    }

                    // Same handling as the message-only error: toast, spinner stopped, isRefresh
                    // cleared, and no adapter built.
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@CommunityActivity, message)
                        if (isRefresh) swipeRefreshLayout.isRefreshing = false
                        isRefresh = false
                    }
                }))
    }

    /**加载社区列表*/
    private fun loadMore(pageNum: Int, pageSize: Int) {
        // Fetches one page of posts, used for scroll paging, for refresh after the first load, and
        // for the reloads that onActivityResult starts.
        RetrofitFactory.getInstance().communityService.getPostsList(
                TheRequest()
                        .add("page", pageNum.toString())
                        .add("page_size", pageSize.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, isFirst, object : SubscriberOnNextListener<TheResponse<ArrayList<CommunityBean>>> {
                    override fun onNext(response: TheResponse<ArrayList<CommunityBean>>) {
                        if (response.code == 200) {
                            response.data?.apply {
                                // On a refresh, community mode keeps the header bean at index 0
                                // and drops every post before the new page is appended; other
                                // modes drop everything.
                                if (isRefresh) {
                                    if (activityType == IntentAction.VALUE.ACTIVITY_COMMUNITY) {
                                        val bean = communityList[0]
                                        communityList.clear()
                                        communityList.add(0, bean)
                                    } else communityList.clear()
                                }
                                communityList.addAll(this)
                                // A plain page load records the page just fetched, so after
                                // loading page 3 currPage is 3 and the next scroll asks for page
                                // 4.
                                if (!isResult) currPage = pageNum
                            }
                        } else showShortToast(this@CommunityActivity, response.msg!!)
                        if (isRefresh) swipeRefreshLayout.isRefreshing = false
                        isFirst = false
                        isRefresh = false
                        isLoadMore = false
                        initData()
                    }

                    // Both error paths reset the flags and the spinner too; without this, isRefresh or
                    // isLoadMore would stay true and block every later refresh and page load.
                    override fun onError(message: String) {
                        showShortToast(this@CommunityActivity, message)
                        if (isRefresh) swipeRefreshLayout.isRefreshing = false
                        isFirst = false
                        isRefresh = false
                        isLoadMore = false
                        initData()
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@CommunityActivity, message)
                        if (isRefresh) swipeRefreshLayout.isRefreshing = false
                        isFirst = false
                        isRefresh = false
                        isLoadMore = false
                        initData()
                    }
                }))
    }

    /**加载我的帖子列表*/
    private fun loadUserList(pageNum: Int, pageSize: Int) {
        // Only appends the fetched posts; callers that want a fresh list clear communityList
        // first, as refresh, delete and onActivityResult do.
        RetrofitFactory.getInstance().communityService.getUserList(
                TheRequest()
                        .add("page", pageNum.toString())
                        .add("page_size", pageSize.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<ArrayList<CommunityBean>>> {
                    override fun onNext(response: TheResponse<ArrayList<CommunityBean>>) {
                        if (response.code == 200) {
                            response.data?.apply {
                                communityList.addAll(this)
                                // currPage takes the requested page number, whatever page size was
                                // asked for.
                                currPage = pageNum
                            }
                        } else {
                            // A 7016 response during a scroll page load empties the whole list
                            // before the message is shown; in any other case a non-200 response
                            // leaves the list as it was.
                            if (response.code == 7016 && isLoadMore) communityList.clear()
                            showShortToast(this@CommunityActivity, response.msg!!)
                        }
                        if (isRefresh) swipeRefreshLayout.isRefreshing = false
                        isFirst = false
                        isRefresh = false
                        isLoadMore = false
                        // Set before initData so an adapter first built from this response is
                        // created in my-state mode.
                        isMyState = true
                        initData()
                    }

                    // The load flags and the spinner are reset here too, so later refreshes and page
                    // loads still run; the adapter is left to the first list that arrives.
                    override fun onError(message: String) {
                        showShortToast(this@CommunityActivity, message)
                        if (isRefresh) swipeRefreshLayout.isRefreshing = false
                        isRefresh = false
                        isLoadMore = false
                    }

                    // Handled the same as the message-only error above.
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@CommunityActivity, message)
                        if (isRefresh) swipeRefreshLayout.isRefreshing = false
                        isRefresh = false
                        isLoadMore = false
                    }
                }))
    }

    /**点赞或取消点赞*/
    private fun submitLike(like: String, postId: String, position: Int) {
        // is_like "1" likes and "0" unlikes, with type "1" sent each time; on success the local
        // bean is changed and redrawn instead of reloading the list.
        RetrofitFactory.getInstance().communityService.submitLike(
                TheRequest().add("post_id", postId)
                        .add("is_like", like)
                        .add("type", "1"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<Any>> {
                    override fun onNext(response: TheResponse<Any>) {
                        if (response.code == 200) {
                            if (like == "1") {
                                communityList[position].is_like = "1"
                                // likes is kept as a string and parsed for the change, so "4"
                                // becomes "5".
                                communityList[position].likes = (communityList[position].likes.toInt() + 1).toString()
                            } else {
                                communityList[position].is_like = "0"
                                // Unliking never takes the count below zero: "0" stays "0", and
                                // "3" becomes "2".
                                if (communityList[position].likes.toInt() > 0)
                                    communityList[position].likes = (communityList[position].likes.toInt() - 1).toString()
                            }
                            initData()
                        } else showShortToast(this@CommunityActivity, response.msg!!)
                    }

                    override fun onError(message: String) {
                        showShortToast(this@CommunityActivity, message)
                    }

                    // An error callback carrying code 200 is handled exactly like a successful
                    // onNext; any other code only shows the message.
                    override fun onError(message: String, data: Any, code: Int) {
                        if (code == 200) {
                            if (like == "1") {
                                communityList[position].is_like = "1"
                                communityList[position].likes = (communityList[position].likes.toInt() + 1).toString()
                            } else {
                                communityList[position].is_like = "0"
                                if (communityList[position].likes.toInt() > 0)
                                    communityList[position].likes = (communityList[position].likes.toInt() - 1).toString()
                            }
                            initData()
                        } else showShortToast(this@CommunityActivity, message)
                    }
                }))
    }

    /**删除我的帖子*/
    private fun deletePost(postId: String) {
        // On success the list is cleared and reloaded from page 1 through loadUserList, with
        // isRefresh set so the reload runs as a refresh.
        RetrofitFactory.getInstance().communityService.getdeletePost(TheRequest().add("post_id", postId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<Any>> {
                    override fun onNext(response: TheResponse<Any>) {
                        if (response.code == 200) {
                            showShortToast(this@CommunityActivity, getString(R.string.common_72_txt))
                            page = 1
                            isRefresh = true
                            communityList.clear()
                            loadUserList(page, pageSize)
                        } else showShortToast(this@CommunityActivity, response.msg!!)
                    }

                    override fun onError(message: String) {
                        showShortToast(this@CommunityActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@CommunityActivity, message)
                    }
                }))
    }

    /**过滤banner列表，只保留is_show为1的*/
    private fun filterBannerData(bannerList: ArrayList<CommunityBean.BannerBean>): ArrayList<CommunityBean.BannerBean> {
        // Collects the indices of banners whose is_show is "1", then copies them in their order;
        // an empty input gives an empty list.
        val list = ArrayList<CommunityBean.BannerBean>()
        val tempList = ArrayList<Int>()
        for (i in 0 until bannerList.size) if (bannerList[i].is_show == "1") tempList.add(i)
        for (i in tempList) list.add(bannerList[i])
        return list
    }

    //社区列表adapter点击事件
    override fun onItemClick(v: View, position: Int) {
        // Opens the post detail for a result with MODIFIER_REQUEST, so a change reported there
        // reloads the list.
        startActivityForResult(Intent(this, FeedDetailActivity::class.java)
                .putExtra("post_id", communityList[position].id)
                .putExtra("b_uid", communityList[position].uid),
                IntentAction.CODE.MODIFIER_REQUEST)
    }

    override fun onLikeClick(v: View, position: Int) {
        // Sends the opposite of the row's current is_like, so a liked row is unliked and any other
        // value likes it.
        if (communityList[position].is_like == "1") submitLike("0", communityList[position].id, position)
        else submitLike("1", communityList[position].id, position)
    }

    override fun onDeleteClick(v: View, position: Int) {
        // The post is deleted only when the dialog reports a submit; its id is read from
        // communityList at that moment.
        CommonDialog.show(this, getString(R.string.common_73_txt), getString(R.string.common_74_txt), object : CommonDialog.OnCloseListener {
            override fun onClick(dialog: Dialog, isSubmit: Boolean) {
                if (isSubmit) {
                    deletePost(communityList[position].id)
                    dialog.dismiss()
                }
            }
        })
    }

    override fun onAvatarClick(v: View, position: Int) {
        // Opens the author's profile by uid, marked with type "community".
        startActivity(Intent(this, PersonDetailActivity::class.java)
                .putExtra(IntentAction.NAME.FRIEND, communityList[position].uid).putExtra(IntentAction.NAME.TYPE, "community"))
    }

    //banner列表点击事件
    override fun onBannerClick(position: Int) {
        // Banner positions index the header bean's banner list; type "6" opens its content as a
        // URL in a web view, type "1" opens the linked post by tiezi_id for a result, and any
        // other type does nothing.
        if (communityList[0].banner!![position].type == "6") {
            startActivity(Intent(this, HTML5WebViewActivity::class.java)
                    .putExtra("url", communityList[0].banner!![position].content)
                    .putExtra("title", communityList[0].banner!![position].title))
        } else if (communityList[0].banner!![position].type == "1") {
            startActivityForResult(Intent(this, PostsDetailActivity::class.java)
                    .putExtra("post_id", communityList[0].banner!![position].tiezi_id)
                    .putExtra("title", communityList[0].banner!![position].title),
                    IntentAction.CODE.MODIFIER_ABS_REQUEST)
        }
    }

    //社区类型列表点击事件
    override fun onCommunityTypeClick(categoryId: String, title: String) {
        // Opens the category screen with the category id and title passed from the adapter.
        startActivity(Intent(this, CommunityTypeActivity::class.java)
                .putExtra("category_id", categoryId)
                .putExtra("title", title))
    }

    /**
     * Only MODIFIER_RESULT triggers a reload; other result codes, and any other request codes,
     * leave the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IntentAction.CODE.MODIFIER_REQUEST) {
            if (resultCode == IntentAction.CODE.MODIFIER_RESULT) {
                isRefresh = true
                isResult = true
                // Reloads from page 1 with a size of pageSize * currPage, so every page already
                // seen comes back in one request; with currPage 3 and pageSize 10 that asks for 30
                // items. isResult stays true, so the success path leaves currPage alone instead of
                // resetting it to 1. My moments reloads its own list, which loadUserList only appends to.
                if (activityType == IntentAction.VALUE.ACTIVITY_MY_MOMENTS) { communityList.clear(); loadUserList(page, pageSize * currPage) }
                else loadMore(page, pageSize * currPage)
            }
        } else if (requestCode == IntentAction.CODE.MODIFIER_ABS_REQUEST) {
            // Banner posts come from the community header, so this reload always goes through
            // loadMore, which keeps the header bean at index 0 while it replaces the posts.
            if (resultCode == IntentAction.CODE.MODIFIER_RESULT) {
                isRefresh = true
                isResult = true
                loadMore(page, pageSize * currPage)
            }
        }
    }
}
