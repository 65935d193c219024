/*
 * Holds twenty mutable string values in one data class that extends EntityBase.
 */
package cn.quabevio.entity

/**
 * Generated equals, hashCode, toString and copy use only these constructor properties, and each
 * one is a non-null String, so numbers are stored as text.
 */
data class StatusBean(
    var uid: String, var achievement: String,
    var rabid: String, var percentage: String,
    var pregnancyRate: String, var dysmenorrhea: String,
    var calories: String, var love_total: String,
    var menstrual_start: String, var continued_time: String,
    var interval_time: String, var add_time: String,
    var duration: String, var like_you: String,
    var pairing_success: String, var together: String,
    var average_time_length: String, var point_number: String,
    var constitution: String, var score_type: String
) : EntityBase()
