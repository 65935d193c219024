package cn.quabevio.entity

/**
 *  @describe： 更新版本实体
 */
data class UpdateVersion(
        var version_name: String,//版本名
        var version_num: String,//版本号
        var version_content: String,//版本内容
        var version_url: String,//版本url
        var is_need: String//是否需要
) : EntityBase()
