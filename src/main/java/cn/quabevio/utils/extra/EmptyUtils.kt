package cn.quabevio.utils.extra

/**
 * Null or "" (SPHelper answers "" for a key never stored).
 */
fun isEmpty(str: String?): Boolean = str == null || str.isEmpty()

/**
 * As isEmpty, and text of blanks only.
 */
fun isEmpty2(str: String?): Boolean = str == null || str.isBlank()

/**
 * Text that holds no number, e.g. a sensor value the toy did not report.
 */
fun isEmpty3(str: String?): Boolean = str?.trim()?.toDoubleOrNull() == null

/**
 * A different JVM name, since this and the top-level isEmpty3 would otherwise both compile to a
 * static isEmpty3(String) in one class.
 */
@JvmName("isEmpty3Of") fun String?.isEmpty3(): Boolean = cn.quabevio.utils.extra.isEmpty3(this)
