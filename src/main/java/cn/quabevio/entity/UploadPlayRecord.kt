package cn.quabevio.entity

/**
 *  @describe：播放记录上传实体
 */
data class UploadPlayRecord(
        var duration: Int,
        var calories: Float,
        var vibration: Int,
        var pressure: Float,
        var temp: Float
) : EntityBase()
