/*
 * A shared base for the app's activities: it forces portrait orientation, picks a theme from a
 * stored user field and wraps the base context in the saved language before anything inflates.
 * While resumed, each instance registers a DialogReceiver for the six action strings, and the
 * receiver turns them into a logout call, a busy chat reply, a device online check, a return to
 * sign-in or a toast, reading the payloads from SPHelper. onStart and onStop drive a
 * notification-permission dialog and set the passcode flag when the app goes to the background.
 * Every network call uses RetrofitFactory services on the io scheduler, with replies handled on
 * the main thread through ProgressSubscriber.
 */
package cn.quabevio.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.entity.ChatMessage
import cn.quabevio.entity.IOTStatus
import cn.quabevio.entity.getLocalUserInfoField
import cn.quabevio.languageSwitch.LanguageUtil
import cn.quabevio.ui.activity.GuideActivity
import cn.quabevio.ui.activity.PasscodeActivity
import cn.quabevio.ui.activity.PlayInvitedActivity
import cn.quabevio.ui.activity.STARTPASSCODE
import cn.quabevio.ui.activity.SignUpOrInActivity
import cn.quabevio.ui.activity.SplashActivity
import cn.quabevio.ui.view.NotificationUtils
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.setOnPulseClickListener
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class BaseActivity : AppCompatActivity() {

    /**
     * Action strings matched by the IntentFilter built in onResume and dispatched in
     * DialogReceiver; checknum lives here, so one retry budget is shared by every BaseActivity
     * instance.
     */
    companion object {
        val ACTION_DIALOG = "action.dialog"
        val ACTION_REFUSE = "action.refuse"
        val ACTION_LOGOUT = "action.logout"
        val ACTION_TOGETHER = "action.together"
        val ACTION_AGAIN = "action.again"
        val ACTION_CHECK = "action.check"
        /**
         * Trace from 3: each non-ONLINE reply or error decrements and retries, giving 2, 1, 0, so
         * up to four requests in all; it is reset to 3 only on an ONLINE reply, so after it runs
         * out a later check makes a single request.
         */
        var checknum = 3
    }

    var app: App? = null
    var dialogReceiver: DialogReceiver? = null
    var mNotificationAlertDialog: AlertDialog? = null
    var mPermissionAlertDialog: AlertDialog? = null

    /**
     * Request code passed to the settings screen in setPermission and matched in onActivityResult.
     */
    private val REQUEST_CODE_SETTING = 1000

    /**
     * The orientation, theme and no-title feature are set here so they apply before a subclass
     * calls setContentView; requestWindowFeature throws once content has been added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("ContentValues", "onCreate")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setTheme()
		
        app = App.getInstance()
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Created once per activity and reused by every onResume/onPause register and unregister
        // pair.
        dialogReceiver = DialogReceiver()
    }

    /**
     * Builds a context for the saved language index (default 0) through LanguageUtil, then wraps
     * it so that any configuration AppCompat later overrides is first overwritten with the
     * localized one, which keeps the chosen locale; newBase!! throws if the system passes null.
     */
    override fun attachBaseContext(newBase: Context?) {
        val curLan = SPHelper.getInstance().getIntValue("save_language", 0)
        val context = LanguageUtil.attachBaseContext(newBase!!, curLan)
        val resources = context.resources
        val configuration = resources.configuration
        super.attachBaseContext(object :
                ContextThemeWrapper(context, R.style.Theme_AppCompat_Empty) {
            override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
                overrideConfiguration?.setTo(configuration)
                super.applyOverrideConfiguration(overrideConfiguration)
            }
        })
    }

    /**
     * Asks the server for the status of the device bound to uid and stores "isOnline" = "1" when
     * it reports ONLINE. A 200 reply with another status, or either kind of error, retries
     * recursively while checknum is positive; a non-200 code or null data ends the chain without a
     * retry or a store.
     */
    private fun checkOnLine(uid: String) {
        val observable = RetrofitFactory.getInstance().toyService.getAppOnlineByIOT(
            TheRequest().add("uid", uid)
        )
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber<TheResponse<IOTStatus>>(this, false,
                object : SubscriberOnNextListener<TheResponse<IOTStatus>> {
                    override fun onNext(t: TheResponse<IOTStatus>) {
                        if (t.code == 200) {
                            val data = t.data
                            if (data != null) {
                                if ("ONLINE" == data.Status) {
                                    checknum = 3
                                    SPHelper.getInstance().putStringValue("isOnline", "1")
                                } else {
                                    if (checknum > 0) {
                                        checknum--
                                        checkOnLine(uid)
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(message: String) {
                        if (checknum > 0) {
                            checknum--
                            checkOnLine(uid)
                        }
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        if (checknum > 0) {
                            checknum--
                            checkOnLine(uid)
                        }
                    }
                }))
    }

    /**
     * Reports a logout of type "1" for the stored uid; on success it wipes local storage and moves
     * to sign-in, passing content as the "LogoutContent" extra.
     */
    private fun logout(content: String) {
        val observable = RetrofitFactory.getInstance().userInforService
            .logout(TheRequest().add("uid",
                SPHelper.getInstance().getStringValue("uid"))
                .add("type", "1")
        )
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber<TheResponse<Any>>(this, true,
                object : SubscriberOnNextListener<TheResponse<Any>> {


                    override fun onNext(t: TheResponse<Any>) {
                        if (t.code == 200) {
                            // clear() removes every stored value, including uid, so it must run
                            // only after the request above has read uid; the task then goes to the
                            // back, App closes its tracked activities, and sign-in starts.
                            SPHelper.getInstance().clear()
                            this@BaseActivity.moveTaskToBack(false)
                            app!!.exitAppList()
                            startActivity(
                                Intent(this@BaseActivity, SignUpOrInActivity::class.java)
                                    .putExtra("LogoutContent", content)
                            )
                        } else {
                            showShortToast(this@BaseActivity, t.msg!!)
                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@BaseActivity, message)
                    }

                    // An error callback that carries code 200 takes the same clear-and-exit path
                    // as a successful onNext.
                    override fun onError(message: String, data: Any, code: Int) {
                        if (code == 200) {
                            SPHelper.getInstance().clear()
                            this@BaseActivity.moveTaskToBack(false)
                            app!!.exitAppList()

                            startActivity(
                                Intent(this@BaseActivity, SignUpOrInActivity::class.java)
                                    .putExtra("LogoutContent", content)
                            )

                        } else {
                            showShortToast(this@BaseActivity, message)
                        }
                    }
                }))
    }

    /**
     * Sends a type "6" chat message carrying the common_295_txt text to the inviting user and
     * device; both error callbacks do nothing, and only a reply with a non-200 code shows a toast.
     */
    private fun sendMessageBusy(uid: String, productKey: String, deviceName: String) {
        RetrofitFactory.getInstance().chatService
            .sendMessage(TheRequest().add("m_uid", uid)
                .add("type", "6")
                .add("productKey", productKey)
                .add("deviceName", deviceName)
                .add("content", getString(R.string.common_295_txt))
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber<TheResponse<ArrayList<ChatMessage>>>(this@BaseActivity,
                false, object : SubscriberOnNextListener<TheResponse<ArrayList<ChatMessage>>> {

                    override fun onNext(t: TheResponse<ArrayList<ChatMessage>>) {
                        if (t.code != 200) {
                            showShortToast(this@BaseActivity, t.msg!!)
                        }
                    }

                    override fun onError(message: String) {

                    }

                    override fun onError(message: String, data: Any, code: Int) {

                    }

                }))
    }

    /**
     * Sends the push client id; the reply comes later, so the result is not returned: a failure
     * shows a toast and a success stores the id as "clientID".
     */
    @SuppressLint("CheckResult")
    fun updateClientId(clientId: String) {
        RetrofitFactory.getInstance().signInService
            .updateClientID(TheRequest().add("clientId", clientId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressSubscriber<TheResponse<Any>>(this@BaseActivity,
                false, object : SubscriberOnNextListener<TheResponse<Any>> {
                    override fun onNext(t: TheResponse<Any>) {
                        if (t.code != 200) {
                            showShortToast(this@BaseActivity, t.msg!!)
                        } else {
                            SPHelper.getInstance().putStringValue("clientID", clientId)
                        }
                    }

                    override fun onError(message: String) {
                        showShortToast(this@BaseActivity, message)
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        showShortToast(this@BaseActivity, message)
                    }

                }))
    }

    /**
     * A stored "sex" value of "2" selects ThemeFemale; any other value, including a missing one,
     * selects ThemeMale.
     */
    private fun setTheme() {
        if (getLocalUserInfoField("sex") == "2") {
            setTheme(R.style.ThemeFemale)
        } else {
            setTheme(R.style.ThemeMale)
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Registering here and
     * unregistering in onPause means only the resumed activity reacts, so a broadcast is not
     * handled once by every activity in the back stack.
     */
    override fun onResume() {
        Log.e("BaseActivity", "onResume")
        val filter = IntentFilter()
        filter.addAction(ACTION_DIALOG)
        filter.addAction(ACTION_REFUSE)
        filter.addAction(ACTION_LOGOUT)
        filter.addAction(ACTION_TOGETHER)
        filter.addAction(ACTION_AGAIN)
        filter.addAction(ACTION_CHECK)
        registerReceiver(dialogReceiver, filter,
            Context.RECEIVER_NOT_EXPORTED)
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        Log.e("BaseActivity", "onPause")
        unregisterReceiver(dialogReceiver)
        super.onPause()
        MobclickAgent.onPause(this)
    }

    private fun initCommonPermissions() {
        checkPermissionsNotify()
    }

    /**
     * Builds a fresh non-cancelable dialog on each call and replaces the previous reference. It is
     * shown only while NotificationUtils reports notifications disabled; the positive button just
     * dismisses it and the negative one opens the app's permission settings.
     */
    private fun checkPermissionsNotify() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.common_73_txt))
        builder.setMessage(getString(R.string.common_296_txt))
        builder.setPositiveButton(getString(R.string.common_100_txt)
        ) { _, _ -> mNotificationAlertDialog!!.dismiss() }
        builder.setNegativeButton(getString(R.string.permission_setting)
        ) { _, _ -> setPermission() }
        builder.setCancelable(false)
        mNotificationAlertDialog = builder.create()
        if (!NotificationUtils.isNotificationEnabled()) {
            if (!mNotificationAlertDialog!!.isShowing)
                mNotificationAlertDialog!!.show()
        } else {
            mNotificationAlertDialog!!.dismiss()
        }
    }
    /**
     * Starts a request for the two location permissions only when AndPermission reports that they
     * are not granted; when they are granted, nothing is shown.
     */
    fun checkPermissionsBleLocation() {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (!AndPermission.hasPermissions(this, *permissions)) {
            requestPermissionLocation()
        }
    }
	
    fun checkPermissionsStorage() {
        if (!AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            requestPermissionStorage()
        }
    }

    /**
     * Opens the permission settings screen; its result returns to onActivityResult with
     * REQUEST_CODE_SETTING.
     */
    private fun setPermission() {
        AndPermission.with(this)
            .runtime()
            .setting()
            .start(REQUEST_CODE_SETTING)
    }

    /**
     * The positive button carries cancelButtonName and only dismisses, while the negative one
     * carries okButtonName and opens settings, the same layout as the notification dialog. Callers
     * pass permission_setting as ok and common_100_txt as cancel.
     */
    private fun showSettingDialog(context: Context,
                                  title: String,
                                  message: String,
                                  okButtonName: String,
                                  cancelButtonName: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(cancelButtonName
        ) { _, _ -> mPermissionAlertDialog!!.dismiss() }
        builder.setNegativeButton(okButtonName
        ) { _, _ -> setPermission() }
        builder.setCancelable(false)
        mPermissionAlertDialog = builder.create()
        if (!mPermissionAlertDialog!!.isShowing) {
            mPermissionAlertDialog!!.show()
        }
    }

    /**
     * Returning from settings only logs; permissions are not checked again here, so the next
     * onStart or explicit check call picks up any change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SETTING) {
            Log.e("BaseActivity", "requestCode")
        }
    }
    /**
     * Both location permissions are requested together. The settings dialog appears only when a
     * denied permission is marked as always denied; an ordinary denial ends silently.
     */
    private fun requestPermissionLocation() {
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
            .onDenied(Action<List<String>>{ permissions ->
                if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                    showSettingDialog(this,
                        getString(R.string.common_73_txt),
                        getString(R.string.common_622_txt),
                        getString(R.string.permission_setting),
                        getString(R.string.common_100_txt))
                }
            })
            .start()
    }
	
    /**
     * Same flow as the location request, for the STORAGE group and with the common_621_txt
     * message.
     */
    private fun requestPermissionStorage() {
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.STORAGE)
            .onDenied(Action<List<String>> { permissions ->
                if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                    showSettingDialog(this,
                        getString(R.string.common_73_txt),
                        getString(R.string.common_621_txt),
                        getString(R.string.permission_setting),
                        getString(R.string.common_100_txt))
                }
            })
            .start()
    }

    /**
     * Splash, guide and sign-up screens skip the notification check; every other subclass runs it
     * each time it becomes visible.
     */
    override fun onStart() {
        Log.e("BaseActivity", "onStart")
        super.onStart()
        if (!(this is SplashActivity)
            && !(this is GuideActivity)
            && !(this is SignUpOrInActivity)
        ) {
            initCommonPermissions()
        }
    }

    /**
     * The notification dialog is dismissed for the same screens that show it. Separately, every
     * screen except splash, passcode and play-invited sets the passcode-on-resume flag when App
     * reports the app is in the background and STARTPASSCODE is on, which it is by default. For a
     * play-invited screen the else branch only logs.
     */
    override fun onStop() {
        Log.e("BaseActivity", "onStop")
        super.onStop()
        if (!(this is SplashActivity)
            && !(this is GuideActivity)
            && !(this is SignUpOrInActivity)
        ) {
            mNotificationAlertDialog?.dismiss()
        }
        if (!(this is SplashActivity) &&
            !(this is PasscodeActivity)
            && (this !is PlayInvitedActivity)
        ) {
            if (App.isApplicationBroughtToBackground(this) && SPHelper.getInstance()
                    .getBooleanValue(STARTPASSCODE, true)) {
                App.setPasscodeRequiredOnResume(true)
            }
        } else {
            if (this is PlayInvitedActivity) {
                Log.d("ContentValues", "Invited stop")
            }
        }
    }

    override fun onDestroy() {
        Log.e("BaseActivity", "onDestroy" + localClassName)
        super.onDestroy()
    }

    /**
     * overridePendingTransition(0, 0) after super.finish() turns off the exit animation for every
     * finishing subclass.
     */
    override fun finish() {
        Log.e("BaseActivity", "finish")
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Action payloads are read from SPHelper rather than from intent extras, so the sender must
     * store "refuseContent", "logoutContent", "play_uid", "productKey" or "inviterDeviceName"
     * before broadcasting. An action no branch matches is ignored.
     */
    inner class DialogReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (action == ACTION_REFUSE) {
                showShortToast(this@BaseActivity,
                    SPHelper.getInstance().getStringValue("refuseContent"))
            } else if (action == ACTION_LOGOUT) {
                val logoutContent = SPHelper.getInstance().getStringValue("logoutContent")
                // The logout request runs only when the stored logoutContent differs from both
                // values tested here.
                if (logoutContent != "" && logoutContent != "EMPTY_STRING") {
                    this@BaseActivity.logout(logoutContent)
                }
            } else if (action == ACTION_TOGETHER) {
                val play_uid = SPHelper.getInstance().getStringValue("play_uid")
                val productKey = SPHelper.getInstance().getStringValue("productKey")
                val deviceName = SPHelper.getInstance().getStringValue("inviterDeviceName")
                this@BaseActivity.sendMessageBusy(play_uid, productKey, deviceName)
            } else if (action == ACTION_AGAIN) {
                // Same exit to sign-in as a successful logout, but with no server call, stored
                // data kept, and no LogoutContent extra.
                this@BaseActivity.moveTaskToBack(false)
                app!!.exitAppList()
                startActivity(
                    Intent(this@BaseActivity, SignUpOrInActivity::class.java)
                )
            } else if (action == ACTION_CHECK) {
                // Starts a check with whatever budget checknum holds now; it is not reset before
                // the call.
                val play_uid = SPHelper.getInstance().getStringValue("play_uid")
                checkOnLine(play_uid)
            }
        }
    }

    /**
     * The property's getter would otherwise compile to getContext(), clashing with the function
     * below; JvmName renames it to context() so both can exist, and both return this activity.
     */
    @get:JvmName("context") val context: Context get() = this
    fun getContext(): Context {
        return this
    }

    /**
     * Hands the listener to the setOnPulseClickListener extension for the view.
     */
    fun setPauseClick(v: View, onClickListener: View.OnClickListener) {
        v.setOnPulseClickListener(onClickListener)
    }

}
