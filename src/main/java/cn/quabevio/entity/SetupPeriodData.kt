package cn.quabevio.entity

/**
 * 周期设置数据
 */
data class SetupPeriodData(
    var continued_time: String,
    var interval_time: String,
    var state: String,
) : EntityBase()
