package cn.quabevio.utils.retrofit.service

import cn.quabevio.entity.Category
import cn.quabevio.entity.CommunityBean
import cn.quabevio.entity.CommunityDetailBean
import cn.quabevio.entity.SecondaryComments
import cn.quabevio.entity.StartAds
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * Retrofit endpoints for the icommunity controller: startup ads, banners, post types, the post
 * feed, post detail, likes, comments and secondary comments.
 */
interface CommunityService {

    /**
     * 启动页广告
     */
    @POST("index.php?c=icommunity&a=getStartupAds")
    fun getStartupAds(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<StartAds>>>

    /**
     * 社区 - banner
     */
    @POST("index.php?c=icommunity&a=getAdvertising")
    fun getAdvertising(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<CommunityBean.BannerBean>>>

    /**
     * 社区 - 帖子类别
     */
    @POST("index.php?c=icommunity&a=getPostsType")
    fun getPostsType(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<CommunityBean.PostsTypeBean>>>

    /**
     * 社区 - 帖子列表
     */
    @POST("index.php?c=icommunity&a=getPostsList")
    fun getPostsList(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<CommunityBean>>>

    /**
     * 社区 - 我的帖子
     */
    @POST("index.php?c=icommunity&a=getUserList")
    fun getUserList(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<CommunityBean>>>

    /**
     * 社区 - 某类别的帖子
     */
    @POST("index.php?c=icommunity&a=categoryLists")
    fun categoryLists(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<Category>>>

    /**
     * 社区 - 点赞/取消点赞
     */
    @POST("index.php?c=icommunity&a=submitLike")
    fun submitLike(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 社区 - 删除我的帖子
     */
    @POST("index.php?c=icommunity&a=deletePost")
    fun getdeletePost(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 社区 - 发帖
     */
    @POST("index.php?c=icommunity&a=addPost")
    fun getAddPost(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 社区 - 帖子详情（含评论）
     */
    @POST("index.php?c=icommunity&a=getPostsDetail")
    fun getPostsDetail(@Body theRequest: TheRequest): Observable<TheResponse<CommunityDetailBean>>

    /**
     * 社区 - 评论帖子
     */
    @POST("index.php?c=icommunity&a=submitComment")
    fun submitComment(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 社区 - 二级评论列表
     */
    @POST("index.php?c=icommunity&a=getSecondaryComments")
    fun getSecondaryComments(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<SecondaryComments>>>

    /**
     * 社区 - 回复评论
     */
    @POST("index.php?c=icommunity&a=submitSecondaryComment")
    fun submitSecondaryComment(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<SecondaryComments>>>
}
