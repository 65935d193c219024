/*
 * Holds two device name-and-key string pairs, extending EntityBase.
 */
package cn.quabevio.entity

data class FriendDeviceBean(
    var odevicename: String,
    var odevicekey: String,
    var mdevicename: String,
    var mdevicekey: String
) : EntityBase()
