package cn.quabevio.entity

/**
 * 在线情况
 */
data class IOTStatus(
        var uid: String,
        var Status: String,
        var DeviceName: String,
        var DeviceId: String,
        var LastOnlineTime: String
)
