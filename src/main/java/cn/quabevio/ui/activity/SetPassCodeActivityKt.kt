/*
 * Holds the preference key for the start-passcode flag.
 */
@file:JvmName("SetPassCodeActivityKt")

package cn.quabevio.ui.activity

const val STARTPASSCODE="STARTPASSCODE"
