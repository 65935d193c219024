package cn.quabevio.utils.extra

import android.os.Build

import cn.quabevio.application.App
import cn.quabevio.application.Constants

import java.util.UUID

data class TheDevice(
    var client: String = "Android",
    var app_version: String = App.instance!!.applicationContext.getLocalVersionName(),
    var d_brand: String = Build.BRAND,
    var d_model: String = Build.MODEL,
    var os_version: String = Build.VERSION.SDK_INT.toString(),
    var screen: String = Constants.getScreenHeight().toString() + " x " + Constants.getScreenWidth(),
    var network_type: String = "wifi",
    var uuid: String = UUID(Build.SERIAL.hashCode().toLong(), 0L).toString(),
    var token: String = SPHelper.instance.getStringValue("token"),
    var lng: String = App.instance!!.applicationContext.getLngAndLatWithNetWork(1),//经度
    var lat: String = App.instance!!.applicationContext.getLngAndLatWithNetWork(2)//纬度
) {

    //重新读取 token
    fun renew(): TheDevice {
        // Only token is re-read; every other field keeps the value it had at construction.
        this.token = SPHelper.instance.getStringValue("token")
        return this
    }
}
