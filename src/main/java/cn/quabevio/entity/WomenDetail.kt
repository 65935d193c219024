package cn.quabevio.entity

// 女人详情
data class WomenDetail(
    var pregnancy_percentage: String, // 怀孕率
    var dysmenorrhea_percentage: String, // 痛经率
    var constitution: String, // 体质
    var menstrual_start: String, // 月经开始时间
    var menstrual_end: String, // 结束时间
    var forecast_start: String, // 预测开始
    var forecast_end: String, // 预测结束
    var easy_pregnancy_start: String, // 易孕期开始
    var easy_pregnancy_end: String, // 结束
    var period: String // 经期(月经期)
) : EntityBase()
