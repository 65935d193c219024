/*
 * Shows the settings screen for the app-start passcode. The back button closes it, and another
 * button opens PasscodeActivity marked as coming from settings. A switch stores under
 * STARTPASSCODE whether the passcode is asked for. That choice is saved only when a passcode is
 * already stored; otherwise the switch is flipped back and a toast explains why.
 */
package cn.quabevio.ui.activity

import android.content.Intent
import android.os.Bundle

import cn.quabevio.R
import cn.quabevio.base.BaseActivity
import cn.quabevio.entity.Passcode
import cn.quabevio.utils.extra.IntentAction
import cn.quabevio.utils.extra.SPHelper
import cn.quabevio.utils.extra.isEmpty
import cn.quabevio.utils.extra.showShortToast

import kotlinx.android.synthetic.main.activity_set_pass_code.*

class SetPassCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pass_code)
        topbarLeftBtn.setOnClickListener {
            finish()
        }

        titleTextView.text = getString(R.string.setting_password_txt)

        // With nothing saved yet, the switch reads as on because the default passed here is true.
        enabledMyDevicesSwitchBtn.isChecked = SPHelper.getInstance().getBooleanValue(STARTPASSCODE,true)
        setupPeriodBtn.setOnClickListener {
            startActivity(Intent(this@SetPassCodeActivity, PasscodeActivity::class.java).putExtra(IntentAction.NAME.FROM, IntentAction.VALUE.ACTIVITY_SETTING))
        }
        enabledMyDevicesSwitchBtn.setOnCheckedChangeListener { button, isChecked ->
            if (Passcode(SPHelper.getInstance().getStringValue(SPHelper.XML_KEY.PASSCODE)).value.isEmpty()) {
                showShortToast(this, getString(R.string.setting_passcode_toast_1_txt))
                // Undoes the user's toggle so the switch does not show a state that was never
                // saved.
                enabledMyDevicesSwitchBtn.isChecked = !isChecked
            }else{
                SPHelper.getInstance().putBooleanValue(STARTPASSCODE,isChecked)
            }
        }
    }
}
