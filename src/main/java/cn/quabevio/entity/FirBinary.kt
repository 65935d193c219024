package cn.quabevio.entity

/**
 * firim binary
 *
 * @param fsize 文件大小
 */
data class FirBinary(var fsize: Long)
