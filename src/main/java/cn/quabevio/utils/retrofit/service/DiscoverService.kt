package cn.quabevio.utils.retrofit.service

import cn.quabevio.entity.FriendBean
import cn.quabevio.entity.FriendBeanDetail
import cn.quabevio.entity.LikeFriend
import cn.quabevio.entity.UserBlack
import cn.quabevio.entity.UserFriend
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * Retrofit endpoints for the idiscover controller: finding people (cards to like or pass, or by
 * pa_id), friend requests, friend detail, deleting friends and messages, the black list and reports.
 */
interface DiscoverService {

    /**
     * 发现 - 还没有喜欢或略过的人
     */
    @POST("index.php?c=idiscover&a=getFindFriends")
    fun getFindFriends(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<FriendBean>>>

    /**
     * 发现 - 喜欢 (1) 或略过 (0)；互相喜欢时返回对方
     */
    @POST("index.php?c=idiscover&a=likeFriend")
    fun likeFriend(@Body theRequest: TheRequest): Observable<TheResponse<LikeFriend>>

    /**
     * 按啪号搜索用户
     */
    @POST("index.php?c=idiscover&a=searchFriends")
    fun searchFriends(@Body theRequest: TheRequest): Observable<TheResponse<FriendBean>>

    /**
     * 申请添加好友
     */
    @POST("index.php?c=idiscover&a=applyFriend")
    fun applyFriend(@Body theRequest: TheRequest): Observable<TheResponse<FriendBean>>

    /**
     * 用户详情
     */
    @POST("index.php?c=idiscover&a=getFriendDetail")
    fun getFriendDetail(@Body theRequest: TheRequest): Observable<TheResponse<FriendBeanDetail>>

    /**
     * 删除好友，返回我的好友列表
     */
    @POST("index.php?c=idiscover&a=deleteFriend")
    fun deleteFriend(@Body theRequest: TheRequest): Observable<TheResponse<UserFriend.UserFriendLists>>

    /**
     * 删除聊天消息
     */
    @POST("index.php?c=idiscover&a=deleteMessage")
    fun deleteMessage(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 拉黑
     */
    @POST("index.php?c=idiscover&a=addBlackUser")
    fun addBlackUser(@Body theRequest: TheRequest): Observable<TheResponse<UserBlack.UserBlackList>>

    /**
     * 移出黑名单
     */
    @POST("index.php?c=idiscover&a=deleteBlackUser")
    fun deleteBlackUser(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 举报用户
     */
    @POST("index.php?c=idiscover&a=reportFriend")
    fun reportFriend(@Body theRequest: TheRequest): Observable<TheResponse<String>>
}
