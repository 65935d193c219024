package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.CommunityDetailBean
import cn.quabevio.ui.adapter.FeedDetailAdapter
import cn.quabevio.utils.KeyboardUtils
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.getFormatTimeFromTimestamp
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_feed_detail.*

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 帖子详情: one post (extras post_id, b_uid the author, title) with its likes and comments, where
 * the user likes, comments and replies to a comment. The caller gets MODIFIER_RESULT once anything
 * changed. PostsDetailActivity is the same screen under its other name.
 */
open class FeedDetailActivity : BaseActivity() {

    private val REPLIES_REQUEST = 1

    private var postId: String? = null
    private var detail: CommunityDetailBean.DetailBean? = null
    private val comments = ArrayList<CommunityDetailBean.CommentsBean>()
    private var adapter: FeedDetailAdapter? = null
    /** The comment the next submit replies to; null comments on the post. */
    private var replyTo: CommunityDetailBean.CommentsBean? = null
    private var commentHint: CharSequence? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_detail)
        postId = intent.getStringExtra("post_id")
        titleTextView.text = intent.getStringExtra("title") ?: getString(R.string.common_63_txt)
        topbarLeftBtn.setOnClickListener { finish() }
        commentHint = commentEdit.hint
        adapter = FeedDetailAdapter(this, comments)
        // A comment's setting icon opens its replies.
        adapter!!.setItemSettingClickListener(object : FeedDetailAdapter.OnItemSettingClickListener {
            override fun OnItemSettingClick(position: Int) {
                startActivityForResult(Intent(this@FeedDetailActivity, SecondaryCommentsActivity::class.java)
                        .putExtra("comment_id", comments[position].id).putExtra("c_uid", ""), REPLIES_REQUEST)
            }
        })
        avatarView.setOnClickListener {
            val uid = intent.getStringExtra("b_uid") ?: detail?.uid ?: return@setOnClickListener
            startActivity(Intent(this, PersonDetailActivity::class.java)
                    .putExtra(IntentAction.NAME.FRIEND, uid).putExtra(IntentAction.NAME.TYPE, "community"))
        }
        likeBtn.setOnClickListener { detail?.let { submitLike(if (it.is_like == "1") "0" else "1") } }
        submitComment.setOnClickListener {
            if (commentEdit.text.isBlank()) showShortToast(this, getString(R.string.common_246_txt)) else submitComment()
        }
        if (isEmpty(postId)) {
            showShortToast(this, getString(R.string.common_511_txt))
            finish()
        } else loadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Replies may have changed a comment's count.
        if (requestCode == REPLIES_REQUEST) loadData()
    }

    private fun loadData() {
        RetrofitFactory.getInstance().communityService.getPostsDetail(TheRequest().add("post_id", postId!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<CommunityDetailBean>> {
                    override fun onNext(t: TheResponse<CommunityDetailBean>) {
                        if (t.code == 200) t.data?.let { initData(it) } else showShortToast(this@FeedDetailActivity, t.msg!!)
                    }

                    override fun onError(message: String) = showShortToast(this@FeedDetailActivity, message)

                    override fun onError(message: String, data: Any, code: Int) = showShortToast(this@FeedDetailActivity, message)
                }))
    }

    private fun initData(data: CommunityDetailBean) {
        val d = data.detail ?: return
        detail = d
        ImageLoadUtils.displayHead(this, avatarView, d.img_top)
        nicknameTextView.text = d.nickname
        timeTextView.text = getFormatTimeFromTimestamp((d.add_time.toLongOrNull() ?: 0) * 1000, "MM-dd hh:mm")
        contentTextView.text = d.content
        imagesLayout.removeAllViews()
        data.img_data?.forEach { img ->
            val imageView = ImageView(this)
            imageView.adjustViewBounds = true
            imagesLayout.addView(imageView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            ImageLoadUtils.display(this, imageView, img.img_url)
            imageView.setOnClickListener { BigPicActivity.launch(this, imageView, img.img_url) }
        }
        showLikes()
        commentCountTextView.text = d.comment_count
        comments.clear()
        data.comments?.let { comments.addAll(it) }
        commentsLayout.removeAllViews()
        for (i in 0 until adapter!!.count) {
            val row = adapter!!.getView(i, null, commentsLayout)
            // Tapping a comment makes the next submit a reply to it.
            row.setOnClickListener {
                replyTo = comments[i]
                commentEdit.hint = getString(R.string.common_115_txt) + comments[i].nickname
                KeyboardUtils.ShowKeyboard(commentEdit)
            }
            commentsLayout.addView(row)
        }
    }

    private fun showLikes() {
        val d = detail ?: return
        likeBtn.text = (if (d.is_like == "1") "♥ " else "♡ ") + d.likes
    }

    private fun submitLike(like: String) {
        RetrofitFactory.getInstance().communityService.submitLike(TheRequest().add("post_id", postId!!).add("is_like", like).add("type", "1"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<Any>> {
                    override fun onNext(t: TheResponse<Any>) {
                        val d = detail
                        if (t.code == 200 && d != null) {
                            val likes = d.likes.toIntOrNull() ?: 0
                            d.is_like = like
                            d.likes = (if (like == "1") likes + 1 else maxOf(likes - 1, 0)).toString()
                            showLikes()
                            setResult(IntentAction.CODE.MODIFIER_RESULT)
                        } else showShortToast(this@FeedDetailActivity, t.msg!!)
                    }

                    override fun onError(message: String) = showShortToast(this@FeedDetailActivity, message)

                    override fun onError(message: String, data: Any, code: Int) = showShortToast(this@FeedDetailActivity, message)
                }))
    }

    /**
     * Comments on the post, or replies to the chosen comment (type 0, to its author).
     */
    private fun submitComment() {
        val content = commentEdit.text.toString()
        val reply = replyTo
        val community = RetrofitFactory.getInstance().communityService
        val observable: Observable<out TheResponse<*>> = if (reply == null)
            community.submitComment(TheRequest().add("post_id", postId!!).add("comment_content", content))
        else community.submitSecondaryComment(TheRequest().add("comment_id", reply.id).add("type", 0)
                .add("reply_content", content).add("c_uid", reply.uid))
        // Stays unclickable until the answer comes, so a comment is not sent twice.
        submitComment.isClickable = false
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<*>> {
                    override fun onNext(t: TheResponse<*>) {
                        submitComment.isClickable = true
                        if (t.code == 200) {
                            showShortToast(this@FeedDetailActivity, getString(if (reply == null) R.string.common_18_txt else R.string.common_92_txt))
                            replyTo = null
                            commentEdit.setText("")
                            commentEdit.hint = commentHint
                            setResult(IntentAction.CODE.MODIFIER_RESULT)
                            loadData()
                        } else showShortToast(this@FeedDetailActivity, t.msg!!)
                    }

                    override fun onError(message: String) {
                        submitComment.isClickable = true
                        showShortToast(this@FeedDetailActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        submitComment.isClickable = true
                        showShortToast(this@FeedDetailActivity, message)
                    }
                }))
    }
}
