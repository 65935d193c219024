/*
 * Wraps a list of user records; the wrapper and each record extend EntityBase, and as data classes
 * they compare by value and support copy.
 */
package cn.quabevio.entity

data class UserInfo (var user_info_list:ArrayList<UserInfoList>):EntityBase(){
    /**
     * Every field is a nullable String, including age and is_online.
     */
    data class UserInfoList(var uid:String?,var nickname:String?,var sex:String?
        ,var age:String?,
                            var is_online:String?, var img_top:String?, var city:String?,
                            var op_uid:String?,var user_role:String?,var deviceName:String?,
                            var deviceSecret:String?,
                            var productKey:String?,
                            var pa_id:String?):EntityBase()
}
