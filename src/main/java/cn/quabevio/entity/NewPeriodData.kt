/*
 * Holds one uid's period dates as strings, mostly start and end pairs; unlike PeriodData, it does
 * not extend EntityBase.
 */
package cn.quabevio.entity

data class NewPeriodData(
        var id: String,
        var uid: String,
        var menstrual_start: String,
        var menstrual_end: String,
        var forecast_start: String,
        var forecast_end: String,
        var ovulation: String,
        var easy_pregnancy_start: String,
        var easy_pregnancy_end: String
)
