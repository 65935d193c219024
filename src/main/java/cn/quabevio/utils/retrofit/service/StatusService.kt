/*
 * Declares the status-module HTTP API as a Retrofit interface. Every method posts one TheRequest
 * as the request body to index.php with c=istate and an a parameter that names the action. It gets
 * back an rx Observable of TheResponse wrapping the payload type the caller expects. That generic
 * argument is all that tells Retrofit's converter how to read the reply, so each method's type
 * must match what its action returns. Many actions share Physiology or ArrayList<Physiology> as
 * their shape, for example physiologyListWoman and physiologyListMan, which hit different actions.
 * The interface holds no state and needs no call order, since each method is an independent
 * request.
 */
package cn.quabevio.utils.retrofit.service

import cn.quabevio.entity.DesireStatistics
import cn.quabevio.entity.MatchFriendsDetail
import cn.quabevio.entity.Menstrual
import cn.quabevio.entity.NewPeriodData
import cn.quabevio.entity.Physiology
import cn.quabevio.entity.Score
import cn.quabevio.entity.Statistics
import cn.quabevio.entity.StatusBean
import cn.quabevio.entity.UserDesireDetail
import cn.quabevio.entity.WomenDetail
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * Retrofit builds the implementation at runtime, and because the paths are relative, each one
 * resolves against the base URL of the Retrofit instance that creates this service. With
 * Retrofit's RxJava adapter, the request is sent only when the returned Observable is subscribed,
 * not when the method is called, and each new subscription sends it again. The getUserScore action
 * here is read into Score, while UserInforService posts to the same action and reads it into
 * UserScore, so a change to that reply's shape touches both types.
 */
interface StatusService {

    /**
     * 状态 - 状态总览（雷达参数）
     */
    @POST("index.php?c=istate&a=getUserScore")
    fun getUserScore(@Body theRequest: TheRequest): Observable<TheResponse<Score>>

    /**
     * 状态 - 女性 - 生理列表
     */
    @POST("index.php?c=istate&a=get_physiology_list")
    fun physiologyListWoman(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<Physiology>>>

    /**
     * 状态 - 男性 - 生理列表
     */
    @POST("index.php?c=istate&a=show_score_details")
    fun physiologyListMan(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<Physiology>>>

    /**
     * 状态 - 女性 - 快感列表
     */
    @POST("index.php?c=istate&a=getLustList")
    fun lustListWoman(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<Physiology>>>

    /**
     * 状态 - 女性 - 技能列表
     */
    @POST("index.php?c=istate&a=get_skills_details")
    fun skillsDetails(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<Physiology>>>

    /**
     * 从后台获取最新阴道状态和男性性经历的分析图
     */
    @POST("index.php?c=istate&a=getMatchFriendsStatistics")
    fun getStatistics(@Body theRequest: TheRequest): Observable<TheResponse<Statistics>>

    /**
     * 状态 - 女性 - 阴道状态
     */
    @POST("index.php?c=istate&a=get_woman_detail")
    fun statusWoman(@Body theRequest: TheRequest): Observable<TheResponse<StatusBean>>

    /**
     * 状态 - 女性 - 详情
     */
    @POST("index.php?c=istate&a=getWomanDetail")
    fun getWomanDetail(@Body theRequest: TheRequest): Observable<TheResponse<WomenDetail>>

    /**
     * 状态 - 男性 - 性经历
     */
    @POST("index.php?c=istate&a=get_status_man")
    fun statusMan(@Body theRequest: TheRequest): Observable<TheResponse<StatusBean>>

    /**
     * 获取比比阵营情况
     */
    @POST("index.php?c=istate&a=getMatchFriendsDetails")
    fun getMatchFriendsDetails(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<MatchFriendsDetail>>>

    /**
     * 从DB获取欲望完整统计信息
     */
    @POST("index.php?c=istate&a=getUserDesireStatistics")
    fun getDesireStatistics(@Body theRequest: TheRequest): Observable<TheResponse<DesireStatistics>>

    /**
     * 从DB获取某个欲望完整信息
     */
    @POST("index.php?c=istate&a=getUserDesireDetails")
    fun getUserDesireDetails(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<UserDesireDetail>>>

    /**
     * 女性 - 月经 - 获取月经数据
     */
    @POST("index.php?c=istate&a=get_menstrual_data")
    fun getMenstrualData(@Body theRequest: TheRequest): Observable<TheResponse<Menstrual>>

    /**
     * 女性 - 月经 - 获取月经数据
     */
    @POST("index.php?c=istate&a=getMenstruationDetail")
    fun getNewMenstrualData(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<NewPeriodData>>>

    /**
     * 女性 - 月经 - 设置月经
     */
    @POST("index.php?c=istate&a=setMenstruationDetail")
    fun setMenstruationDetail(@Body theRequest: TheRequest): Observable<TheResponse<NewPeriodData>>

    /**
     * 女性 - 月经 - 更新数据
     */
    @POST("index.php?c=istate&a=update_menstrual")
    fun updateMenstrual(@Body theRequest: TheRequest): Observable<TheResponse<String>>

    /**
     * 女性 - 月经 - 更新月经
     */
    @POST("index.php?c=istate&a=update_period")
    fun updatePeriod(@Body theRequest: TheRequest): Observable<TheResponse<Menstrual>>

    /**
     * 状态 - 女生 - 阴道状况 - 分享记录
     */
    @POST("index.php?c=istate&a=get_physiology_detail")
    fun physiologyShareWoman(@Body theRequest: TheRequest): Observable<TheResponse<Physiology>>

    /**
     * 状态 - 女生 - 快感 - 分享记录
     */
    @POST("index.php?c=istate&a=get_erotic_list")
    fun lustShareWoman(@Body theRequest: TheRequest): Observable<TheResponse<Physiology>>

    /**
     * 状态 - 女生 - 技能 - 分享记录
     */
    @POST("index.php?c=istate&a=lust_share")
    fun skillsShare(@Body theRequest: TheRequest): Observable<TheResponse<Physiology>>

    /**
     * 状态 - 男生 - 性经历 - 分享记录
     */
    @POST("index.php?c=istate&a=get_score_share")
    fun scoreShareMan(@Body theRequest: TheRequest): Observable<TheResponse<Physiology>>
}
