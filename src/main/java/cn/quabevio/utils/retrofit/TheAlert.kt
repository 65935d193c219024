/*
 * Mutable holder for a title, message and URL, each empty by default.
 */
package cn.quabevio.utils.retrofit

data class TheAlert (
    var title:String = "",
    var msg:String = "",
    var url:String = "",
)
