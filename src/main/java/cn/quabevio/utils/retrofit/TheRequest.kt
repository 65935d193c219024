/*
 * Request envelope with device info, a data map stamped with a timestamp and rest_version "1.0";
 * add puts into data and returns this for chaining.
 */
package cn.quabevio.utils.retrofit

import cn.quabevio.utils.extra.TheDevice
import cn.quabevio.utils.extra.getTheDevice

data class TheRequest (
    var device: TheDevice = getTheDevice(),
    var data: HashMap<String, Any> = TheRequestData(),
    var rest_version: String = "1.0"
) {
    fun add(key: String, value: Any): TheRequest {
        data[key] = value
        return this
    }
}
