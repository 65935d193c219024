/*
 * Declares the personal-center and account HTTP API as a Retrofit interface spread over several
 * controllers. c=icenter covers profile, period setting, records, ranking and device visibility;
 * c=iuser covers avatar, score, logout and unread messages; c=ipublic covers image upload; and
 * c=istate covers the score. Every method posts one TheRequest body and returns an rx Observable
 * of TheResponse, typed by the payload it expects or by Any where no class is given.
 */
package cn.quabevio.utils.retrofit.service

import cn.quabevio.entity.ImageBean
import cn.quabevio.entity.RankingBean
import cn.quabevio.entity.RankingBeanTwo
import cn.quabevio.entity.Recording
import cn.quabevio.entity.SetupPeriodData
import cn.quabevio.entity.UnreadMessage
import cn.quabevio.entity.User
import cn.quabevio.entity.UserInfor
import cn.quabevio.entity.UserInforTwo
import cn.quabevio.entity.UserScore
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * Retrofit implements this interface at runtime against the base URL of the Retrofit instance that
 * creates it. With its RxJava adapter, the POST is sent only on subscription, once per subscriber.
 * Image upload also goes through a TheRequest body rather than a multipart part, so any image data
 * sent must fit inside that object. getUserScore posts to the same istate action as
 * StatusService.getUserScore but reads the reply as UserScore instead of Score. Paired endpoints
 * sit side by side, such as getUserInfor and getPersonalDetail or getRanking and getRankingNew,
 * each with its own action and result type.
 */
interface UserInforService {

    /**
     * 获取我的 - 基本信息
     */
    @POST("index.php?c=icenter&a=get_personal_detail")
    fun getUserInfor(@Body theRequest: TheRequest): Observable<TheResponse<UserInfor>>

    /**
     * 获取我的 - 基本信息（New）
     */
    @POST("index.php?c=icenter&a=getPersonalCenterDetail")
    fun getPersonalDetail(@Body theRequest: TheRequest): Observable<TheResponse<UserInforTwo>>


    /**
     * 我的 - 获取经期设置
     */
    @POST("index.php?c=icenter&a=get_period_setting")
    fun getPeriodSetting(@Body theRequest: TheRequest): Observable<TheResponse<SetupPeriodData>>

    /**
     * 上传图片
     */
    @POST("index.php?c=ipublic&a=upload")
    fun uploadPicture(@Body theRequest: TheRequest): Observable<TheResponse<ImageBean>>

    /**
     * 上传多张图片
     */
    @POST("index.php?c=ipublic&a=multi_upload")
    fun uploadPictures(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<ImageBean>>>

    /**
     * 男生 - 获取用户评分
     */
    @POST("index.php?c=istate&a=getUserScore")
    fun getUserScore(@Body theRequest: TheRequest): Observable<TheResponse<UserScore>>

    /**
     * 用户修改头像
     */
    @POST("index.php?c=iuser&a=update_user_img")
    fun upataUserHead(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 修改基本信息
     */
    @POST("index.php?c=icenter&a=modify_basic_info")
    fun modifyBasicInfo(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 获取用户评分数据
     */
    @POST("index.php?c=iuser&a=iuser_score")
    fun iuserScore(@Body theRequest: TheRequest): Observable<TheResponse<User>>

    /**
     * 我的 - 获取记录
     */
    @POST("index.php?c=icenter&a=get_fun_record")
    fun getFunRecord(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<Recording>>>

    /**
     * 排行
     */
    @POST("index.php?c=icenter&a=get_ranking_info")
    fun getRanking(@Body theRequest: TheRequest): Observable<TheResponse<RankingBean>>

    /**
     * 排行（NEW）
     */
    @POST("index.php?c=icenter&a=getRanking")
    fun getRankingNew(@Body theRequest: TheRequest): Observable<TheResponse<RankingBeanTwo>>

    /**
     * 隐藏/显示设备
     */
    @POST("index.php?c=icenter&a=hide_device")
    fun hideDevice(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 获取退出登录接口
     */
    @POST("index.php?c=iuser&a=logout")
    fun logout(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 个人中心 - 获取未读消息
     */
    @POST("index.php?c=iuser&a=getUnreadMessages")
    fun getUnreadMessages(@Body theRequest: TheRequest): Observable<TheResponse<UnreadMessage>>
}
