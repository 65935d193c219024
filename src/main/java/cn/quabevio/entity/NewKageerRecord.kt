/*
 * Holds one uid's record as six strings, add time included, and extends EntityBase.
 */
package cn.quabevio.entity

data class NewKageerRecord(
        var uid: String,
        var level_label: String,
        var pressure: String,
        var duration: String,
        var ambientTemp: String,
        var add_time: String
) : EntityBase()
