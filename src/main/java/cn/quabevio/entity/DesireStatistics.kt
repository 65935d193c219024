package cn.quabevio.entity

/**
 * 统计数据
 *
 * @param play_times   播放次数
 * @param total_time   总时长
 * @param total_praise 总点赞数
 * @param label_title  标签标题
 * @param label_detail 标签详情
 */
data class DesireStatistics(
    var play_times: String,
    var total_time: String,
    var total_praise: String,
    var label_title: String,
    var label_detail: String
) : EntityBase()
