/*
 * Carries one user's detailed record as plain, mutable String properties.
 */
package cn.quabevio.entity

/**
 * Durations, calories and counts stay Strings here, so callers must parse them before doing
 * arithmetic.
 */
data class UserDesireDetail(
    var uid: String,
    var img_top: String,
    var foreplay_period: String,
    var pleasure_stage: String,
    var total_duration: String,
    var calories: String,
    var pressure: String,
    var vibration_times: String,
    var add_time: String,
    var play_info: String,
    var achievement: String,
    var play_orbit: String,
    var praise: String,
    var ambientTemp: String,
    var private_tight: String
) : EntityBase()
