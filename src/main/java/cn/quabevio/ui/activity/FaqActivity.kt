/*
 * Shows the FAQ screen by rendering an HTML string resource into the faq text view. The back
 * button closes it, and the feedback button opens FeedbackActivity.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import kotlinx.android.synthetic.main.activity_faq.*

@Suppress("DEPRECATION")
class FaqActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        titleTextView.text = getString(R.string.setting_faq_txt)

        topbarLeftBtn.setOnClickListener { finish() }

       // The flags overload of Html.fromHtml exists only from Android N, so older versions use the
       // single-argument form.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
           faq.text = Html.fromHtml(getString(R.string.faq_2_txt), Html.FROM_HTML_MODE_LEGACY)
        else
            faq.text = Html.fromHtml(getString(R.string.faq_2_txt))

        feedbackBtn.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
    }
}
