/*
 * Lets the user pick the app language from five rows, each with its own check image. initViews
 * wires the rows to onClick and shows the check for the stored language type. A click maps the row
 * to its type code, shows its check, and stores the code under save_language. On API levels below
 * 26 it also applies the code through LanguageUtil. It then restarts HomeActivity in a fresh task
 * and closes this screen.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.languageSwitch.LanguageUtil
import cn.quabevio.utils.extra.SPHelper

import kotlinx.android.synthetic.main.activity_set_language.*

/**
 * 语言设置Activity
 *
 * 继承自 BaseActivity，提供语言选择功能。
 */
class SetLanguageActivity : BaseActivity(), View.OnClickListener {


    // Code read from LanguageUtil at startup; it is used only to choose which check image is
    // visible first.
    private var savedLanguageType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置当前 Activity 的布局文件
        setContentView(R.layout.activity_set_language)
        // 返回按钮
        val backBtn = findViewById<ImageView>(R.id.topbarLeftBtn)
        backBtn.setOnClickListener {
            // 后退
            finish()
        }
        // 设置标题栏文字
        val topbarTitle = findViewById<TextView>(R.id.titleTextView)
        topbarTitle.text = getString(R.string.setting_language_title)

        initViews()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        setupLangAutoBtn.setOnClickListener(this)
        setupLangCnBtn.setOnClickListener(this)
        setupLangTwBtn.setOnClickListener(this)
        setupLangEnBtn.setOnClickListener(this)
        setupLangJpBtn.setOnClickListener(this)

        //获取保存的语言设置（0 自动，1 英文，2 简体中文，3 繁体中文，4 日文）
        savedLanguageType = LanguageUtil.getLanguageType()
        LanguageUtil.getSysLocale()
        // Any code outside 0 to 4 shows the simplified Chinese check.
        when (savedLanguageType) {
            0 -> setAutoVisible()
            2 -> setCnVisible()
            3 -> setTwVisible()
            1 -> setEnVisible()
            4 -> setJpVisible()
            else -> setCnVisible()
        }
    }

    /**
     * 点击事件处理
     */
    override fun onClick(view: View) {
        // Each row maps to the same code that initViews reads back; a view id not listed here
        // stores 0, the automatic setting.
        val position = when (view.id) {
            R.id.setupLangAutoBtn -> {
                setAutoVisible()
                0
            }

            R.id.setupLangCnBtn -> {
                setCnVisible()
                2
            }

            R.id.setupLangTwBtn -> {
                setTwVisible()
                3
            }

            R.id.setupLangEnBtn -> {
                setEnVisible()
                1
            }

            R.id.setupLangJpBtn -> {
                setJpVisible()
                4
            }
            else -> 0
        }

        // The choice is written before the restart, so it is stored even on releases where no
        // locale is applied here.
        SPHelper.getInstance().putIntValue("save_language",position)

        // Only below API 26 is the language applied directly from this screen; on newer releases
        // this method only stores the code and restarts.
        if (Build.VERSION.SDK_INT < 26) {
            LanguageUtil.setAppLanguage(this, position)
        }

        // CLEAR_TASK together with NEW_TASK empties the current task, so no screen created before
        // the change stays on the back stack and HomeActivity starts as the new root.
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }



    // Each of these five helpers makes exactly one check image visible and sets the other four to
    // GONE, so at most one language appears selected.
    private fun setAutoVisible() {
        findViewById<ImageView>(R.id.lang_select_auto).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.lang_select_cn).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_tw).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_en).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_jp).visibility = View.GONE
    }

    private fun setCnVisible() {
        findViewById<ImageView>(R.id.lang_select_auto).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_cn).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.lang_select_tw).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_en).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_jp).visibility = View.GONE
    }

    private fun setTwVisible() {
        findViewById<ImageView>(R.id.lang_select_auto).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_cn).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_tw).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.lang_select_en).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_jp).visibility = View.GONE
    }

    private fun setEnVisible() {
        findViewById<ImageView>(R.id.lang_select_auto).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_cn).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_tw).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_en).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.lang_select_jp).visibility = View.GONE
    }

    private fun setJpVisible() {
        findViewById<ImageView>(R.id.lang_select_auto).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_cn).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_tw).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_en).visibility = View.GONE
        findViewById<ImageView>(R.id.lang_select_jp).visibility = View.VISIBLE
    }
}
