/*
 * Holds one recording's fields, all as Strings, in a data class extending EntityBase.
 */
package cn.quabevio.entity

data class Recording(var id: String, var uid: String, var add_time: String,
                     var duration: String, var point_number: String, var play_info: String,
                     var img_top: String,var play_orbit: String,var nickname: String) : EntityBase()
