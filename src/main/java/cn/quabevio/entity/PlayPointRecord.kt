/*
 * Holds sizes and sample time as strings, with points as nested lists of IntArray; the generated
 * equals compares those arrays by reference, not content.
 */
package cn.quabevio.entity

data class PlayPointRecord(
        var height: String,
        var width: String,
        var point: List<List<IntArray>>,
        var SM: String,
        var sampleTime: String
)
