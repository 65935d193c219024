package cn.quabevio.entity

/**
 * The passcode as its digits, "" when none is set.
 */
data class Passcode(var value: String)
