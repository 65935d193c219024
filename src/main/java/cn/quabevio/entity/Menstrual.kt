/*
 * Groups three lists of dated entries for periods, dysmenorrhea days and love days, each entry
 * with its own id and extending EntityBase.
 */
package cn.quabevio.entity

data class Menstrual(
    var period: List<Period>,
    var dysmenorrhea_day: List<DysmenorrheaDay>,
    var love_day: List<LoveDay>
) : EntityBase() {


    /**
     * Keeps one cycle's recorded dates beside the forecast next period, ovulation and fertile
     * window, all held as plain strings that nothing here parses or checks.
     */
    data class Period(
        var id: String,
        var menstrual_start: String, //月经开始日期（Y-m-d）
        var menstrual_end: String, //月经结束日期（Y-m-d）
        var forecast_start: String, //	预测下个月经期开始日期（Y-m-d）
        var forecast_end: String, //预测下个月经期结束日期（Y-m-d）
        var ovulation: String, //预测排卵日（Y-m-d）
        var easy_pregnancy_start: String, //怀孕日-开始（Y-m-d）
        var easy_pregnancy_end: String //好孕日期-结束（Y-m-d）
    ) : EntityBase()

    data class DysmenorrheaDay(
        var id: String,
        var dysmenorrhea_day: String
    ) : EntityBase()

    data class LoveDay(
        var id: String,
        var love_day: String
    ) : EntityBase()
}
