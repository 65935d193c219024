/*
 * Keeps a set of typed values in one private SharedPreferences file named by XML_KEY.FILE_NAME. A
 * single shared instance is created the first time it is read. Its one editor handles every put,
 * remove and clear, and each of these calls commits synchronously before it returns. Reads go
 * straight to the preferences and fall back to an empty string, zero or false. The companion's
 * checkSetOrNot, justSet and removeKey use a string key as a flag: justSet stores DEFAULT_STRING,
 * and a key counts as set when it holds anything other than the EMPTY_STRING marker.
 */
package cn.quabevio.utils.extra

import android.content.Context
import android.content.SharedPreferences

import cn.quabevio.application.App

/**
 * <p>
 * SharedPreferences单例。
 * 基础类型直接通过 putStringValue 等方法来放，通过 getStringValue 等方法来取。
 * <p>
 */
class SPHelper(
    internal var context: Context?
) {
    private val sharedPreferences: SharedPreferences
    /**
     * Created once in init and reused by every write, so the class holds a single editor.
     */
    internal var editor: SharedPreferences.Editor

    /**
     * XML的key
     */
    object XML_KEY {
        val FILE_NAME = "quabeVio" //SharedPreferences 文件名

        /**
         * 密码
         */
        val PASSCODE = "PASSCODE"
        /**
         * 拍摄录像的时长
         */
        val DURATION = "DURATION"

        /**
         * 拍照的时间间隔
         */
        val INTERVAL = "INTERVAL"
        /**
         * 本人正在使用的帐号
         */
        val LOCALUSER = "LOCALUSER"
        //是否允许接收消息
        val isSetAllowReciveMessage = "isSetAllowReciveMessage"
        //是否同意隐私政策
        val isAllowPrivacyPolicy = "isAllowPrivacyPolicy"
        //app 第一次安装
        val isAppFristInstall = "isAppFristInstall"
        /**
         * Gives Java callers the same key string under the name appFristInstallKey.
         */
        @JvmName("appFristInstallKey") fun isAppFristInstall() = isAppFristInstall
    }


    /**
     * A null context is replaced by App.instance before the file is opened, and MODE_PRIVATE
     * limits the file to this app.
     */
    init {
        if (this.context == null) {
            this.context = App.instance
        }
        sharedPreferences = this.context!!.getSharedPreferences(XML_KEY.FILE_NAME, Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        editor.apply()
    }

    /**
     * set 值
     */
    fun putStringValue(key: String, value: String) {
        editor.putString(key, value)
        editor.commit()
    }

    fun putIntValue(key: String, value: Int) {
        editor.putInt(key, value)
        editor.commit()
    }

    /**
     * The value must not be null, because the !! throws NullPointerException before anything is
     * written.
     */
    fun putLongValue(key: String, value: Long?) {
        editor.putLong(key, value!!)
        editor.commit()
    }

    fun putBooleanValue(key: String, value: Boolean) {
        editor.putBoolean(key, value)
        editor.commit()
    }

    /**
     * 取值
     */
    fun getStringValue(key: String): String {
        // With no key stored this returns "", so isEmpty tests see an unset key as empty;
        // checkSetOrNot asks with the EMPTY_STRING marker instead.
        return getStringValue(key, "")
    }

    fun getStringValue(key: String, defalutValue: String): String {
        // A missing key yields defalutValue, and the ?: turns a null result into an empty string,
        // so callers never get null.
        return sharedPreferences.getString(key, defalutValue) ?: ""

    }

    fun getIntValue(key: String): Int {
        return getIntValue(key, 0)
    }

    fun getIntValue(key: String, defalutValue: Int): Int {
        return sharedPreferences.getInt(key, defalutValue)

    }

    fun getLongValue(key: String): Long {
        return getLongValue(key, 0L)
    }

    fun getLongValue(key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)

    }

    fun getBooleanValue(key: String): Boolean {
        return getBooleanValue(key, false)
    }

    fun getBooleanValue(key: String, defalut: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defalut)

    }

    /**
     * clear all the values
     */
    fun clear() {
        // On commit this removes every stored key in the file, including the passcode and the
        // privacy and first-install flags.
        editor.clear()
        editor.commit()
    }

    /**
     * Remove the value of the specified key
     */
    fun remove(key: String) {
        editor.remove(key)
        editor.commit()
    }


    companion object {
        private var mSPHelper: SPHelper? = null
        val EMPTY_STRING = "EMPTY_STRING"
        val DEFAULT_STRING = "DEFAULT_STRING"

        /**
         * Built from App.instance on the first read and reused afterwards, so all companion
         * helpers share one instance and its editor.
         */
        val instance: SPHelper
            get() {
                if (mSPHelper == null) {
                    mSPHelper = SPHelper(App.instance)
                }
                return mSPHelper as SPHelper
            }

        /**
         * Exposes the same singleton to Java callers as instanceOf.
         */
        @JvmName("instanceOf") fun getInstance() = instance

        /**
         * After justSet, the stored value is "DEFAULT_STRING", which differs from the marker, so
         * this returns true. After removeKey, the read falls back to the marker and returns false.
         * A key stored as "" also counts as set.
         */
        fun checkSetOrNot(xmlKey: String): Boolean {
            return EMPTY_STRING != instance.getStringValue(xmlKey, EMPTY_STRING)
        }

        fun justSet(xmlKey: String) {
            instance.putStringValue(xmlKey, DEFAULT_STRING)
        }


        fun removeKey(xmlKey: String) {
            instance.remove(xmlKey)
        }
    }


}
