/*
 * Date and time helpers built on SimpleDateFormat with the process default locale. They reformat
 * date strings, build day-by-day date lists, turn a past moment into an "N units ago" string from
 * app resources, count days around a cycle start and compare calendar days. Each call creates its
 * own formatter, so no formatter state is shared between calls. Day arithmetic adds fixed 24-hour
 * millisecond steps to parsed instants, and the "ago" helpers count a month as 30 days and a year
 * as 360. The receiver-style wrappers at the end forward to the plain functions.
 */
package cn.quabevio.utils.extra

import android.text.TextUtils

import cn.quabevio.R
import cn.quabevio.application.App

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Read once when this file is initialised, so every formatter here keeps that locale even if the
 * default changes later.
 */
val locale = Locale.getDefault()

//pattern时间格式设置: yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss

/**
 * String类型的时间格式转换
 */
fun StringPattern(date: String?, oldPattern: String?, newPattern: String?): String {
    // Null arguments or an empty date yield the current time as "MM-dd HH:mm" rather than an empty
    // string.
    if (date == null || oldPattern == null || newPattern == null)
        return getCurrentTime("MM-dd HH:mm")
    if (TextUtils.isEmpty(date))
        return getCurrentTime("MM-dd HH:mm")

    //原时间格式化
    val sdf1 = SimpleDateFormat(oldPattern, locale)
    //现需要的时间格式
    val sdf2 = SimpleDateFormat(newPattern, locale)

    var d: Date? = null
    try {
        // date must match oldPattern for this parse to succeed; otherwise it is returned as it came.
        d = sdf1.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return if (d == null) date else sdf2.format(d)
}

/**
 * 返回当前时间
 */
fun getCurrentTime(format: String): String {
    val sdf = SimpleDateFormat(format, locale)
    return sdf.format(Date(System.currentTimeMillis()))
}

/**
 * 根据生日返回年龄
 */
fun getAge(date: String?): Int {
    var age = 0;
    if(null != date && date != "") {
        //参数形式 yyyy-MM-dd
        val year = date.substring(0, 4)
        // Only the first four characters are read as the birth year, so a shorter string or
        // non-digits there throw. The age is the difference of calendar years alone: a birth year
        // two before the current one gives 2, whatever the month and day.
        val bornYear = year.toInt()
        //获取当前年份
        val sdf = SimpleDateFormat("yyyy", locale)
        val currentYear = sdf.format(Date())
        val nowYear = currentYear.toInt()

        age = nowYear - bornYear
    }

    return age
}

/**
 * 根据时间戳获取时间
 */
fun getFormatTimeFromTimestamp(timestamp: Long, format: String?): String {
    val transferFormat: SimpleDateFormat
    // A null or blank format falls back to "yyyy-MM-dd". In that branch the year is only extracted
    // and printed and does not affect the result. The timestamp here is in milliseconds.
    if (format != null && format.trim { it <= ' ' } != "") {
        transferFormat = SimpleDateFormat(format, locale)
    } else {
        transferFormat = SimpleDateFormat("yyyy-MM-dd", locale)
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        val time_date = transferFormat.format(Date(timestamp))
        val year = Integer.valueOf(time_date.substring(0, 4))
        println("currentYear: $currentYear")
        println("year: $year")
    }

    return transferFormat.format(Date(timestamp))
}

/**
 * 时间单位换算
 * 如:162 ->  2´42´´
 */
fun timeUnitConversion(second: String): String {
    if (TextUtils.isEmpty(second))
        return "0´0´´"

    // Minutes and leftover seconds come from the float truncated to Int. "162" gives 162/60 = 2
    // and 162 % 60 = 42, so "2´42´´", and "45.7" gives "0´45´´". A non-numeric string throws
    // NumberFormatException.
    return if (second.toFloat() < 60) {
        "0´" + second.toFloat().toInt() + "´´"
    } else {
        (second.toFloat() / 60).toInt().toString() + "´" + (second.toFloat() % 60).toInt() + "´´"
    }
}

fun timeUnitConversionToMin(second: String): Float {
    if(isEmpty(second))
        return 0F
    // Returns fractional minutes, with anything under 60 seconds giving 0: "90" gives 1.5 and "59"
    // gives 0.
    return if(second.toFloat() < 60) 0F else second.toFloat() / 60
}

/**
 * 获取指定时间后多少天的时间
 *
 * @param date 起始时间
 * @param interval 时间间隔
 * @param type 日期前后判断类型 0：之前时间 1：之后时间
 * @param format 时间格式
 * @param number 生成多少对应时间
 */
fun getDateList(date: String?, interval:Int, type:Int, format:String?, number:Int): List<String>{
    // Shifts the start by interval days, then emits number consecutive days ending at the shifted
    // day (type 0) or starting at it (any other type). With start day D, interval 2 and number 3,
    // type 0 builds D+2, D+1, D and reverse() makes that D, D+1, D+2, while type 1 gives D+2, D+3,
    // D+4. A number of 0 or less gives an empty list.
    if(date == null  || format == null)
        return ArrayList()

    val sdf = SimpleDateFormat(format, locale)//must only format!
    val d = sdf.parse(date)//date must below same format
    // The Long literal keeps interval times a day in Long arithmetic, and a negative interval
    // moves the start earlier.
    val dateLong = d.time + interval * 86400000L
    return if(type == 0)
        ArrayList<String>().apply {
            for (i in 0 until number) {
                val s = sdf.format(Date(dateLong - (i * 1000L * 60 * 60 * 24)))
                add(s)
            }
        }.apply { reverse() }
    else
        (0 until number).map {
            sdf.format(Date(dateLong + (it * 1000L * 60 * 60 * 24)))
        }
}

/**
 * Steps from startDate to endData, both included, in 24-hour steps and always writes "yyyy-MM-dd",
 * whatever format was used to parse. A start later than the end gives an empty list, and equal
 * bounds give one entry.
 */
fun getCalenderList(startDate: String?, endData:String?, format:String?): ArrayList<String> {
    if(startDate == null  || endData == null || format == null)
        return ArrayList()

    // "0000-00-00" for both bounds counts as no range and returns empty before any parsing.
    if(startDate == "0000-00-00" && endData == "0000-00-00")
        return ArrayList()

    val calenderList = ArrayList<String>()
    val sdf = SimpleDateFormat(format, locale)//must only format!
    val d1 = sdf.parse(startDate)//date must below same format
    val d2 = sdf.parse(endData)
    var tmp = d1.time
    val d = d2.time
    while (tmp <= d) {
        val dd = Date(tmp)
        val cc = SimpleDateFormat("yyyy-MM-dd", locale)
        calenderList.add(cc.format(dd))
        tmp += 24 * 60 * 60 * 1000
    }

    return calenderList
}

/**
 * 获取指定日期时间你间距内的范围内日期列表
 */
fun getDateList(date: String?, type: Int, format: String?, number:Int): List<String>{
    // Behaves like the interval overload with interval 0: type 0 gives the number days ending at
    // date in ascending order, and any other type gives the number days starting at date.
    if(date == null  || format == null)
        return ArrayList()

    val sdf = SimpleDateFormat(format, locale)//must only format!
    val d = sdf.parse(date)//date must below same format
    val dateLong = d.time
    return if(type == 0)
        ArrayList<String>().apply {
            for (i in 0 until number) {
                val s = sdf.format(Date(dateLong - (i * 1000L * 60 * 60 * 24)))
                add(s)
            }
        }.apply { reverse() }
    else
        (0 until number).map {
            sdf.format(Date(dateLong + (it * 1000L * 60 * 60 * 24)))
        }
}

/**
 * 获取连续时间列表
 */
@Throws(ParseException::class)
fun getDateList(startDate: String?, endData:String?, format:String?): List<String> {
    // Either argument order works, because the list always ascends from the earlier date to the
    // later one, both included and formatted with format. A parse failure propagates as
    // ParseException.
    if(startDate == null  || endData == null || format == null)
        return ArrayList()

    val sdf = SimpleDateFormat(format, locale)//must only format!
    val d1 = sdf.parse(startDate)//date must below same format
    val d2 = sdf.parse(endData)
    val d3 = d1.time
    val d4 = d2.time
    val dataList = ArrayList<String>()
    if(d3 > d4) {
        var i = d4
        while (i <= d3){
            val s = sdf.format(Date(i))
            dataList.add(s)
            i += 24 * 60 * 60 * 1000
        }
    } else {
        var i = d3
        while (i <= d4){
            val s = sdf.format(Date(i))
            dataList.add(s)
            i += 24 * 60 * 60 * 1000
        }
    }
    return dataList
}

/**
 * 获取前一天
 */
@Throws(ParseException::class)
fun previousDay(date: String?): String{
    // Null yields an empty string. Otherwise the input must be "yyyy-MM-dd", and the result is one
    // 24-hour step earlier in the same format.
    return if(date == null)
        ""
    else {
        val sdf = SimpleDateFormat("yyyy-MM-dd", locale)//must only format!
        val d = sdf.parse(date)//date must below same format
        val dateLong = d.time
        sdf.format(Date(dateLong - 1000L * 60 * 60 * 24))
    }
}

/**
 * 获取当前日期距离月经结束时间天数
 */
@Throws(ParseException::class)
fun getMenstruationEndNum(startDate: String, continuedTime: Int): Int{
    if(isEmpty(startDate))
        return 0

    // A continuedTime of 0 means the duration comes from SPHelper under DURATION, with 5 passed as
    // the default. Any other value is used directly as the number of days.
    val menstruationNum = if(continuedTime == 0) SPHelper.getInstance().getIntValue(SPHelper.XML_KEY.DURATION, 5) else continuedTime
    val sdf = SimpleDateFormat("yyyy-MM-dd", locale)//must only format!
    val d = sdf.parse(startDate)//date must below same format
    val dateLong = d.time
    // Gives the milliseconds left until start plus N days. A past end returns 0, and otherwise
    // whole days are truncated: with N = 5, a start at today's midnight and a current time of
    // 10:00, 4 days 14 hours remain, giving 4.
    val between_days = ((dateLong + menstruationNum * 1000L * 60 * 60 * 24) - Date().time)
    if(between_days < 0)
        return  0

    return (between_days / (1000 * 60 * 60 * 24)).toInt()
}

/**
 * 获取当前日期距离来大姨妈天数
 */
fun getMenstruationNum(startDate: String, continuedTime: Int): Int{
    if(isEmpty(startDate))
        return 0

    val menstruationNum = if(continuedTime == 0) SPHelper.getInstance().getIntValue(SPHelper.XML_KEY.DURATION, 5) else continuedTime
    val sdf = SimpleDateFormat("yyyy-MM-dd", locale)//must only format!
    val d = sdf.parse(startDate)//date must below same format
    val dateLong = d.time
    val between_days = (Date().time - dateLong)
    if(between_days < 0)
        return  0

    // The start day counts as day 1, so 2 days and some hours after the start's midnight gives 3.
    // A day beyond the duration, such as day 6 of 5, returns 0, as does a future start.
    val menstruationDay = (between_days / (1000 * 60 * 60 * 24) + 1).toInt()

    return if(menstruationDay <= menstruationNum) menstruationDay else 0
}

fun getBeforeTime(timestamp: String?): String{
    if(isEmpty(timestamp) || timestamp == null) {
        // The timestamp is in seconds, since it is multiplied by 1000 below. A null, empty or
        // future value returns the common_191_txt string, and a non-numeric one throws from
        // toLong.
        return App.getInstance()?.resources?.getString(R.string.common_191_txt).toString()
    }

    val btm = timestamp.toLong()
    val nd = Date().time
    val diff = nd - btm * 1000L
    if (diff < 0) return App.getInstance()?.resources?.getString(R.string.common_191_txt).toString()
    // Each unit is the whole elapsed time truncated, not a remainder. The month and year divisors
    // need the L suffix because 30 days in milliseconds exceeds Int range, while one day still
    // fits.
    val min = diff / (60 * 1000)
    val hour = diff / (60 * 60 * 1000)
    val day = diff / (24 * 60 * 60 * 1000)
    val month = diff / (30 * 24 * 60 * 60 * 1000L)
    val year = diff / (12 * 30 * 24 * 60 * 60 * 1000L)

    // The first matching unit wins: 90 minutes gives min 90, hour 1 and day 0, so "1 " plus
    // common_287_txt. The minute branch needs min > 1, so under two whole minutes reaches the
    // final common_191_txt string.
    return if (min > 1 && hour < 1) {
        min.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_286_txt)
    } else if (hour in 1..23 && day < 1) {
        hour.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_287_txt)
    } else if (day in 1..29 && month < 1) {
        day.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_288_txt)
    } else if (month in 1..11 && year < 1) {
        month.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_289_txt)
    } else if (year >= 1) {
        year.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_290_txt)
    } else {
        App.getInstance()?.resources?.getString(R.string.common_191_txt).toString()
    }
}

/**
 * 获取之间间隔时间
 */
@Throws(ParseException::class)
fun getBeforeTime(date: String, format: String): String {
    if(isEmpty(date))
        return App.getInstance()?.resources?.getString(R.string.common_191_txt).toString()

    // Uses the same unit ladder as the seconds version, but the instant comes from parsing date
    // with format. The open lower bounds behave like the ranges there, because each upper check
    // already caps the unit. A date that does not match format throws ParseException.
    val sdf = SimpleDateFormat(format, locale)
    val d = sdf.parse(date)
    val btm = d.time
    val nd = Date().time
    val diff = nd - btm
    //如果时间未来时间以发布时间为准
    if (diff < 0) return App.getInstance()?.resources?.getString(R.string.common_191_txt).toString()
    val min = diff / (60 * 1000)
    val hour = diff / (60 * 60 * 1000)
    val day = diff / (24 * 60 * 60 * 1000)
    val month = diff / (30 * 24 * 60 * 60 * 1000L)
    val year = diff / (12 * 30 * 24 * 60 * 60 * 1000L)

    return if (min > 1 && hour < 1) {
        min.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_286_txt)
    } else if (hour >= 1 && day < 1) {
        hour.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_287_txt)
    } else if (day >= 1 && month < 1) {
        day.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_288_txt)
    } else if (month >= 1 && year < 1) {
        month.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_289_txt)
    } else if (year >= 1) {
        year.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_290_txt)
    } else {
        App.getInstance()?.resources?.getString(R.string.common_191_txt).toString()
    }
}

/**
 * 获取之间间隔时间
 */
fun getBeforeTimeTwo(date: String, format: String): String {
    if(isEmpty(date))
        return App.getInstance()?.resources?.getString(R.string.common_191_txt).toString()

    val sdf = SimpleDateFormat(format, locale)
    val d = sdf.parse(date)
    val btm = d.time
    val diff = Date().time - btm
    //如果时间未来时间以发布时间为准
    if (diff < 0) return App.getInstance()?.resources?.getString(R.string.common_191_txt).toString()
    val min = diff / (60 * 1000)
    val hour = diff / (60 * 60 * 1000)
    val day = diff / (24 * 60 * 60 * 1000)
    val month = diff / (30 * 24 * 60 * 60 * 1000L)
    val year = diff / (12 * 30 * 24 * 60 * 60 * 1000L)

    // The minute branch accepts min >= 1 here, so exactly one elapsed minute gives "1 " plus
    // common_286_txt.
    return if (min >= 1 && hour < 1) {
        min.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_286_txt)
    } else if (hour in 1..23 && day < 1) {
        hour.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_287_txt)
    } else if (day in 1..29 && month < 1) {
        day.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_288_txt)
    } else if (month in 1..11 && year < 1) {
        month.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_289_txt)
    } else if (year >= 1) {
        year.toString() + " " + App.getInstance()?.resources?.getString(R.string.common_290_txt)
    } else {
        App.getInstance()?.resources?.getString(R.string.common_191_txt).toString()
    }
}

/**
 * 判断是否为30秒内的时间
 */
fun isRecentTime(timestamp: Long): Boolean{
    // The timestamp is in seconds. Whole elapsed seconds from 0 to 29 give true, and a future
    // timestamp or 30 seconds or more give false.
    var nd = Date().time
    var diff = nd - timestamp * 1000L
    if (diff < 0)
        return false

    var day = diff / 1000L
    return day in 0..29
}

/**
 * 判断当前日期是否大于传入日期
 */
fun nowAfterTheDate(date:String):Boolean{

    val sdf = SimpleDateFormat("yyyy-MM-dd", locale)
    val date1 = Date()

    val nowDate: String = sdf.format(date1)

    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance()

    // Both sides are parsed from "yyyy-MM-dd", so the time of day is dropped and the result is
    // true only when date is a later calendar day than today. If date fails to parse, neither
    // calendar is set and cal1 was created no later than cal2, so the result is false.
    try {
        cal1.time = sdf.parse(date)
        cal2.time = sdf.parse(nowDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return cal1.compareTo(cal2) > 0
}

fun ComparedToTheTwoDate(date1: String, date2: String): Boolean {
    val sdf = SimpleDateFormat("yyyy-MM-dd", locale)

    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance()

    // Returns true only when date1 is a strictly later calendar day than date2, so equal days give
    // false. If date1 fails to parse, the result is false. If only date2 fails, cal2 keeps the
    // current instant, so only a date1 after today gives true.
    try {
        cal1.time = sdf.parse(date1)
        cal2.time = sdf.parse(date2)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return cal1.compareTo(cal2) > 0
}

fun ComparedToTheDate(date: String): Boolean {
    val sdf = SimpleDateFormat("yyyy-MM-dd", locale)
    // Makes the same day comparison as nowAfterTheDate.
    val date1 = Date(System.currentTimeMillis())

    val nowDate: String = sdf.format(date1)

    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance()

    try {
        cal1.time = sdf.parse(date)
        cal2.time = sdf.parse(nowDate)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return cal1.compareTo(cal2) > 0
}

fun IntervalTime(date1: String, date2: String): Long {
    val sdf = SimpleDateFormat("yyyy-MM-dd", locale)
    val dateDate1 = sdf.parse(date1)
    val dateDate2 = sdf.parse(date2)
    val diff = dateDate1.time - dateDate2.time

    // Gives the absolute number of whole days between two "yyyy-MM-dd" dates. Division truncates
    // before abs, so argument order does not matter.
    return abs(diff / (1000 * 60 * 60 * 24))
}

fun IntervalTime(date: String): Long {
    val sdf = SimpleDateFormat("yyyy-MM-dd", locale)
    val dateDate1 = Date(System.currentTimeMillis())
    val dateDate2 = sdf.parse(date)
    // Compares the current instant with the date's midnight, so today gives 0 and yesterday 1.
    // Tomorrow also gives 0, because less than 24 hours separate now from tomorrow's midnight.
    val diff = dateDate1.time - dateDate2.time

    return abs(diff / (1000 * 60 * 60 * 24))
}

/**
 * 获取某个时间的前后日期
 */
fun getBeforAndAfterDay(date: String, num: Int): String { // format="yyyy-MM-dd"
    val sdf = SimpleDateFormat("yyyy-MM-dd", locale)
    val cal = Calendar.getInstance()
    cal.time = sdf.parse(date)
    // Setting DAY_OF_MONTH beyond the month relies on Calendar's default lenient mode to roll
    // over. Day 30 of a 31-day month plus 5 gives day 4 of the next month, and a negative num
    // rolls back the same way.
    cal.set(Calendar.DAY_OF_MONTH, cal[Calendar.DAY_OF_MONTH] + num)
    var date1: Date? = null
    try {
        date1 = sdf.parse(sdf.format(cal.time))
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return sdf.format(date1)

}

/** 当前时间  */
fun getCurrentTime(): String {
    // hh is the 12-hour field, giving 01 to 12.
    val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", locale)
    return sdf.format(Date(System.currentTimeMillis()))
}

/**
 * 计算数据相对于最小值与最大值区间的百分比
 */
fun calculatePercentage(data: Float, minData:Float, maxData : Float): Float{
    val distance = maxData - minData
    // Cases are checked in order. With min 10 and max 20, 15 gives 0.5, 5 gives 5/10 = 0.5 and 25
    // gives (25 - 20)/10 = 0.5. Exactly 10 or 20 reaches else and gives 1, and any negative value
    // gives 0.
    return when {
        data < 0 -> 0F
        data < minData -> data / minData
        data > minData && data < maxData -> (data - minData)/distance
        data > maxData -> (data - maxData)/distance
        else -> 1F
    }
}

/**
 * 判断数据所处区间
 */
fun judgeType(data: Float, minData:Float, maxData : Float): Int{
    //低于标准值为0
    //高于最大值为2
    //标准值之间为1

    return when {
        // A value exactly equal to min or max falls to else and also gives 0.
        data < minData -> 0
        data > minData && data < maxData -> 1
        data > maxData -> 2
        else -> 0
    }
}

// Receiver forms of the helpers above, as some callers write them.
@JvmName("stringPatternOf") fun String?.StringPattern(oldPattern: String?, newPattern: String?): String = StringPattern(this, oldPattern, newPattern)
/**
 * Without the JvmName this receiver form would compile to the same static JVM signature (long,
 * String) as the function it calls, and the two would clash.
 */
@JvmName("formatTimeFromTimestampOf") fun Long.getFormatTimeFromTimestamp(format: String?): String = getFormatTimeFromTimestamp(this, format)
@JvmName("timeUnitConversionOf") fun String.timeUnitConversion(): String = timeUnitConversion(this)
/**
 * Resolves to the one-argument, seconds-based getBeforeTime, because the other overload takes two
 * parameters.
 */
@JvmName("beforeTimeOf") fun String?.getBeforeTime(): String = getBeforeTime(this)
@JvmName("nowAfterTheDateOf") fun String.nowAfterTheDate(): Boolean = nowAfterTheDate(this)
@JvmName("comparedToTheTwoDateOf") fun String.ComparedToTheTwoDate(date2: String): Boolean = ComparedToTheTwoDate(this, date2)
@JvmName("comparedToTheDateOf") fun String.ComparedToTheDate(): Boolean = ComparedToTheDate(this)
@JvmName("intervalTimeOf") fun String.IntervalTime(date2: String): Long = IntervalTime(this, date2)
/**
 * The qualified name makes the call reach the top-level one-parameter IntervalTime rather than a
 * receiver form on the implicit this. Both receiver forms can share one JvmName because their JVM
 * parameter lists differ.
 */
@JvmName("intervalTimeOf") fun String.IntervalTime(): Long = cn.quabevio.utils.extra.IntervalTime(this)
