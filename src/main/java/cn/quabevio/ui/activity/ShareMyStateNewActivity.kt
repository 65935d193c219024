/*
 * Builds a shareable stats card for one of three modes chosen by the "type" extra: "1" for
 * friend-match counts, "2" for a UserDesireDetail record and "3" for a Reported record. onCreate
 * fills six reusable column views with titles, placeholder values and units from parallel arrays,
 * reads the matching Serializable extra, then calls showDataView to overwrite the placeholders
 * with real values. The two share buttons capture the relativeLayout view as a bitmap through
 * ScreenShot. The bitmap then goes either to ShareWx or, by its saved file path, to PostActivity.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.MatchFriendsDetail
import cn.quabevio.entity.Reported
import cn.quabevio.entity.UserDesireDetail
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.ui.view.CircularImage
import cn.quabevio.utils.extra.BitmapAndFileCallBack
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.ScreenShot
import cn.quabevio.utils.extra.StringPattern
import cn.quabevio.utils.extra.getCurrentTime
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.isEmpty3
import cn.quabevio.utils.extra.timeUnitConversion
import cn.quabevio.wxapi.ShareWx

class  ShareMyStateNewActivity : BaseActivity(),View.OnClickListener{

    /**
     * Raw "type" extra; only "1", "2" and "3" have branches, so any other value leaves every
     * column at its layout defaults.
     */
    var activityType: String? = null
    /**
     * Six column views in columnView1..columnView6 order; index j here lines up with index j in
     * every title, value and unit array.
     */
    var  views :Array<View>? = null
    var  friendTitles :Array<String>? = null //下标0开始
    /**
     * Every entry is the same common_198_txt string, so all four friend columns share one unit.
     */
    var  friendUnits :Array<String>? = null

    var  reportTitles :Array<String>? = null
    /**
     * Placeholder values shown in mode "2" until showDataView replaces them.
     */
    val  lustValues = arrayOf("0","0","0","0","0","0")
    /**
     * Parallel to lustTitles and to the value order in showDataView: index 2 carries "°C" for
     * ambientTemp and index 4 carries "cal" for calories.
     */
    val lustUnits = arrayOf("","","°C","","cal","")
    var  lustTitles :Array<String>? = null
    /**
     * Four placeholders for the four friend columns; columns 4 and 5 are not touched in mode "1".
     */
    val  friendValues = arrayOf("0","0","0","0")


    /**
     * Empty placeholders for mode "3"; showDataView always supplies a non-empty default or real
     * value for each.
     */
    val  reportValues = arrayOf("","","","","","")
    /**
     * Parallel to reportTitles: index 1 "mPa" matches pressure, 2 "cal" calories, 4 "℃"
     * ambientTemp.
     */
    val reportUnits = arrayOf("","mPa","cal","","℃","")

    /**
     * Passed to ShareWx when callBackWx fires; it is read at callback time, so its value is the
     * one set just before the capture.
     */
    var shareType = 0
    // 数据是否被隐藏
    var dataHiden = false

    // 数据
    var  friend: MatchFriendsDetail? = null
    /**
     * Set only in mode "2"; showDataView dereferences it with !!, so the "lust" extra must be
     * present in that mode.
     */
    var  lust: UserDesireDetail? = null
    /**
     * Set only in mode "3" from the "report" extra, under the same must-be-present rule.
     */
    var  reported: Reported? = null

    var labelTitle:String? = null
    var labelDetail:String? = null
    var deviceModule:String? = null
    var imagePath:String? = null

    /**
     * Static labels and placeholders are bound first, and the real values are bound last by
     * showDataView. This order matters because showDataView reads friend, lust and reported, which
     * are only assigned inside the when below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_my_state_new)
        // Each column view must contain nameTextView, valueTextView and unitTextView, and looking
        // them up fails with a null dereference otherwise.
        views = arrayOf(findViewById<View>(R.id.columnView1),findViewById<View>(R.id.columnView2),findViewById<View>(R.id.columnView3),findViewById<View>(R.id.columnView4),findViewById<View>(R.id.columnView5),findViewById<View>(R.id.columnView6))
        activityType = intent.getStringExtra("type")
        labelTitle  = intent.getStringExtra("labelTitle")
        labelDetail  = intent.getStringExtra("labelDetail")
        deviceModule  = intent.getStringExtra("deviceModule")

        // Order is significant: each title index must match lustUnits and the order values are
        // added in showDataView.
        lustTitles = arrayOf(getString(R.string.common_157_txt),getString(R.string.common_202_txt),getString(R.string.common_156_txt),getString(R.string.common_101_txt),getString(R.string.common_154_txt),getString(R.string.common_297_txt))
        friendTitles = arrayOf(getString(R.string.common_197_txt),getString(R.string.common_199_txt),getString(R.string.common_298_txt),getString(R.string.common_200_txt))
        friendUnits = arrayOf(getString(R.string.common_198_txt),getString(R.string.common_198_txt),getString(R.string.common_198_txt),getString(R.string.common_198_txt))
        reportTitles = arrayOf(getString(R.string.common_101_txt),getString(R.string.common_153_txt),getString(R.string.common_154_txt),getString(R.string.common_155_txt),getString(R.string.common_156_txt),getString(R.string.common_157_txt))


        // Blanks the title and hides the top bar background and divider, leaving only a white back
        // arrow that closes the screen.
        findViewById<TextView>(R.id.titleTextView)!!.text = ""
        findViewById<View>(R.id.topbarBg)!!.visibility = View.GONE
        findViewById<View>(R.id.topbarDivider)!!.visibility = View.GONE

        findViewById<ImageView>(R.id.topbarLeftBtn)!!.setImageResource(R.mipmap.back_indicator_white)
        findViewById<ImageView>(R.id.topbarLeftBtn)!!.setOnClickListener { finish() }


        findViewById<ImageView>(R.id.shareWechatBtn)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.shareMomentsBtn)!!.setOnClickListener(this)
        // Only toggles visibility, text and background. Sharing never checks dataHiden, so the
        // captured image shows whatever is on screen at that moment.
        findViewById<TextView>(R.id.toggleHideDataBtn)!!.setOnClickListener {
            dataHiden = !dataHiden
            findViewById<LinearLayout>(R.id.dataContainer)!!.visibility = if (dataHiden) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.toggleHideDataBtn)!!.setText(if (dataHiden) R.string.common_344_txt else R.string.common_343_txt)
            findViewById<TextView>(R.id.toggleHideDataBtn)!!.setBackgroundResource( if (dataHiden) R.mipmap.share_show_data_indicator else R.mipmap.share_hide_data_indicator )
        }


        findViewById<TextView>(R.id.name)!!.text = SPHelper.getInstance().getStringValue("nickname")
        findViewById<TextView>(R.id.textView1)!!.text = labelTitle
        findViewById<TextView>(R.id.textView2)!!.text = labelDetail


        // Each branch labels the columns for its mode. A missing or unknown type matches no branch
        // here or in showDataView.
        when (activityType) {
            //        好友 friends
            "1" -> {
                findViewById<TextView>(R.id.textView3)!!.visibility = View.GONE
                findViewById<LinearLayout>(R.id.lastColumnView)!!.visibility = View.GONE
                // The nullable cast tolerates a missing extra, but the next line's friend!! would
                // then throw.
                friend =  intent.getSerializableExtra("friend") as MatchFriendsDetail?
                findViewById<TextView>(R.id.time)!!.text = friend!!.date.StringPattern("yyyy-MM-dd","MM-dd")
                // With six views, 0..views.size-3 is 0..3, i.e. exactly four iterations for the
                // four friend titles; columns 4 and 5 keep layout content.
                for (j in 0..views!!.size-3) {

                    views!![j].findViewById<TextView>(R.id.nameTextView).text = friendTitles!![j]
                    views!![j].findViewById<TextView>(R.id.valueTextView).text = friendValues[j]
                    views!![j].findViewById<TextView>(R.id.unitTextView).text = friendUnits!![j]

                }
            }
            "2" -> {
                findViewById<TextView>(R.id.textView3)!!.visibility = View.GONE
                lust =  intent.getSerializableExtra("lust") as UserDesireDetail?
                findViewById<TextView>(R.id.time)!!.text = lust!!.add_time.StringPattern("yyyy-MM-dd hh:mm:ss","MM-dd")
                // Covers all six columns; column 5 gets the placeholder here and is switched to
                // the star row in showDataView.
                for (j in 0..views!!.size-1) {
                    views!![j].findViewById<TextView>(R.id.nameTextView).text = lustTitles!![j]
                    views!![j].findViewById<TextView>(R.id.valueTextView).text = lustValues[j]
                    views!![j].findViewById<TextView>(R.id.unitTextView).text = lustUnits[j]
                }
            }
        //        播报 report
            "3" -> {
                findViewById<TextView>(R.id.textView1)!!.visibility = View.GONE // 不显示标签标题和注释
                findViewById<TextView>(R.id.textView2)!!.visibility = View.GONE
                findViewById<TextView>(R.id.textView3)!!.visibility = View.GONE
                // The report has no timestamp of its own here, so the card is dated with the
                // current time in "MM-dd" form.
                findViewById<TextView>(R.id.time)!!.text = getCurrentTime().StringPattern("yyyy-MM-dd hh:mm:ss","MM-dd")
                reported =  intent.getSerializableExtra("report") as Reported?
                for (j in 0..views!!.size-1) {
                    views!![j].findViewById<TextView>(R.id.nameTextView).text = reportTitles!![j]
                    views!![j].findViewById<TextView>(R.id.valueTextView).text = reportValues[j]
                    views!![j].findViewById<TextView>(R.id.unitTextView).text = reportUnits[j]
                }
            }
        }

        // Must stay after the when, since it relies on the entity fields set above.
        showDataView()
    }


    /**
     * Builds a per-mode list of display strings in column order, substitutes defaults when a field
     * is empty, then writes them into valueTextView. Mode "2" turns column 5 into a star rating
     * instead of text.
     */
    private fun showDataView(){
    //图片和显示 的值
        when (activityType) {
            //        好友 friends
            "1" -> {
                // Modes "1" and "3" show the local user's stored img_top, while mode "2" uses the
                // img_top carried by the lust record.
                ImageLoadUtils.displayHead(this,findViewById<CircularImage>(R.id.headImage),getLocalUserInfoField("img_top"))
                var userInfoValues= arrayListOf<String?>()
                // When the isEmpty extension reports a field empty, "0" is shown instead, e.g.
                // empty i_likes displays "0".
                userInfoValues.add(if (friend!!.i_likes.isEmpty()) "0" else friend!!.i_likes)
                userInfoValues.add(if (friend!!.likes_me.isEmpty()) "0" else friend!!.likes_me)
                userInfoValues.add(if (friend!!.i_unlikes.isEmpty()) "0" else friend!!.i_unlikes)
                userInfoValues.add(if (friend!!.matched_counts.isEmpty()) "0" else friend!!.matched_counts)
                for (j in 0..views!!.size-3) {
                    views!![j].findViewById<TextView>(R.id.valueTextView).text = userInfoValues[j]
                }

            }
            "2" -> {
                ImageLoadUtils.displayHead(this,findViewById<CircularImage>(R.id.headImage),lust!!.img_top)
                var userInfoValues= arrayListOf<String?>()
                // Unlike the other fields, an empty private_tight falls back to "" rather than
                // "0".
                userInfoValues.add(if (lust!!.private_tight.isEmpty())"" else lust!!.private_tight)
                // Only non-empty durations go through timeUnitConversion; empty ones stay the
                // plain "0".
                userInfoValues.add(if (lust!!.total_duration.isEmpty()) "0" else lust!!.total_duration.timeUnitConversion())
                // ambientTemp is tested with isEmpty3 rather than isEmpty, here and in mode "3".
                userInfoValues.add(if (lust!!.ambientTemp.isEmpty3()) "0" else lust!!.ambientTemp)
                userInfoValues.add(if (lust!!.foreplay_period.isEmpty()) "0" else lust!!.foreplay_period.timeUnitConversion())
                userInfoValues.add(if (lust!!.calories.isEmpty()) "0" else lust!!.calories)
                userInfoValues.add(if (lust!!.praise.isEmpty()) "0" else lust!!.praise)

                for (j in 0..views!!.size-1) {
                    // Column 5 hides its text row and shows its image row, so userInfoValues[5] is
                    // never displayed.
                    if (j == 5){
                        views!![j].findViewById<LinearLayout>(R.id.wordLin).visibility = View.GONE
                        views!![j].findViewById<LinearLayout>(R.id.imageLin).visibility = View.VISIBLE
                        // The branches are cumulative: praise "n" swaps the first n default stars
                        // for filled ones. For example "3" fills stars one to three and leaves
                        // four and five as defaults. "0" or any value outside "1".."5" leaves all
                        // five defaults.
                        if (lust!!.praise != "0"){
                            if (lust!!.praise == "1"){
                                views!![j].findViewById<ImageView>(R.id.starOneDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starOne).visibility = View.VISIBLE
                            }
                            if (lust!!.praise == "2"){
                                views!![j].findViewById<ImageView>(R.id.starOneDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starOne).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starTwoDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starTwo).visibility = View.VISIBLE
                            }
                            if (lust!!.praise == "3"){
                                views!![j].findViewById<ImageView>(R.id.starOneDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starOne).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starTwoDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starTwo).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starThreeDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starThree).visibility = View.VISIBLE
                            }
                            if (lust!!.praise == "4"){
                                views!![j].findViewById<ImageView>(R.id.starOneDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starOne).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starTwoDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starTwo).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starThreeDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starThree).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starFourDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starFour).visibility = View.VISIBLE
                            }
                            if (lust!!.praise == "5"){
                                views!![j].findViewById<ImageView>(R.id.starOneDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starOne).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starTwoDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starTwo).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starThreeDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starThree).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starFourDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starFour).visibility = View.VISIBLE
                                views!![j].findViewById<ImageView>(R.id.starFiveDefault).visibility = View.GONE
                                views!![j].findViewById<ImageView>(R.id.starFive).visibility = View.VISIBLE
                            }
                        }
                    }else{
                        views!![j].findViewById<TextView>(R.id.valueTextView).text = userInfoValues[j]
                    }
                }
            }
        //        播报 report
            "3" -> {
                ImageLoadUtils.displayHead(this,findViewById<CircularImage>(R.id.headImage),getLocalUserInfoField("img_top"))
                var userInfoValues= arrayListOf<String?>()
                // 值为空时先用默认值

                userInfoValues.add(if (reported!!.foreplay_period.isEmpty()) "0´´" else reported!!.foreplay_period.timeUnitConversion())
                userInfoValues.add(if (reported!!.pressure.isEmpty3()) "0" else reported!!.pressure)
                userInfoValues.add(if (reported!!.calories.isEmpty()) "0" else reported!!.calories)
                userInfoValues.add(if (reported!!.pleasure_stage.isEmpty()) "0´´" else reported!!.pleasure_stage.timeUnitConversion())
                userInfoValues.add(if (reported!!.ambientTemp.isEmpty3()) "0" else reported!!.ambientTemp)
                // An empty level_label falls back to the common_160_txt string resource.
                userInfoValues.add(if (reported!!.level_label.isEmpty()) getString(R.string.common_160_txt) else reported!!.level_label)

                for (j in 0..views!!.size-1) {
                    views!![j].findViewById<TextView>(R.id.valueTextView).text = userInfoValues[j]
                }
            }
        }
    }

    /**
     * Both buttons capture the same relativeLayout and differ only in the callback that receives
     * the saved bitmap and file.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.shareMomentsBtn->{
                // linearLayout3 is made visible before getViewBp runs, so its new visibility is in
                // effect when the view is captured.
                findViewById<LinearLayout>(R.id.linearLayout3)!!.visibility = View.VISIBLE
                ScreenShot.saveBitmapToFile(this,ScreenShot.getViewBp(findViewById<RelativeLayout>(R.id.relativeLayout)),callBackPatoo)
            }
            R.id.shareWechatBtn->{
                // Sets shareType before capture because callBackWx reads it when the save
                // completes.
                shareType = 0
                ScreenShot.saveBitmapToFile(this,ScreenShot.getViewBp(findViewById<RelativeLayout>(R.id.relativeLayout)),callBackWx)
            }
        }
    }
    private val PERMISSIONS_REQUEST_READ_CONTACTS = 2

    /**
     * Runs after saveBitmapToFile succeeds; it shares the bitmap and ignores filePath.
     */
    private var callBackWx: BitmapAndFileCallBack = object : BitmapAndFileCallBack(){
        override fun onSuccess(bitmap: Bitmap, filePath: String) {
            ShareWx(this@ShareMyStateNewActivity, shareType, bitmap)
        }
    }

    /**
     * Uses only the saved file, handing its path to PostActivity as the "imagePath" extra.
     */
    private var callBackPatoo: BitmapAndFileCallBack = object : BitmapAndFileCallBack(){
        override fun onSuccess(bitmap: Bitmap, filePath: String) {
            startActivity(Intent(this@ShareMyStateNewActivity, PostActivity::class.java).putExtra("imagePath",filePath))
        }
    }

}
