/*
 * Holds constants only, in three nested objects: NAME for string keys, VALUE for string values and
 * CODE for integer codes. No method reads or writes them here.
 */
package cn.quabevio.utils.extra

/**
 * Intent传值常量
 */
class IntentAction {
    /**
     * Each key is a string equal to its own property name, so two keys differ exactly when their
     * names differ.
     */
    object NAME {
        val FROM = "FROM"
        val TITLE = "TITLE"
        val CONTENT = "CONTENT"
        val EDITTEXT_HEIGHT = "EDITTEXT_HEIGHT"
        var MAX_LENGTH = "MAX_LENGTH"
        val ACTIVITY_TYPE = "ACTIVITY_TYPE"
        val SETUP_SEX = "SETUP_SEX"
        val FRIEND = "FRIEND"
        val REPLAY = "REPLAY"
        val REPLAY_RECORD = "REPLAY_RECORD"
        val UPLOAD_REPLAY_RECORD = "UPLOAD_REPLAY_RECORD"
        val TYPE = "TYPE"
        val DURATION = "DURATION"
        val SHAKE_TIMES = "SHAKE_TIMES"
        val TEMPERATURE = "TEMPERATURE"
        val PRESSURE = "PRESSURE"
        val THIS_KAGEER_RECORD = "THIS_KAGEER_RECORD"
        val LAST_KAGEER_RECORD = "LAST_KAGEER_RECORD"
    }

    /**
     * As in NAME, each string repeats its property name, so a value read back can be compared with
     * these properties directly.
     */
    object VALUE {
        val EMPTY = "EMPTY"
        val ACTIVITY_SPLASH = "ACTIVITY_SPLASH"
        val ACTIVITY_SETTING = "ACTIVITY_SETTING"
        val ACTIVITY_PASSCODE = "ACTIVITY_PASSCODE"
        val ACTIVITY_SIGN_UP_OR_IN = "ACTIVITY_SIGN_UP_OR_IN"
        val ACTIVITY_COMMUNITY = "ACTIVITY_COMMUNITY"
        val ACTIVITY_MY_MOMENTS = "ACTIVITY_MY_MOMENTS"
        val ACTIVITY_MY_STATE_DETAIL_LUST = "ACTIVITY_MY_STATE_DETAIL_LUST"
        val ACTIVITY_MY_STATE_DETAIL_PHYSIOLOGY = "ACTIVITY_MY_STATE_DETAIL_PHYSIOLOGY"
        val ACTIVITY_MY_STATE_DETAIL_SCORE = "ACTIVITY_MY_STATE_DETAIL_SCORE"
        val ACTIVITY_PLAY_REPORT = "ACTIVITY_PLAY_REPORT"
    }

    /**
     * The eight codes run from 2001 to 2008 with no repeats.
     */
    object CODE {
        val SETUP_NICKNAME = 2001
        val SETUP_SIGNATURE = 2002
        val MODIFIER_RESULT = 2003
        val MODIFIER_REQUEST = 2004
        val MODIFIER_ABS_REQUEST = 2005
        val MODIFIER_ABS_RESULT = 2006
        val ADS_SHOW_END = 2007
        val ADS_SHOW_END_TO_TAOBO = 2008
    }
}
