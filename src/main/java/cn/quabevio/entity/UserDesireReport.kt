/*
 * Models a desire-report payload: an outer data class wrapping a list of nested report records,
 * both extending EntityBase.
 */
package cn.quabevio.entity

data class UserDesireReport(
    var user_desire_report_list: ArrayList<UserDesireReportList>
) : EntityBase() {
    /**
     * All fields are String, even numeric-looking ones like calories, so callers parse values
     * themselves.
     */
    data class UserDesireReportList(

        var id: String,
        var uid: String,
        var foreplay_period: String,
        var pleasure_stage: String,
        var calories: String,
        var score_report: String,
        var total_duration: String,
        var pressure: String,
        var ambientTemp: String,
        var vibration_times: String,
        var private_tight: String,
        var fun_id: String,
        var add_time: String

    ) : EntityBase()
}
