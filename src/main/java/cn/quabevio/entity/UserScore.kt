/*
 * Holds one user's total score, percentage, label, ranking and time as strings.
 */
package cn.quabevio.entity

data class UserScore(
    var total_score: String,
    var percentage: String,
    var label: String,
    var ranking: String,
    var add_time: String
) : EntityBase()
