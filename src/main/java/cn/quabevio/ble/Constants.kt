package cn.quabevio.ble

/**
 * Unit is not stated here; callers decide whether this counts seconds or something else.
 */
const val CONNECT_TIMEOUT = 20

const val STATUS_DURATION = 5

const val SCAN_TIMEOUT = 10

//Request code for enable BLE
const val REQ_ENABLE_BT        =  0

const val REQ_DEVICE_ACT       =  1
//Device ID for MainActivity to know physical action when called the start activity result;
const val NO_DEVICE            = -1

//Indentifier for intent class
const val EXTRA_DEVICE         = "EXTRA_DEVICE"

//KEY FOR BROADCAST RECEIVER
const val EXTRA_DEVICENAME     = "EXTRA_DEVICENAME"
const val EXTRA_BLEDATA        = "EXTRA_BLEDATA"

// Notifications ID
const val NOTIFI_REQUESTCODE   =  2
//Request code for Answer event
const val ANSWER_REQUESTCODE   =  202
//Result code for Answer event
const val ANSWER_CANCEL_CODE   =  203
/**
 * Answer result codes 203 to 205 must stay distinct so cancel, receive and repulse can be told
 * apart.
 */
const val ANSWER_RECEIVE_CODE  =  204
const val ANSWER_REPULSE_CODE  =  205
//Request code for Friend event
const val FRIEND_REQUESTCODE   =  302
//Result code for Friend event
const val FRIEND_CODE          =  303

/**
 * Matched whole-string and case-sensitive by isSensorTag2.
 */
const val CC2650               = "CC2650 SensorTag"

const val LOGOUT = "LOGOUT"
