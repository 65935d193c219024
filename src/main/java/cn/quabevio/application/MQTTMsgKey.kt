/*
 * Holds the string keys for MQTT message fields as mutable companion vars, so any code can
 * reassign a key and change it for every later lookup.
 */
package cn.quabevio.application

/**
 * Message key
 */
class MQTTMsgKey {
    companion object {
        var TARGET = "D"
        var TYPE = "T"
        var POINTS = "p"
        var STATUS = "status"
        var WIDTH = "width"
        var HEIGHT = "height"
        var SAMPLETIME = "sampleTime"
        var HANDS = "Hands"
        var TIME = "time"
        var PRESSURE = "pressure"
        var INOUTCOUNTS = "inOutCounts"
        var DEVICEMODULE = "deviceModule"
        var TEMPERATURE = "temperature"
        var ECHOCODE = "echoCode"
        var MECHO = "mEcho"
        var SECHO = "sEcho"
    }
}
