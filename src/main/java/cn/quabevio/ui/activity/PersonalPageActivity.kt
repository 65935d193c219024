/*
 * Shows a personal profile page by fetching the user's details, filling the header, text fields,
 * thumbnails and a picture banner, and sending most taps to the profile editor. onCreate styles
 * the top bar, then initListener collects the four thumbnail views and binds clicks, and then
 * loadData starts the request. A successful response goes to initData, which stores the user in
 * userData, writes some values to SPHelper and rebuilds imageList, the list that both the
 * thumbnails and the banner read. When the editor returns its result code, the data is loaded
 * again.
 */
package cn.quabevio.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.UserInforTwo
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.PersonalImageHolderView
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator

import kotlinx.android.synthetic.main.activity_personal_page.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PersonalPageActivity : BaseActivity() {

    var mConvenientBanner: ConvenientBanner<String>? = null
    /**
     * Set from the latest successful response and passed to the editor as the "userdata" extra; it
     * stays null until the first load succeeds.
     */
    var userData: UserInforTwo? = null
    /**
     * URLs from the non-empty img_0..img_3 fields, in that order, so it never holds more than four
     * entries; the banner uses this same list as its pages.
     */
    private val imageList: ArrayList<String> = ArrayList()
    /**
     * Filled in initListener in the order userImage1..4, so index i shows imageList[i].
     */
    val imageViews = ArrayList<ImageView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_page)

        mConvenientBanner = findViewById(R.id.convenientBanner)

        topbarLeftBtn.setImageResource(R.mipmap.back_indicator_white)
        topbarRightBtn.setImageResource(R.mipmap.setting_indicator_white)
        findViewById<View>(R.id.topbarBg).setBackgroundResource(android.R.color.transparent)
        titleTextView.setTextColor(Color.WHITE)
        titleTextView.text = getString(R.string.common_38_txt)
        findViewById<View>(R.id.topbarDivider).visibility = View.GONE

        topbarLeftBtn.setOnClickListener { finish() }

        // initListener must run first, because initData indexes into imageViews.
        initListener()
        loadData()
    }

    /**
     * 点击事件绑定
     */
    private fun initListener() {

        imageViews.add(findViewById(R.id.userImage1))
        imageViews.add(findViewById(R.id.userImage2))
        imageViews.add(findViewById(R.id.userImage3))
        imageViews.add(findViewById(R.id.userImage4))

        findViewById<LinearLayout>(R.id.headView).setOnClickListener {
            jumpToModifyMyInfoActivity()
        }
        signatureContainerU.setOnClickListener {
            jumpToModifyMyInfoActivity()
        }
        pictureContainerU.setOnClickListener {
            jumpToModifyMyInfoActivity()
        }
        userImageLi.setOnClickListener {
            jumpToModifyMyInfoActivity()
        }
        nameView.setOnClickListener {
            jumpToModifyMyInfoActivity()
        }
        //右上角点击
        topbarRightLayout.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        myMomentsBtn.setOnClickListener {//我的动态
            startActivity(Intent(this, CommunityActivity::class.java)
                    .putExtra(IntentAction.NAME.ACTIVITY_TYPE, IntentAction.VALUE.ACTIVITY_MY_MOMENTS))
        }

        myToyRecordsBtn.setOnClickListener {//我的玩具记录
            startActivity(Intent(this, MyToyRecordsActivity::class.java))
        }

        myPatoo.setOnClickListener {//我的胖托
            startActivity(Intent(this, MyToyActivity::class.java))
        }

        _rankingBtn.setOnClickListener {
            startActivity(Intent(this, RankingActivity::class.java))
        }

        modifyMyInfoBtn.setOnClickListener {
            jumpToModifyMyInfoActivity()
        }
        modifyBtn.setOnClickListener {
            jumpToModifyMyInfoActivity()
        }
    }

    /**
     * 获取用户信息
     */
    private fun loadData() {
        // Sent with no fields set.
        val theRequest = TheRequest()

        RetrofitFactory.getInstance()
                .userInforService
                .getPersonalDetail(theRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<UserInforTwo>> {
                    // Both error overloads only show the message as a toast; the page keeps
                    // whatever it already shows.
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@PersonalPageActivity, message)
                    }

                    override fun onNext(t: TheResponse<UserInforTwo>) {
                        // Only code 200 updates the page, and a null data field on success is
                        // ignored, leaving the previous display in place.
                        if (t.code == 200) {
                            if (t.data == null) {
                                return
                            }
                            // Cleared before each rebuild so that repeated loads, such as the two
                            // after editing, don't add duplicate URLs.
                            imageList.clear()
                            initData(t.data)
                        } else {
                            showShortToast(this@PersonalPageActivity, t.msg!!)
                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@PersonalPageActivity, message)
                    }
                }))

    }

    private fun initData(it: UserInforTwo) {

        // Kept before the fields are adjusted below, so the changes to like_you and ranking go
        // with userData into the editor.
        userData = it

        nameView.text = it.nickname
        SPHelper.getInstance().putStringValue("nickname", it.nickname)
        ageTextView.text = it.age
        if (isEmpty(it.province)) {
            locationTextView.text = getString(R.string.common_219_txt)
        } else {
            locationTextView.text = it.province
        }

        val context: Context = this@PersonalPageActivity
        ImageLoadUtils.displayHead(context, avatarView, it.img_top)

        // The ID comes from the stored "pa_id" preference, not from this response, and an empty
        // string is used if it is missing.
        patooID.text = getString(R.string.common_44_txt) + " " + SPHelper.getInstance().getStringValue("pa_id", "")

        if (TextUtils.isEmpty(it.like_you)) it.like_you = "0"
        // For example, a ranking of "150" becomes "100+", while "100" stays as it is.
        if (!isEmpty(it.ranking) && it.ranking.toInt() > 100) it.ranking = "100+"
        signatureTextView.text = it.signature

        // Only "0" and "1" change the stored hideDevice flag; any other value leaves the earlier
        // value as it is.
        if (it.hide_device == "0") {
            SPHelper.getInstance().putBooleanValue("hideDevice", false)
        } else if (it.hide_device == "1") {
            SPHelper.getInstance().putBooleanValue("hideDevice", true)
        }
        // userData is the same object as it, so these checks read the fields just received.
        if (userData!!.img_0 != "") imageList.add(it.img_0)
        if (userData!!.img_1 != "") imageList.add(it.img_1)
        if (userData!!.img_2 != "") imageList.add(it.img_2)
        if (userData!!.img_3 != "") imageList.add(it.img_3)
        // Shows the first imageList.size thumbnails; with two URLs, views 0 and 1 become visible.
        for (index in 0 until imageList.size) {
            ImageLoadUtils.display(context, imageViews[index], imageList[index])
            imageViews[index].visibility = View.VISIBLE
        }
        // Hides the rest from the end downward; with two URLs, views 3 and 2 are hidden, and with
        // four the range 3 downTo 4 is empty.
        for (index in (imageViews.size - 1) downTo imageList.size) {
            imageViews[index].visibility = View.GONE
        }

        // userImage5 appears only when there are no pictures at all.
        if (imageList.size < 1) {
            findViewById<ImageView>(R.id.userImage5).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.userImage5).visibility = View.GONE
        }
        mConvenientBanner?.setPages(CBViewHolderCreator<PersonalImageHolderView> {
            PersonalImageHolderView()
        }, imageList)
        // The mask is hidden first and shown again only in the empty branch below.
        findViewById<LinearLayout>(R.id.mask).visibility = View.GONE
        //底部指示器
        if (imageList.size > 0) {
            // Page indicators and automatic turning every 4000 ms are set only when there is at
            // least one picture.
            mConvenientBanner?.setPageIndicator(intArrayOf(R.mipmap.page_indicator, R.mipmap.page_indicator_focused))
                    ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    ?.startTurning(4000)
        } else {
            // With no pictures, manual paging is turned off and the visible mask also opens the
            // editor when tapped.
            mConvenientBanner!!.setManualPageable(false)
            findViewById<LinearLayout>(R.id.mask).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mask)
                    .setOnClickListener {
                        jumpToModifyMyInfoActivity()
                    }
        }

        // Every banner page opens the editor, whatever its position.
        mConvenientBanner!!.setOnItemClickListener { position -> onBannerClick(position) }
    }

    /**
     * 点击事件
     */
    fun onBannerClick(position: Int) {
        jumpToModifyMyInfoActivity()
    }

    /**
     * 跳转到修改我的界面
     */
    private fun jumpToModifyMyInfoActivity() {// 跳转
        // If the load hasn't finished yet, userData is still null and the extra carries null.
        val intent = Intent(this@PersonalPageActivity, ModifyMyInfoActivity::class.java)
                .putExtra("userdata", userData)
        startActivityForResult(intent, IntentAction.CODE.MODIFIER_REQUEST)
    }

    /**
     * 返回结果
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match, so returning from the editor any other way does not reload the
        // page.
        if (requestCode == IntentAction.CODE.MODIFIER_REQUEST && resultCode == IntentAction.CODE.MODIFIER_RESULT) {
            loadData()
            // 延迟后再加载一次
            Handler().postDelayed({ loadData() }, 1000)
        }


    }
}
