/*
 * Holds six non-null String properties, so score, pressure and duration need parsing for
 * arithmetic.
 */
package cn.quabevio.entity

data class KageerRecord(
    var uid: String,
    var score: String,
    var pressure: String,
    var duration: String,
    var ambientTemp: String,
    var add_time: String,
) : EntityBase()
