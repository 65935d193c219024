package cn.quabevio.entity

//设备连接信息
data class UserIotInfo(
    var uid: String, //用户ID
    var ProductKey: String,
    var DeviceName: String,
    var DeviceSecret: String,
    var sex: String, //用户性别
    var img_top: String, //头像地址
    var nickname: String //用户昵称
) : EntityBase()
