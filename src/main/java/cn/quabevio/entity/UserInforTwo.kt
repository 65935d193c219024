package cn.quabevio.entity

//用户资料实体类
data class UserInforTwo(
    var uid: String, //用户ID
    var img_top: String, //头像地址
    var nickname: String, //用户昵称
    var sex: String, //用户性别
    var age: String, //用户年龄
    var birthday: String, //用户生日
    var province: String, //用户所在省份
    var signature: String, //用户签名
    var hide_info: String, //隐藏资料
    var hide_device: String, //隐藏设备
    var like_you: String, //喜欢你的人数
    var friend_number: String, //好友人数
    var ranking: String, //排名
    var img_0: String, //相册0
    var img_1: String, //相册1
    var img_2: String, //相册2
    var img_3: String, //相册3
    var img_4: String //相册4
) : EntityBase()
