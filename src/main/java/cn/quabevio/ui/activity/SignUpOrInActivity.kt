/*
 * Runs a phone-number screen that either signs the user up or in with an SMS code, or, when opened
 * with FROM set to ACTIVITY_PASSCODE, re-verifies the stored mobile before the passcode is reset.
 * onCreate picks the picker's country and display language, reads the push client id, and wires
 * text watchers. The phone watcher enables the send-code button, and codeSentOrNot runs a
 * 60-second resend countdown. The code watcher and the agreement checkbox call toggleNextBtn,
 * which enables Next only for a valid phone, a 4-character code and a checked box. The isAgain
 * flag, mIsValidNumber and clientId are shared across these callbacks.
 */
package cn.quabevio.ui.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.User
import cn.quabevio.entity.saveUserInfo
import cn.quabevio.languageSwitch.LanguageUtil
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.SPHelper.XML_KEY
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import cn.quabevio.utils.retrofit.service.SignInService
import cn.quabevio.utils.AESEncryption

import com.hbb20.CountryCodePicker
import com.igexin.sdk.PushManager

import java.util.Locale

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Each network call is built through RetrofitFactory's signInService, subscribed on the io
 * scheduler, and observed on the main thread, so callbacks can touch views directly.
 */
class SignUpOrInActivity: BaseActivity() {

    /**
     * Assigned to this activity in onCreate.
     */
    var mContext: Context? = null

    var ccp: CountryCodePicker? = null
    /**
     * Registered with the picker in registerCarrierEditText, so the picker can report validity
     * through mIsValidNumber.
     */
    var editTextLoadCarrierNumber: EditText? = null
    /**
     * Receives the data code from a successful sendSMSCode reply.
     */
    var code: String? = null
    var mCountdownTimer: CountDownTimer? = null
    /**
     * True while a new code may be requested. It is set false when a send starts and true again on
     * failure or when the countdown ends. While it is false, the phone watcher keeps the send
     * button disabled.
     */
    var isAgain: Boolean = true
    /**
     * Selects the mode. It is IntentAction.VALUE.EMPTY for sign-up/in, ACTIVITY_PASSCODE for
     * re-verification, or any other value the intent carries.
     */
    var from: String? = null
    var logoutContent:String? = null
    /**
     * Non-null after onCreate, which replaces a null with "". toSignIn and updateClientId depend
     * on that when they use !!.
     */
    var clientId: String? = null
    var holdCountryCode: String? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Written only by the picker's validity listener; read by hookIsValidPhoneNumber.
     */
    var mIsValidNumber: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_or_in)
        mContext = this
        ccp    = findViewById(R.id.ccp)
        editTextLoadCarrierNumber = findViewById(R.id.mobilePhoneEditText)
        // Runs before any watcher is added, so the picker is tied to the phone field from the
        // first edit.
        registerCarrierEditText()
        // Country resolution falls through four sources in order: the saved choice, the system
        // country, the region taken from the language name, then "CN".
        holdCountryCode = SPHelper.getInstance().getStringValue("countryCode", "")
        if(holdCountryCode.isNullOrEmpty()){
            holdCountryCode = LanguageUtil.getSystemCountryName()
        }
        if(holdCountryCode.isNullOrEmpty()){
            val language = LanguageUtil.getLanguageName()
            if (language.isNotEmpty()) {
                // A two-part name yields its region, so "pt_BR" gives "BR". A single "en" gives
                // "US" and "zh" gives "CN". Any other single part leaves the value empty, so the
                // "CN" default below applies.
                val localeParts = language.split("_")
                if (localeParts.size == 1) {
                    val languagePart: String = localeParts[0]
                    when (languagePart) {
                        "zh" -> { holdCountryCode = "CN" }
                        "en" -> { holdCountryCode = "US" }
                    }
                } else {
                    holdCountryCode = localeParts[1]
                }
            }
        }
        if(holdCountryCode.isNullOrEmpty()){
            holdCountryCode = "CN"
        }
        ccp?.setCountryForNameCode(holdCountryCode)
        // ENGLISH stays in place whenever the derived code is missing from the table below.
        var language = CountryCodePicker.Language.ENGLISH
        val languageName = LanguageUtil.getLanguageName()
        // Uses the same split as above, but a single unknown part is kept as it is. Traces:
        // "zh_TW" gives "tw" (traditional Chinese), "zh" gives "CN" and then "cn" (simplified),
        // "fr" gives "fr" (French), "de_AT" gives "at" (no match, English), and an empty name
        // gives "cn".
        var languageCode = if (languageName.isNotEmpty()) {
            val localeParts = languageName.split("_")
            if (localeParts.size == 1) {
                val languagePart: String = localeParts[0]
                when (languagePart) {
                    "zh" -> "CN"
                    "en" -> "US"
                    else -> languageName
                }
            } else {
                localeParts[1]
            }
        } else {
            "CN"
        }
        languageCode = languageCode.toLowerCase(Locale.ROOT)
        when(languageCode){
            "af" -> { language = CountryCodePicker.Language.AFRIKAANS }
            "ar" -> { language = CountryCodePicker.Language.ARABIC }
            "bn" -> { language = CountryCodePicker.Language.BENGALI }
            "cn" -> { language = CountryCodePicker.Language.CHINESE_SIMPLIFIED }
            "cs" -> { language = CountryCodePicker.Language.CZECH }
            "de" -> { language = CountryCodePicker.Language.GERMAN }
            "el" -> { language = CountryCodePicker.Language.GREEK }
            "en" -> { language = CountryCodePicker.Language.ENGLISH }
            "es" -> { language = CountryCodePicker.Language.SPANISH }
            "fa" -> { language = CountryCodePicker.Language.FARSI }
            "fr" -> { language = CountryCodePicker.Language.FRENCH }
            "gu" -> { language = CountryCodePicker.Language.GUJARATI }
            "hi" -> { language = CountryCodePicker.Language.HINDI }
            "in" -> { language = CountryCodePicker.Language.INDONESIA }
            "it" -> { language = CountryCodePicker.Language.ITALIAN }
            "iw" -> { language = CountryCodePicker.Language.HEBREW }
            "ja" -> { language = CountryCodePicker.Language.JAPANESE }
            "ko" -> { language = CountryCodePicker.Language.KOREAN }
            "nl" -> { language = CountryCodePicker.Language.DUTCH }
            "pa" -> { language = CountryCodePicker.Language.PUNJABI }
            "pl" -> { language = CountryCodePicker.Language.POLISH }
            "pt" -> { language = CountryCodePicker.Language.PORTUGUESE }
            "ru" -> { language = CountryCodePicker.Language.RUSSIAN }
            "sk" -> { language = CountryCodePicker.Language.SLOVAK }
            "sv" -> { language = CountryCodePicker.Language.SWEDISH }
            "tr" -> { language = CountryCodePicker.Language.TURKISH }
            "tw" -> { language = CountryCodePicker.Language.CHINESE_TRADITIONAL }
            "uk" -> { language = CountryCodePicker.Language.UKRAINIAN }
            "uz" -> { language = CountryCodePicker.Language.UZBEK }
        }
        ccp?.changeDefaultLanguage(language)

        // Stores every manual country pick, so the next launch starts from it through the first
        // lookup above.
        ccp?.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected() {
                SPHelper.getInstance().putStringValue("countryCode", ccp!!.selectedCountryNameCode)
            }
        })
        // A stored value counts as missing when isEmpty says so, when it is the literal text
        // EMPTY_STRING, or when it is null. In that case the push SDK is asked directly.
        clientId = SPHelper.getInstance().getStringValue("clientID", "")
        if(isEmpty(clientId) || clientId.equals("EMPTY_STRING") || null == clientId){
            clientId = PushManager.getInstance().getClientid(this)
            if (null == clientId) {
                clientId = ""
            }
        }
        logoutContent = intent.getStringExtra("LogoutContent")
        // A missing extra falls back to EMPTY, which gives the sign-up/in mode.
        from = if(intent.getStringExtra(IntentAction.NAME.FROM) != null) {
            intent.getStringExtra(IntentAction.NAME.FROM)
        }else { IntentAction.VALUE.EMPTY }
        if(from.equals(IntentAction.VALUE.EMPTY)){
            findViewById<TextView>(R.id.titleTextView).text = getString(R.string.signuporin_7_txt)
            findViewById<TextView>(R.id.nextBtn).text = getString(R.string.signuporin_7_txt)
            // Assigning flags replaces all paint flags with underline alone, which clears
            // anti-aliasing. The next line turns anti-aliasing back on.
            findViewById<TextView>(R.id.clauseText).paint.flags = Paint.UNDERLINE_TEXT_FLAG
            findViewById<TextView>(R.id.clauseText).paint.isAntiAlias = true
            findViewById<TextView>(R.id.skipBtn).visibility = View.GONE
            ccp?.setCcpClickable(true)
        }else if(from.equals(IntentAction.VALUE.ACTIVITY_PASSCODE)){
            val phoneNumber = SPHelper.getInstance().getStringValue("mobile")
            // Masks characters at indices 3 to 6 of the stored mobile. For example, "12345678901"
            // shows as "123****8901".
            findViewById<EditText>(R.id.mobilePhoneEditText).hint = phoneNumber.replaceRange(3, 7, "****")
            ccp?.setCcpClickable(false)
            if (ccp != null) {
                val colors: ColorStateList = findViewById<EditText>(R.id.mobilePhoneEditText).hintTextColors
                val color = colors.defaultColor
                ccp?.setContentColor(color)
            }
            findViewById<TextView>(R.id.titleTextView).text = getString(R.string.common_3_txt)
            findViewById<TextView>(R.id.nextBtn).text = getString(R.string.common_2_txt)
            findViewById<TextView>(R.id.skipBtn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.skipBtn).setOnClickListener {
                finish()
            }
            findViewById<TextView>(R.id.protocolText).visibility = View.GONE
            findViewById<LinearLayout>(R.id.checkboxContainer).visibility = View.GONE
        }
        // Checked by default, so in re-verification mode, where the checkbox is hidden, the
        // agreement test in toggleNextBtn still passes.
        findViewById<CheckedTextView>(R.id.agreeCheckbox).isChecked = true
        findViewById<TextView>(R.id.clauseText).setOnClickListener {
            val i = Intent(this, ClauseActivity::class.java)
            startActivity(i)
        }
        findViewById<EditText>(R.id.mobilePhoneEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Measures the keyboard while no positive height has been stored yet. Once one is
                // saved, the call stops.
                if(0 == SPHelper.getInstance().getIntValue("soft_input_height", 0)){
                    getSupportSoftInputHeight()
                }
            }
            // Runs on every edit and re-installs the send listener each time. The else branch
            // keeps the button disabled while a countdown is running, because isAgain is false
            // then.
            override fun afterTextChanged(s: Editable) {
                if (hookIsValidPhoneNumber() && isAgain) {
                    Log.e("SignUpOrInActivity", "Valid Phone")
                    findViewById<TextView>(R.id.sendCodeBtn).setBackgroundResource(R.drawable.btn_sms_code_valid)
                    // setOnClickListener also marks the view clickable, which enables the button
                    // here.
                    findViewById<TextView>(R.id.sendCodeBtn).setOnClickListener {
                        // Strips spaces and hyphens, so "123 4567-8901" becomes "12345678901".
                        val phoneNumber: String  = findViewById<EditText>(R.id.mobilePhoneEditText).text.toString().replace(" ", "").replace("-", "")
                        // The encrypted number goes out as mobile, next to the plain digits as
                        // real_mobile and the picker's name code as country_code.
                        val mobile = AESEncryption.encrypt(phoneNumber, "AES_KEY_16_BYTES", false)
                        val mCountryCode       = ccp?.selectedCountryNameCode?: ""
                        // Disabled and isAgain is cleared before the request, so repeated taps
                        // cannot send twice while the reply is pending.
                        findViewById<TextView>(R.id.sendCodeBtn).isClickable = false
                        isAgain = false
                        RetrofitFactory.getInstance().signInService
                                .sendSMSCode(TheRequest().add("mobile", mobile).add("real_mobile", phoneNumber).add("country_code", mCountryCode))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ProgressSubscriber(this@SignUpOrInActivity, true, object : SubscriberOnNextListener<TheResponse<SignInService.SMSCode>> {
                                    // Both error callbacks and a non-200 reply call
                                    // codeSentOrNot(false), which makes the button usable again.
                                    override fun onError(message: String, data: Any, code: Int) {
                                        codeSentOrNot(false)
                                        showShortToast(this@SignUpOrInActivity, message)
                                    }
                                    override fun onNext(t: TheResponse<SignInService.SMSCode>) {
                                        if (t.code == 200) {
                                            codeSentOrNot(true)
                                            t.data?.let { code = it.code }
                                        } else {
                                            codeSentOrNot(false)
                                            showShortToast(this@SignUpOrInActivity, t.msg!!)
                                        }
                                    }
                                    override fun onError(message: String) {
                                        codeSentOrNot(false)
                                        showShortToast(this@SignUpOrInActivity, message)
                                    }
                                }))
                    }
                } else {
                    Log.e("SignUpOrInActivity", "Invalid Phone")
                    findViewById<TextView>(R.id.sendCodeBtn).setBackgroundResource(R.drawable.btn_sms_code_invalid)
                    findViewById<TextView>(R.id.sendCodeBtn).isClickable = false
                }
            }
        })

        // Only code edits and checkbox taps re-run toggleNextBtn.
        findViewById<EditText>(R.id.varificationCodeEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable) {
                toggleNextBtn()
            }
        })

        findViewById<CheckedTextView>(R.id.agreeCheckbox).setOnClickListener {
            // CheckedTextView does not toggle itself on click, so the state is flipped by hand
            // before Next is re-evaluated.
            findViewById<CheckedTextView>(R.id.agreeCheckbox).isChecked = !findViewById<CheckedTextView>(R.id.agreeCheckbox).isChecked
            toggleNextBtn()
        }

        saveKeyboardHeight()
        // The dialog shows only for a real message. An absent extra, "" and the literal
        // EMPTY_STRING are all skipped.
        if(!logoutContent.equals("") && !logoutContent.equals("EMPTY_STRING") && null != logoutContent){
            showContentDialog()
        }
    }

    /**
     * Re-verification accepts only the stored mobile, compared after removing spaces; hyphens are
     * kept in this comparison. Otherwise a reserved number passes. For CN, the picker must report
     * the number valid and it must have 11 digits. Other countries need only the picker's verdict.
     */
    private fun hookIsValidPhoneNumber(): Boolean {
        val phoneNumber = editTextLoadCarrierNumber?.text.toString()
        if(from.equals(IntentAction.VALUE.ACTIVITY_PASSCODE)){
            return phoneNumber.replace(" ", "") == SPHelper.getInstance().getStringValue("mobile")
        }
        if (isReservedPhoneNumber(phoneNumber)) {
            return true
        }
        return if (ccp?.selectedCountryNameCode == "CN") {
            mIsValidNumber && isChinaPhoneNumber(phoneNumber)
        } else {
            mIsValidNumber
        }
    }

    /**
     * Accepts 11-character numbers whose first digit is 1 or 2 and whose other ten digits form a
     * value of at most 9999. "10000001234" passes (prefix "1", value 1234), while "10000012345"
     * fails (value 12345).
     */
    private fun isReservedPhoneNumber(phone: String): Boolean {
        val trimString = phone.replace(" ", "").replace("-", "")
        if (trimString.length == 11) {
            val prefix = trimString.substring(0, 1)
            // substringAfter cuts at the first occurrence of the prefix, which is index 0, so the
            // ten characters after it remain.
            val suffix = trimString.substringAfter(prefix).toLong()
            if (0 <= suffix && 9999 >= suffix && ("1" == prefix || "2" == prefix)) {
                return true
            }
        }
        return false
    }

    /**
     * Only counts characters after stripping spaces and hyphens; the picker's validity is checked
     * separately in hookIsValidPhoneNumber.
     */
    private fun isChinaPhoneNumber(phone: String): Boolean {
        return phone.replace(" ", "").replace("-", "").length == 11
    }

    private fun registerCarrierEditText() {
        ccp?.registerCarrierNumberEditText(editTextLoadCarrierNumber)
        // Keeps mIsValidNumber in step with the picker's own validation of the registered field.
        ccp?.setPhoneNumberValidityChangeListener { isValidNumber -> mIsValidNumber = isValidNumber
            Log.e("SignUpOrInActivity", if(mIsValidNumber) "Valid Number" else "Invalid Number")
        }
    }

    /**
     * Not cancelable, so it closes only through its single button.
     */
    private fun showContentDialog() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(logoutContent)
                .setPositiveButton(getString(R.string.common_4_txt)) { dialogInterface, _ -> dialogInterface.dismiss() }
                .create()
                .show()
    }

    /**
     * true means a code was sent: the button is disabled and the countdown starts. false leaves
     * the button enabled with the valid background, ready for another try.
     */
    internal fun codeSentOrNot(boolean: Boolean) {
        findViewById<TextView>(R.id.sendCodeBtn).isClickable = !boolean

        findViewById<TextView>(R.id.sendCodeBtn).setBackgroundResource(if (boolean) R.drawable.btn_sms_code_invalid else R.drawable.btn_sms_code_valid)
        if(boolean){
            showShortToast(this, getString(R.string.signuporin_8_txt))
            // Counts down 60 seconds and ticks once per second.
            mCountdownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(mills: Long) {
                    // Integer division truncates, so 45800 ms remaining shows as (45).
                    val seconds: Int = (mills / 1000).toInt()
                    findViewById<TextView>(R.id.sendCodeBtn).text = "${getString(R.string.common_387_txt)}($seconds)"
                }

                // Re-enables the button only if the number is still valid. isAgain is restored
                // either way, so the next edit lets the phone watcher decide.
                override fun onFinish() {
                    Log.e("SignUpOrInActivity", if (hookIsValidPhoneNumber()) "Valid Phone" else "Invalid Phone")
                    if (hookIsValidPhoneNumber()) { // is Valid Phone
                        findViewById<TextView>(R.id.sendCodeBtn).isClickable = true
                        findViewById<TextView>(R.id.sendCodeBtn).setBackgroundResource(R.drawable.btn_sms_code_valid)
                    }
                    isAgain = true
                    findViewById<TextView>(R.id.sendCodeBtn).text = getString(R.string.signuporin_2_txt)
                    mCountdownTimer?.cancel()
                }
            }
            (mCountdownTimer as CountDownTimer).start()
        }else{
            isAgain = true
        }
    }

    /**
     * Records nothing. It only installs a focus listener that does nothing.
     */
    private fun saveKeyboardHeight() {
        findViewById<EditText>(R.id.mobilePhoneEditText).onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
    }

    /**
     * Next is enabled only when hookIsValidPhoneNumber holds, the code field has exactly 4
     * characters, and the checkbox is checked. Any other state falls through to the disabling
     * steps.
     */
    fun toggleNextBtn() {
        // Set before the checks; the fall-through below overwrites it when Next stays disabled.
        findViewById<TextView>(R.id.nextBtn).setBackgroundResource(R.drawable.btn_sms_code_valid)
        Log.e("SignUpOrInActivity", if(hookIsValidPhoneNumber()) "Valid Phone" else "Invalid Phone")
        if(hookIsValidPhoneNumber()) {
            if (4 == findViewById<EditText>(R.id.varificationCodeEditText).text.length && findViewById<CheckedTextView>(R.id.agreeCheckbox).isChecked) {
                findViewById<TextView>(R.id.nextBtn).isClickable = true
                findViewById<TextView>(R.id.nextBtn).setOnClickListener {
                    // Sign-up/in mode goes to toSignIn. Re-verification checks the code for the
                    // plain digits, and on a 200 reply it drops the stored PASSCODE key and opens
                    // PasscodeActivity with FROM set to "FORGET".
                    if(from.equals(IntentAction.VALUE.EMPTY)){
                        toSignIn()
                    }else if(from.equals(IntentAction.VALUE.ACTIVITY_PASSCODE)){
                        val phoneNumber = findViewById<EditText>(R.id.mobilePhoneEditText).text.toString().replace(" ", "").replace("-", "")
                        val code        = findViewById<EditText>(R.id.varificationCodeEditText).text.toString()
                        RetrofitFactory.getInstance().signInService
                                .checkVerifyCode(TheRequest().add("mobile", phoneNumber).add("code", code))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<SignInService.SMSCode>> {
                                    override fun onError(message: String, data: Any, code: Int) {
                                        showShortToast(this@SignUpOrInActivity, message)
                                    }
                                    override fun onNext(t: TheResponse<SignInService.SMSCode>) {
                                        if (t.code == 200) {
                                            SPHelper.removeKey(XML_KEY.PASSCODE)
                                            startActivity(Intent(this@SignUpOrInActivity, PasscodeActivity::class.java).putExtra(IntentAction.NAME.FROM, "FORGET"))
                                        } else {
                                            showShortToast(this@SignUpOrInActivity, t.msg!!)
                                        }
                                    }
                                    override fun onError(message: String) {
                                        showShortToast(this@SignUpOrInActivity, message)
                                    }
                                }))
                    }
                }
                // Skips the disabling steps below.
                return
            }
        }
        findViewById<TextView>(R.id.nextBtn).setBackgroundResource(R.drawable.btn_sms_code_invalid)
        // An empty listener replaces any earlier action. Because setting a listener makes the view
        // clickable, isClickable is cleared only afterwards.
        findViewById<TextView>(R.id.nextBtn).setOnClickListener {}
        findViewById<TextView>(R.id.nextBtn).isClickable = false
    }

    /**
     * The request carries the stripped digits, the typed code, the picker's name code and
     * clientId. clientId is non-null here because onCreate never leaves it null.
     */
    private fun toSignIn() {
        val mCountryCode = ccp?.selectedCountryNameCode?: ""
        val phoneNumber  = findViewById<EditText>(R.id.mobilePhoneEditText).text.toString().replace(" ", "").replace("-", "")
        RetrofitFactory.getInstance().signInService
                .signIn(TheRequest().add("mobile", phoneNumber).add("code", findViewById<EditText>(R.id.varificationCodeEditText).text.toString()).add("country_code", mCountryCode).add("clientId", clientId!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, true, object : SubscriberOnNextListener<TheResponse<User>> {
                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@SignUpOrInActivity, message)
                    }
                    override fun onNext(t: TheResponse<User>) {
                        // On 200, the country is saved and the user saved with saveUserInfo. A
                        // user whose sex is empty or "0" goes to PasscodeActivity to set it.
                        // Otherwise only the EMPTY mode clears STARTPASSCODE and opens
                        // HomeActivity. The screen finishes only when the reply carries data.
                        if (t.code == 200) {
                            SPHelper.getInstance().putStringValue("countryCode", ccp!!.selectedCountryNameCode)
                            t.data?.let { user ->
                                user.saveUserInfo()
                                if (isEmpty(user.sex) || "0" == user.sex) {
                                    startActivity(Intent(this@SignUpOrInActivity, PasscodeActivity::class.java).putExtra(IntentAction.NAME.FROM, IntentAction.VALUE.ACTIVITY_SIGN_UP_OR_IN).putExtra(IntentAction.NAME.SETUP_SEX, true))
                                } else {
                                    if(!from.equals(IntentAction.VALUE.ACTIVITY_PASSCODE)){
                                        if(from.equals(IntentAction.VALUE.EMPTY)){
                                            SPHelper.getInstance().putBooleanValue(STARTPASSCODE, false)
                                            startActivity(Intent(this@SignUpOrInActivity, HomeActivity::class.java))
                                        }
                                    }
                                }
                                // The push SDK's id may have come or changed since onCreate; the server gets it now.
                                val fresh = PushManager.getInstance().getClientid(this@SignUpOrInActivity)
                                if (!isEmpty(fresh) && fresh != clientId) {
                                    clientId = fresh
                                    updateClientId()
                                }
                                // Persisting the id makes the next onCreate read it from
                                // preferences instead of asking the push SDK.
                                SPHelper.getInstance().putStringValue("clientID",     clientId!!)
                                finish()
                            }
                        } else {
                            showShortToast(this@SignUpOrInActivity, t.msg!!)
                        }
                    }
                    override fun onError(message: String) {
                        showShortToast(this@SignUpOrInActivity, message)
                    }
                }))
    }

    /**
     * The keyboard height is the root view height, minus the visible frame's bottom, minus the
     * soft-button bar. For example, 2400 - 1500 - 126 gives 774. Only positive results are stored
     * under soft_input_height.
     */
    internal fun getSupportSoftInputHeight() {
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        val screenHeight = window.decorView.rootView.height
        var softInputHeight   = screenHeight - r.bottom - getSoftButtonsBarHeight()

        if (softInputHeight < 0) {
            Log.w("patoo", "EmotionKeyboard--Warning: value of softInputHeight is below zero!")
        }
        if (softInputHeight > 0) {
            SPHelper.getInstance().putIntValue("soft_input_height", softInputHeight)
        }
    }

    /**
     * The bar height is the real display height minus the usable height, so 2400 - 2274 gives 126.
     * It is 0 when there is no difference.
     */
    private fun getSoftButtonsBarHeight(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val usableHeight = metrics.heightPixels
        windowManager.defaultDisplay.getRealMetrics(metrics)
        val realHeight = metrics.heightPixels

        return if (realHeight > usableHeight)
            realHeight - usableHeight
        else
            0
    }

    /**
     * The dialog is created lazily. A call with isShow false, or a repeated true call while it is
     * already showing, takes the dismiss branch and drops the reference. Ten seconds after any
     * call, if that same dialog is still showing, a toast appears and the activity finishes.
     */
    fun showProgressDialog(isShow: Boolean) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setMessage(getString(R.string.common_8_txt))
            progressDialog!!.setCancelable(false)
        }
        progressDialog?.let { dialog ->
            try {
                if (isShow && !dialog.isShowing) {
                    dialog.show()
                } else {
                    dialog.dismiss()
                    progressDialog = null
                }
                Handler().postDelayed(Runnable {
                    if (dialog.isShowing) {
                        runOnUiThread {
                            showShortToast(this@SignUpOrInActivity, getString(R.string.common_7_txt))
                        }
                        finish()
                    }
                }, 10000)
            } catch (e: Exception) {
            } catch (e: Error) {
            }

        }
    }

    /**
     * Sends clientId to the server. Only a non-200 reply shows its message; both error callbacks
     * do nothing.
     */
    private fun updateClientId() {
        RetrofitFactory.getInstance().signInService
                .updateClientID(TheRequest().add("clientId", clientId!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<Any>> {
                    override fun onError(message: String, data: Any, code: Int) {

                    }
                    override fun onNext(t: TheResponse<Any>) {
                        if (t.code != 200) {
                            showShortToast(this@SignUpOrInActivity, t.msg!!)
                        }
                    }
                    override fun onError(message: String) {

                    }
                }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running countdown, so onTick and onFinish no longer touch this activity's views
        // after destruction.
        mCountdownTimer?.cancel()
    }

}
