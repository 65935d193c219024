/*
 * Wraps one list of a user's summary records, and each record is a nested data class.
 */
package cn.quabevio.entity

import java.util.ArrayList

data class UserDesireRecord(
    var user_desire_record_list: ArrayList<UserDesireRecordList>
) : EntityBase() {
    /**
     * Equality and hashCode compare all eight String fields.
     */
    data class UserDesireRecordList(
        var id: String,
        var uid: String,
        var duration: String,
        var point_number: String,
        var play_info: String,
        var join_uid: String,
        var play_orbit: String,
        var add_time: String
    ) : EntityBase()
}
