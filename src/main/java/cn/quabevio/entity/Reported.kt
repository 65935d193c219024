package cn.quabevio.entity

/**
 * 报告
 */
data class Reported(
    var foreplay_period: String,// 前戏时长
    var pleasure_stage: String,// 愉悦阶段
    var calories: String,// 消耗热量
    var pressure: String,// 气压
    var ambientTemp: String,// 环境温度
    var vibration_times: String,// 震动次数
    var level_label: String,// 等级标签
    var fun_id: String,
) : EntityBase()
