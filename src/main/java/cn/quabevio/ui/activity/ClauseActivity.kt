/*
 * Shows the user agreement under the common_29_txt title by parsing the user_agreement string
 * resource as HTML into clauseText.
 */
package cn.quabevio.ui.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import kotlinx.android.synthetic.main.activity_clause.*

/**
 * 隐私协议
 */
class ClauseActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_clause)

    titleTextView.text = getString(R.string.common_29_txt)

    topbarLeftBtn.setOnClickListener {
      finish()
    }

    val htmlAsString = getString(R.string.user_agreement)
    // API 24 and up take the two-argument fromHtml with a mode flag; older versions only have the
    // one-argument form.
    val htmlAsSpanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Html.fromHtml(htmlAsString, Html.FROM_HTML_MODE_LEGACY)// for 24 api and more
    } else {
      Html.fromHtml(htmlAsString)// or for older api
    }
    clauseText.text = htmlAsSpanned
  }
}
