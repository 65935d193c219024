/*
 * Builds the main settings screen, where each row opens another activity, toggles a preference or
 * runs an action. The hide-device switch and the sign-out button call the user service from
 * RetrofitFactory. That work runs on the IO scheduler, and results come back on the main thread
 * through a ProgressSubscriber. Clearing messages or caches first asks for confirmation in a
 * CommonDialog, then recomputes the shown size and opens a second notice dialog. updateLocalDbSize
 * and updateCacheSize run once in onCreate and again after each clear, so both labels follow the
 * stored data.
 */
package cn.quabevio.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.ui.view.CommonDialog
import cn.quabevio.utils.extra.DataCleanManager
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import java.util.Locale

import kotlinx.android.synthetic.main.activity_setting.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SettingActivity : BaseActivity() {

    var sex: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        Log.e("SettingActivity","onCreate")
        topbarLeftBtn.setOnClickListener {
            finish()
        }
        titleTextView.text = getString(R.string.setting_title)

        sex = SPHelper.getInstance().getStringValue("sex")



        // The switch starts from the value last saved by hideDevice after a 200 reply, or on if
        // nothing was saved.
        hideMyDevicesSwitchBtn.isChecked = SPHelper.getInstance().getBooleanValue("hideDevice", true)

        multiLang.setOnClickListener {
            startActivity(Intent(this@SettingActivity, SetLanguageActivity::class.java))
        }
        modifyPasscodeBtn.setOnClickListener {
            startActivity(Intent(this@SettingActivity, SetPassCodeActivity::class.java))
        }

        blacklistBtn.setOnClickListener {
            startActivity(Intent(this@SettingActivity, BlackFriendsActivity::class.java))
        }
        hideMyDevicesSwitchBtn.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                hideDevice("1")
            } else {
                hideDevice("0")
            }
        }

        // Unlike the hide-device switch, this flag is saved locally at once, with no server call.
        receiveMsgSwitchBtn.isChecked = SPHelper.getInstance().getBooleanValue(SPHelper.XML_KEY.isSetAllowReciveMessage, true)
        receiveMsgSwitchBtn.setOnCheckedChangeListener { button, isChecked ->
            SPHelper.getInstance().putBooleanValue(SPHelper.XML_KEY.isSetAllowReciveMessage, isChecked)
        }
        hideMyInfoSwitchBtn.setOnCheckedChangeListener { button, isChecked ->
        }
        faqBtn.setOnClickListener {
            startActivity(Intent(this@SettingActivity, FaqActivity::class.java))
        }


        updateLocalDbSize()
        clearLocalDbBtn.setOnClickListener {
            // Messages are cleared only when the dialog is confirmed; cancelling leaves the store
            // as it was.
            CommonDialog.show(this@SettingActivity, getString(R.string.common_611_txt), getString(R.string.common_612_txt), getString(R.string.common_4_txt), getString(R.string.common_100_txt), true, object : CommonDialog.OnCloseListener {
                override fun onClick(dialog: Dialog?, confirm: Boolean) {
                    if (confirm) {
                        DataBaseHandler.getInstance(this@SettingActivity)?.clearDbMessage(this@SettingActivity)
                        // Re-reads the message count so the label shows the emptied store before
                        // the notice appears.
                        updateLocalDbSize()
                        dialog?.dismiss()
                        // The notice passes an empty second button label and false, and its
                        // listener only dismisses it when confirmed.
                        CommonDialog.show(this@SettingActivity, getString(R.string.common_613_txt), getString(R.string.common_614_txt), getString(R.string.common_4_txt), "", false, object : CommonDialog.OnCloseListener {
                            override fun onClick(dialog: Dialog?, confirm: Boolean) {
                                if (confirm) {
                                    dialog?.dismiss()
                                }
                            }
                        })
                    }
                }
            })
        }

        updateCacheSize()
        clearCacheBtn.setOnClickListener {
            CommonDialog.show(this@SettingActivity, getString(R.string.common_23_txt), getString(R.string.common_24_txt), getString(R.string.common_4_txt), getString(R.string.common_100_txt), true, object : CommonDialog.OnCloseListener {
                override fun onClick(dialog: Dialog?, confirm: Boolean) {
                    if (confirm) {

                        // Both the internal and external caches are cleaned, matching the two
                        // folders summed in updateCacheSize.
                        DataCleanManager.cleanInternalCache(context)
                        DataCleanManager.cleanExternalCache(context)
                        // Recomputes the label from the folders as they are now, after cleaning.
                        updateCacheSize()
                        dialog?.dismiss()
                        CommonDialog.show(this@SettingActivity, getString(R.string.common_25_txt), getString(R.string.common_26_txt), getString(R.string.common_4_txt), "", false, object : CommonDialog.OnCloseListener {
                            override fun onClick(dialog: Dialog?, confirm: Boolean) {
                                if (confirm) {
                                    dialog?.dismiss()
                                }
                            }
                        })
                    }
                }
            })

        }
        aboutBtn.setOnClickListener {
            startActivity(Intent(this@SettingActivity, AboutActivity::class.java))
        }

        signoutBtn.setOnClickListener {

            // Logs out the stored uid with type "0".
            RetrofitFactory.getInstance().userInforService.logout(TheRequest().add("uid", SPHelper.getInstance().getStringValue("uid")).add("type", "0"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ProgressSubscriber(this@SettingActivity, true, object : SubscriberOnNextListener<TheResponse<Any>> {
                        override fun onNext(t: TheResponse<Any>) {
                            if (t.code == 200) {
                                // Preferences are cleared first, so the stored uid and other
                                // values are gone before the login screen opens. The task is then
                                // moved back, every activity tracked by app is closed through
                                // exitAppList, and this screen finishes before SignUpOrInActivity
                                // starts. A null app throws NullPointerException.
                                SPHelper.getInstance().clear()
                                moveTaskToBack(false)
                                (app ?: throw NullPointerException()).exitAppList()
                                finish()
                                startActivity(Intent(this@SettingActivity, SignUpOrInActivity::class.java))
                            } else {
                                // A reply with any code other than 200 shows the server message; a
                                // null message throws NullPointerException instead.
                                showShortToast(this@SettingActivity, t.msg ?: throw NullPointerException())
                            }
                        }

                        override fun onError(message: String) {
                            showShortToast(this@SettingActivity, message)
                        }

                        override fun onError(message: String, data: Any, code: Int) {
                            // An error callback that still carries code 200 is handled exactly
                            // like a successful logout.
                            if (code == 200) {
                                SPHelper.getInstance().clear()
                                moveTaskToBack(false)
                                (app ?: throw NullPointerException()).exitAppList()
                                finish()
                                startActivity(Intent(this@SettingActivity, SignUpOrInActivity::class.java))
                            } else {
                                showShortToast(this@SettingActivity, message)
                            }

                        }
                    }))


        }
    }

    /**
     * 开启或关闭账号隐藏功能 1 0
     */
    private fun hideDevice(hideStatus: String) {
        // The request carries only the hide_device field; the callbacks below decide what is
        // stored locally.
        RetrofitFactory.getInstance().userInforService.hideDevice(TheRequest().add("hide_device", hideStatus))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this@SettingActivity, true, object : SubscriberOnNextListener<TheResponse<Any>> {
                    override fun onNext(t: TheResponse<Any>) {
                        // Only code 200 updates the stored flag: "1" saves true, "0" saves false,
                        // and any other string saves nothing.
                        if (t.code == 200) {
                            if (hideStatus.equals("0")) {
                                SPHelper.getInstance().putBooleanValue("hideDevice", false)
                            } else if (hideStatus.equals("1")) {
                                SPHelper.getInstance().putBooleanValue("hideDevice", true)
                            }
                        } else {
                            showShortToast(this@SettingActivity, t.msg ?: throw NullPointerException())
                        }
                    }

                    // Both error callbacks only show the message and leave the stored flag as it
                    // was.
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@SettingActivity, message)
                    }

                    override fun onError(message: String) {
                        showShortToast(this@SettingActivity, message)
                    }
                }))
    }


    fun updateCacheSize() {
        // Adds the sizes of the external and internal cache folders, and getFormatSize turns the
        // sum, as a Double, into the label text.
        cacheSize.text = DataCleanManager.getFormatSize((DataCleanManager.getFolderSize(externalCacheDir) + DataCleanManager.getFolderSize(cacheDir)).toDouble())
    }

    /**
     * 更新本地消息数据
     */
    fun updateLocalDbSize() {
        // Divides dbMessageCounts by 1024 for a K figure and divides again for an M figure. For
        // example, 3,145,728 gives 3072, which is above 1024, so the label reads "3.00M"; 512,000
        // gives 500 and "500.00K". A result of exactly 1024 stays "1024.00K" because the test is
        // strict. If getInstance returns null, a NullPointerException is thrown.
        val f = (DataBaseHandler.getInstance(this@SettingActivity)?.dbMessageCounts
                ?: throw NullPointerException()) / 1024f
        if (f > 1024) {
            val f2 = f / 1024f
            // The fixed locale keeps the number format the same whatever the device language is.
            localDbSize.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.2fM", f2)
        } else {
            localDbSize.text = String.format(Locale.SIMPLIFIED_CHINESE, "%.2fK", f)
        }
    }
}
