/*
 * Runs a four-digit passcode screen with an on-screen keypad, in either a setup mode or a verify
 * mode chosen by initPasscodeRelatedViews. Keypad clicks go through handleInput, which shows a
 * mask character in each box and keeps the real digit in the box's tag; catPasscodeValue later
 * joins those tags. In setup, the next button is rebound so the code is entered, then confirmed,
 * then sent by setSecurityCode, which on success stores it in SPHelper and routes onward. In
 * verify mode the entry is compared with the value stored in SPHelper, and the caller recorded in
 * from decides where to go next.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.Passcode
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.SPHelper.Companion.checkSetOrNot
import cn.quabevio.utils.extra.SPHelper.XML_KEY
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import kotlinx.android.synthetic.main.activity_passcode.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PasscodeActivity : BaseActivity() {

    /**
     * Holds the four entry boxes in left-to-right order. It is filled in onCreate and walked by
     * handleInput to find the next empty box, and by clearPasscodeViews.
     */
    var passcodeViewList: MutableList<TextView> = ArrayList()
    /**
     * Set in onCreate by asReversed, so it is a reversed view of passcodeViewList rather than a
     * separate copy. Delete walks it so the rightmost filled box is cleared first.
     */
    var passcodeViewReversedList : List<TextView>  = emptyList()

    /**
     * Caller tag read from the intent. It falls back to IntentAction.VALUE.EMPTY, so launches with
     * no FROM extra reach the EMPTY branch of verify mode.
     */
    var from : String? = null
    /**
     * First entry made during setup, kept so the confirming entry can be compared against it.
     */
    var passcode: Passcode? = null
    /**
     * When true, a successful setup or a skip from sign-up goes to ChooseGenderActivity instead of
     * HomeActivity.
     */
    var setupSex: Boolean = false
    /**
     * Set after a correct passcode entered from settings, which forces initPasscodeRelatedViews
     * into the setup branch even though a passcode is stored.
     */
    var isChange: Boolean = false

    /**
     * Shared by all eleven keypad views: digit keys are TextViews whose label is parsed as the
     * digit, and the delete key is an ImageView. After each click the next button is shown as
     * enabled only when the fourth box has text, which, given the left-to-right fill order, means
     * all four boxes are filled.
     */
    var passKeyboardOnClickListener : View.OnClickListener = View.OnClickListener {
        when(it){
            is TextView -> {
                val input = it.text.toString().toInt()
                handleInput(input,true)
            }
            is ImageView -> handleInput(-1,false)
        }

        passcodeIndex4.apply {
            if (this.text.isNotEmpty()) {
                nextBtn.setBackgroundResource(R.drawable.btn_sms_code_valid)
            } else {
                nextBtn.setBackgroundResource(R.drawable.btn_sms_code_invalid)
            }
        }
    }



    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passcode)

        from = intent.getStringExtra(IntentAction.NAME.FROM) ?: IntentAction.VALUE.EMPTY
        setupSex = intent.getBooleanExtra(IntentAction.NAME.SETUP_SEX,false)
        passcodeViewList.add(passcodeIndex1)
        passcodeViewList.add(passcodeIndex2)
        passcodeViewList.add(passcodeIndex3)
        passcodeViewList.add(passcodeIndex4)
        passcodeViewReversedList = passcodeViewList.asReversed()

        passKeyboard0.setOnClickListener(passKeyboardOnClickListener)
        passKeyboard1.setOnClickListener(passKeyboardOnClickListener)
        passKeyboard2.setOnClickListener(passKeyboardOnClickListener)
        passKeyboard3.setOnClickListener(passKeyboardOnClickListener)
        passKeyboard4.setOnClickListener(passKeyboardOnClickListener)
        passKeyboard5.setOnClickListener(passKeyboardOnClickListener)
        passKeyboard6.setOnClickListener(passKeyboardOnClickListener)
        passKeyboard7.setOnClickListener(passKeyboardOnClickListener)
        passKeyboard8.setOnClickListener(passKeyboardOnClickListener)
        passKeyboard9.setOnClickListener(passKeyboardOnClickListener)
        passKeyboardDel.setOnClickListener(passKeyboardOnClickListener)

        // Runs after the box lists are built, because the setup branch calls clearPasscodeViews
        // straight away.
        initPasscodeRelatedViews()
    }

    /**
     * Sets the title, skip button and next-button listeners for the current mode. It is called
     * again to restart setup after a mismatch, or to switch from verify to setup after a correct
     * entry from settings. Each call replaces the click listeners rather than adding to them,
     * since a View holds a single OnClickListener.
     */
    fun initPasscodeRelatedViews() {
        if (!checkSetOrNot(XML_KEY.PASSCODE) || isChange) {
            // The FORGET path keeps its own title, leaves the skip button and the forgot link as
            // the layout set them, and does not clear the boxes.
            if ("FORGET" != from) {
                titleTextView.text = getString(R.string.setting_passcode_2_txt)
                skipBtn.visibility = View.VISIBLE
                forgetPasscodeLayout.visibility = View.GONE

                clearPasscodeViews()
            } else {
                titleTextView.text = getString(R.string.setting_passcode_6_txt)
            }
            if (from == IntentAction.VALUE.ACTIVITY_SETTING){
                skipBtn.text = getString(R.string.common_100_txt)
            }else{
                skipBtn.text = getString(R.string.common_1_txt)
            }
            // Skipping from sign-up records the passcode as "0" and STARTPASSCODE as false before
            // moving on. From any other caller, skip only closes the screen.
            skipBtn.setOnClickListener {
                if (from == IntentAction.VALUE.ACTIVITY_SIGN_UP_OR_IN) {
                    SPHelper.getInstance().putBooleanValue(STARTPASSCODE, false)
                    SPHelper.getInstance().putStringValue(XML_KEY.PASSCODE, "0")
                    if (!setupSex){
                        startActivity(Intent(this, HomeActivity::class.java))
                    }else{
                        startActivity(Intent(this, ChooseGenderActivity::class.java))
                    }
                    finish()
                } else {
                    finish()
                }
            }
            // 第一次输入后保存, 再次输入以确认
            nextBtn.setOnClickListener {
                // Step one saves the first full entry in passcode, clears the boxes and replaces
                // this listener with the confirm step below. Example: entering 3, 0, 7, 1 stores
                // Passcode("3071") and switches the title to the confirm prompt.
                passcodeIndex4.apply {
                    if (this.text.isNotEmpty()) {
                        passcode = Passcode(catPasscodeValue().toString())
                        clearPasscodeViews()
                        titleTextView.text = getString(R.string.setting_passcode_7_txt)
                        nextBtn.setOnClickListener {
                            lateinit var passcodeString:CharSequence
                            passcodeIndex4.apply {
                                if (this.text.isNotEmpty()) {
                                    passcodeString = catPasscodeValue()
                                    // On a match the code goes to the server. On a mismatch, setup
                                    // restarts from step one by re-entering
                                    // initPasscodeRelatedViews, which also reinstalls the step-one
                                    // listener.
                                    if (TextUtils.equals(passcodeString, passcode?.value)) {
                                        setSecurityCode(passcodeString.toString())
                                    } else {
                                        showShortToast(this@PasscodeActivity, getString(R.string.setting_passcode_toast_4_txt))
                                        clearPasscodeViews()
                                        titleTextView.text = getString(R.string.setting_passcode_2_txt)
                                        initPasscodeRelatedViews()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // 检测到已设置密码
            nextBtn.setBackgroundResource(R.drawable.btn_sms_code_invalid)

            // 启动页进入的输入密码
            if (from == IntentAction.VALUE.ACTIVITY_SPLASH) {
                titleTextView.text = getString(R.string.setting_passcode_4_txt)
                // 修改密码, 或 消除密码 入口的输入密码(跳到修改密码)
            } else {
                titleTextView.text = getString(R.string.setting_passcode_5_txt)
                skipBtn.visibility = View.VISIBLE
                skipBtn.text = getString(R.string.common_100_txt)
                skipBtn.setOnClickListener { finish() }
            }
            forgetPasscodeLayout.visibility = View.VISIBLE
            forgetPasscodeTextView.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            // The forgot link opens sign-in tagged with ACTIVITY_PASSCODE, without finishing this
            // screen.
            forgetPasscodeLayout.setOnClickListener { startActivity(Intent(this, SignUpOrInActivity::class.java).putExtra(IntentAction.NAME.FROM,IntentAction.VALUE.ACTIVITY_PASSCODE)) }

            // The stored value is read once, here, so later taps compare against the value held
            // when this branch was set up.
            val savedPasscode = Passcode(SPHelper.getInstance().getStringValue(XML_KEY.PASSCODE))
            nextBtn.setOnClickListener {
                passcodeIndex4.apply {
                    if (this.text.isNotEmpty()) {
                        // Example: stored "3071" and keys 3, 0, 7, 1 join to "3071" and match. A
                        // caller other than the three listed gets only the success toast, and the
                        // screen stays open.
                        if (TextUtils.equals(catPasscodeValue(), savedPasscode.value)) {
                            showShortToast(this@PasscodeActivity, getString(R.string.setting_passcode_toast_2_txt))
                            when (from) {
                                // 初始化, 直接进入主页
                                IntentAction.VALUE.ACTIVITY_SPLASH -> {
                                    startActivity(Intent(this@PasscodeActivity, HomeActivity::class.java))
                                    finish()
                                }
                                // 重新设置获取修改密码
                                IntentAction.VALUE.ACTIVITY_SETTING -> {
                                    // Switches to setup mode without leaving the screen. Because
                                    // from stays ACTIVITY_SETTING, the skip button gets the
                                    // common_100 text.
                                    isChange = true
                                    initPasscodeRelatedViews()
                                }
                                // 拦截后操作
                                IntentAction.VALUE.EMPTY -> {
                                    // Clears the App flag through setPasscodeRequiredOnResume
                                    // before closing this screen.
                                    App.setPasscodeRequiredOnResume(false)
                                    finish()
                                }
                            }
                        } else {
                            showShortToast(this@PasscodeActivity, getString(R.string.setting_passcode_toast_3_txt))
                            // The listener is left in place, so the user can simply retry.
                            clearPasscodeViews()
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends the code as security_code in TheRequest. The call runs on the io scheduler and results
     * arrive on the main thread, where the callbacks below touch views and start activities. Only
     * a response code of 200 counts as success; other codes and errors show their message as a
     * toast and leave the screen open.
     */
    internal fun setSecurityCode(securityCode: String) {
        RetrofitFactory.getInstance().signInService
                .setSecurityCode(
                        TheRequest().add("security_code", securityCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this,
                        true,
                        object : SubscriberOnNextListener<TheResponse<Any>> {
                            override fun onNext(t: TheResponse<Any>) {
                                // 绑定成功
                                if (t.code == 200) {
                                    // "0" is treated as removing the code: nothing is stored
                                    // locally, and the user goes to HomeActivity or
                                    // ChooseGenderActivity.
                                    if (securityCode == "0") {
                                        // 解绑成功
                                        if (!setupSex){
                                            startActivity(Intent(this@PasscodeActivity, HomeActivity::class.java))
                                        }else{
                                            startActivity(Intent(this@PasscodeActivity, ChooseGenderActivity::class.java))
                                        }
                                    } else {
                                        // The code is written under both the PASSCODE key, which
                                        // verify mode reads, and a plain security_code key.
                                        SPHelper.getInstance().putStringValue(XML_KEY.PASSCODE, securityCode)
                                        SPHelper.getInstance().putStringValue("security_code", securityCode)

                                        // Callers other than sign-up and FORGET, such as settings,
                                        // only finish back to the previous screen.
                                        when (from) {
                                            // 安全码二次跳转的补充设置 (单独界面)
                                            IntentAction.VALUE.ACTIVITY_SIGN_UP_OR_IN -> {
                                                if (!setupSex){
                                                    startActivity(Intent(this@PasscodeActivity, HomeActivity::class.java))
                                                }else{
                                                    startActivity(Intent(this@PasscodeActivity, ChooseGenderActivity::class.java))
                                                }
                                            }
                                            // 忘记过安全码后的跳转
                                            "FORGET" -> startActivity(Intent(this@PasscodeActivity, HomeActivity::class.java))
                                        }

                                    }
                                    // Runs for every 200 response, after any navigation above.
                                    finish()
                                } else {
                                    showShortToast(this@PasscodeActivity, t.msg!!)
                                }
                            }

                            override fun onError(message: String) {
                                showShortToast(this@PasscodeActivity, message)
                            }

                            override fun onError(message: String, data: Any, code: Int) {
                                showShortToast(this@PasscodeActivity, message)
                            }
                        }))
    }

    // ----------------------------------
    // 辅助方法
    // ----------------------------------

    // 按照顺序拼接输入
    fun catPasscodeValue(): CharSequence {
        // Joins the digits held in the tags, not the masked text. It is only called once the
        // fourth box is filled, and because handleInput fills boxes left to right, all four tags
        // then hold fresh digits even though clearPasscodeViews leaves old tags in place.
        return TextUtils.concat(passcodeIndex1.tag as String,
                passcodeIndex2.tag as String,
                passcodeIndex3.tag as String,
                passcodeIndex4.tag as String)
    }

    // 清空输入框内的值
    fun clearPasscodeViews() {
        // Only the text is reset; each tag keeps its digit until handleInput overwrites it on the
        // next fill.
        for (passcodeView in passcodeViewList) {
            passcodeView.text = ""
        }
        nextBtn.setBackgroundResource(R.drawable.btn_sms_code_invalid)
    }

    // 取得输入的值
    fun handleInput(input : Int, isNumber : Boolean) {
        // A digit goes into the first empty box and the loop stops there. A fifth digit finds no
        // empty box and is dropped.
        if (isNumber) {
            for (passcodeView in passcodeViewList) {
                if (passcodeView.text.isEmpty()) {
                    passcodeView.text = "*"
                    passcodeView.tag = input.toString()
                    return
                }
            }
        } else {
            // Delete clears the text and tag of the rightmost filled box; when all boxes are empty
            // it does nothing.
            for (passcodeView in passcodeViewReversedList) {
                if (passcodeView.text.isNotEmpty()) {
                    passcodeView.text = ""
                    passcodeView.tag = ""
                    break
                }
            }
        }
    }

    /**
     * Back is consumed, so it never closes this screen; the user leaves only through the skip
     * button or the flows above.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> return true
            else -> return super.onKeyDown(keyCode, event)
        }
    }
}
