/*
 * Shows a detail screen with a fixed title and a message icon on the right top-bar button, and
 * closes when the left button is tapped.
 */
package cn.quabevio.ui.activity

import android.os.Bundle
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import kotlinx.android.synthetic.main.activity_detail.*

class DetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        topbarLeftBtn.setOnClickListener {
            finish()
        }

        titleTextView.text = "详情"
        topbarRightBtn.setImageResource(R.mipmap.message_indicator)
    }
}
