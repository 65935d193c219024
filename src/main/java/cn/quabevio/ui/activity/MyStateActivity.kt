/*
 * Shows the user's personal status screen: a score ring with rank and evaluation, two statistics
 * panels read from the local database, and, for users whose stored sex field is not "1", a
 * menstrual-cycle panel built from server dates. onCreate wires the top bar and the detail
 * buttons, then starts two asynchronous server loads and two synchronous database loads; each load
 * passes its result to an init method that fills the views. The network results are delivered on
 * the main thread, so the init methods can touch views directly. After MenstrualPeriodActivity
 * returns under request code 101, the cycle panel is reloaded so that edited dates take effect.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.DesireStatistics
import cn.quabevio.entity.Score
import cn.quabevio.entity.Statistics
import cn.quabevio.entity.WomenDetail
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.getBeforAndAfterDay
import cn.quabevio.utils.extra.getCalenderList
import cn.quabevio.utils.extra.getDateList
import cn.quabevio.utils.extra.getMenstruationNum
import cn.quabevio.utils.extra.IntervalTime
import cn.quabevio.utils.extra.timeUnitConversion
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.isEmpty2
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.timqi.sectorprogressview.ColorfulRingProgressView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyStateActivity : BaseActivity() {
    var duration: String? = null
    /**
     * Passed to getDateList as the second argument when the forecast dates are projected from an
     * earlier date. Inside initNewMenstruation, the local vals named interval shadow this field in
     * the last two branches.
     */
    private var interval = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_state)

        findViewById<ImageView>(R.id.topbarLeftBtn).setImageResource(R.mipmap.back_indicator_white)

        findViewById<ImageView>(R.id.topbarLeftBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The title is blanked and the divider and background are hidden, so only the white back
        // arrow stays visible in the top bar.
        findViewById<TextView>(R.id.titleTextView).text = ("")
        findViewById<View>(R.id.topbarDivider).visibility = (View.GONE)
        findViewById<View>(R.id.topbarBg).visibility = (View.GONE)
        findViewById<LinearLayout>(R.id.detailBtn1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Request code 101 is the value onActivityResult checks before it reloads the
                // cycle panel.
                startActivityForResult(Intent(this@MyStateActivity, MenstrualPeriodActivity::class.java), 101)
            }
        })
        // A sex field of "1" hides all three women-only views and never requests the cycle detail.
        // Any other value, including a missing one, goes on to load it.
        if (getLocalUserInfoField("sex") == "1") {
            findViewById<LinearLayout>(R.id.detailBtn1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.womenDetal).visibility = View.GONE
            findViewById<View>(R.id.womenLine).visibility = View.GONE
        } else {
            loadWomanDetail()
        }
        // Score and cycle are fetched from the server and fill their views later. The two
        // statistics panels are read from the database and filled before onCreate returns.
        loadScore()
        loadStatistics()
        loadDesireStatistics()
        findViewById<LinearLayout>(R.id.Statistics).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The label texts are read from the views when the click happens. If the database
                // had no statistics, the layout's default texts are passed on. The type is "1"
                // here and "2" for the desire panel.
                startActivity(Intent(this@MyStateActivity, MyStateDetailNewActivity::class.java)
                        .putExtra("labelTitle", findViewById<TextView>(R.id.labelTitle).text)
                        .putExtra("labelDetail", findViewById<TextView>(R.id.labelDetail).text).putExtra("type", "1"))
            }
        })
        findViewById<LinearLayout>(R.id.DesireStatistics).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MyStateActivity, MyStateDetailNewActivity::class.java)
                        .putExtra("labelTitle", findViewById<TextView>(R.id.labelTwoTitle).text)
                        .putExtra("labelDetail", findViewById<TextView>(R.id.labelTwoDetail).text).putExtra("type", "2"))
            }
        })
    }

    private fun loadScore() {
        RetrofitFactory.getInstance().statusService.getUserScore(TheRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber<TheResponse<Score>>(this, false
                        , object : SubscriberOnNextListener<TheResponse<Score>> {
                    override fun onNext(userScoreInfoTheResponse: TheResponse<Score>) {
                        // Only code 200 updates the screen. Any other code is dropped without a
                        // message, and the views keep their layout defaults.
                        if (userScoreInfoTheResponse.code == 200) {
                            val userScoreInfo = userScoreInfoTheResponse.data
                            initNewTop(userScoreInfo!!)
                        }
                    }

                    // Both error overloads only show the message as a toast. The code and data of
                    // the second overload are not used.
                    override fun onError(message: String) {
                        showShortToast(this@MyStateActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@MyStateActivity, message)
                    }
                }))
    }

    private fun loadWomanDetail() {
        RetrofitFactory.getInstance().statusService.getWomanDetail(TheRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber<TheResponse<WomenDetail>>(this, false
                        , object : SubscriberOnNextListener<TheResponse<WomenDetail>> {
                    override fun onNext(detail: TheResponse<WomenDetail>) {
                        // Code 200 draws the cycle from the returned dates. Code 2085 shows the
                        // no-cycle text instead. Any other code leaves the panel as it was.
                        if (detail.code == 200) {
                            val statistics = detail.data
                            initNewMenstruation(statistics!!)
                        } else if (detail.code == 2085) {
                            initNoMenstruation()
                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@MyStateActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@MyStateActivity, message)
                    }
                }))
    }

    private fun loadStatistics() {
        // If getInstance returns null, or no statistics record exists, the panel keeps its layout
        // texts and counts.
        val statistics = DataBaseHandler.getInstance(this)?.matchFriendsStatistics
        if (statistics != null) {
            initStatistics(statistics)
        }
    }

    private fun loadDesireStatistics() {
        val statistics = DataBaseHandler.getInstance(this)?.userDesireStatistics
        if (statistics != null) {
            initDesireStatistics(statistics)
        }
    }

    private fun initNewMenstruation(detail: WomenDetail) {
        // initNoMenstruation hides this view. Making it visible again here restores the day
        // counter when a reload after request 101 finds cycle data.
        findViewById<TextView>(R.id.menstruationDay).visibility = View.VISIBLE
        findViewById<TextView>(R.id.pregnancyTextView).text = (detail.pregnancy_percentage + "%")
        findViewById<TextView>(R.id.dysmenorrheaTextView).text = (detail.dysmenorrhea_percentage + "%")
        // A result of 0 from searchStrIdByName means no string resource matched, so the server
        // text is shown as it is. Any other value is resolved through getString. The same rule is
        // used for every label on this screen.
        val id = App.getInstance()!!.searchStrIdByName(detail.constitution)
        findViewById<TextView>(R.id.constitutionTextView).text = (if (id == 0) detail.constitution
        else getString(id))
        val menstrualList: MutableList<String> = ArrayList()
        val halfList: MutableList<String> = ArrayList()
        val pregnancyList: MutableList<String> = ArrayList()
        val beforPregnancyList: MutableList<String> = ArrayList()
        val afterPregnancyList: MutableList<String> = ArrayList()
        // "0000-00-00" marks a date that has not been set
        if (detail.menstrual_start != "0000-00-00" && detail.menstrual_end == "0000-00-00") {
            val menstrualDates = getDateList(detail.menstrual_start, 1, "yyyy-MM-dd", 7)
            menstrualList.addAll(menstrualDates)
            // The forecast list is built starting from the last menstrual date, with interval 20.
            // The fertile list is then built from the first forecast date.
            val halfDates = getDateList(menstrualList[menstrualList.size - 1], interval, 1, "yyyy-MM-dd", 7)
            halfList.addAll(halfDates)
            val pregnancyDates = getDateList(halfList[0], 9, 0, "yyyy-MM-dd", 14)
            pregnancyList.addAll(pregnancyDates)
        } else if (detail.forecast_start == "0000-00-00") {
            menstrualList.addAll(getCalenderList(detail.menstrual_start, detail.menstrual_end, "yyyy-MM-dd"))
            val halfDates = getDateList(menstrualList[menstrualList.size - 1], interval, 1, "yyyy-MM-dd", 7)
            halfList.addAll(halfDates)
            val pregnancyDates = getDateList(halfList[0], 9, 0, "yyyy-MM-dd", 14)
            pregnancyList.addAll(pregnancyDates)
        } else if (detail.forecast_start != "0000-00-00" && detail.forecast_end == "0000-00-00") {
            menstrualList.addAll(getCalenderList(detail.menstrual_start, detail.menstrual_end, "yyyy-MM-dd"))
            // The forecast start is known here, so the forecast list is built from it instead of
            // from the last menstrual day.
            val halfDates = getDateList(detail.forecast_start, interval, 1, "yyyy-MM-dd", 7)
            halfList.addAll(halfDates)
            val pregnancyDates = getDateList(halfList[0], 9, 0, "yyyy-MM-dd", 14)
            pregnancyList.addAll(pregnancyDates)
        } else if (detail.easy_pregnancy_start == "0000-00-00") {
            menstrualList.addAll(getCalenderList(detail.menstrual_start, detail.menstrual_end, "yyyy-MM-dd"))
            halfList.addAll(getCalenderList(detail.forecast_start, detail.forecast_end, "yyyy-MM-dd"))
            val pregnancyDates = getDateList(halfList[0], 9, 0, "yyyy-MM-dd", 14)
            pregnancyList.addAll(pregnancyDates)
        } else if (detail.easy_pregnancy_start != "0000-00-00" && detail.easy_pregnancy_end == "0000-00-00") {
            menstrualList.addAll(getCalenderList(detail.menstrual_start, detail.menstrual_end, "yyyy-MM-dd"))
            halfList.addAll(getCalenderList(detail.forecast_start, detail.forecast_end, "yyyy-MM-dd"))
            val pregnancyDates = getDateList(detail.easy_pregnancy_start, 9, 0, "yyyy-MM-dd", 14)
            pregnancyList.addAll(pregnancyDates)
        } else {
            menstrualList.addAll(getCalenderList(detail.menstrual_start, detail.menstrual_end, "yyyy-MM-dd"))
            halfList.addAll(getCalenderList(detail.forecast_start, detail.forecast_end, "yyyy-MM-dd"))
            pregnancyList.addAll(getCalenderList(detail.easy_pregnancy_start, detail.easy_pregnancy_end, "yyyy-MM-dd"))
            // Both gaps are taken without their boundary days: one day after the menstrual end
            // through one day before the easy-pregnancy start, and one day after the
            // easy-pregnancy end through one day before the forecast start.
            beforPregnancyList.addAll(getCalenderList(getBeforAndAfterDay(detail.menstrual_end, 1), getBeforAndAfterDay(detail.easy_pregnancy_start, -1), "yyyy-MM-dd"))
            afterPregnancyList.addAll(getCalenderList(getBeforAndAfterDay(detail.easy_pregnancy_end, 1), getBeforAndAfterDay(detail.forecast_start, -1), "yyyy-MM-dd"))
        }
        // Today is formatted as yyyy-MM-dd, the same pattern used to build every list, so contains
        // compares strings that have the same shape.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(Date(System.currentTimeMillis()))
        // The menstrual check runs first, so if a date is in both lists it is shown as a menstrual
        // day. When today is in none of the four checked lists, the three phase views keep their
        // earlier text. halfList is never checked for today.
        if (menstrualList.contains(today)) {
            findViewById<TextView>(R.id.periodType).text = (getString(R.string.common_183_txt) + " ")
            val day = getMenstruationNum(detail.menstrual_start, menstrualList.size)
            findViewById<TextView>(R.id.menstruationDay).text = (" " + getString(
                    R.string.common_184_txt)
                    + " " + day + " " + getString(
                    R.string.common_185_txt))
            // The day number picks the advice text: 1, then 2 or 3, then 4, then 5 or more. Day 0
            // or a negative day leaves the earlier text unchanged.
            if (day == 1) {
                findViewById<TextView>(R.id.menstruationOverDay).text = (resources.getString(R.string.menstrual_start))
            } else if (day == 2 || day == 3) {
                findViewById<TextView>(R.id.menstruationOverDay).text = (resources.getString(R.string.menstrual_tt))
            } else if (day == 4) {
                findViewById<TextView>(R.id.menstruationOverDay).text = (resources.getString(R.string.menstrual_four))
            } else if (day >= 5) {
                findViewById<TextView>(R.id.menstruationOverDay).text = (resources.getString(R.string.menstrual_other))
            }
        } else if (pregnancyList.contains(today)) {
            findViewById<TextView>(R.id.periodType).text = (getString(R.string.common_186_txt))
            // The count starts from the server's easy-pregnancy start date, not from
            // pregnancyList[0]. In the branches where that date is unset, the list was built from
            // a different date.
            val day = getMenstruationNum(detail.easy_pregnancy_start, pregnancyList.size)
            findViewById<TextView>(R.id.menstruationDay).text = (" " + getString(
                    R.string.common_184_txt)
                    + " " + day + " " + getString(R.string.common_185_txt))
            findViewById<TextView>(R.id.menstruationOverDay).text = (resources.getString(R.string.easy_pregnancy))
        } else if (beforPregnancyList.contains(today)) {
            findViewById<TextView>(R.id.periodType).text = (getString(R.string.common_187_txt))
            // No single server date starts this gap, so its first computed day is used as the
            // start.
            val start = beforPregnancyList[0]
            val day = getMenstruationNum(start, beforPregnancyList.size)
            findViewById<TextView>(R.id.menstruationDay).text = (" " + getString(
                    R.string.common_184_txt)
                    + " " + day + " " + getString(R.string.common_185_txt))
            // This local shadows the interval field. The text shows the value IntervalTime gives
            // for the forecast start, not 20.
            val interval = IntervalTime(detail.forecast_start)
            findViewById<TextView>(R.id.menstruationOverDay).text = (" " + getString(
                    R.string.common_189_txt)
                    + " " + interval + " " + getString(
                    R.string.common_190_txt))
        } else if (afterPregnancyList.contains(today)) {
            findViewById<TextView>(R.id.periodType).text = (getString(R.string.common_188_txt))
            val start = afterPregnancyList[0]
            val day = getMenstruationNum(start, afterPregnancyList.size)
            findViewById<TextView>(R.id.menstruationDay).text = (" " + getString(
                    R.string.common_184_txt)
                    + " " + day + " " + getString(R.string.common_185_txt))
            // As in the branch above, the result of IntervalTime for the forecast start goes into
            // the message, not the interval field.
            val interval = IntervalTime(detail.forecast_start)
            findViewById<TextView>(R.id.menstruationOverDay).text = (" " + getString(
                    R.string.common_189_txt)
                    + " " + interval + " " + getString(
                    R.string.common_190_txt))
        }
    }

    private fun initNoMenstruation() {
        // Used only when the server answers with code 2085, in place of the cycle phases.
        findViewById<TextView>(R.id.periodType).text = (resources.getString(R.string.menstrual_no))
        // The day counter is hidden because there is no cycle to count.
        findViewById<TextView>(R.id.menstruationDay).visibility = View.GONE
        findViewById<TextView>(R.id.menstruationOverDay).text = (resources.getString(R.string.menstrual_no_detail))
    }

    private fun initStatistics(statistics: Statistics) {
        val label_title = App.getInstance()!!.searchStrIdByName(statistics.label_title)
        // The title and detail fall back to the raw server text when no resource matches. These
        // texts are also what the Statistics click passes to MyStateDetailNewActivity.
        findViewById<TextView>(R.id.labelTitle).text = (if (label_title == 0) statistics.label_title
        else getString(label_title))
        val label_detail = App.getInstance()!!.searchStrIdByName(statistics.label_detail)
        findViewById<TextView>(R.id.labelDetail).text = (if (label_detail == 0) statistics.label_detail
        else getString(label_detail))
        // The counts are shown exactly as stored, with no formatting.
        findViewById<TextView>(R.id.likeNum).text = (statistics.i_likes)
        findViewById<TextView>(R.id.likeMeNum).text = (statistics.likes_me)
        findViewById<TextView>(R.id.matchedNum).text = (statistics.matched_counts)
    }

    private fun initDesireStatistics(statistics: DesireStatistics) {
        val label_title = App.getInstance()!!.searchStrIdByName(statistics.label_title)
        findViewById<TextView>(R.id.labelTwoTitle).text = (if (label_title == 0) statistics.label_title
        else getString(label_title))
        val label_detail = App.getInstance()!!.searchStrIdByName(statistics.label_detail)
        findViewById<TextView>(R.id.labelTwoDetail).text = (if (label_detail == 0) statistics.label_detail
        else getString(label_detail))
        // Only total_time goes through timeUnitConversion. The play and praise counts are shown as
        // they are.
        findViewById<TextView>(R.id.totalNum).text = (timeUnitConversion(statistics.total_time))
        findViewById<TextView>(R.id.playNum).text = (statistics.play_times)
        findViewById<TextView>(R.id.praiseNum).text = (statistics.total_praise)
    }

    private fun initNewTop(userScoreInfo: Score) {
        val total_score = userScoreInfo.total_score
        var label = userScoreInfo.label
        var rank = userScoreInfo.ranking
        // An empty percentage is shown as "0%" instead of just a percent sign.
        var percentage = if (isEmpty2(userScoreInfo.percentage)) "0" else userScoreInfo.percentage
        val maxPoint = SPHelper.getInstance().getIntValue("maxPoint")
        // The integer division runs before toFloat, so the ratio is always a whole percent. For
        // example, a score of 45 with maxPoint 120 gives 4500 / 120 = 37, and the ring shows
        // 37.00. Nothing stores maxPoint yet; while it is unset the ring stays empty.
        val ratio = if (maxPoint > 0) (total_score.toInt() * 100 / maxPoint).toFloat() else 0f
        // Formatting with a locale that uses a dot as the decimal separator keeps data readable by
        // toFloat. A locale that uses a comma would give a string like "37,00", which toFloat
        // cannot parse.
        val data = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f", ratio)
        findViewById<ColorfulRingProgressView>(R.id.crpv).setPercent(data.toFloat())
        findViewById<TextView>(R.id.tipTextView).text = ("$percentage%")
        // The score is shown as the server sent it, followed by the unit string.
        findViewById<TextView>(R.id.scoreTextView).text = (total_score + " " + getString(
                R.string.common_36_txt))
        var evaluationId = App.getInstance()!!.searchStrIdByName(userScoreInfo.label)
        findViewById<TextView>(R.id.evaluationTextView).text = (if (evaluationId == 0) label
        else getString(evaluationId))
        // A rank above 100 is shown as "100+", so "250" becomes "100+" and "57" stays "57". An
        // empty rank becomes one space, which keeps the view's height.
        if (!isEmpty(rank) && rank.toInt() > 100) {
            rank = "100+"
        } else if (isEmpty(rank)) {
            rank = " "
        }
        findViewById<TextView>(R.id.rankingTextView).text = (rank)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cycle panel is reloaded for request 101 whatever the result code is, so it also
        // reloads when the user backs out of MenstrualPeriodActivity without saving.
        if (requestCode == 101) {
            loadWomanDetail()
        }
    }
}
