/*
 * Shows the user agreement: the top-bar back image closes the screen, the title comes from a
 * string resource, and the agreement string is parsed as HTML into the content view.
 */
package cn.quabevio.ui.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import kotlinx.android.synthetic.main.activity_user_agreement.*

class UserAgreementActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)

        //返回
        val topbarLeftBtn = findViewById<ImageView>(R.id.topbarLeftBtn)
        topbarLeftBtn.setOnClickListener { finish() }

        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        titleTextView.setText(getString(R.string.common_29_txt))

        // The two-argument fromHtml exists only from API 24, so older devices use the one-argument
        // form.
        if(Build.VERSION.SDK_INT>=24){
            //以前的fromHtml方法是过期的，新api要进行区分版本
            content.text = Html.fromHtml(getString(R.string.user_agreement), Html.FROM_HTML_MODE_LEGACY)
        }
        else{
            content.text = Html.fromHtml(getString(R.string.user_agreement))
        }


    }
}
