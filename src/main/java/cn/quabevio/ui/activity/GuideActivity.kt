/*
 * Shows a three-page swipeable guide built from layouts inflated once in onCreate, then sends the
 * user onward. onCreate clears the first-install flag, reads the stored mobile and security_code,
 * attaches ViewAdapter to the ViewPager and posts a message whose handler sizes the first page's
 * image and indicator. Swiping or tapping an indicator widens the selected indicator, and the last
 * page reveals toSign. Tapping toSign resolves client_id, then either calls autoLogOn, which posts
 * the stored credentials and picks the next screen from the reply, or opens SignUpOrInActivity.
 * Every callback of the login request ends with finish().
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.User
import cn.quabevio.entity.saveUserInfo
import cn.quabevio.utils.extra.DataCleanManager
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.LayoutResizer
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast
import cn.quabevio.utils.retrofit.ProgressSubscriber
import cn.quabevio.utils.retrofit.RetrofitFactory
import cn.quabevio.utils.retrofit.SubscriberOnNextListener
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import com.igexin.sdk.PushManager

import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.android.synthetic.main.layout_guide_2.*
import kotlinx.android.synthetic.main.layout_guide_3.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GuideActivity : BaseActivity() {

    var inflater: LayoutInflater? = null

    /**
     * Order is the page index: entry 0 is layout_guide_1, and both the handler and ViewAdapter
     * index into this list by position.
     */
    private var mViews = mutableListOf<View>() // 指引页的三个页面

    // 指引页 图片
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper after onCreate returns, because the message is only queued
        // during onCreate, so the pager and indicator views are already set up.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val what = msg?.what
            if (what != null) {
                when (what) {
                    MESSAGE_WHAT -> {
                        val img = mViews[0].findViewById<ImageView>(R.id.guideP_1)
                        // Fixes the first guide image at 430 converted by LayoutResizer.dip2px,
                        // the same height pages 1 and 2 get in onPageSelected.
                        img.layoutParams.height = LayoutResizer.dip2px(this@GuideActivity, 430f)
                        mViews[0].findViewById<ImageView>(R.id.guideP_1).requestFocus()
                        // The page listener is added after currentItem is set to 0, so it never
                        // runs for the first page; this applies the 26dp selected width that case
                        // 0 would otherwise set.
                        findViewById<TextView>(R.id.roud_select1).layoutParams.width = resources.getDimension(R.dimen.dip_26dp).toInt()
                        findViewById<TextView>(R.id.roud_select1).requestLayout()
                    }
                }
            }
        }
    }

    var adapter: ViewAdapter? = null // 指引页的适配器

    /**
     * Both stay empty unless stored; autoLogOn is reached only when each is non-empty and not the
     * literal "EMPTY_STRING".
     */
    var mobile = ""
    var security_code = ""

    /**
     * Null until toSign is tapped; the click handler always leaves it non-null before autoLogOn
     * runs.
     */
    var client_id: String? = null // 个推client_id

    companion object {
        const val MESSAGE_WHAT = 1001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        // The first-install flag is cleared as soon as the guide opens, before the user reaches
        // toSign.
        SPHelper.getInstance().putBooleanValue(SPHelper.XML_KEY.isAppFristInstall(), false)
        mobile = SPHelper.getInstance().getStringValue("mobile", "")
        security_code = SPHelper.getInstance().getStringValue("security_code", "")
        SPHelper.getInstance().putBooleanValue("isDevCon", false)

        inflater = layoutInflater
        // Inflated with no parent; ViewAdapter attaches each view to the pager later, and the same
        // three instances are reused for the life of the activity.
        val v1 = inflater!!.inflate(R.layout.layout_guide_1, null)
        val v2 = inflater!!.inflate(R.layout.layout_guide_2, null)
        val v3 = inflater!!.inflate(R.layout.layout_guide_3, null)

        mViews.add(v1)
        mViews.add(v2)
        mViews.add(v3)
        adapter = ViewAdapter(mViews)
        pagerView?.adapter = adapter
        pagerView?.currentItem = 0

        // 设置指引页滑动，显示的点
        pagerView?.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float,
                                                positionOffsetPixels: Int) {

                    }

                    // Each case sets exactly one indicator to 26dp and the other two to 10dp, and
                    // only page 2 makes toSign visible. For example, swiping from page 2 to 1
                    // hides toSign, narrows roud_select3 and widens roud_select2.
                    override fun onPageSelected(position: Int) {
                        when (position) {
                            0 -> {
                                toSign.visibility = View.GONE
                                roud_select2.layoutParams.width = resources.getDimension(R.dimen.dip_10dp).toInt()
                                roud_select2.requestLayout()
                                roud_select1.layoutParams.width = resources.getDimension(R.dimen.dip_26dp).toInt()
                                roud_select1.requestLayout()
                                roud_select3.layoutParams.width = resources.getDimension(R.dimen.dip_10dp).toInt()
                                roud_select3.requestLayout()
                            }

                            1 -> {
                                toSign.visibility = View.GONE
                                // Looked up on the activity, which works because the selected
                                // page's view is attached to the pager at this point.
                                val img = findViewById<ImageView>(R.id.guideP_2)
                                img.layoutParams.height = LayoutResizer.dip2px(this@GuideActivity, 430f)
                                guideP_2.requestLayout()
                                roud_select1.layoutParams.width = resources.getDimension(R.dimen.dip_10dp).toInt()
                                roud_select1.requestLayout()
                                roud_select2.layoutParams.width = resources.getDimension(R.dimen.dip_26dp).toInt()
                                roud_select2.requestLayout()
                                roud_select3.layoutParams.width = resources.getDimension(R.dimen.dip_10dp).toInt()
                                roud_select3.requestLayout()
                            }

                            2 -> {
                                val img = findViewById<ImageView>(R.id.guideP_3)
                                img.layoutParams.height = LayoutResizer.dip2px(this@GuideActivity, 430f)
                                guideP_3.requestLayout()
                                toSign.visibility = View.VISIBLE
                                roud_select1.layoutParams.width = resources.getDimension(R.dimen.dip_10dp).toInt()
                                roud_select1.requestLayout()
                                roud_select3.layoutParams.width = resources.getDimension(R.dimen.dip_26dp).toInt()
                                roud_select3.requestLayout()
                                roud_select2.layoutParams.width = resources.getDimension(R.dimen.dip_10dp).toInt()
                                roud_select2.requestLayout()
                            }
                        }
                    }
                }
        )

        // 指引页图片的高度
        handler.sendEmptyMessage(MESSAGE_WHAT)

        // Setting currentItem to a different page fires onPageSelected, so the indicator widths
        // are updated there, not here.
        roud_select1.setOnClickListener {
            pagerView.currentItem = 0
        }

        roud_select2.setOnClickListener {
            pagerView.currentItem = 1
        }

        roud_select3.setOnClickListener {
            pagerView.currentItem = 2
        }

        toSign.setOnClickListener {
            // 获取个推CLIENT_ID
            client_id = SPHelper.getInstance().getStringValue("clientID")
            // If the stored clientID is empty, the literal "EMPTY_STRING" or null, the ID is
            // fetched from PushManager, and a null result becomes "". For example, a missing ID
            // with no push ID yet gives "", so the non-null assertion in autoLogOn holds.
            if (isEmpty(client_id) || client_id == "EMPTY_STRING" || client_id == null) {
                client_id = PushManager.getInstance().getClientid(this@GuideActivity)
                if (client_id == null) {
                    client_id = ""
                }
            }
            // Auto login needs both stored credentials. Otherwise the user goes to
            // SignUpOrInActivity, and the guide is finished so it is not left on the back stack.
            if (!isEmpty(mobile) && mobile != "EMPTY_STRING" &&
                    !isEmpty(security_code) && security_code != "EMPTY_STRING"
            ) {
                autoLogOn()
            } else {
                var intent = Intent()
                intent.setClass(this@GuideActivity, SignUpOrInActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Precondition: client_id is non-null, which the toSign handler ensures. The request runs on
     * the IO scheduler, and its callbacks are delivered on the main thread because they start
     * activities and show toasts.
     */
    private fun autoLogOn() {
        RetrofitFactory.getInstance().signInService.autoLogin(
                TheRequest().add("mobile", mobile).add("security_code", security_code).add("clientId", client_id!!)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProgressSubscriber(this, false, object : SubscriberOnNextListener<TheResponse<User>> {
                    // This error variant clears the internal cache and shared preferences through
                    // DataCleanManager, then shows the message and closes the guide.
                    override fun onError(message: String, data: Any, code: Int) {
                        DataCleanManager.cleanInternalCache(this@GuideActivity)
                        DataCleanManager.cleanSharedPreference(this@GuideActivity)
                        showShortToast(this@GuideActivity, message)
                        finish()
                    }

                    override fun onNext(t: TheResponse<User>) {
                        // On code 200 with a user, the user is saved first. An empty or "0" sex
                        // leads to ChooseGenderActivity. Otherwise a set PASSCODE together with
                        // the STARTPASSCODE flag (default true) opens PasscodeActivity marked as
                        // coming from the splash screen, and any other case opens HomeActivity.
                        if (t.code == 200) {
                            val user = t.data
                            if (user != null) {
                                user.saveUserInfo()
                                if (isEmpty(user.sex) || "0" == user.sex) {
                                    startActivity(Intent(this@GuideActivity, ChooseGenderActivity::class.java))
                                } else {
                                    if (SPHelper.checkSetOrNot(SPHelper.XML_KEY.PASSCODE) &&
                                            SPHelper.getInstance().getBooleanValue(STARTPASSCODE, true)
                                    ) {
                                        startActivity(Intent(this@GuideActivity, PasscodeActivity::class.java)
                                                .putExtra(IntentAction.NAME.FROM, IntentAction.VALUE.ACTIVITY_SPLASH))
                                    } else {
                                        startActivity(Intent(this@GuideActivity, HomeActivity::class.java))
                                    }
                                }
                                // client_id is stored only after a successful login with a user,
                                // so a later toSign tap reads it at the clientID lookup instead of
                                // asking PushManager.
                                SPHelper.getInstance().putStringValue("clientID", client_id!!)
                            }
                        } else if (t.code == 1004) {
                            startActivity(Intent(this@GuideActivity, SignUpOrInActivity::class.java))
                        } else {
                            showShortToast(this@GuideActivity, t.msg!!)
                        }
                        // Reached on every code, including 200 with a null user, so the guide
                        // always closes after a reply.
                        finish()
                    }

                    // The single-argument error only shows the message and closes. Unlike the
                    // three-argument variant, it clears no stored data.
                    override fun onError(message: String) {
                        showShortToast(this@GuideActivity, message)
                        finish()
                    }
                }))
    }

    // 指引页 ViewPager适配器
    class ViewAdapter(private var mViews: MutableList<View>) : PagerAdapter() {
        fun ViewAdapter(mViews: MutableList<View>) {
            this.mViews = mViews
        }


        /**
         * Page keys are the views themselves, because instantiateItem returns the view it adds, so
         * a simple equality check identifies each page.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return mViews.size
        }

        /**
         * The same pre-inflated view is added for each position rather than a new one being
         * inflated, so a page keeps its state, such as the resized image height, across removal
         * and re-adding.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mViews[position])
            return mViews[position]
        }

        /**
         * Removes the view by its position in mViews. The instance stays in the list for the next
         * instantiateItem.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(mViews[position])
        }
    }
}
