/*
 * Holds one user's profile as a data class of twenty mutable String properties, so the generated
 * equals, hashCode, copy and toString cover all of them.
 */
package cn.quabevio.entity

/**
 * Every property is a non-null String, age and ranking included, so callers must parse any numbers
 * themselves.
 */
data class UserInfor(var uid: String, var img_top: String, var nickname: String,
                     var sex: String, var age: String, var birthday: String, var province: String,
                     var signature: String, var hide_info: String, var hide_device: String,
                     var like_you: String, var friend_number: String, var ranking: String,
                     var continued_time: String, var interval_time: String, var img_0: String,
                     var img_1: String, var img_2: String, var img_3: String, var img_4: String) : EntityBase()
