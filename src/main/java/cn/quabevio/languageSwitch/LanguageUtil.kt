/*
 * Turns an integer language choice saved in SPHelper under SAVE_LANGUAGE into a Locale and applies
 * it to Android resources. getLanguageType and getLanguageName read the stored int.
 * getLocaleByLanguage is the shared mapping behind both ways of applying it: setAppLanguage
 * updates the existing Resources, and attachBaseContext builds a new configuration context on API
 * 24+. On older APIs, attachBaseContext returns the context it was given.
 */
package cn.quabevio.languageSwitch

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.LocaleList
import cn.quabevio.utils.extra.SPHelper
import java.util.Locale

object LanguageUtil {
    /**
     * Preference key whose stored int is one of the LANGUAGE_ constants below. Readers fall back
     * to LANGUAGE_FOLLOW_SYSTEM when the key is absent.
     */
    const val SAVE_LANGUAGE: String = "save_language" // save language...
    const val LANGUAGE_FOLLOW_SYSTEM: Int = 0 // language follow system...
    const val LANGUAGE_ENGLISH: Int = 1 // english
    const val LANGUAGE_CHINESE_SIMPLIFIED: Int = 2 // simplified chinese
    const val LANGUAGE_CHINESE_TRADITIONAL: Int = 3 // traditional chinese
    const val LANGUAGE_JAPANESE: Int = 4 // Japanese...

    private const val TAG = "LanguageUtil"

    /**
     * 获取系统国家名称
     */
    fun getSystemCountryName(): String {
        return getSysLocale().country
    }

    /**
     * 获取设置的语言
     */
    fun getLanguageName(): String {
        // For follow-system this returns the raw system locale string, e.g. "zh_SG", without the
        // narrowing done in getLocaleByLanguage. Fixed choices give strings such as "en" or
        // "zh_CN".
        return when (SPHelper.getInstance().getIntValue(SAVE_LANGUAGE, LANGUAGE_FOLLOW_SYSTEM)) {
            LANGUAGE_FOLLOW_SYSTEM ->
                getSysLocale().toString()

            LANGUAGE_ENGLISH ->
                Locale.ENGLISH.toString()

            LANGUAGE_CHINESE_SIMPLIFIED ->
                Locale.SIMPLIFIED_CHINESE.toString()

            LANGUAGE_CHINESE_TRADITIONAL ->
                Locale.TRADITIONAL_CHINESE.toString()

            LANGUAGE_JAPANESE ->
                Locale.JAPANESE.toString()

            else ->
                getSysLocale().toString()
        }
    }

    /**
     * 设置app语言
     *
     * @param context     上下文
     * @param newLanguage 要设置的语言
     */
    fun setAppLanguage(
        context: Context,
        newLanguage: Int
    ) {
        val resources = context.resources
        val configuration = resources.configuration
        // The Locale comes from the same mapping used by attachBaseContext, so both paths pick the
        // same locale for a given int.
        configuration.setLocale(getLocaleByLanguage(newLanguage))
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * 获取系统的locale
     *
     * @return Locale对象
     */
    fun getSysLocale(): Locale {
        // On API 24+ the first entry of the default LocaleList is used; older releases only offer
        // a single default Locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
    }

    /**
     * 获取当前设置的语言对应的Int值
     */
    fun getLanguageType() : Int {
        return SPHelper.getInstance().getIntValue(SAVE_LANGUAGE, LANGUAGE_FOLLOW_SYSTEM)
    }

    /**
     * 获取对应语言的Locale对象
     *
     * @param language 语言
     * @return 对应的Locale对象
     */
    private fun getLocaleByLanguage(language: Int): Locale {
        var locale: Locale
        when (language) {
            // Narrows the system locale to one of the four supported locales. For example, zh_HK
            // and zh_MO match on language zh plus their country and give TRADITIONAL_CHINESE.
            // zh_SG matches no branch and falls back to ENGLISH. en_GB becomes plain ENGLISH,
            // dropping the country.
            LANGUAGE_FOLLOW_SYSTEM -> {
                val systemLocal = getSysLocale()
                val systemLanguage = systemLocal.language
                val systemCountry = systemLocal.country
                if (systemLanguage == Locale.ENGLISH.language) {
                    locale = Locale.ENGLISH
                } else if (systemLanguage == Locale.SIMPLIFIED_CHINESE.language && systemCountry == Locale.SIMPLIFIED_CHINESE.country) {
                    locale = Locale.SIMPLIFIED_CHINESE
                } else if (systemLanguage == Locale.TRADITIONAL_CHINESE.language && systemCountry == Locale.TRADITIONAL_CHINESE.country) {
                    locale = Locale.TRADITIONAL_CHINESE
                } else if (systemLanguage == Locale.TRADITIONAL_CHINESE.language &&
                    systemCountry == "HK"
                ) {
                    locale = Locale.TRADITIONAL_CHINESE
                } else if (systemLanguage == Locale.TRADITIONAL_CHINESE.language &&
                    systemCountry == "MO"
                ) {
                    locale = Locale.TRADITIONAL_CHINESE
                } else if (systemLanguage == Locale.JAPANESE.language) {
                    locale = Locale.JAPANESE
                } else {
                    locale = Locale.ENGLISH
                }
            }

            LANGUAGE_ENGLISH -> locale = Locale.ENGLISH
            LANGUAGE_CHINESE_SIMPLIFIED -> locale = Locale.SIMPLIFIED_CHINESE
            LANGUAGE_CHINESE_TRADITIONAL -> locale = Locale.TRADITIONAL_CHINESE
            LANGUAGE_JAPANESE -> locale = Locale.JAPANESE
            else -> locale = getSysLocale()
        }
        return locale
    }

    /**
     * 附加语言代码
     *
     * @param context  上下文
     * @param language 新的语言代码
     * @return 附加了语言代码的上下文
     */
    fun attachBaseContext(
        context: Context,
        language: Int
    ): Context {
        // Below API 24 the context passes through untouched, so the language there depends on
        // setAppLanguage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language)
        }
        return context
    }

    /**
     * 更新resource
     *
     * @param context  上下文
     * @param language 语言
     * @return 更新后的上下文
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResources(
        context: Context,
        language: Int
    ): Context {
        var context = context
        val resources = context.resources

        val locale = getLocaleByLanguage(language)

        val configuration = resources.configuration
        configuration.setLocale(locale)
        // setLocales replaces the whole locale list with the single chosen locale, so no other
        // locales remain in the new configuration.
        configuration.setLocales(LocaleList(locale))

        // createConfigurationContext returns a new Context bound to this configuration; callers
        // must use the returned value.
        context = context.createConfigurationContext(configuration)
        return context
    }
}
