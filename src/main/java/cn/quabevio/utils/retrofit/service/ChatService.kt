package cn.quabevio.utils.retrofit.service

import cn.quabevio.entity.ChatMessage
import cn.quabevio.entity.Interaction
import cn.quabevio.entity.MessageList
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * Retrofit endpoints for the ichat controller: sending chat and play messages (pushed to the other
 * user), a conversation, the latest news, the friend and black lists, friend requests, community
 * interaction messages and the system messages' read / deleted state.
 */
interface ChatService {

    /**
     * 发送消息
     */
    @POST("index.php?c=ichat&a=sendMessage")
    fun sendMessage(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<ChatMessage>>>

    /**
     * 发送即时消息（约玩）
     */
    @POST("index.php?c=ichat&a=pushImMessage")
    fun pushImMessage(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<ChatMessage>>>

    /**
     * 与某人的聊天记录
     */
    @POST("index.php?c=ichat&a=getUserChatMessagesDetail")
    fun getUserChatMessagesDetail(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<ChatMessage>>>

    /**
     * 最新消息
     */
    @POST("index.php?c=ichat&a=getLatestNews")
    fun getLatestNews(@Body theRequest: TheRequest): Observable<TheResponse<MessageList>>

    /**
     * 好友列表（is_black_user 为 1 时为黑名单）
     */
    @POST("index.php?c=ichat&a=getUserFriend")
    fun getUserFriend(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<MessageList.MessageBean>>>

    /**
     * 处理好友申请
     */
    @POST("index.php?c=ichat&a=setFriendApply")
    fun setFriendApply(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 社区互动消息
     */
    @POST("index.php?c=ichat&a=getUserPostMessagesDetail")
    fun getUserPostMessagesDetail(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<Interaction>>>

    /**
     * 系统消息全部设为已读
     */
    @POST("index.php?c=ichat&a=setSystemMessagesRead")
    fun setSystemMessagesRead(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 系统消息全部删除
     */
    @POST("index.php?c=ichat&a=setSystemMessagesDeleted")
    fun setSystemMessagesDeleted(@Body theRequest: TheRequest): Observable<TheResponse<Any>>
}
