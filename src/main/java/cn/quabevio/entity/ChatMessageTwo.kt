/*
 * Mutable data class holding uid, nickname and mobile strings, extending EntityBase.
 */
package cn.quabevio.entity

data class ChatMessageTwo(
        var  uid:String,
        var nickname:String,
        var mobile:String

): EntityBase()
