package cn.quabevio.entity

/**
 * 固件更新信息
 */
data class FirmwareData constructor(
    var firmware_url: String,     //固件下载地址
    var firmware_num: String,     //固件版本号
    var firmware_md5: String,     //固件文件Md5
    var firmware_name: String     //固件名字
) : EntityBase()
