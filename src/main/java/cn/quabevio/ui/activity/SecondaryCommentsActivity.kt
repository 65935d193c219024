/*
 * Shows the replies under one comment and lets the user post a new comment or a reply to a listed
 * user. onCreate reads the comment id and target user id from the intent, wires the views, then
 * loads the list, closing the screen when the id is missing. loadData fetches the replies over
 * Retrofit on the io scheduler and delivers them on the main thread to initData, which builds the
 * adapter once and later replaces or extends its rows. isRefresh, type and c_uid are shared by the
 * refresh gesture, the row taps and the submit callbacks, and those callbacks reset them.
 */
package cn.quabevio.ui.activity

import android.os.Bundle
import android.text.TextUtils

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.SecondaryComments
import cn.quabevio.ui.adapter.SecondaryCommentsAdapter
import cn.quabevio.utils.KeyboardUtils
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_secondary_comments.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SecondaryCommentsActivity : BaseActivity() {

    /**
     * Comment whose replies are listed; it is sent as a string with every list and submit request,
     * and a null or empty value makes onCreate close the screen.
     */
    var commentId: String? = null

    /**
     * User being answered: it starts from the required c_uid extra, is replaced by the uid of a
     * tapped row, and goes back to an empty string after a successful submit.
     */
    var c_uid: String = ""

    var adapter: SecondaryCommentsAdapter? = null

    /**
     * Set while a refresh-style load is pending; it blocks overlapping pull-to-refresh requests
     * and tells initData to clear the old rows before adding the new ones.
     */
    var isRefresh = false

    /**
     * Paging values sent as strings with each list request, so a load asks for page 1 with up to
     * 20 rows.
     */
    var page = 1
    var page_size =20

    var type = 0//0为评论，1为回复

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secondary_comments)
        commentId=intent.getStringExtra("comment_id")
        // The c_uid extra must be present, because the non-null assertion throws when the intent
        // lacks it.
        c_uid=intent.getStringExtra("c_uid")!!
        initView()
        // With a valid id the first load runs while isRefresh is false, so initData creates the
        // adapter from the returned list.
        if(isEmpty(commentId)){
            showShortToast(this, getString(R.string.common_114_txt))
            finish()
        }else{
            loadData(true)
        }
    }

    private fun initView() {
        titleTextView.text = getString(R.string.common_113_txt)
        topbarLeftBtn.setOnClickListener {
            finish()
        }
        swipeRefreshLayout!!.setProgressBackgroundColorSchemeResource(android.R.color.white)
        //设置刷新动画的颜色
        swipeRefreshLayout!!.setColorSchemeResources(
            R.color.colorAccent,
            R.color.colorPrimary,
            R.color.colorPrimaryDark
        )
        // The spinner shows at once, but a new load starts only when none is pending; the loadData
        // callbacks clear isRefresh, so a second pull during a load only keeps the spinner
        // running.
        swipeRefreshLayout!!.setOnRefreshListener {
            swipeRefreshLayout!!.isRefreshing = true
            if (!isRefresh) {
                isRefresh = true
                loadData(false)
            }
        }
        // An empty edit box only shows a toast; otherwise the button stays unclickable until one
        // of the submit callbacks turns it back on, so a second post cannot be sent while one is
        // pending.
        submitComment.setOnClickListener {
            if(TextUtils.isEmpty(commentEdit.text)){
                showShortToast(this, getString(R.string.common_246_txt))
            }else{
                submitComments()
                submitComment.isClickable=false
            }
        }
        // Tapping a row switches to reply mode: type becomes 1, the row's uid becomes c_uid and
        // the hint gains the row's nickname, with position used directly as an index into the
        // adapter's list.
        listView.setOnItemClickListener { parent, view, position, id ->
            KeyboardUtils.ShowKeyboard(commentEdit)
            c_uid = adapter!!.getItemDatas()[position].uid
            type=1
            commentEdit.hint=getString(R.string.common_115_txt)+adapter!!.getItemDatas()[position].nickname
        }
    }

    /**
     * Posts the edit box text as a comment or a reply, depending on the type and c_uid values at
     * the moment of the call.
     */
    private fun submitComments() {
        RetrofitFactory
            .getInstance()
            .communityService
            .submitSecondaryComment(
                TheRequest()
                    .add("comment_id",commentId.toString())
                    .add("type",type)
                    .add("reply_content",commentEdit.text.toString())
                    .add("c_uid",c_uid)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber(
                this,
                false,
                object: SubscriberOnNextListener<TheResponse<ArrayList<SecondaryComments>>>{
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@SecondaryCommentsActivity, message)
                        submitComment.isClickable=true
                    }

                    // On code 200 the form returns to plain comment mode and the list reloads with
                    // isRefresh set, so initData replaces the rows instead of appending them
                    // again; any other code shows the server message.
                    override fun onNext(t: TheResponse<ArrayList<SecondaryComments>>) {
                        if (t.code == 200) {
                            showShortToast(this@SecondaryCommentsActivity, getString(R.string.common_92_txt))
                            c_uid=""
                            type=0
                            commentEdit.setText("")
                            isRefresh = true
                            loadData(false)
                        } else {
                            showShortToast(this@SecondaryCommentsActivity, t.msg!!)
                        }
                        submitComment.isClickable=true
                    }

                    override fun onError(message: String) {
                        submitComment.isClickable=true
                    }

                }
            ))
    }

    /**
     * Fetches one page of replies; every outcome clears isRefresh and stops the spinner, and only
     * a 200 reply with non-null data reaches initData.
     */
    private fun loadData(isShow: Boolean) {
        RetrofitFactory
            .getInstance()
            .communityService
            .getSecondaryComments(
                TheRequest()
                    .add("comment_id",commentId.toString())
                    .add("page",page.toString())
                    .add("page_size",page_size.toString())
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber(
                this,
                false,
                object: SubscriberOnNextListener<TheResponse<ArrayList<SecondaryComments>>>{
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@SecondaryCommentsActivity, message)
                        isRefresh = false
                        swipeRefreshLayout.isRefreshing = false
                    }

                    override fun onNext(t: TheResponse<ArrayList<SecondaryComments>>) {
                        if (t.code == 200) {
                            t.data?.let {
                                initData(it)
                            }
                        } else {
                            showShortToast(this@SecondaryCommentsActivity, t.msg!!)
                        }
                        // The reply and both error paths clear isRefresh and stop the spinner,
                        // otherwise further pull-to-refresh gestures would be ignored.
                        isRefresh = false
                        swipeRefreshLayout.isRefreshing = false
                    }

                    override fun onError(message: String) {
                        isRefresh = false
                        swipeRefreshLayout.isRefreshing = false
                    }
                }
            ))
    }

    /**
     * The first result creates the adapter from the list; later results go into the adapter's own
     * list, which is cleared first when isRefresh is set. For example, after a post with 5 rows
     * shown and 6 returned, the list holds 6 rows, not 11.
     */
    private fun initData(comments: ArrayList<SecondaryComments>) {
        if (adapter==null){
            adapter= SecondaryCommentsAdapter(this,comments)
            listView.adapter=adapter
        }else{
            if(isRefresh){
                adapter!!.getItemDatas().clear()
            }
            adapter!!.getItemDatas().addAll(comments)
            adapter!!.notifyDataSetChanged()
        }
    }
}
