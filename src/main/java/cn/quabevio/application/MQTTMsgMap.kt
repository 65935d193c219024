/*
 * An insertion-ordered String-to-Any map whose add returns the map, so entries chain in one
 * expression.
 */
package cn.quabevio.application

/**
 * mqtt 消息
 */
class MQTTMsgMap : LinkedHashMap<String, Any> {
    constructor() : super()

    constructor(key: String, value: Any) : super() {
        add(key, value)
    }

    fun add(key: String, value: Any): MQTTMsgMap {
        put(key, value)
        return this
    }
}
