/*
 * Shows the about screen: it sets the title, closes on the back button, opens a cooperation dialog
 * or the user agreement screen on tap, and prints the app version name.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle
import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.ui.view.CooperationDialog
import com.quabevio.imageselecter.utils.AppUtils
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        titleTextView.text = getString(R.string.setting_about_txt)

        topbarLeftBtn.setOnClickListener {
            finish()
        }

        cooperation.setOnClickListener {
            val cooperationDialog = CooperationDialog(this)
            cooperationDialog.show()
        }

        user_agreement.setOnClickListener {
            startActivity(Intent(this, UserAgreementActivity::class.java))
        }

        // Joins the localized label, a colon with three spaces and the version name from AppUtils
        // into one string.
        versionId.text = getString(R.string.common_27_txt) + ":   " + AppUtils.getVersionName(this)
    }
}
