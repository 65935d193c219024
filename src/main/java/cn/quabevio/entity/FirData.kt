package cn.quabevio.entity

/**
 * 游戏信息
 */
data class FirData constructor(
    var name: String,               //游戏名
    var version: String,            //版本号
    var changelog: String, //版本更新内容
    var updated_at: String,                //更新时间
    var versionShort: String,       //版本号2
    var install_url: String,    //游戏地址
    var update_url: String,
    var binary: FirBinary
)
