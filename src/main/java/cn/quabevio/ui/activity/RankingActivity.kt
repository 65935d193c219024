/*
 * Loads the ranking from the user information service when the screen opens and builds a
 * pull-to-zoom page from it. The response's user_data list is first reordered in place by score.
 * initData then inflates one row per user into the scrolling content, fills the zoom header from
 * the first entry and fills the bottom summary from the detail object. The model is edited in
 * place along the way: empty scores become "0" and rankings above 100 become "100+", so the values
 * shown are the edited ones. sort must run before initData, because the row numbers and the header
 * both rely on list order.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.RankingBeanTwo
import cn.quabevio.ui.view.CircularImage
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RankingActivity : BaseActivity() {

    private var zoomView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)
        findViewById<TextView>(R.id.titleTextView).text = this.getString(R.string.common_51_txt)
        findViewById<ImageView>(R.id.topbarLeftBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
        loadData()
    }

    private fun loadData() {
        RetrofitFactory.getInstance()
                .userInforService
                .getRankingNew(TheRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<RankingBeanTwo>> {
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@RankingActivity, message)
                    }

                    // Only a code of 200 with non-null data reaches the page build; a 200 with
                    // null data returns without any toast, leaving the page unfilled.
                    override fun onNext(t: TheResponse<RankingBeanTwo>) {
                        if (t.code == 200) {
                            if (t.data == null) return
                            // Sorting first matters: initData numbers rows by list position and
                            // takes the header user from index 0.
                            sort(t.data)
                            initData(t.data)
                        } else showShortToast(this@RankingActivity, t.msg!!)
                    }

                    override fun onError(message: String) {
                        showShortToast(this@RankingActivity, message)
                    }
                }))
    }

    // Selection sort by total score, highest first; an empty score counts as 0
    private fun sort(it: RankingBeanTwo) {
        // A score that is empty or not a number compares as 0, and the strict > keeps the earlier
        // entry on ties. For scores "5", "", "9": pass 0 picks index 2 and swaps, giving "9", "",
        // "5"; pass 1 picks "5" over the empty one, giving "9", "5", "".
        for (i in 0 until it.user_data.size) {
            var index = i
            for (j in i + 1 until it.user_data.size) {
                if ((it.user_data[j].total_score.toIntOrNull() ?: 0) > (it.user_data[index].total_score.toIntOrNull() ?: 0)) {
                    index = j
                }
            }
            swop(it, i, index)
        }
    }

    /**
     * Exchanges two entries of user_data in place; when i equals index, as on the last pass, the
     * list is left unchanged.
     */
    private fun swop(it: RankingBeanTwo, i: Int, index: Int) {
        val temp = it.user_data[i]
        it.user_data[i] = it.user_data[index]
        it.user_data[index] = temp
    }

    /**
     * The header shows user_data[0], the top-ranked user, when the list has one.
     */
    private fun initData(it: RankingBeanTwo) {
        //head
        zoomView = LayoutInflater.from(this@RankingActivity).inflate(R.layout.ranking_zoom_layout, null)
        // The content layout holds the rows; it is attached to the scroll view only after every
        // row has been added.
        val view = LayoutInflater.from(this@RankingActivity).inflate(R.layout.ranking_content_layout, null)
        val layout = view.findViewById<View>(R.id.layout) as ViewGroup

        findViewById<PullToZoomScrollViewEx>(R.id.pullToZoomScrollViewEx).setZoomView(zoomView)

        //reslist
        for (i in 0 until it.user_data.size) {
            val item = LayoutInflater.from(this@RankingActivity).inflate(R.layout.ranking_item, null)
            val leftNumIV = item.findViewById<View>(R.id.leftNumIV) as ImageView
            val avatarBg = item.findViewById<View>(R.id.avatarBg)
            val leftNumTV = item.findViewById<View>(R.id.leftNumTV) as TextView
            val likeNumTextView = item.findViewById<View>(R.id.likeNumTextView) as TextView
            val nameTV = item.findViewById<View>(R.id.nameTV) as TextView
            val dividerView = item.findViewById<View>(R.id.dividerView)
            // The uid is read into a local for each row, so every avatar click opens the detail
            // screen of its own user, marked with type "ranking".
            val uidStr = it.user_data[i].uid
            avatarBg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(Intent(this@RankingActivity, PersonDetailActivity::class.java).putExtra(IntentAction.NAME.FRIEND, uidStr).putExtra(IntentAction.NAME.TYPE, "ranking"))
                }
            })
            ImageLoadUtils.display(this@RankingActivity, leftNumIV, it.user_data[i].img_top)
            nameTV.text = it.user_data[i].nickname
            // An empty score is replaced with "0" in the model itself, so later reads of this
            // entry see "0" too.
            if (it.user_data[i].total_score.isEmpty()) {
                it.user_data[i].total_score = "0"
            }
            likeNumTextView.text = it.user_data[i].total_score
            // The displayed rank is the 1-based position after sorting, so users with equal scores
            // still get distinct numbers.
            leftNumTV.text = (i + 1).toString()
            // Ranks 1 to 3 get gold, silver and copper styling for both the number and the avatar
            // border. From rank 4 on only the avatar border changes, and the number keeps the
            // layout's own background.
            when (i + 1) {
                1 -> {
                    leftNumTV.setBackgroundResource(R.mipmap.ranking_text_bg_golden)
                    avatarBg.setBackgroundResource(R.drawable.avatar_bg_with_golden_border)
                }
                2 -> {
                    leftNumTV.setBackgroundResource(R.mipmap.ranking_text_bg_silver)
                    avatarBg.setBackgroundResource(R.drawable.avatar_bg_with_silver_border)
                }
                3 -> {
                    leftNumTV.setBackgroundResource(R.mipmap.ranking_text_bg_copper)
                    avatarBg.setBackgroundResource(R.drawable.avatar_bg_with_copper_border)
                }
                else -> {
                    avatarBg.setBackgroundResource(R.drawable.avatar_bg_with_other_border)
                }
            }
            layout.addView(item)
        }
        findViewById<PullToZoomScrollViewEx>(R.id.pullToZoomScrollViewEx).setScrollContentView(view)

        // The blurred-style header background and the cover avatar both show the top-ranked user,
        // which is user_data[0] after sorting; an empty ranking (no one has scored yet) leaves them.
        if (it.user_data.isNotEmpty()) {
            ImageLoadUtils.displayRanking(this@RankingActivity, findViewById<ImageView>(R.id.overBGView), it.user_data[0].img_top)

            //head data
            ImageLoadUtils.display(this@RankingActivity, findViewById<CircularImage>(R.id.coverAvatarView), it.user_data[0].img_top)
            findViewById<TextView>(R.id.coverText).text = it.user_data[0].nickname + " " + this.getString(R.string.common_53_txt)
        }
        // The summary at the bottom comes from detail rather than from user_data, and it is filled
        // even when the ranking list is empty.
        ImageLoadUtils.display(this@RankingActivity, findViewById<CircularImage>(R.id.myAvatarView), it.detail.img_top)
        findViewById<TextView>(R.id.myName).text = it.detail.nickname
        // As with the rows, an empty score is stored back as "0" before the like-count text is
        // built from it.
        if (it.detail.total_score.isEmpty()) {
            it.detail.total_score = "0"
        }
        findViewById<TextView>(R.id.likeMeNum).text = it.detail.total_score + this.getString(R.string.common_36_txt)
        // Any value above 100 is shown as "100+", e.g. 137 becomes "100+", while 100 stays "100";
        // an empty or non-numeric ranking (unranked) is shown as it is.
        if ((it.detail.ranking.toIntOrNull() ?: 0) > 100) {
            it.detail.ranking = "100+"
        }
        findViewById<TextView>(R.id.rankingNum).text = this.getString(R.string.common_43_txt) + " " + it.detail.ranking
    }

}
