/*
 * Opens a screen that only sets the play report layout and binds no data.
 */
package cn.quabevio.ui.activity

import android.os.Bundle

import cn.quabevio.R
import cn.quabevio.base.BaseActivity

class PlayReportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_report)
    }
}
