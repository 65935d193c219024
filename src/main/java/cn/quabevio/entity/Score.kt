package cn.quabevio.entity

/**
 * 评分
 */
data class Score(
    var total_score: String,// 成绩得分
    var percentage: String,// 百分比
    var label: String,// 成绩标签
    var ranking: String,// 排名
) : EntityBase()
