/*
 * Shows a month calendar of menstrual records fetched from the server, colouring each record's
 * menstrual, prediction and ovulation dates, and lets the user mark a new start and end date by
 * tapping days. loadData fills newPeriodDataList with raw records. setDate expands each record
 * into a PeriodData of date strings in periodDataList. upPickerView then paints those lists into
 * the shared DPCManager decoration cache and asks the picker to redraw. A tap updates
 * startTime/endTime, matches the nearest record through getmenstrualId, and changePeriod posts the
 * range; the reply replaces the matched record and the whole rebuild runs again, with both network
 * callbacks observed on the main thread.
 */
package cn.quabevio.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.NewPeriodData
import cn.quabevio.entity.PeriodData
import cn.quabevio.ui.view.datepicker.DatePicker
import cn.quabevio.ui.view.datepicker.bizs.calendars.DPCManager
import cn.quabevio.ui.view.datepicker.bizs.calendars.DPCNCalendar
import cn.quabevio.ui.view.datepicker.cons.DPMode
import cn.quabevio.utils.extra.CommonUtils
import cn.quabevio.utils.extra.ComparedToTheDate
import cn.quabevio.utils.extra.ComparedToTheTwoDate
import cn.quabevio.utils.extra.IntervalTime
import cn.quabevio.utils.extra.getCalenderList
import cn.quabevio.utils.extra.getDateList
import cn.quabevio.utils.extra.nowAfterTheDate
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.showToastLong
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_menstrual_period.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MenstrualPeriodActivity : BaseActivity() {
    /**
     * Becomes true on the first tap and is never reset here; upPickerView needs it true before it
     * will draw the newest record's menstrual days in the transparent red used for an open range.
     */
    var isFlag = false
    private var dpCalendar = DPCNCalendar()

    /**
     * month and year feed only the "year-month" title text, which has no zero padding, so month 3
     * renders with "-3" at the end.
     */
    private var month = 1
    private var year = 2018

    private var currentMenstrualPhase = ArrayList<String>()
    private var currentPredictionPhase = ArrayList<String>()
    private var currentOvulation = ArrayList<String>()
    /**
     * Passed to getDateList whenever a prediction phase has to be derived rather than read from
     * the server's forecast dates.
     */
    private val interval = 20
    /**
     * Derived date lists, rebuilt whole by setDate; its indexes need not line up with
     * newPeriodDataList because records with no menstrual_start are skipped.
     */
    private var periodDataList = ArrayList<PeriodData>()

    /**
     * Raw server records; curIndex points into this list, not into periodDataList.
     */
    private var newPeriodDataList = ArrayList<NewPeriodData>()
    /**
     * startTime and endTime hold "yyyy-MM-dd" strings or "" when unset, and are sent as-is by
     * changePeriod, so an open range is posted with an empty menstrual_end.
     */
    var menstruaId = ""
    var startTime = ""
    var endTime = ""
    /**
     * Index of the record last matched by getmenstrualId, or -1 when the tap was too far from
     * every record; changePeriod removes that entry before appending the server's reply.
     */
    var curIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menstrual_period)
        topbarLeftBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // The right-hand top-bar button has no use on this screen, so it is hidden.
        var btn = findViewById(R.id.topbarRightBtn) as ImageView
        btn.setVisibility(View.GONE)
        // Listeners are wired in init before loadData starts the request, so the picker is
        // configured by the time setDate decorates it.
        init()
        loadData()
    }

    private fun init() {
        year = dpCalendar.getCurrentYear()
        month = dpCalendar.getCurrentMonth()
        var t = findViewById(R.id.date) as TextView
        t.setText("$year-$month")
        datePicker.setDate(dpCalendar.getCurrentYear(), dpCalendar.getCurrentMonth())
        datePicker.setMode(DPMode.SINGLE)
        datePicker.setTodayDisplay(false)
        datePicker.setDeferredDisplay(false)
        datePicker.setIsScrollHOR(true)
        datePicker.setIsScrollVER(false)
        datePicker.setIsAnimation(false)
        // Each accepted tap alternates between opening and closing a range: with no start (or a
        // finished range) the tap becomes a new start; with a start and no end it becomes the end.
        // For example, tapping the 5th, then the 9th, then the 12th gives start 5th, then range
        // 5th–9th, then a new start on the 12th.
        datePicker.setOnDatePickedListener(DatePicker.OnDatePickedListener { date, year, month ->
            isFlag = true
            if (date.nowAfterTheDate()) {
                CommonUtils.showToast(getString(R.string.common_209_txt))
                return@OnDatePickedListener
            }
            // A repeat tap on the current start date changes nothing and skips the network call.
            if (startTime == date) {
                return@OnDatePickedListener
            }
            // The id is looked up from the tapped date, so on a closing tap it is matched against
            // the end date rather than the start.
            menstruaId = getmenstrualId(date)
            val list = ArrayList<String>()
            // Taken together, the condition holds exactly when a start exists and no end does,
            // that is, while a range is open.
            if (!startTime.isEmpty() && (startTime.isEmpty() || endTime.isEmpty())) {
                // When ComparedToTheTwoDate returns false the tap closes the range; when it
                // returns true the tap replaces the start instead.
                if (!startTime.ComparedToTheTwoDate(date)) {
                    endTime = date
                    // An interval above 10 still accepts the end date and only shows the long
                    // warning toast.
                    if (startTime.IntervalTime(date) > 10) {
                        showToastLong(this@MenstrualPeriodActivity, getString(R.string.common_242_txt))
                    }
                    // The cache is cleared before each new decoration so only the picked range is
                    // marked until changePeriod's reply triggers the full rebuild.
                    DPCManager.getInstance().clearnDATE_CACHE()
                    list.addAll(getCalenderList(startTime, endTime, "yyyy-MM-dd"))
                } else {
                    DPCManager.getInstance().clearnDATE_CACHE()
                    startTime = date
                    endTime = ""
                    list.addAll(getCalenderList(startTime, startTime, "yyyy-MM-dd"))
                }

            } else {
                DPCManager.getInstance().clearnDATE_CACHE()
                startTime = date
                endTime = ""
                list.addAll(getCalenderList(startTime, startTime, "yyyy-MM-dd"))
            }
            DPCManager.getInstance().setDecorBG(list, ContextCompat.getColor(getContext(), R.color.red_date))
            // Every tap that reaches this point posts to the server, including a start-only tap
            // with endTime still "".
            changePeriod()
        })
        // Month and year arrive through separate listeners, and each one updates only its own half
        // of the title.
        datePicker.setOnMonthChangeListener(DatePicker.OnMonthChangeListener { newMonth ->
            month = newMonth
            var t = findViewById(R.id.date) as TextView
            t.setText("$year-$month")
        })

        datePicker.setOnYearChangeListener(DatePicker.OnYearChangeListener { newYear ->
            year = newYear
            var t = findViewById(R.id.date) as TextView
            t.setText("$year-$month")
        })
    }

    fun loadData() {
        RetrofitFactory.getInstance().getStatusService().getNewMenstrualData(TheRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber(
                this@MenstrualPeriodActivity, true,
                object : SubscriberOnNextListener<TheResponse<ArrayList<NewPeriodData>>> {
                    override fun onNext(t: TheResponse<ArrayList<NewPeriodData>>) {
                        // Only a 200 code with non-null data replaces the local list; a 200 with
                        // null data leaves the calendar untouched, and any other code shows the
                        // server message, which must not be null.
                        if (t.code == 200) {
                            var data = t.data
                            if (data != null) {
                                newPeriodDataList.clear()
                                newPeriodDataList.addAll(data)
                                setDate(data)
                            }
                        } else {
                            showShortToast(
                                this@MenstrualPeriodActivity,
                                t.msg!!
                            )
                        }
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@MenstrualPeriodActivity, message)
                    }

                    override fun onError(message: String) {
                        showShortToast(this@MenstrualPeriodActivity, message)
                    }
                }))
    }

    /**
     * Expands each raw record into three date lists by descending through which server fields
     * still hold the "0000-00-00" placeholder. When a later phase has no server dates, it is
     * derived from an earlier phase. A record without a menstrual start is skipped. Every branch
     * indexes element 0 or the last element of a list it just filled, so the date helpers must
     * return at least one date, and each field read with !! must be non-null.
     */
    private fun setDate(dataList: ArrayList<NewPeriodData>) {
        // An empty list returns before anything is cleared, so the previous decorations stay on
        // screen.
        if (dataList.isEmpty()) {
            return
        }
        clearDate()
        // periodDataList is rebuilt from scratch from the full list, whether or not a tap matched
        // an existing record.
        periodDataList.clear()
        for (i in 0 until dataList.size) {
            val currentMenstrualPhase = ArrayList<String>()
            val currentPredictionPhase = ArrayList<String>()
            val currentOvulation = ArrayList<String>()
            var date = dataList[i]
            // Records whose start is the placeholder never reach periodDataList and are never
            // drawn.
            if (date.menstrual_start != "0000-00-00") {
                // 没有结束日期时按开始日期推算
                if (date.menstrual_start != "0000-00-00" && date.menstrual_end == "0000-00-00") {
                    // No end date: the menstrual phase comes from getDateList seeded with the
                    // start, the prediction phase is seeded with the last menstrual day and
                    // interval, and ovulation is seeded with the first prediction day.
                    currentMenstrualPhase.addAll(
                        getDateList(
                            date.menstrual_start!!, 1, "yyyy-MM-dd",
                            7
                        )
                    )
                    currentPredictionPhase.addAll(
                        getDateList(
                            currentMenstrualPhase[currentMenstrualPhase.size - 1],
                            interval, 1, "yyyy-MM-dd", 7
                        )
                    )
                    currentOvulation.addAll(
                        getDateList(currentPredictionPhase[0], 9, 0, "yyyy-MM-dd", 14)
                    )
                    val pd =
                        PeriodData(date.id, currentMenstrualPhase, currentPredictionPhase, currentOvulation)
                    periodDataList.add(pd)
                } else {
                    // 正常情况
                    if (date.forecast_start == "0000-00-00") {
                        // --表示是实际月经的时间
                        currentMenstrualPhase.addAll(
                            getCalenderList(
                                date.menstrual_start!!,
                                date.menstrual_end!!, "yyyy-MM-dd"
                            )
                        )
                        currentPredictionPhase.addAll(
                            getDateList(
                                currentMenstrualPhase[currentMenstrualPhase.size - 1],
                                interval, 1, "yyyy-MM-dd", 7
                            )
                        )
                        currentOvulation.addAll(
                            getDateList(currentPredictionPhase[0], 9, 0, "yyyy-MM-dd", 14)
                        )
                        val pd =
                            PeriodData(date.id, currentMenstrualPhase, currentPredictionPhase, currentOvulation)
                        periodDataList.add(pd)
                    } else {
                        if (date.forecast_start != "0000-00-00" && date.forecast_end == "0000-00-00") {
                            currentMenstrualPhase.addAll(
                                getCalenderList(
                                    date.menstrual_start!!,
                                    date.menstrual_end!!, "yyyy-MM-dd"
                                )
                            )
                            // Only a forecast start exists, so the prediction phase is derived
                            // from it with interval instead of from the last menstrual day.
                            currentPredictionPhase.addAll(
                                getDateList(
                                    date.forecast_start!!, interval, 1, "yyyy-MM-dd",
                                    7
                                )
                            )
                            currentOvulation.addAll(
                                getDateList(
                                    currentPredictionPhase[0],
                                    9,
                                    0,
                                    "yyyy-MM-dd",
                                    14
                                )
                            )
                            val pd =
                                PeriodData(
                                    date.id,
                                    currentMenstrualPhase,
                                    currentPredictionPhase,
                                    currentOvulation
                                )
                            periodDataList.add(pd)
                        } else {
                            if (date.easy_pregnancy_start == "0000-00-00") {
                                currentMenstrualPhase.addAll(
                                    getCalenderList(
                                        date.menstrual_start!!,
                                        date.menstrual_end!!, "yyyy-MM-dd"
                                    )
                                )
                                // The forecast range is complete but the easy-pregnancy start is
                                // missing, so prediction is the server range and ovulation is
                                // still derived from its first day.
                                currentPredictionPhase.addAll(
                                    getCalenderList(
                                        date.forecast_start!!,
                                        date.forecast_end!!, "yyyy-MM-dd"
                                    )
                                )
                                currentOvulation.addAll(
                                    getDateList(
                                        currentPredictionPhase[0],
                                        9,
                                        0,
                                        "yyyy-MM-dd",
                                        14
                                    )
                                )

                                val pd =
                                    PeriodData(
                                        date.id,
                                        currentMenstrualPhase,
                                        currentPredictionPhase,
                                        currentOvulation
                                    )
                                periodDataList.add(pd)
                            } else {
                                if (date.easy_pregnancy_start != "0000-00-00" && date.easy_pregnancy_end == "0000-00-00") {
                                    currentMenstrualPhase.addAll(
                                        getCalenderList(
                                            date.menstrual_start!!,
                                            date.menstrual_end!!, "yyyy-MM-dd"
                                        )
                                    )
                                    currentPredictionPhase.addAll(
                                        getCalenderList(
                                            date.forecast_start!!,
                                            date.forecast_end!!, "yyyy-MM-dd"
                                        )
                                    )
                                    // Only an easy-pregnancy start exists, so ovulation is seeded
                                    // from it rather than from the prediction phase.
                                    currentOvulation.addAll(
                                        getDateList(
                                            date.easy_pregnancy_start!!,
                                            9,
                                            0,
                                            "yyyy-MM-dd",
                                            14
                                        )
                                    )
                                    val pd =
                                        PeriodData(
                                            date.id,
                                            currentMenstrualPhase,
                                            currentPredictionPhase,
                                            currentOvulation
                                        )
                                    periodDataList.add(pd)
                                } else {
                                    // All three ranges come from the server, so nothing is
                                    // derived.
                                    currentMenstrualPhase.addAll(
                                        getCalenderList(
                                            date.menstrual_start!!,
                                            date.menstrual_end!!, "yyyy-MM-dd"
                                        )
                                    )
                                    currentPredictionPhase.addAll(
                                        getCalenderList(
                                            date.forecast_start!!,
                                            date.forecast_end!!, "yyyy-MM-dd"
                                        )
                                    )
                                    currentOvulation.addAll(
                                        getCalenderList(
                                            date.easy_pregnancy_start!!,
                                            date.easy_pregnancy_end!!, "yyyy-MM-dd"
                                        )
                                    )

                                    val pd =
                                        PeriodData(
                                            date.id,
                                            currentMenstrualPhase,
                                            currentPredictionPhase,
                                            currentOvulation
                                        )
                                    periodDataList.add(pd)
                                }
                            }
                        }
                    }
                }
            }
        }

        // The cache is cleared after the rebuild so upPickerView paints onto an empty decoration
        // set.
        DPCManager.getInstance().clearnDATE_CACHE()
        upPickerView()
    }

    /**
     * Picks the record whose first menstrual day gives the smallest IntervalTime() and paints it
     * with split colours; every other record gets its ovulation and menstrual days in solid
     * colours, and their prediction phases are not painted. Each phase must be non-empty, since
     * element 0 and the last element are read.
     */
    private fun upPickerView() {
        var pos = -1
        var index = 0L
        // The strict greater-than keeps the first record on ties: with values 40, 12, 12 the loop
        // ends with pos 1, because the third record's 12 is not smaller than 12.
        for (i in 0 until periodDataList.size) {
            if (i == 0) {
                index = periodDataList[i].menstrualPhase!![0].IntervalTime()
            } else {
                if ((index > periodDataList[i].menstrualPhase!![0].IntervalTime())) {
                    index = periodDataList[i].menstrualPhase!![0].IntervalTime()
                } else {
                    continue
                }
            }
            pos = i
        }

        for (i in 0 until periodDataList.size) {
            if (i != pos) {
                DPCManager.getInstance().setDecorBG(
                    periodDataList[i].ovulationPhase, ContextCompat.getColor
                        (getContext(), R.color.yellow)
                )
                // The last record is drawn in transparent red only while a range is open after a
                // tap; changePeriod appends the updated record at the end, so this usually targets
                // the record just posted.
                if (i == periodDataList.size - 1 && endTime == "" && isFlag) {
                    DPCManager.getInstance().setDecorBG(
                        periodDataList[i].menstrualPhase, ContextCompat.getColor
                            (getContext(), R.color.red_date_trans)
                    )
                } else {
                    DPCManager.getInstance().setDecorBG(
                        periodDataList[i].menstrualPhase, ContextCompat.getColor
                            (getContext(), R.color.red_date)
                    )
                }
            }
        }
        if (pos != -1) {
            val mPhase = periodDataList[pos].menstrualPhase!!
            val oPhase = periodDataList[pos].ovulationPhase!!
            val pPhase = periodDataList[pos].predictionPhase!!

            val beanListOvu = ArrayList<String>()
            val afterListEarlyOvu = ArrayList<String>()
            var ovuPos = -1
            // Finds the first ovulation date for which ComparedToTheDate() holds. Dates before it
            // are painted solid yellow and dates from it to the end in transparent yellow, so a
            // match at index 0 makes the whole phase transparent and no match makes it all solid.
            for (i in 0 until oPhase.size) {
                if (oPhase[i].ComparedToTheDate()) {
                    ovuPos = i
                    break
                }
            }
            if (ovuPos != -1) {
                if (ovuPos != 0) {
                    // The early part is rebuilt from its endpoints with getCalenderList rather
                    // than taken as a sublist, so it covers every day between oPhase[0] and
                    // oPhase[ovuPos - 1].
                    afterListEarlyOvu.addAll(getCalenderList(oPhase[0], oPhase[ovuPos - 1], "yyyy-MM-dd"))
                    DPCManager.getInstance().setDecorBG(
                        afterListEarlyOvu,
                        ContextCompat.getColor(getContext(), R.color.yellow)
                    )
                }
                beanListOvu.addAll(getCalenderList(oPhase[ovuPos], oPhase[oPhase.size - 1], "yyyy-MM-dd"))
                DPCManager.getInstance().setDecorBG(
                    beanListOvu,
                    ContextCompat.getColor(getContext(), R.color.yellow_trans)
                )
            } else {
                DPCManager.getInstance().setDecorBG(oPhase, ContextCompat.getColor(getContext(), R.color.yellow))
            }

            val beanList = ArrayList<String>()
            val afterListEarly = ArrayList<String>()
            var disPos = -1
            // The same split applies to the menstrual phase. For example, with five dates and the
            // first match at index 2, dates 0–1 get red_date and dates 2–4 get red_date_trans.
            for (i in 0 until mPhase.size) {
                if (mPhase[i].ComparedToTheDate()) {
                    disPos = i
                    break
                }
            }
            if (disPos != -1) {
                if (disPos != 0) {
                    afterListEarly.addAll(getCalenderList(mPhase[0], mPhase[disPos - 1], "yyyy-MM-dd"))
                    DPCManager.getInstance().setDecorBG(
                        afterListEarly,
                        ContextCompat.getColor(getContext(), R.color.red_date)
                    )
                }
                beanList.addAll(getCalenderList(mPhase[disPos], mPhase[mPhase.size - 1], "yyyy-MM-dd"))
                DPCManager.getInstance().setDecorBG(
                    beanList,
                    ContextCompat.getColor(getContext(), R.color.red_date_trans)
                )
            } else {
                DPCManager.getInstance().setDecorBG(mPhase, ContextCompat.getColor(getContext(), R.color.red_date))
            }

            val beanListPre = ArrayList<String>()
            val afterListEarlyPre = ArrayList<String>()
            var pPos = -1
            // The same split applies to the prediction phase, in orange and transparent orange;
            // only the selected record's prediction phase is ever painted.
            for (i in 0 until pPhase.size) {
                if (pPhase[i].ComparedToTheDate()) {
                    pPos = i
                    break
                }
            }
            if (pPos != -1) {
                if (pPos != 0) {
                    afterListEarlyPre.addAll(getCalenderList(pPhase[0], pPhase[pPos - 1], "yyyy-MM-dd"))
                    DPCManager.getInstance().setDecorBG(
                        afterListEarlyPre,
                        ContextCompat.getColor(getContext(), R.color.orange)
                    )
                }
                beanListPre.addAll(getCalenderList(pPhase[pPos], pPhase[pPhase.size - 1], "yyyy-MM-dd"))
                DPCManager.getInstance().setDecorBG(
                    beanListPre,
                    ContextCompat.getColor(getContext(), R.color.orange_trans)
                )
            } else {
                DPCManager.getInstance().setDecorBG(pPhase, ContextCompat.getColor(getContext(), R.color.orange))
            }
        }

        // Called last so the redraw picks up every setDecorBG call above.
        datePicker.updataUI()
    }


    /**
     * Posts the current id and range. On a 200 reply the matched raw record is removed, the
     * returned record is appended at the end, and setDate rebuilds everything. Other codes are
     * ignored without a message, and a 200 with null data fails at data!!.
     */
    fun changePeriod() {
        RetrofitFactory.getInstance().getStatusService()
            .setMenstruationDetail(
                TheRequest().add("id", menstruaId).add("menstrual_start", startTime)
                    .add("menstrual_end", endTime)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber(
                this@MenstrualPeriodActivity, true,
                object : SubscriberOnNextListener<TheResponse<NewPeriodData>> {
                    override fun onNext(t: TheResponse<NewPeriodData>) {
                        if (t.code == 200) {
                            var data = t.data
                            // When curIndex is -1 nothing is removed, so the reply is added as an
                            // extra record.
                            if (curIndex != -1) {
                                newPeriodDataList.removeAt(curIndex)
                            }
                            newPeriodDataList.add(data!!)
                            setDate(newPeriodDataList)
                        }
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@MenstrualPeriodActivity, message)
                    }

                    override fun onError(message: String) {
                        showShortToast(this@MenstrualPeriodActivity, message)
                    }
                }))
    }


    private fun clearDate() {
        currentMenstrualPhase.clear()
        currentPredictionPhase.clear()
        currentOvulation.clear()
    }

    // 点击日期后获取开始日期最接近的经期ID，相差28天及以上时返回空
    private fun getmenstrualId(date: String): String {
        var minValue: Long = 0
        var id = ""
        for (i in 0 until newPeriodDataList.size) {
            if (i == 0) {
                minValue = date.IntervalTime(newPeriodDataList[i].menstrual_start!!)
                id = newPeriodDataList[i].id!!
                curIndex = i
            } else {
                val temp = date.IntervalTime(newPeriodDataList[i].menstrual_start!!)
                if (minValue > temp) {
                    minValue = temp
                    id = newPeriodDataList[i].id!!
                    curIndex = i
                }
            }
        }
        if (minValue >= 28) {
            curIndex = -1
            return ""
        }
        return id
    }
}
