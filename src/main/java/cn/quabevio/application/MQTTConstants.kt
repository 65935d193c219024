package cn.quabevio.application

import cn.quabevio.ui.view.DoodleView

var deviceName = ""
var deviceNameOther = ""
var deviceSecret = ""
const val productKey = "YOUR_PRODUCT_KEY"
/** The topic the device [name] listens on. */
fun topicOf(name: String) = "/$productKey/$name/get"
/**
 * Built from deviceName on each use.
 */
val subTopic get() = topicOf(deviceName)
val pubTopic get() = "/$productKey/$deviceName/pub"

var deviceName0 = "v1010"
var deviceSecret0 = "YOUR_DEVICE_SECRET_0"
var deviceName1 = "v1011"
val deviceSecret1 = "YOUR_DEVICE_SECRET_1"

var selfControl: Boolean = true

// Outgoing points have their y shifted up by 183; parseMQTTPoint shifts it back.
fun genMQTTPoint(point: DoodleView.Point): DoodleView.MQTTPoint {
    return DoodleView.MQTTPoint((point.x.toInt()).toString(), (point.y.toInt() - 183).toString(), point.pointerId.toString())
}
@JvmName("genMQTTPointOf") fun DoodleView.Point.genMQTTPoint() = genMQTTPoint(this)

fun parseMQTTPoint(mqttPoint: DoodleView.MQTTPoint, targetWidth: Int, targetHeight: Int): DoodleView.Point {
    // Scales from the sender's width to this screen, e.g. a 720-wide sender on a 1080-wide screen
    // gives ratio 1.5.
    val ratio = (Constants.screenWidth * 1f) / targetWidth
    // A missing pointer id falls back to 0, while a null x or y throws.
    return DoodleView.Point(mqttPoint.x!!.toFloat() * ratio, (mqttPoint.y!!.toFloat() + 183f) * ratio, mqttPoint.i?.toInt() ?: 0)
}
