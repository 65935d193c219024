/*
 * Insertion-ordered map whose init stores the creation time under "timetamp" before the
 * two-argument constructor adds its pair; add chains.
 */
package cn.quabevio.utils.retrofit

class TheRequestData(): LinkedHashMap<String, Any>() {

    constructor(key: String, value: Any): this() {
        this[key] = value
    }

    fun add(key: String, value: Any): TheRequestData {
        this[key] = value
        return this
    }

    init {
        this["timetamp"] = System.currentTimeMillis()
    }
}
