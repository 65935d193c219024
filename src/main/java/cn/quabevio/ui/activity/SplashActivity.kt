/*
 * Runs the app's launch screen. It asks for privacy consent until consent is given, then shows at
 * most one startup ad with a countdown, then signs the user in with stored credentials and opens
 * the next screen. onStart sets the order: without consent the dialog comes first, and on first
 * install the guide takes over. Otherwise loadAdv fetches ads, getAd prepares a picture or a
 * cached video, and showAd displays it. A one-second Handler loop counts the ad's duration down.
 * When it reaches zero, or the user skips, enterToMain stops the loop and either calls autoLogOn
 * or opens the sign-in screen. Fields such as ads, sbean, time, mobile, security_code and clientId
 * carry state between these steps, so they are filled in that order.
 */
package cn.quabevio.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import cn.quabevio.R
import cn.quabevio.application.App
import cn.quabevio.application.Constants
import cn.quabevio.base.BaseActivity
import cn.quabevio.database.DataBaseHandler
import cn.quabevio.entity.AdverBean
import cn.quabevio.entity.StartAds
import cn.quabevio.entity.User
import cn.quabevio.entity.saveUserInfo
import cn.quabevio.ui.view.FixedTextureVideoView
import cn.quabevio.utils.extra.ImageLoadUtils
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.SPHelper.XML_KEY
import cn.quabevio.utils.extra.getLocalVersionName
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse
import cn.quabevio.utils.retrofit.getHttp

import com.igexin.sdk.PushManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SplashActivity : BaseActivity() {
    /**
     * Describes the ad to display. getAd builds it and showAd reads it. It stays null when getAd
     * builds no bean, and then getAd goes straight to enterToMain.
     */
    var sbean: AdverBean? = null
    /**
     * First ad from the server list. showAd reads its duration with !!, so getAd must set it
     * before showAd runs.
     */
    var ads: StartAds? = null
    /**
     * Null until showAd parses the ad duration. mHandlerRunnable reads it with !!, so the runnable
     * must not be posted before showAd sets it.
     */
    var time: Int? = null//time倒计时
    /**
     * Segments of the ad's video_url split on '/'. The last segment names the cached file:
     * 'media/clip.mp4' gives 'clip.mp4'. Both getAd and the download thread in downVideo read it.
     */
    var strArry: List<String>? = null
    /**
     * Directory for cached videos, filesDir plus '/download'. getAd sets it before downVideo reads
     * it.
     */
    var savePath: String? = null
    /**
     * Stored login credentials, read in onCreate. enterToMain tries autoLogOn only when both are
     * non-empty and neither is the literal 'EMPTY_STRING'.
     */
    var mobile: String = ""
    private var security_code: String = ""
    var times: Int = 10
    var mPrivacyAlertDialog: AlertDialog? = null
    /**
     * Created when the activity is constructed on the main thread, so the countdown ticks run
     * there and may touch views.
     */
    var mHandler = Handler()
    /**
     * One countdown tick. While time is above zero it decrements, shows the new value and posts
     * itself again one second later. Once it reads zero or less it calls enterToMain. With a
     * duration of 5 the label shows 5, then 4, 3, 2, 1 and 0 at one-second steps, and enterToMain
     * runs about six seconds after the first post.
     */
    private var mHandlerRunnable = object : Runnable {
        override fun run() {
            if (time!! <= 0) {
                enterToMain()
                return
            } else {
                time = time!! - 1
                val ad_time_tv = findViewById<TextView>(R.id.ad_time_tv)
                ad_time_tv.text = getString(R.string.common_1_txt) + " " + time
                mHandlercoutinue()
            }
        }
    }

    /**
     * Posts the next tick. The removeCallbacks calls in enterToMain, the ad click handler and
     * onKeyDown end the chain.
     */
    private fun mHandlercoutinue() {
        mHandler.postDelayed(mHandlerRunnable, 1000)
    }

    /**
     * Keeps showPrivacyDialog from showing the dialog a second time, since onStart can run again
     * while the dialog is up. Both dialog buttons clear it.
     */
    private var isPrivacyShow: Boolean = false//隐私政策是否正在显示
    private var isAdPageShow: Boolean = false//the ad web page is open; onActivityResult continues startup

    /**
     * Builds the dialog body. The scroll area is fixed at half the screen height, for example 1000
     * px on a 2000 px screen. The text gets a clickable agreement title.
     */
    private fun initDialogView(): View {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenHeight = dm.heightPixels
        val dialogView =
                LayoutInflater.from(this).inflate(R.layout.pri_dialog, null) as ViewGroup
        val scrollView = dialogView.findViewById(R.id.scrollView) as View
        val layoutParams = scrollView.layoutParams
        layoutParams.height = (screenHeight * 0.5f).toInt()
        scrollView.requestLayout()
        val readPrompt = getString(R.string.common_617_txt)
        val agreementTitle = "《" + getString(R.string.app_name) + " " + getString(R.string.common_616_txt) + "》"
        val spannable = SpannableString(readPrompt + agreementTitle)
        // Only the second part, agreementTitle, is clickable. The span runs from the end of
        // readPrompt to the end of the combined text.
        spannable.setSpan(object : URLSpan("") {
            override fun onClick(widget: View) {
                // The overridden onClick opens the in-app agreement screen in place of following
                // the span's URL, which is empty.
                startActivity(Intent(this@SplashActivity, UserAgreementActivity::class.java))
            }
        }, readPrompt.length, (readPrompt + agreementTitle).length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        //拿到指定的textview显示出来
        var contentTv = dialogView.findViewById(R.id.agreeTv) as TextView
        contentTv.text = spannable
        contentTv.setPadding(25, 15, 25, 10)
        // LinkMovementMethod lets the URLSpan receive taps; without it the title would not respond
        // when touched.
        contentTv.movementMethod = LinkMovementMethod.getInstance()
        return dialogView
    }

    /**
     * 显示隐私政策弹框
     */
    private fun showPrivacyDialog() {
        if (isPrivacyShow) return

        isPrivacyShow = true
        // The dialog is built only once and kept in mPrivacyAlertDialog, so later calls just show
        // it again.
        if (mPrivacyAlertDialog == null) {
            // Not cancelable, so the back key and outside taps cannot dismiss it; the user must
            // press one of the two buttons.
            mPrivacyAlertDialog = AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.common_615_txt))
                    .setView(initDialogView())
                    .setPositiveButton(getString(R.string.common_294_txt), object : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                            // Consent is stored before routing, so the next onStart skips the
                            // dialog. On first install this opens GuideActivity and finishes;
                            // otherwise ads load directly, as onStart would do.
                            SPHelper.getInstance().putBooleanValue(XML_KEY.isAllowPrivacyPolicy, true)
                            isPrivacyShow = false
                            if (SPHelper.getInstance().getBooleanValue(XML_KEY.isAppFristInstall, true)) {
                                startActivity(Intent(this@SplashActivity, GuideActivity::class.java))
                                finish()
                            } else {
                                loadAdv()
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.common_133_txt), object : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                            // Refusal stores false, so the dialog appears again at the next start,
                            // and then exitAppList is called on the App instance.
                            SPHelper.getInstance().putBooleanValue(XML_KEY.isAllowPrivacyPolicy, false)
                            isPrivacyShow = false
                            App.getInstance()?.exitAppList()

                        }
                    })
                    .create()
            mPrivacyAlertDialog?.run {
                // The dialog's buttons exist only once it is shown, so the show listener is where
                // the refuse button is greyed.
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(Color.GRAY)
                }
            }
        }

        Log.d("隐私显示", "start show privacy alert")
        mPrivacyAlertDialog?.run {
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dbFile = getDatabasePath("app1.sqlite");
        dbFile.exists()
        // The database is set up first, even when the launch is then abandoned by the check below.
        DataBaseHandler.getInstance(this)?.initDataBase()
        // 如果当前activity已在运行
        if (!isTaskRoot) {
            val intent: Intent? = getIntent()
            if (intent != null) {
                val action: String? = intent.getAction()
                // A launcher tap while this activity is not the task root means other screens of
                // the app are already in the task. Finishing here leaves them in place and does
                // not restart startup.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish()
                    Log.e("SplashActivity", "回到前端")
                    return
                }
            }
        }
        setContentView(R.layout.activity_splash)
        // The logo is a third of the screen wide with a 4:5 aspect: on a 1080 px wide screen that
        // is 360 by 450 px. onActivityResult and onStop repeat this same layout.
        val w = Constants.getScreenWidth() / 3
        findViewById<ImageView>(R.id.logo).layoutParams.width = w
        findViewById<ImageView>(R.id.logo).layoutParams.height = w * 5 / 4
        findViewById<TextView>(R.id.version).text = "Edition v" + getLocalVersionName(this@SplashActivity)
        SPHelper.getInstance().putBooleanValue("isDevCon", false)
        // Credentials are read once per creation and reused by enterToMain and autoLogOn,
        // including retries from connectFailed.
        mobile = SPHelper.getInstance().getStringValue("mobile", "")
        security_code = SPHelper.getInstance().getStringValue("security_code", "")
    }


    /**
     * Fetches the startup ads on an IO thread and handles the reply on the main thread. Only the
     * first ad in the list is used. An empty list, a non-200 code or any error skips ads and goes
     * on through enterToMain.
     */
    private fun loadAdv() {
        RetrofitFactory.getInstance()
                .communityService
                .getStartupAds(TheRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<ArrayList<StartAds>>> {
                    override fun onNext(t: TheResponse<ArrayList<StartAds>>) {
                        if (t.code == 200) {
                            if (t.data != null && t.data!!.size > 0) {
                                this@SplashActivity.ads = t.data?.get(0)
                                ads?.let { this@SplashActivity.getAd(it) }
                            } else {
                                enterToMain()
                            }
                        } else {
                            enterToMain()
                        }
                    }


                    override fun onError(message: String) {
                        this@SplashActivity.showShortToast(message)
                        enterToMain()
                    }

                    override fun onError(message: String, data: Any, code: Int) {
                        this@SplashActivity.showShortToast(message)
                        enterToMain()
                    }

                }))
    }


    /**
     * Only the return from the ad web page, which was started with ADS_SHOW_END, continues here,
     * and only with RESULT_CANCELED. Any other result leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IntentAction.CODE.ADS_SHOW_END && resultCode == RESULT_CANCELED) {
            // Clearing the flag lets a later onStart load ads again. The view reset below matches
            // onStop, and then startup goes on.
            isAdPageShow = false
            //需要重新初始化一个页面
            val w = Constants.getScreenWidth() / 3
            findViewById<ImageView>(R.id.logo).layoutParams.width = w
            findViewById<ImageView>(R.id.logo).layoutParams.height = w * 5 / 4
            findViewById<TextView>(R.id.version).text = "Edition v" + getLocalVersionName(this@SplashActivity)
            findViewById<ImageView>(R.id.ad_iv).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ad_rl).visibility = View.GONE
            findViewById<TextView>(R.id.ad_time_tv).visibility = View.GONE
            enterToMain()
        }
    }

    /**
     * Prepares the ad. It wires the click and skip handlers, sizes the picture or video view, and
     * builds sbean. ads_app_startup_type '0' is handled as a picture and '1' as a video; any other
     * value builds no bean.
     */
    fun getAd(ads: StartAds) {
        findViewById<RelativeLayout>(R.id.ad_rl).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ad_rl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A tap on the ad acts only for jump type '6' with a non-empty target. It stops
                // the countdown first, so enterToMain does not fire while the target is open.
                if (ads.click_jump_type == "6" && !isEmpty(ads.click_jump_content)) {
                    mHandler.removeCallbacks(mHandlerRunnable)
                    if (ads.click_jump_content.indexOf("tmall.com") != -1 || ads.click_jump_content.indexOf("taobao.com") != -1) {
                        // If this package is installed, the link opens in its own browser
                        // activity; otherwise it opens in the web view.
                        if (App.isPkgInstalled(this@SplashActivity, "com.taobao.taobao")) {
                            // Opens the link in that package's browser activity. No result is
                            // awaited and isAdPageShow stays false, so the next onStart loads ads
                            // again. Exceptions from building or starting the intent are logged.
                            try {
                                val intent = packageManager.getLaunchIntentForPackage("com.taobao.taobao")
                                intent?.action = Intent.ACTION_VIEW
                                intent?.data = Uri.parse(ads.click_jump_content)
                                intent?.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity")
                                intent?.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            } catch (e: java.lang.Exception) {
                                var msg = e.localizedMessage
                                Log.e("SplashActivity:gototaobao", msg!!)
                            }
                        } else {
                            // Marks the web page as open so onStart does not reload ads when this
                            // screen returns. onActivityResult then continues to enterToMain.
                            isAdPageShow = true
                            startActivityForResult(Intent(this@SplashActivity, HTML5WebViewActivity::class.java).putExtra("url", ads.click_jump_content).putExtra("title", ads.title), IntentAction.CODE.ADS_SHOW_END)
                        }

                    } else {
                        isAdPageShow = true
                        startActivityForResult(Intent(this@SplashActivity,HTML5WebViewActivity::class.java).putExtra("url",ads.click_jump_content).putExtra("title",ads.title),IntentAction.CODE.ADS_SHOW_END)
                    }
                }
            }
        })
        // Tapping the countdown label skips the rest of the ad.
        findViewById<TextView>(R.id.ad_time_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                enterToMain()
            }

        })

        val sb = AdverBean()
        if (ads.ads_app_startup_type == "0") {//显示图片
            val mDisplayMetrics = this@SplashActivity.resources.displayMetrics;
            val params = findViewById<ImageView>(R.id.ad_iv).layoutParams as RelativeLayout.LayoutParams;
            params.width = mDisplayMetrics.widthPixels
            // When is_full is '0' the ad takes 80% of the screen height, for example 1600 px of
            // 2000. Any other value uses the full height and hides the bottom logo and the version
            // text.
            if (ads.is_full == "0")
                params.height = (mDisplayMetrics.heightPixels * 0.8).toInt()
            else {
                params.height = mDisplayMetrics.heightPixels
                findViewById<ImageView>(R.id.splash_bottom_logo).visibility = View.GONE
                findViewById<TextView>(R.id.version).visibility = View.GONE
            }
            findViewById<ImageView>(R.id.ad_iv).layoutParams = params
            // The scale type comes from the last three characters of pic_url: 'b.gif' gives FIT_XY
            // and 'b.png' gives CENTER.
            if (ads.pic_url.substring(ads.pic_url.length - 3) == "gif")
                findViewById<ImageView>(R.id.ad_iv).scaleType = ImageView.ScaleType.FIT_XY
            else
                findViewById<ImageView>(R.id.ad_iv).scaleType = ImageView.ScaleType.CENTER
            // Picture ads are always tagged 'gif', so showAd passes pic_url to displayAdv as it
            // is, without the server prefix.
            sb.setAdvertType("gif")
            sb.setAdvertUrl(ads.pic_url)
            this.sbean = sb
        } else if (ads.ads_app_startup_type == "1") {//显示视频
            findViewById<FixedTextureVideoView>(R.id.video).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ad_iv).visibility = View.GONE
            val mDisplayMetrics = this@SplashActivity.resources.displayMetrics;
            val params = findViewById<FixedTextureVideoView>(R.id.video).layoutParams as RelativeLayout.LayoutParams;
            params.width = mDisplayMetrics.widthPixels
            if (ads.is_full == "0")
                params.height = (mDisplayMetrics.heightPixels * 0.8).toInt()
            else {
                params.height = mDisplayMetrics.heightPixels
                findViewById<ImageView>(R.id.splash_bottom_logo).visibility = View.GONE
                findViewById<TextView>(R.id.version).visibility = View.GONE
            }
            findViewById<FixedTextureVideoView>(R.id.video).layoutParams = params
            strArry = ads.video_url.split("/")
            try {
                //----------视频下载目录（存储在应用自己的文件夹）
                savePath = filesDir.toString() + "/";
                savePath = savePath + "download";
                //将要保存在本地的路径
                var localPath: String = savePath + "/" + strArry!![strArry!!.size - 1];
                // A cached file is used at once. Otherwise the download starts in the background
                // and this call sets no sbean, so unless an earlier call set one, this launch goes
                // on without the ad and a later launch finds the file.
                if (File(localPath).exists()) {
                    sb.setAdvertType("video")
                    sb.setAdvertUrl(savePath + "/" + strArry!![strArry!!.size - 1])
                    this.sbean = sb
                } else {//----------下载视频
                    // The download URL is the server root plus 'attms/' plus video_url, while the
                    // cached file keeps only the last segment as its name.
                    downVideo(getHttp() + "attms/" + ads.video_url)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // With a bean the ad is shown and the countdown takes over; without one, startup goes
        // straight on.
        this.sbean?.let { showAd(it) } ?: enterToMain()

    }

    /**
     * Shows the prepared ad and starts the countdown from ads.duration, which must be a decimal
     * integer string for parseInt. Each shown ad posts its first tick one second later. A video
     * whose file no longer exists goes straight to enterToMain.
     */
    private fun showAd(bean: AdverBean) {
        findViewById<TextView>(R.id.ad_time_tv).visibility = View.VISIBLE
        when {
            "gif" == bean.getAdvertType() -> {
                WeakReference(findViewById<ImageView>(R.id.ad_iv)).get()?.let {
                    ImageLoadUtils.displayAdv(this@SplashActivity, it, bean.getAdvertUrl())
                    time = Integer.parseInt(ads!!.duration)
                    findViewById<TextView>(R.id.ad_time_tv).text = getString(R.string.common_1_txt) + " " + time
                    mHandler.postDelayed(mHandlerRunnable, 1000)
                }
            }
            "image" == bean.getAdvertType() -> {
                WeakReference(findViewById<ImageView>(R.id.ad_iv)).get()?.let {
                    // The 'image' type takes a server-relative path and adds the server root and
                    // 'attms/' in front of it.
                    ImageLoadUtils.display(this@SplashActivity, it, getHttp() + "attms/" + bean.getAdvertUrl())
                    time = Integer.parseInt(ads!!.duration)
                    findViewById<TextView>(R.id.ad_time_tv).text = getString(R.string.common_1_txt) + " " + time
                    mHandler.postDelayed(mHandlerRunnable, 1000)
                }
            }
            "video" == bean.getAdvertType() -> {
                val file = File(bean.getAdvertUrl())
                if (file.exists()) {
                    // Fixes the video surface to the layout size chosen in getAd before the file
                    // is loaded.
                    findViewById<FixedTextureVideoView>(R.id.video).setFixedSize(findViewById<FixedTextureVideoView>(R.id.video).layoutParams.width, findViewById<FixedTextureVideoView>(R.id.video).layoutParams.height)
                    findViewById<FixedTextureVideoView>(R.id.video).invalidate(); //刷新
                    // The cached file is passed as a content URI from the app's FileProvider
                    // authority, so the file must sit under a path that this provider exposes.
                    val uriForFile = FileProvider.getUriForFile(
                            context.applicationContext,
                            "cn.quabevio.fileprovider", file);
                    findViewById<FixedTextureVideoView>(R.id.video).setVideoURI(uriForFile)
                    // Playback is muted. start is called here once the player is ready and also
                    // directly below.
                    findViewById<FixedTextureVideoView>(R.id.video).setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
                        mp.setVolume(0f, 0f)//设置音量0~1之间有效
                        mp.start()
                    })
                    findViewById<FixedTextureVideoView>(R.id.video).start()
                    time = Integer.parseInt(ads!!.duration)
                    findViewById<TextView>(R.id.ad_time_tv).text = getString(R.string.common_1_txt) + " " + time
                    mHandler.postDelayed(mHandlerRunnable, 1000)
                } else {
                    enterToMain()
                }
            }
        }
    }

    /**
     * Push client id. It is sent with autoLogOn and saved back after a successful login.
     */
    var clientId: String? = null
    /**
     * Leaves the splash. It stops the countdown, resolves the push client id, then either signs in
     * with stored credentials or opens SignUpOrInActivity and finishes. It can be reached from the
     * countdown, a skip tap, a failed ad load or the return from the ad page, so removing the
     * callback first stops a pending tick from calling it again.
     */
    private fun enterToMain() {

        mHandler.removeCallbacks(mHandlerRunnable);

        clientId = SPHelper.getInstance().getStringValue("clientID");
        // A stored id that is empty or the literal 'EMPTY_STRING' is replaced by the push SDK's
        // current id, or by an empty string when that is null.
        if (isEmpty(this@SplashActivity.clientId) || clientId == "EMPTY_STRING" || clientId == null)
            clientId = PushManager.getInstance().getClientid(this) ?: "";
        // The same 'EMPTY_STRING' marker means a credential is unset.
        if (!isEmpty(mobile) && mobile != "EMPTY_STRING" && !isEmpty(security_code) && security_code != "EMPTY_STRING"){
            autoLogOn();
        }else{
            startActivity(Intent(this,SignUpOrInActivity::class.java));
            finish();
        }

    }

    /**
     * Signs in with the stored mobile and security_code and routes by response code. Every onNext
     * path finishes this activity, while a network error keeps it open and shows the retry panel
     * from connectFailed.
     */
    private fun autoLogOn() {
        RetrofitFactory.getInstance().signInService.autoLogin(
                TheRequest()
                        .add("mobile", mobile)
                        .add("security_code", security_code)
                        .add("clientId", clientId as Any)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<User>> {
                    override fun onNext(t: TheResponse<User>) {
                        if (t.code == 200) {
                            if (t.data != null) {
                                saveUserInfo(t.data!!)
                                // A profile whose sex is empty or '0' must first choose a gender.
                                // Otherwise, if a passcode is set and STARTPASSCODE is on (it
                                // defaults to true), PasscodeActivity opens, marked as coming from
                                // the splash; in every other case HomeActivity opens.
                                if (isEmpty(t.data!!.sex) || "0" == t.data!!.sex) {
                                    startActivity(Intent(this@SplashActivity, ChooseGenderActivity::class.java))
                                } else {
                                    //判断是否设置了手势密码
                                    if (SPHelper.checkSetOrNot(XML_KEY.PASSCODE) && SPHelper.getInstance().getBooleanValue(STARTPASSCODE, true)) {
                                        startActivity(Intent(this@SplashActivity, PasscodeActivity::class.java).putExtra(IntentAction.NAME.FROM, IntentAction.VALUE.ACTIVITY_SPLASH))
                                    } else {
                                        startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                                    }
                                }
                                // clientId is saved only after a 200 reply that carries user data.
                                SPHelper.getInstance().putStringValue("clientID", this@SplashActivity.clientId as String);
                            }
                        } else if (t.code == 1004) {
                            this@SplashActivity.showShortToast(t.msg!!)
                            startActivity(Intent(this@SplashActivity, SignUpOrInActivity::class.java))
                        } else if (t.code == 2005) {
                            this@SplashActivity.showShortToast(t.msg!!)
                            startActivity(Intent(this@SplashActivity, PasscodeActivity::class.java).putExtra(IntentAction.NAME.FROM, IntentAction.VALUE.ACTIVITY_SETTING))
                        } else {
                            this@SplashActivity.showShortToast(t.msg!!)
                        }
                        // Runs for every reply, including a 200 with no data, where no next screen
                        // is started.
                        finish()
                    }


                    // Errors do not finish the activity; the retry panel lets the user try the
                    // sign-in again.
                    override fun onError(message: String, data: Any, code: Int) {
                        this@SplashActivity.showShortToast(message)
                        connectFailed(message)
                    }

                    override fun onError(message: String) {
                        this@SplashActivity.showShortToast(message)
                        connectFailed(message)
                    }

                }))

    }

    /**
     * Downloads the ad video on a new plain thread into savePath and creates the directory when it
     * is missing. It reads savePath and strArry, so getAd must fill both before calling. Errors
     * are only printed, and then getAd downloads again on a later launch.
     */
    private fun downVideo(videoUrl: String) {
        Thread {
            try {
                savePath?.let {
                    val url = URL(videoUrl);
                    val conn = url.openConnection() as HttpURLConnection
                    conn.connect();
                    val inStream = conn.inputStream
                    //判断该文件夹是否存在，不存在则创建
                    val file = File(savePath!!);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    val file2 = File(savePath, strArry!![strArry!!.size - 1]);
                    // Written under a temporary name and renamed when whole, so an interrupted
                    // download is never taken for the cached video.
                    val part = File(savePath, strArry!![strArry!!.size - 1] + ".part")
                    val fos = FileOutputStream(part)
                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    val buf = ByteArray(1024 * 4)
                    var ch = -1;
                    while ((inStream.read(buf).also { ch = it }) != -1) {
                        fos.write(buf, 0, ch);
                    }
                    fos.close()
                    inStream.close()
                    part.renameTo(file2)
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Shown when autoLogOn cannot reach the server. It hides the logo and the ad and shows the
     * message.
     */
    fun connectFailed(message: String) {
        findViewById<ImageView>(R.id.logo).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.logoText).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.reConLin).visibility = View.VISIBLE;

        findViewById<RelativeLayout>(R.id.ad_rl).visibility = View.GONE;
        findViewById<TextView>(R.id.reConText).text = message;
        // The reconnect button repeats autoLogOn with the same credentials and clientId.
        findViewById<Button>(R.id.reConnect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                autoLogOn()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        Log.e("SplashActivity", "onResume");
    }

    override fun onStart() {
        super.onStart()
        Log.e("SplashActivity", "Start")
        // onStart runs again whenever the activity comes back to the front, so consent is checked
        // every time. Without stored consent the dialog is shown. On first install the guide is
        // shown instead of ads. Otherwise ads load, except on the return from the ad web page,
        // where onActivityResult continues startup.
        if (!SPHelper.getInstance().getBooleanValue(XML_KEY.isAllowPrivacyPolicy)) {
            showPrivacyDialog()
        } else if (SPHelper.getInstance().getBooleanValue(XML_KEY.isAppFristInstall, true)) {
            startActivity(Intent(this, GuideActivity::class.java))
            finish()
        } else if (!isAdPageShow) {
            loadAdv()
        }
    }

    override fun onRestart() {
        super.onRestart()
        Log.e("SplashActivity", "onRestart");
    }

    override fun onStop() {
        super.onStop()
        Log.e("SplashActivity", "onStop")
        // Resets the splash to the logo-only layout whenever it leaves the screen, so coming back
        // from another activity shows no old ad picture or countdown label.
        val w = Constants.getScreenWidth() / 3
        findViewById<ImageView>(R.id.logo).layoutParams.width = w
        findViewById<ImageView>(R.id.logo).layoutParams.height = w * 5 / 4
        findViewById<TextView>(R.id.version).text = "Edition v" + getLocalVersionName(this@SplashActivity)
        findViewById<ImageView>(R.id.ad_iv).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ad_rl).visibility = View.GONE
        findViewById<TextView>(R.id.ad_time_tv).visibility = View.GONE
    }

    /**
     * Back stops the countdown and closes the splash without going through enterToMain, so no
     * sign-in or next screen starts. Other keys keep their default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHandler.removeCallbacks(mHandlerRunnable);
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
