/*
 * Carries five non-null String properties for one entry; data-class equality compares all five.
 */
package cn.quabevio.entity

data class LikeFriend(
            var muid: String,
            var mnickname: String,
            var msex: String,
            var mimg_top: String,
            var mdevicename: String
) : EntityBase()
