/*
 * Shows another user's profile, chosen by a uid from the launching intent, and offers chat,
 * delete, report, black-list and like/unlike actions on it. onCreate reads the intent extras,
 * picks the bottom bar from the caller's type, wires the buttons and calls loadData. The network
 * reply fills friendBean, imgs and toys, and then initData puts them into the views. friendBean
 * stays null until that reply arrives, so the chat button checks it and initData runs only
 * afterwards. report, deFriend and deleteFriend each post one request through RetrofitFactory and
 * report the outcome as a toast; the last two also save the returned records through
 * DataBaseHandler and close the screen on success.
 */
package cn.quabevio.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.FriendBean
import cn.quabevio.entity.FriendBeanDetail
import cn.quabevio.entity.Toy
import cn.quabevio.entity.UserBlack.UserBlackList
import cn.quabevio.entity.UserFriend.UserFriendLists
import cn.quabevio.ui.view.ReportDialog
import cn.quabevio.ui.view.SimpleDialogUtils
import cn.quabevio.utils.extra.CommonUtils
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PersonDetailActivity : BaseActivity() {
    /**
     * Created anew on each tap of the more button, and cleared by reportOther once the free-text
     * report dialog takes over.
     */
    var reportDialog: ReportDialog? = null
    /**
     * Image carousel whose pages are the entries of imgs, set in initData.
     */
    var convenientBanner: ConvenientBanner<String>? = null
    private var uid: String? = null
    /**
     * Image URLs from the profile reply, appended by loadData in the order the reply map iterates.
     */
    var imgs: MutableList<String> = ArrayList()
    /**
     * Caller context from the intent; it decides which bottom bar is shown and which value is
     * passed to ReportDialog.
     */
    private var type: String? = null
    /**
     * Profile details, null until loadData gets a 200 reply with data; initData dereferences it
     * throughout.
     */
    var friendBean: FriendBean? = null
    private var toys: List<Toy>? = ArrayList()
    /**
     * Layout ids of the toy slots, filled in onCreate. The toy at index i is drawn in slot
     * toysViewId[i], so no more toys are shown than there are ids.
     */
    private var toysViewId = ArrayList<Int>()

    /**
     * These three are read only when type is "message" and are passed unchanged to ChatActivity;
     * otherwise they stay empty.
     */
    private var deviceName: String = ""
    private var imgTop: String = ""
    private var sex: String = ""

    /**
     * Result code sent back with the isLike extra when the user taps like or unlike.
     */
    private val RESULTCODE = 1003

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_detail)
        uid = intent.getStringExtra(IntentAction.NAME.FRIEND)
        type = intent.getStringExtra(IntentAction.NAME.TYPE)

        // Only callers that pass type "message" supply the chat header extras.
        if (type == "message") {
            deviceName = intent.getStringExtra("deviceName")
            if (deviceName.isEmpty()) {
                deviceName = ""
            }
            imgTop = intent.getStringExtra("img_top")
            sex = intent.getStringExtra("sex")

        }

        if (TextUtils.isEmpty(uid)) {
            finish()
        }
        val back = findViewById<ImageView>(R.id.back)
        val more = findViewById<ImageView>(R.id.more)
        val delete = findViewById<Button>(R.id.delete)
        val chat = findViewById<Button>(R.id.chat)
        val bottomBarLike = findViewById<LinearLayout>(R.id.bottomBarLike)
        val bottomBarMessage = findViewById<LinearLayout>(R.id.bottomBarMessage)

        convenientBanner = findViewById(R.id.convenientBanner)
        // On one's own profile (uid equals the stored uid) the report menu is hidden.
        if (uid == SPHelper.getInstance().getStringValue("uid")) {
            more.visibility = View.GONE
        }
        // Bar choice by type: "find" shows the like/unlike bar, and "community", "ranking" and
        // "chat" hide both bars. Any other value, including null and "message", shows the message
        // bar.
        if (type == "find") {
            bottomBarLike.visibility = View.VISIBLE
            bottomBarMessage.visibility = View.GONE
        } else if (type == "community") {
            bottomBarLike.visibility = View.GONE
            bottomBarMessage.visibility = View.GONE
        } else if (type == "ranking" || type == "chat") {
            bottomBarLike.visibility = View.GONE
            bottomBarMessage.visibility = View.GONE
        } else {
            bottomBarLike.visibility = View.GONE
            bottomBarMessage.visibility = View.VISIBLE
        }
        // The order here sets which slot each toy index uses; adding an id lets one more toy show.
        toysViewId.add(R.id.toys1)
        toysViewId.add(R.id.toys2)
        toysViewId.add(R.id.toys3)
        toysViewId.add(R.id.toys4)
        toysViewId.add(R.id.toys5)
        // Starts the async fetch; the listeners below are set before the reply can be delivered on
        // the main thread.
        loadData()

        back.setOnClickListener { finish() }
        delete.setOnClickListener { deleteFriend() }
        chat.setOnClickListener {
            // Taps do nothing until loadData has set friendBean, because the chat screen is given
            // its nickname.
            if (friendBean != null) {
                startActivity(Intent(this@PersonDetailActivity, ChatActivity::class.java)
                        .putExtra("uid", uid).putExtra("name", friendBean!!.nickname)
                        .putExtra("deviceName", deviceName).putExtra("img_top", imgTop)
                        .putExtra("sex", sex))
            }
        }
        // Builds a fresh ReportDialog each time; type "message" passes 5 to the constructor and
        // every other type passes 1.
        more.setOnClickListener { _ ->
            reportDialog = if (type == "message") {
                ReportDialog(context, R.style.CommonDialogStyle, 5)
            } else {
                ReportDialog(context, R.style.CommonDialogStyle, 1)
            }
            // The type equal to the common_93_txt string opens the free-text dialog, "deFriend"
            // does nothing here, and any other type is sent directly as the report content.
            reportDialog!!.setOnTypeClickListener { _, reportType, _, _ ->
                run {
                    when (reportType) {
                        "deFriend" -> {
                        }
                        getString(R.string.common_93_txt) -> reportOther()
                        else -> report(reportType)
                    }
                }
            }
            reportDialog!!.setClickListener(object : ReportDialog.OnClickListener {
                override fun clickReport(reportReason: String) {}
                override fun clickDelete() {
                    deleteFriend()
                }

                // Asks for confirmation first; only the positive button runs deFriend.
                override fun clickDeFriend() {
                    val builder = AlertDialog.Builder(this@PersonDetailActivity)
                    builder.setCancelable(false)
                            .setMessage(getString(R.string.common_217_txt))
                            .setPositiveButton(R.string.common_4_txt) { di, _ ->
                                deFriend()
                                di.dismiss()
                            }
                            .setNegativeButton(getString(R.string.common_100_txt)) { di, _ -> di.dismiss() }.show()
                }
            })
            reportDialog!!.show()
        }

        val unlikeBtn = findViewById<View>(R.id.unlikeBtn)
        // Like and unlike both return the choice to the caller as isLike "1" or "0" under
        // RESULTCODE and close the screen, so the caller acts on it.
        setPauseClick(unlikeBtn, View.OnClickListener {
            val intent = Intent()
            intent.putExtra("isLike", "0")
            setResult(RESULTCODE, intent)
            finish()
        })
        val likeBtn = findViewById<View>(R.id.likeBtn)
        setPauseClick(likeBtn, View.OnClickListener {
            val intent = Intent()
            intent.putExtra("isLike", "1")
            setResult(RESULTCODE, intent)
            finish()
        })

    }

    /**
     * Replaces the report menu with a dialog holding a text field; the listener on its
     * common_4_txt button sends the typed text through report. The menu is then dismissed and the
     * field set to null, so the next tap on more builds a new one.
     */
    fun reportOther() {
        val simpleDialogUtils = SimpleDialogUtils()
        simpleDialogUtils.builder(context, 1)
        simpleDialogUtils.setTitle(getString(R.string.common_108_txt))
        simpleDialogUtils.setEditText()
        simpleDialogUtils.setPositiveButton(getString(R.string.common_100_txt))
        simpleDialogUtils.setNegativeButton(getString(R.string.common_4_txt), object : SimpleDialogUtils.SimpleDialogClickListener {
            override fun onSimpleDialogClick(content: String?) {
                report(content)
            }
        })
        simpleDialogUtils.show(false)
        reportDialog!!.dismiss()
        reportDialog = null
    }

    /**
     * Fetches the profile for uid. On code 200 with data it stores detail, collects the image
     * URLs, stores toys_list and calls initData. A non-200 code shows the server message, and a
     * reply with null data leaves the views unfilled.
     */
    fun loadData() {
        RetrofitFactory.getInstance().discoverService
                .getFriendDetail(TheRequest()
                        .add("uid", uid!!))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ProgressSubscriber<TheResponse<FriendBeanDetail>>(this, false, object : SubscriberOnNextListener<TheResponse<FriendBeanDetail>> {
                    override fun onError(message: String, data: Any, code: Int) {
                        CommonUtils.showToast(message)
                    }

                    override fun onNext(t: TheResponse<FriendBeanDetail>) {
                        if (200 == t.code) {
                            val data = t.data
                            if (data != null) {
                                friendBean = data.detail
                                // Keeps every non-empty value except the one under "img_num".
                                // Example: {"img1":"a.jpg","img2":"","img_num":"1"} adds only
                                // "a.jpg".
                                for ((key, value) in data.img) {
                                    if (!TextUtils.isEmpty(value) && key != "img_num") {
                                        imgs.add(value)
                                    }
                                }
                                toys = data.toys_list
                                initData()
                            }
                        } else CommonUtils.showToast(t.msg!!)
                    }

                    override fun onError(message: String) {

                    }
                }))
    }

    /**
     * Pushes the loaded profile into the views and must run only after loadData has set
     * friendBean, imgs and toys.
     */
    private fun initData() {
        convenientBanner?.setPages(object : CBViewHolderCreator<LocalImageHolderView> {
            override fun createHolder(): LocalImageHolderView {
                return LocalImageHolderView()
            }
        }, imgs)
        // With at least one image the banner gets a centred page indicator; with none, manual
        // paging is switched off.
        if (imgs.size > 0) {
            convenientBanner?.setPageIndicator(intArrayOf(R.mipmap.page_indicator, R.mipmap.page_indicator_focused))
            convenientBanner?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        } else {
            convenientBanner?.setManualPageable(false)
        }

        val name = findViewById<TextView>(R.id.findNickname)
        name.text = friendBean!!.nickname

        val age = findViewById<TextView>(R.id.findAge)
        age.text = friendBean!!.age

        // This is the same view as age. Sex "1" picks the male background and any other value the
        // female one; the icon below follows the same rule.
        val ageBackground = findViewById<View>(R.id.findAge)
        ageBackground.setBackgroundResource(
                if ("1" == friendBean!!.sex)
                    R.drawable.gender_text_bg_with_rounded_corner_male
                else
                    R.drawable.gender_text_bg_with_rounded_corner_female)

        age.setCompoundDrawablesWithIntrinsicBounds(
                if ("1" == friendBean!!.sex)
                    R.mipmap.gender_indicator_male_white
                else
                    R.mipmap.gender_indicator_female_white, 0, 0, 0)

        // An empty province is replaced, in the bean itself, with the common_219_txt string before
        // display.
        if (TextUtils.isEmpty(friendBean!!.province)) {
            val province = getString(R.string.common_219_txt)
            friendBean!!.province = province
        }
        val location = findViewById<TextView>(R.id.findLocation)
        location.text = friendBean!!.province

        val beLiked = findViewById<TextView>(R.id.beLikeedNum)
        // A missing like count is shown as "0".
        beLiked.text = if (TextUtils.isEmpty(friendBean!!.like_you)) "0" else friendBean!!.like_you


        // The number is shown only for ranks 1 to 100. Examples: "57" shows "57", while "0", "250"
        // and an empty value all show "100+".
        val ranking = findViewById<TextView>(R.id.findRanking)
        val rankingS = if (!TextUtils.isEmpty(friendBean!!.ranking))
            if (friendBean!!.ranking.toInt() <= 100)
                if (friendBean!!.ranking.toInt() == 0) "100+" else friendBean!!.ranking
            else
                "100+"
        else
            "100+"
        ranking.text = rankingS

        // Titles change only for sex "1" or "2"; any other value keeps the text the layout
        // provides.
        if ("1" == friendBean!!.sex) {
            val signatureTitleTextView = findViewById<TextView>(R.id.signatureTitleTextView)
            signatureTitleTextView.text = getString(R.string.common_220_txt)
            val toysTitleTextView = findViewById<TextView>(R.id.toysTitleTextView)
            toysTitleTextView.text = getString(R.string.common_552_txt)
        } else if ("2" == friendBean!!.sex) {
            val signatureTitleTextView = findViewById<TextView>(R.id.signatureTitleTextView)
            signatureTitleTextView.text = getString(R.string.common_221_txt)
            val toysTitleTextView = findViewById<TextView>(R.id.toysTitleTextView)
            toysTitleTextView.text = getString(R.string.common_553_txt)
        }

        if (!TextUtils.isEmpty(friendBean!!.signature)) {
            val signature = findViewById<TextView>(R.id.signature)
            signature.text = friendBean!!.signature
        }

        // With no toys the whole toy section is hidden and initData ends here, after every other
        // field has been set.
        if (toys == null || toys!!.size == 0) {
            val toysContainer = findViewById<View>(R.id.toysContainer)
            toysContainer.visibility = View.GONE
            return
        }
        val toysContainer = findViewById<View>(R.id.toysContainer)
        toysContainer.visibility = View.VISIBLE
        // Toys beyond the last slot are skipped; with seven toys and five slot ids, only toys 1 to
        // 5 appear. A slot becomes visible only when a toy fills it.
        for (i in 0 until toys!!.size) {
            if (i < toysViewId.size) {
                val toyViewId = toysViewId[i]
                var toyLayout: View = findViewById(toyViewId)
                toyLayout.visibility = View.VISIBLE
                val toyImage: ImageView = toyLayout.findViewById(R.id.toyImage)
                val toyName: TextView = toyLayout.findViewById(R.id.toyName)
                // Default label with a 1-based number; the cases below overwrite it for known
                // model groups.
                toyName.text = getString(R.string.common_292_txt) + " NO." + (i + 1)
                val device_module = toys!![i].device_module
                // Each model group maps to one image. The "ve" groups and unknown models keep the
                // default label, and unknown models reuse the ve01 image.
                when(device_module) {
                    "PBS321", "PBT321", "PBT821", "PTBJA2601" -> {
                        toyImage.setImageResource(R.mipmap.papa_products_bj01)
                        toyName.text = getString(R.string.common_600_txt) + " NO." + (i + 1)
                    }
                    "PBS322", "PBT322", "PBT822", "PTBJA2602" -> {
                        toyImage.setImageResource(R.mipmap.papa_products_bj02)
                        toyName.text = getString(R.string.common_600_txt) + " NO." + (i + 1)
                    }
                    "PBS323", "PBT323", "PBT823", "PTBJA2603" -> {
                        toyImage.setImageResource(R.mipmap.papa_products_bj03)
                        toyName.text = getString(R.string.common_600_txt) + " NO." + (i + 1)
                    }
                    "PCS321", "PCT321", "PCT821", "PTVCA2601" -> {
                        toyImage.setImageResource(R.mipmap.papa_products_vc01)
                        toyName.text = getString(R.string.common_602_txt) + " NO." + (i + 1)
                    }
                    "PCS322", "PCT322", "PCT822", "PTVCA2602" -> {
                        toyImage.setImageResource(R.mipmap.papa_products_vc02)
                        toyName.text = getString(R.string.common_602_txt) + " NO." + (i + 1)
                    }
                    "PCS323", "PCT323", "PCT823", "PTVCA2603" -> {
                        toyImage.setImageResource(R.mipmap.papa_products_vc03)
                        toyName.text = getString(R.string.common_602_txt) + " NO." + (i + 1)
                    }
                    "PES321", "PET321", "PET821", "PTVEA2601" -> toyImage.setImageResource(R.mipmap.papa_products_ve01)
                    "PES322", "PET322", "PET822", "PTVEA2602" -> toyImage.setImageResource(R.mipmap.papa_products_ve02)
                    "PES323", "PET323", "PET823", "PTVEA2603" -> toyImage.setImageResource(R.mipmap.papa_products_ve03)
                    "PGS321", "PGT321", "PGT821" -> {
                        toyImage.setImageResource(R.mipmap.papa_products_pg01)
                        toyName.text = getString(R.string.common_630_txt) + " NO." + (i + 1)
                    }
                    "PHS321", "PHT321", "PHT821" -> {
                        toyImage.setImageResource(R.mipmap.papa_products_ph01)
                        toyName.text = getString(R.string.common_631_txt) + " NO." + (i + 1)
                    }
                    "PIS321", "PIT321", "PIT821" -> {
                        toyImage.setImageResource(R.mipmap.papa_products_pi01)
                        toyName.text = getString(R.string.common_600_txt) + " NO." + (i + 1)
                    }
                    else -> toyImage.setImageResource(R.mipmap.papa_products_ve01)
                }

                // The usage-count view is hidden in every filled slot.
                val usetime = toyLayout.findViewById<View>(R.id.useNumber)
                usetime.visibility = View.GONE
            }
        }
    }

    /**
     * Reports uid with type "1" and reportReason as the content. On 200 the reply's data string is
     * shown as a toast; otherwise the server message is shown.
     */
    fun report(reportReason: String?) {

        RetrofitFactory.getInstance().discoverService
                .reportFriend(TheRequest().add("b_uid", uid!!).add("type", "1").add("content", reportReason!!))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ProgressSubscriber<TheResponse<String>>(this, false, object : SubscriberOnNextListener<TheResponse<String>> {
                    override fun onError(message: String, data: Any, code: Int) {
                        CommonUtils.showToast(message)
                    }

                    override fun onNext(t: TheResponse<String>) {
                        if (200 == t.code) {
                            CommonUtils.showToast(t.data!!)
                        } else
                            CommonUtils.showToast(t.msg!!)
                    }

                    override fun onError(message: String) {

                    }
                }))
    }

    //拉黑
    fun deFriend() {
        // Adds uid to the black list on the server. On 200 it shows a toast, stores the returned
        // record locally when one is present, and closes the screen even if no record came back;
        // any other code shows a fixed failure string.
        RetrofitFactory.getInstance().discoverService
                .addBlackUser(TheRequest().add("black_uid", uid!!))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ProgressSubscriber<TheResponse<UserBlackList>>(this, false, object : SubscriberOnNextListener<TheResponse<UserBlackList>> {
                    override fun onError(message: String, data: Any, code: Int) {
                        CommonUtils.showToast(message)
                    }

                    override fun onNext(t: TheResponse<UserBlackList>) {
                        if (200 == t.code) {
                            CommonUtils.showToast(getString(R.string.common_223_txt))
                            val blackRecord = t.data
                            if (blackRecord != null) {
                                // Copies the reply's fields into a new UserBlackList before saving
                                // it.
                                DataBaseHandler.getInstance(this@PersonDetailActivity)?.saveUserBlackInLocalDb(UserBlackList(blackRecord.id, blackRecord.uid, blackRecord.black_uid, blackRecord.add_time))
                            }
                            finish()
                        } else
                            CommonUtils.showToast(getString(R.string.common_241_txt))
                    }

                    override fun onError(message: String) {
                        CommonUtils.showToast(message)
                    }
                }))
    }

    //删除好友
    fun deleteFriend() {
        // Removes uid as a friend. Only a 200 reply with data saves the returned friend lists
        // locally, shows a toast and closes the screen; a non-200 reply shows nothing.
        RetrofitFactory.getInstance().discoverService
                .deleteFriend(TheRequest().add("m_uid", uid!!))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ProgressSubscriber<TheResponse<UserFriendLists>>(this, false, object : SubscriberOnNextListener<TheResponse<UserFriendLists>> {
                    override fun onError(message: String, data: Any, code: Int) {
                        CommonUtils.showToast(message)
                    }

                    override fun onNext(t: TheResponse<UserFriendLists>) {
                        if (200 == t.code) {
                            val userFriendResponse = t.data
                            if (userFriendResponse != null) {
                                DataBaseHandler.getInstance(this@PersonDetailActivity)?.saveUserFriendListsInLocalDb(userFriendResponse)
                                CommonUtils.showToast(getString(R.string.common_72_txt))
                                finish()
                            }
                        }
                    }

                    override fun onError(message: String) {

                    }
                }))
    }

    /**
     * Banner page holder: createView builds one centre-cropped ImageView, and UpdateUI later loads
     * the page URL into that same view. createView must therefore run before UpdateUI on a given
     * holder.
     */
    inner class LocalImageHolderView : Holder<String> {
        private var imageView: ImageView? = null
        override fun createView(context: Context): View {
            imageView = ImageView(context)
            imageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
            return imageView as ImageView
        }

        override fun UpdateUI(context: Context, position: Int, data: String) {
            ImageLoadUtils.display(context, imageView, data)
        }
    }
}
