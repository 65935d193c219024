/*
 * Wraps a list of friend-add message records; the wrapper and each record extend EntityBase.
 */
package cn.quabevio.entity

data class UserFriendsAddAllMessages(
    var user_friends_add_all_messages_list:ArrayList<UserFriendsAddAllMessagesList>
):EntityBase(){

    /**
     * All eight fields are nullable Strings, even id and add_time.
     */
    data class UserFriendsAddAllMessagesList(
        var id:String?,
        var uid:String?,
        var mobile:String?,
        var add_time:String?,
        var mark:String?,
        var accept:String?,
        var name:String?,
        var pa_id:String?
    ):EntityBase()

}
