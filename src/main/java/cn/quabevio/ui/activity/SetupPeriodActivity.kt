/*
 * Lets the user pick a period length of 1–14 days, a cycle of 1–40 days and a device-assist
 * switch, then saves them to the server before keeping them locally. Each picker writes its choice
 * into periodDuration or cycle and into its label. The save button sends those fields and the
 * switch state, and on a 200 code it stores them in SPHelper under continued, interval and
 * deviceAssist, the same keys read when the page opens, then closes the page. Any other code shows
 * the message in a toast and keeps the page open.
 */
package cn.quabevio.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.SetupPeriodData
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.bigkoo.pickerview.OptionsPickerView
import kotlinx.android.synthetic.main.activity_setup_period.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
  * 经期设置页面
 */
class SetupPeriodActivity : BaseActivity() {
    /**
     * Picker rows follow list order, so row index i holds value i+1; the select listeners and
     * setSelectOptions rely on that.
     */
    private val periodDurationList = (1..14).toMutableList() // 经期时间：1-14天
    private val cycleList = (1..40).toMutableList() // 经期周期：1-40天
    /**
     * Read once when the activity is built; until a save stores them, "continued" and "interval"
     * are unset and the pickers start at 5 and 28 days.
     */
    var periodDuration = SPHelper.getInstance().getStringValue("continued").toIntOrNull() ?: 5 // 经期时长
    var cycle = SPHelper.getInstance().getStringValue("interval").toIntOrNull() ?: 28 //经期周期

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_period)
        findViewById<TextView>(R.id.titleTextView).text = "经期设置"
        findViewById<ImageView>(R.id.topbarLeftBtn).setOnClickListener{
            finish()
        }
        // Labels come straight from the stored strings, not from the defaulted fields, so before
        // any save they may not match the 5 and 28 the pickers start on.
        initData()
        // The switch starts off until a save has stored deviceAssist.
        hideMyDevicesSwitchBtn.isChecked = SPHelper.getInstance().getBooleanValue("deviceAssist", false)
        val periodDurationPicker =
                OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { options1, option2, option3, v ->//返回的分别是三个级别的选中位置
                    periodDuration = periodDurationList[options1]
                    periodDurationTextView.text = periodDuration.toString() + "天"
                })
                .setSubmitText("完成")//确定按钮文字
                .setCancelText(getString(R.string.common_100_txt))//取消按钮文字
                .setSubCalSize(14)//确定和取消文字大小
                .setSubmitColor(Color.RED)//确定按钮文字颜色
                .setSelectOptions(periodDuration-1)//默认选中项
                .build()
        val cyclePicker =
                OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { options1, option2, option3, v ->//返回的分别是三个级别的选中位置
                    cycle = cycleList[options1]
                    cycleTextView.text = cycle.toString() + "天"
                })
                .setSubmitText("完成")//确定按钮文字
                .setCancelText(getString(R.string.common_100_txt))//取消按钮文字
                .setSubCalSize(14)//确定和取消文字大小
                .setSubmitColor(Color.RED)//确定按钮文字颜色
                .setSelectOptions(cycle - 1)//默认选中项
                .build()
        // Labels are mapped in list order, so each row matches the value the listener reads at the
        // same index.
        periodDurationPicker.setPicker(periodDurationList.map { it.toString()+"天" })
        cyclePicker.setPicker(cycleList.map { it.toString()+"天" })
        periodDurationBtn.setOnClickListener{
            periodDurationPicker.show()
        }
        cycleBtn.setOnClickListener{
            cyclePicker.show()
        }
        saveBtn.setOnClickListener{
            // Sends the current field values, not the stored ones, with state "1" when the switch
            // is on and "0" when it is off. The request runs on the IO scheduler and the callbacks
            // run on the main thread, where they touch views.
            RetrofitFactory.getInstance().getUserInforService()
                    .getPeriodSetting(TheRequest().add("continued_time", periodDuration.toString()).add("interval_time", cycle.toString())
                            .add("state", if(hideMyDevicesSwitchBtn.isChecked) "1" else "0"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ProgressSubscriber(this,false,
                            object : SubscriberOnNextListener<TheResponse<SetupPeriodData>> {
                                override fun onNext(t: TheResponse<SetupPeriodData>) {
                                    // Local storage is written only after the server reply has
                                    // code 200, so a failed save leaves the old stored values in
                                    // place.
                                    if(t.code == 200) {
                                        SPHelper.getInstance().putStringValue("continued", periodDuration.toString())
                                        SPHelper.getInstance().putStringValue("interval", cycle.toString())
                                        SPHelper.getInstance().putBooleanValue("deviceAssist", hideMyDevicesSwitchBtn.isChecked)
                                        finish()
                                    }else{
                                        // t.msg!! throws only if a non-200 reply sends msg as null; a missing msg reads as "".
                                        showShortToast(this@SetupPeriodActivity,t.msg!!)
                                    }
                                }

                                override fun onError(message: String) {
                                    showShortToast(this@SetupPeriodActivity,message)
                                }

                                // An error callback carrying code 200 is handled like success: the
                                // same three values are stored and the page closes.
                                override fun onError(message: String, data: Any,code: Int) {
                                    if(code == 200) {
                                        SPHelper.getInstance().putStringValue("continued", periodDuration.toString())
                                        SPHelper.getInstance().putStringValue("interval", cycle.toString())
                                        SPHelper.getInstance().putBooleanValue("deviceAssist", hideMyDevicesSwitchBtn.isChecked)
                                        finish()
                                    }else {
                                        showShortToast(this@SetupPeriodActivity, message)
                                    }
                                }
                            }))
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Shows the stored strings with the day suffix; a picker replaces its label once a row is
        // confirmed.
        periodDurationTextView.text = SPHelper.getInstance().getStringValue("continued") + "天"
        cycleTextView.text = SPHelper.getInstance().getStringValue("interval") + "天"
    }
}
