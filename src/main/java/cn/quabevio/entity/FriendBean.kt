package cn.quabevio.entity

/**
 * 游戏好友信息
 */
data class FriendBean constructor(
    var uid: String,            //用户Uid
    var img_0: String = "",     //0，无图，1，有图
    var nickname: String,       //昵称
    var sex: String,            //性别
    var age: String,            //年龄
    var province: String,       //省份
    var like_you: String,       //是否喜欢你
    var ranking: String,        //排名
    var is_online: String = "0",//0，已经下线，1，在线
    var page: String = "1",     //页数
    var signature: String = "", //签名
    var img_top: String,        //头像
    var pa_id: String
) : EntityBase()
