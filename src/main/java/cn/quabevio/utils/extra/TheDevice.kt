/*
 * Collects the app, device, session and location details into one TheDevice value and provides the
 * helpers that supply its version name and coordinates. All default arguments run when an instance
 * is built. The top-level theDevice therefore reads build fields, screen size, the stored token
 * and the last network location once, when it is initialized. Only the token is refreshed later,
 * when getTheDevice calls renew. Coordinates come from the network provider's last known fix and
 * become "0.0" when location permission or a fix is missing.
 */
package cn.quabevio.utils.extra

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.core.app.ActivityCompat

import cn.quabevio.application.App
import cn.quabevio.application.Constants

import java.util.UUID

/**
 * The defaults run in order at construction and need App.instance to be set. For uuid, the chosen
 * id string's hashCode fills the high 64 bits and the low bits are zero, so the same string always
 * gives the same uuid.
 */
data class TheDevice(
    var client: String = "Android",
    var app_version: String = App.instance!!.applicationContext.getLocalVersionName(),
    var d_brand: String = Build.BRAND,
    var d_model: String = Build.MODEL,
    var os_version: String = Build.VERSION.SDK_INT.toString(),
    var screen: String = Constants.getScreenHeight().toString() + " x " + Constants.getScreenWidth(),
    var network_type: String = "wifi",
    // From Android 8 the build serial reads "unknown" on every phone; the Android id then tells
    // phones apart, while a phone with a real serial keeps the id it had.
    var uuid: String = UUID((Build.SERIAL.takeIf { it != Build.UNKNOWN }
        ?: Settings.Secure.getString(App.instance!!.contentResolver, Settings.Secure.ANDROID_ID) ?: Build.SERIAL).hashCode().toLong(), 0L).toString(),
    var token: String = SPHelper.instance.getStringValue("token"),
    var lng: String = App.instance!!.applicationContext.getLngAndLatWithNetWork(1),//经度
    var lat: String = App.instance!!.applicationContext.getLngAndLatWithNetWork(2)//纬度
) {

    //重新读取 token
    fun renew(): TheDevice {
        // Reads the stored "token" key again; an unset key gives "" through getStringValue.
        this.token = SPHelper.instance.getStringValue("token")
        return this
    }
}

var theToken = ""

/**
 * Built once, so every field except token keeps its first value, including lat and lng.
 */
var theDevice = TheDevice()

/**
 * The shared device info with the token re-read, so requests after sign-in carry the new one.
 */
@JvmName("renewedTheDevice") fun getTheDevice(): TheDevice = theDevice.renew()

/**
 * Only stores into theToken; TheDevice.token is read from SPHelper instead.
 */
@JvmName("putTheToken") fun setTheToken(token: String) { theToken = token }

/**
 * onLocationChanged passes each new fix to uploadLocation, and the other callbacks do nothing.
 */
private var locationListener = object : LocationListener {

    override fun onLocationChanged(location: Location) {
        //位置已更新
        uploadLocation(location)
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        // Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
    }

    override fun onProviderEnabled(provider: String) {
        //Provider被enable时触发此函数
    }

    override fun onProviderDisabled(provider: String) {
        //Provider被disable时触发此函数，比如GPS被关闭
    }
}

/**
 * type为1时返回经度，否则返回纬度；无权限或无位置时为0.0
 */
fun getLngAndLatWithNetWork(context: Context, type: Int): String {
    var locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    var latitude = 0.0
    var longitude = 0.0

    // On Android 6 and later, when neither fine nor coarse location is granted, returns "0.0" for
    // either type without asking for a location.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return if (type == 1) {
                0.0.toString()
            } else {
                0.0.toString()
            }
    }

    // Runs the same permission check without the version test, so earlier releases lacking both
    // permissions also return "0.0".
    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return if (type == 1) {
                0.0.toString()
            } else {
                0.0.toString()
            }
    }

    try {
        // Uses the cached network fix without requesting a new one, so the value can be stale. A
        // null fix leaves both coordinates at 0.0.
        var location: Location? = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) //通过网络获取位置
        location?.let {
            if(!it.toString().isEmpty()){
                latitude = it.latitude
                longitude = it.longitude
            }
        }

    } catch (e: NullPointerException) {
        // A NullPointerException is printed and the zero coordinates are returned.
        e.printStackTrace()
    }

    // With a fix at latitude 31.2 and longitude 121.5, type 1 returns "121.5" and any other type
    // returns "31.2".
    return if (type == 1) {
        longitude.toString()
    } else {
        latitude.toString()
    }
}

/**
 * Extension form that Java sees as lngAndLatWithNetWorkOf; the TheDevice defaults call it with 1
 * for longitude and 2 for latitude.
 */
@JvmName("lngAndLatWithNetWorkOf")
fun Context.getLngAndLatWithNetWork(type: Int): String = getLngAndLatWithNetWork(this, type)

private fun uploadLocation(location: Location) {

}

/**
 * 获取本地软件版本号
 */
fun getLocalVersion(context: Context): Int {
    var localVersion = 0
    try {
        val packageInfo = context.applicationContext
                .packageManager
                .getPackageInfo(context.packageName, 0)
        // versionCode is the integer build number, and it stays 0 if the package lookup throws.
        localVersion = packageInfo.versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return localVersion
}


/**
 * 获取本地软件版本号名称
 */
fun getLocalVersionName(context: Context): String {
    var localVersion = ""
    try {
        val packageInfo = context.applicationContext
                .packageManager
                .getPackageInfo(context.packageName, 0)
        // A null versionName and a failed lookup both give "".
        localVersion = packageInfo.versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return localVersion
}

/**
 * Extension form used by the TheDevice app_version default and seen from Java as
 * localVersionNameOf.
 */
@JvmName("localVersionNameOf")
fun Context.getLocalVersionName(): String = getLocalVersionName(this)
