/*
 * Holds one record as 35 mutable, non-null String properties on top of EntityBase, built either
 * with every value given or with only six, the rest set to empty strings.
 */
package cn.quabevio.entity

/**
 * Being a data class, equals, hashCode, toString and copy use only these primary constructor
 * properties, not anything declared in EntityBase.
 */
data class Physiology(
    var uid: String,
    var constitution: String,
    var absorb: String,
    var time: String,
    var ambientTemp: String,
    var foreplay_period: String,
    var pleasure_stage: String,
    var total_duration: String,
    var calories: String,
    var pressure: String,
    var vibration_times: String,
    var add_time: String,
    var play_info: String,
    var like_you: String,
    var together: String,
    var pairing_success: String,
    var point_number: String,
    var set: String,
    var score_physiology: String,
    var pleasure: String,
    var foreplay: String,
    var totalTime: String,
    var rabid: String,
    var score_erotic: String,
    var norma: String,
    var pregnancyRate: String,
    var dysmenorrhea: String,
    var climas: String,
    var calorie: String,
    var nickname: String,
    var climax: String,
    var fraction: String,
    var img_top: String,
    var achievement: String,
    var play_orbit:String
) : EntityBase() {
    /**
     * Passes the six values into positions 6 to 11 of the primary constructor, with 5 empty
     * strings before them and 24 after, so all 35 slots are filled.
     */
    constructor(
        foreplay_period: String,
        pleasure_stage: String,
        total_duration: String,
        calories: String,
        pressure: String,
        vibration_times: String
    ) : this("", "", "", "", "", foreplay_period, pleasure_stage, total_duration, calories, pressure, vibration_times, "", "", "", "", "", "",  "", "", "", "", "", "", "", "", "", "", "", "","", "","","","", "")

}
