package cn.quabevio.entity

/**
 * 编码后的播放记录
 *
 * @param playPointRecord 播放点的记录数据
 * @param playControlRecord 播放控制操作的数据
 */
data class EncodedPlayRecord(
    var playPointRecord: String,
    var playControlRecord: String
) : EntityBase()
