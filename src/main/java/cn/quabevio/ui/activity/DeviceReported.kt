/*
 * Builds a six-row session report screen from device data passed in the launching intent. onCreate
 * reads the device model, the screen type and an UploadData payload, picks row titles and units
 * for that model, and then uploadPlayRecord posts the payload. Only a response with code 200 and
 * non-null data stores the returned Reported and runs initView. initView fills the rows, calls
 * showView for the per-model values and hidden rows, and on a play_report screen opens a score
 * dialog. Confirming that dialog stores the chosen score in num and sends it with the report's
 * fun_id through gamePraise.
 */
package cn.quabevio.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.Reported
import cn.quabevio.entity.UploadData
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.ui.view.ScoreDialog
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.isEmpty3
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.extra.timeUnitConversion
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_device_reported.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Shows the report of a device session and uploads its play record.
 */

class DeviceReported : BaseActivity() {
    /**
     * The six report rows in display order; slot i shows reportTitles[i], the value built for slot
     * i in showView, and reportUnits[i]. Every loop over rows uses this array's size, so it caps
     * how many titles, values and units are read.
     */
    var views: Array<View>? = null
    /**
     * The "type" extra; only the value "play_report" makes initView open the score dialog.
     */
    var activityType: String? = null
    /**
     * The "deviceModule" extra; the same model string picks the titles and units in onCreate and
     * the value order in showView, so a model added to one when block must be added to the
     * matching block in the other.
     */
    var deviceModule: String? = null
    /**
     * Set in every branch of onCreate; only indexes 0 to 5 are read, because the loop in initView
     * runs over the six rows.
     */
    var reportTitles: Array<String>? = null
    /**
     * Placeholder values written by initView before showView replaces each of them with report
     * data.
     */
    val reportValues = arrayOf("", "", "", "", "", "")
    /**
     * Default units, kept only by models that reach the else branch in onCreate; that order
     * (pressure in mPa at slot 1, calories at slot 2, temperature in ℃ at slot 4) matches the
     * value order of showView's else branch.
     */
    var reportUnits = arrayOf("", "mPa", "cal", "", "℃", "")
    /**
     * Null until uploadPlayRecord gets a successful response; showView and gamePraise both read it
     * with !!, so they must run only after it is set.
     */
    var reported: Reported? = null
    /**
     * Score text read from the dialog's starNum view and sent as point_number; it stays empty
     * until the user confirms the dialog.
     */
    var num = ""
    /**
     * Payload whose fields uploadPlayRecord sends one by one.
     */
    var uploadData: UploadData? = null


    /**
     * Reads the extras, chooses titles and units, wires the top bar and starts the upload; the
     * rows are not filled here but only after the network reply.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_reported)

        // The synthetic view references from the layout become usable only after setContentView
        // has run.
        views = arrayOf(
            itemView1, itemView2,
            itemView3, itemView4,
            itemView5, itemView6
        )
        // All three extras are read once here; no other place reads the intent.
        deviceModule = intent.getStringExtra("deviceModule")
        activityType = intent.getStringExtra("type")
        // The launching intent must carry an UploadData under "uploadData"; if it is missing, the
        // cast to a non-null type throws before the screen is built.
        uploadData = intent.getSerializableExtra("uploadData") as UploadData
        // The first two branches set identical titles and units: calories get "cal" at slot 1 and
        // every other slot has no unit, because showView hides slots 2, 4 and 5 for these models.
        when (deviceModule) {
            "PBS321", "PBT321", "PBT821", "PTBJA2601", "PBS322", "PBT322", "PBT822", "PTBJA2602",
            "PBS323", "PBT323", "PBT823", "PTBJA2603" -> {
                // Seven titles for six rows; slot 1 (calories) and slot 3 (pleasure stage) get
                // their own strings, and the remaining shown slot 0 uses common_101_txt.
                reportTitles = arrayOf(
                    getString(R.string.common_101_txt),
                    getString(R.string.common_154_txt),
                    getString(R.string.common_158_txt),
                    getString(R.string.common_155_txt),
                    getString(R.string.common_158_txt),
                    getString(R.string.common_158_txt),
                    getString(R.string.common_158_txt)
                )
                // Overwrites the default so that "cal" sits at slot 1, where showView places
                // calories for these models.
                reportUnits = arrayOf("", "cal", "", "", "", "")
            }

            "PCS321", "PCT321", "PCT821", "PGS321", "PGT321",
            "PGT821", "PHS321", "PHT321", "PHT821", "PIS321",
            "PIT321", "PIT821", "PTVCA2601", "PCS322", "PCT322", "PCT822", "PTVCA2602",
            "PCS323", "PCT323", "PCT823", "PTVCA2603",
            "PES323", "PET323", "PET823", "PTVEA2603" -> {
                // Same titles as the first branch; this list also covers the PES323 group, which
                // showView handles in its own branch with the same value order.
                reportTitles = arrayOf(
                    getString(R.string.common_101_txt),
                    getString(R.string.common_154_txt),
                    getString(R.string.common_158_txt),
                    getString(R.string.common_155_txt),
                    getString(R.string.common_158_txt),
                    getString(R.string.common_158_txt),
                    getString(R.string.common_158_txt)
                )
                reportUnits = arrayOf("", "cal", "", "", "", "")
            }

            "PES322", "PET322", "PET822", "PTVEA2602" -> {
                reportTitles = arrayOf(
                    getString(R.string.common_551_txt),
                    getString(R.string.common_153_txt),
                    getString(R.string.common_154_txt),
                    getString(R.string.common_155_txt),
                    getString(R.string.common_156_txt),
                    getString(R.string.common_157_txt)
                )
                // Units follow showView's order here: times, mPa for pressure, cal for calories,
                // none for the stage, ℃ for temperature and none for the level label.
                reportUnits = arrayOf("times", "mPa", "cal", "", "℃", "")
            }
            else -> {
                // Keeps the field's default reportUnits, which already match the else-branch value
                // order in showView.
                reportTitles = arrayOf(
                    getString(R.string.common_101_txt),
                    getString(R.string.common_153_txt),
                    getString(R.string.common_154_txt),
                    getString(R.string.common_155_txt),
                    getString(R.string.common_156_txt),
                    getString(R.string.common_157_txt)
                )


            }
        }


        // The left button only closes the screen; the upload has no cancel step here.
        topbarLeftBtn.setImageResource(R.mipmap.papa_icon_close_two)
        topbarLeftBtn.setOnClickListener {
            this@DeviceReported.finish()
        }
        topbarRightBtn.setImageResource(R.mipmap.share_indicator)
        // reported is read when the button is clicked, so the share screen receives null if it is
        // opened before the upload has succeeded.
        topbarRightBtn.setOnClickListener {
            //分享
            startActivity(
                Intent(this, ShareMyStateNewActivity::class.java)
                    .putExtra("type", "3")
                    .putExtra("report", reported)
                    .putExtra("deviceModule", deviceModule)
            )
        }
        // The same common_158_txt string also fills some row titles above.
        titleTextView.text = getString(R.string.common_158_txt)

        // Started last so that deviceModule, reportTitles and reportUnits are already set when the
        // reply triggers initView.
        uploadPlayRecord()
    }

    /**
     * Called only from the successful upload callback on the main thread; it resets every row,
     * then showView writes the real values and may hide some rows.
     */
    private fun initView() {
        for (i in 0 until views!!.size) {
            views!![i].findViewById<TextView>(R.id.nameTextView).text = reportTitles!![i]
            views!![i].findViewById<TextView>(R.id.valueTextView).text = reportValues[i]
            views!![i].findViewById<TextView>(R.id.unitTextView).text = reportUnits[i]
            // Making all parts visible first undoes hidden state, so showView's GONE calls decide
            // visibility anew for each model.
            views!![i].findViewById<TextView>(R.id.nameTextView).visibility = View.VISIBLE
            views!![i].findViewById<TextView>(R.id.valueTextView).visibility = View.VISIBLE
            views!![i].findViewById<TextView>(R.id.unitTextView).visibility = View.VISIBLE
        }
        // Must run after the loop above, because it overwrites the value texts and hides rows that
        // the loop has just shown.
        this@DeviceReported.showView()
        // Any activityType other than "play_report", including null, skips the dialog.
        when (activityType) {
            "play_report" //评分
            -> {
                ScoreDialog.show(
                    this@DeviceReported,
                    this@DeviceReported.getString(R.string.common_159_txt),
                    this@DeviceReported.getString(R.string.common_4_txt),
                    this@DeviceReported.getString(R.string.common_100_txt),
                    true,
                    object :
                        ScoreDialog.OnCloseListener {
                        // A confirm reads the star count shown in the dialog as text and sends it;
                        // a cancel only closes the dialog and sends nothing.
                        override fun onClick(dialog: Dialog, confirm: Boolean) {
                            if (confirm) {
                                val score = dialog.findViewById<TextView>(R.id.starNum)
                                num = score.text.toString()
                                dialog.dismiss()
                                // Runs after dismiss with num already set, since gamePraise sends
                                // num as point_number.
                                gamePraise()
                            }
                            else dialog.dismiss()
                        }
                    }
                )
            }
        }

    }

    /**
     * Builds exactly six value strings in the row order of the model's branch, so tDatas[i] is
     * always in range for the six views.
     */
    private fun showView() {
        // The header image is loaded from the locally stored user field img_top, whether or not a
        // report exists.
        ImageLoadUtils.displayHead(
            this,
            header,
            getLocalUserInfoField("img_top")
        )
        // If no report is present, the screen closes instead of showing empty rows.
        if (reported == null || reported !is Reported) {
            finish()
            return
        }
        val tDatas = ArrayList<String>()
        // Translates the server's level label into a local string when a matching resource name
        // exists; when the returned id is 0, the raw label is kept.
        val id =
            App.getInstance()!!.searchStrIdByName(reported!!.level_label)
        if (id != 0) {
            reported!!.level_label = getString(id)
        }
        // Value order per branch: slot 0 is foreplay time (vibration_times for the PES322 group),
        // then calories and pressure, or pressure and calories, then pleasure stage, temperature
        // and level label.
        when (deviceModule) {
            "PBS321", "PBS323", "PBT321", "PBT323", "PBT821", "PBT823", "PTBJA2601", "PTBJA2603",
            "PBS322", "PBT322", "PBT822", "PTBJA2602" ->

            {
                // Durations that isEmpty reports as empty show "0´´"; all others are formatted by
                // timeUnitConversion.
                tDatas.add(
                    if (isEmpty(reported!!.foreplay_period)) "0´´"
                    else timeUnitConversion(reported!!.foreplay_period)
                )
                tDatas.add(if (isEmpty(reported!!.calories)) "0" else reported!!.calories)
                // Pressure and temperature are checked with isEmpty3 rather than isEmpty, and fall
                // back to a plain "0".
                tDatas.add(if (isEmpty3(reported!!.pressure)) "0" else reported!!.pressure)
                tDatas.add(
                    if (isEmpty(reported!!.pleasure_stage)) "0´´"
                    else timeUnitConversion(reported!!.pleasure_stage)
                )
                tDatas.add(
                    if (isEmpty3(reported!!.ambientTemp)) "0" else reported!!.ambientTemp
                )
                // An empty level label shows common_160_txt instead.
                tDatas.add(
                    if (isEmpty(reported!!.level_label))
                        getString(R.string.common_160_txt)
                    else reported!!.level_label
                )
                for (i in views!!.indices) {
                    views!![i].findViewById<TextView>(R.id.valueTextView).text = tDatas[i]
                }
                // Hides pressure (slot 2), temperature (slot 4) and level (slot 5), leaving
                // foreplay, calories and pleasure stage; this matches the empty units set for
                // these models in onCreate.
                views!![2].findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                views!![2].findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                views!![2].findViewById<TextView>(R.id.unitTextView).visibility = View.GONE
                views!![4].findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                views!![4].findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                views!![4].findViewById<TextView>(R.id.unitTextView).visibility = View.GONE
                views!![5].findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                views!![5].findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                views!![5].findViewById<TextView>(R.id.unitTextView).visibility = View.GONE
            }

            "PCS321", "PCS323", "PCT321", "PCT323", "PCT821", "PCT823",
            "PGS321", "PGT321", "PHT321", "PHT821", "PHS321",
            "PTVCA2601", "PTVCA2603", "PIS321", "PGT821", "PIT321", "PIT821",
            "PCS322", "PCT322", "PCT822", "PTVCA2602" ->

            {
                // Same order and fallbacks as the branch above, for the models of onCreate's
                // second branch except the PES323 group.
                tDatas.add(
                    if (isEmpty(reported!!.foreplay_period)) "0´´"
                    else timeUnitConversion(reported!!.foreplay_period)
                )
                tDatas.add(if (isEmpty(reported!!.calories)) "0" else reported!!.calories)
                tDatas.add(if (isEmpty3(reported!!.pressure)) "0" else reported!!.pressure)
                tDatas.add(
                    if (isEmpty(reported!!.pleasure_stage)) "0´´"
                    else timeUnitConversion(reported!!.pleasure_stage)
                )
                tDatas.add(
                    if (isEmpty3(reported!!.ambientTemp)) "0" else reported!!.ambientTemp
                )
                tDatas.add(
                    if (isEmpty(reported!!.level_label))
                        getString(R.string.common_160_txt)
                    else reported!!.level_label
                )
                for (i in views!!.indices) {
                    views!![i].findViewById<TextView>(R.id.valueTextView).text = tDatas[i]
                }
                // Hides slots 2, 4 and 5 as in the first branch, so only slots 0, 1 and 3 remain
                // visible.
                views!![2].findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                views!![2].findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                views!![2].findViewById<TextView>(R.id.unitTextView).visibility = View.GONE
                views!![4].findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                views!![4].findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                views!![4].findViewById<TextView>(R.id.unitTextView).visibility = View.GONE
                views!![5].findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                views!![5].findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                views!![5].findViewById<TextView>(R.id.unitTextView).visibility = View.GONE
            }

            "PES322", "PET322", "PET822", "PTVEA2602" ->

            {
                // Here vibration_times replaces the foreplay time at slot 0, and pressure comes
                // before calories, matching the "times", "mPa", "cal" units set in onCreate.
                tDatas.add(if (isEmpty3(reported!!.vibration_times)) "0" else reported!!.vibration_times)
                tDatas.add(if (isEmpty3(reported!!.pressure)) "0" else reported!!.pressure)
                tDatas.add(if (isEmpty(reported!!.calories)) "0" else reported!!.calories)
                tDatas.add(
                    if (isEmpty(reported!!.pleasure_stage)) "0´´"
                    else timeUnitConversion(reported!!.pleasure_stage)
                )
                tDatas.add(
                    if (isEmpty3(reported!!.ambientTemp)) "0" else reported!!.ambientTemp
                )
                tDatas.add(
                    if (isEmpty(reported!!.level_label))
                        getString(R.string.common_160_txt)
                    else reported!!.level_label
                )
                // No rows are hidden for this group, so all six values, including temperature and
                // level, are shown.
                for (i in views!!.indices) {
                    views!![i].findViewById<TextView>(R.id.valueTextView).text = tDatas[i]
                }
            }

            "PES323", "PET323", "PET823" , "PTVEA2603"->

            {
                // Same order and hidden rows as the first two branches; onCreate gives this group
                // the titles and units of its second branch.
                tDatas.add(
                    if (isEmpty(reported!!.foreplay_period)) "0´´"
                    else timeUnitConversion(reported!!.foreplay_period)
                )
                tDatas.add(if (isEmpty(reported!!.calories)) "0" else reported!!.calories)
                tDatas.add(if (isEmpty3(reported!!.pressure)) "0" else reported!!.pressure)
                tDatas.add(
                    if (isEmpty(reported!!.pleasure_stage)) "0´´"
                    else timeUnitConversion(reported!!.pleasure_stage)
                )
                tDatas.add(
                    if (isEmpty3(reported!!.ambientTemp)) "0" else reported!!.ambientTemp
                )
                tDatas.add(
                    if (isEmpty(reported!!.level_label))
                        getString(R.string.common_160_txt)
                    else reported!!.level_label
                )
                for (i in views!!.indices) {
                    views!![i].findViewById<TextView>(R.id.valueTextView).text = tDatas[i]
                }
                // Slots 2, 4 and 5 are hidden, leaving foreplay, calories and pleasure stage
                // visible.
                views!![2].findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                views!![2].findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                views!![2].findViewById<TextView>(R.id.unitTextView).visibility = View.GONE
                views!![4].findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                views!![4].findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                views!![4].findViewById<TextView>(R.id.unitTextView).visibility = View.GONE
                views!![5].findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                views!![5].findViewById<TextView>(R.id.valueTextView).visibility = View.GONE
                views!![5].findViewById<TextView>(R.id.unitTextView).visibility = View.GONE
            }
            else -> {
                // Default order puts pressure at slot 1 and calories at slot 2, matching the
                // default units mPa and cal; all rows stay visible.
                tDatas.add(
                    if (isEmpty(reported!!.foreplay_period)) "0´´"
                    else timeUnitConversion(reported!!.foreplay_period)
                )
                tDatas.add(if (isEmpty3(reported!!.pressure)) "0" else reported!!.pressure)
                tDatas.add(if (isEmpty(reported!!.calories)) "0" else reported!!.calories)
                tDatas.add(
                    if (isEmpty(reported!!.pleasure_stage)) "0´´"
                    else timeUnitConversion(reported!!.pleasure_stage)
                )
                tDatas.add(
                    if (isEmpty3(reported!!.ambientTemp)) "0" else reported!!.ambientTemp
                )
                tDatas.add(
                    if (isEmpty(reported!!.level_label))
                        getString(R.string.common_160_txt)
                    else reported!!.level_label
                )
                for (i in views!!.indices) {
                    views!![i].findViewById<TextView>(R.id.valueTextView).text = tDatas[i]
                }
            }
        }
    }


    /**
     * Sends the chosen score for the current report; reported must be non-null, which holds
     * because the dialog is only opened from initView after a successful upload.
     */
    private fun gamePraise() {
        val call = RetrofitFactory.getInstance().toyService
            .setGamePraise(
                TheRequest()
                    .add("fun_id", reported!!.fun_id)
                    .add("point_number", num)
            )
        // The request runs on an IO thread and the callbacks run on the main thread, so they can
        // show toasts safely.
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber(this@DeviceReported, false,
                object : SubscriberOnNextListener<TheResponse<Any>> {
                    // Both error callbacks show the message they receive, so a failed rating is
                    // reported to the user, unlike a failed upload.
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@DeviceReported, message)

                    }

                    override fun onError(message: String) {
                        showShortToast(this@DeviceReported, message)
                    }

                    override fun onNext(t: TheResponse<Any>) {
                        // Only code 200 counts as success; any other code shows the server's msg,
                        // or an empty toast when it sent none.
                        if (t.code == 200) {
                            showShortToast(
                                this@DeviceReported,
                                this@DeviceReported.getString(R.string.common_161_txt)
                            )
                        } else {
                            showShortToast(this@DeviceReported, t.msg!!)
                        }
                    }
                }))
    }

    /**
     * Sends every UploadData field as a request parameter; the reply decides whether the report
     * screen is filled at all.
     */
    private fun uploadPlayRecord() {
        val call = RetrofitFactory.getInstance().toyService
            .deviceReported(
                TheRequest()
                    .add("join_uid", uploadData!!.join_uid)
                    .add("total_duration", uploadData!!.total_duration)
                    .add("vibration_times", uploadData!!.vibration_times)
                    .add("pressure", uploadData!!.pressure)
                    .add("ambientTemp", uploadData!!.ambientTemp)
                    .add("play_orbit", uploadData!!.play_orbit)
                    .add("play_info", uploadData!!.play_info)
            )
        // The reply is handled on the main thread, because initView changes views directly.
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ProgressSubscriber(this@DeviceReported, false,
                    object : SubscriberOnNextListener<TheResponse<Reported>> {
                        // Errors are ignored here: on a failure, a non-200 code or null data,
                        // initView never runs and reported stays null.
                        override fun onError(message: String, data: Any, code: Int) {}
                        override fun onError(message: String) {}
                        override fun onNext(t: TheResponse<Reported>) {
                            if (t.code == 200 && t.data != null) {
                                // Stored before initView so that showView and the share and rating
                                // actions can read it.
                                reported = t.data
                                initView()
                            }
                        }
                    }
                )
            )
    }

}
