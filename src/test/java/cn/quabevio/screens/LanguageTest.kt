/*
 * For each choice on the language screen, checks three labels on freshly built home, sign-in and
 * settings screens. Each round opens settings, taps the language entry and builds the language
 * screen from the intent settings started. It then taps one choice and builds home from the intent
 * that choice started. Sign-in and settings are built anew afterwards so their labels are read in
 * the language just chosen.
 */
package cn.quabevio.screens

import android.app.Activity
import android.widget.TextView
import cn.quabevio.R
import cn.quabevio.screens.Screens.click
import cn.quabevio.ui.activity.HomeActivity
import cn.quabevio.ui.activity.SetLanguageActivity
import cn.quabevio.ui.activity.SettingActivity
import cn.quabevio.ui.activity.SignUpOrInActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 16: each choice on the language screen shows on the home page, sign-in and settings. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest : SignedIn() {
    /**
     * A label as a plain string, so lists of labels compare with equals.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun homeSignInAndSettingsShowTheChosenLanguage() {
        RuntimeEnvironment.setQualifiers("ja") // the phone's locale, which automatic follows
        val japanese = listOf("プレイ", "ログイン／登録", "ログアウト")
        // Auto follows the ja qualifier, so it expects the same labels as the Japanese choice; it
        // comes right after English, so it must actually switch away.
        for ((choice, shown) in listOf(R.id.setupLangEnBtn to listOf("Play", "Sign in / Sign up", "Sign out"),
                R.id.setupLangAutoBtn to japanese, R.id.setupLangCnBtn to listOf("玩耍", "登录/注册", "退出登录"),
                R.id.setupLangTwBtn to listOf("玩耍", "登入/註冊", "退出登入"), R.id.setupLangJpBtn to japanese)) {
            val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            settings.click(R.id.multiLang)
            val language = Robolectric.buildActivity(SetLanguageActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
            language.click(choice)
            // Home is built from the intent the choice started, since the language screen leads
            // straight to it.
            val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(language).nextStartedActivity).setup().get()
            val signIn = Robolectric.buildActivity(SignUpOrInActivity::class.java).setup().get()
            val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            // The labels are compared in order: play button, sign-in next button, sign-out button.
            assertEquals(shown, listOf(home.text(R.id.playBtn), signIn.text(R.id.nextBtn), again.text(R.id.signoutBtn)))
        }
    }
}
