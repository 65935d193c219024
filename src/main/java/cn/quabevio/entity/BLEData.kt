package cn.quabevio.entity

import java.io.Serializable

/**
 * Serializable, so it can be passed in an Intent or Bundle.
 */
data class BLEData(
        var mac :String, // mac地址
        var uid :String, //拥有这个手环的用户
        var bound :Boolean, // 用户是否绑定这个手环 , true or false
        var uuidForWrite :String, // 写入 uuid
        var uuidForWriteEncrypted :String // 加密写入 uuid

) : Serializable
