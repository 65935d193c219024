/*
 * Describes one message as a data class mapped by Gson. Every field except the point list is a
 * string, and all fields but D and t default to empty.
 */
package cn.quabevio.application

import cn.quabevio.ui.view.DoodleView
import com.google.gson.annotations.SerializedName

/**
 * Gson writes and reads t under the JSON key T, while the other fields use their Kotlin names as
 * they stand.
 */
data class MQTTMsg( var D: String,
                        @SerializedName("T") var t: String,
                        var p: MutableList<DoodleView.MQTTPoint> = mutableListOf(),
                        var status: String = "",
                        var width: String = "",
                        var height: String = "",
                        var sampleTime: String = "",
                        var Hands: String = "",
                        var time: String = "",
                        var pressure: String = "",
                        var inOutCounts: String = "",
                        var temperature: String = "",
                        var deviceModule: String = "",
                        var echoCode: String = "",
                        var mEcho: String = "",
                        var sEcho: String = "")
