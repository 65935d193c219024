package cn.quabevio.entity

/**
 *  @describe：上传数据实体
 */
data class UploadData(
    var join_uid: String = "", //用户ID

    var total_duration: String = "",//总时长

    var vibration_times: String = "",//震动数

    var pressure: String = "",//压力

    var ambientTemp: String = "",//环境温度

    var play_orbit: String = "", //播放轨迹

    var play_info: String = "" //播放信息
) : EntityBase()
