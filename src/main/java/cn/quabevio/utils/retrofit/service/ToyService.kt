/*
 * Declares the device-module HTTP API as a Retrofit interface. Each method posts one TheRequest
 * body to index.php with c=idevice and an a parameter naming the action, and returns an rx
 * Observable of TheResponse around the expected payload. Actions whose reply is read are typed,
 * for example Reported, FirmwareData, KageerRecord or IOTStatus. The rest are typed Any, so no
 * specific class is requested for their payload.
 */
package cn.quabevio.utils.retrofit.service

import cn.quabevio.entity.FirmwareData
import cn.quabevio.entity.IOTStatus
import cn.quabevio.entity.KageerRecord
import cn.quabevio.entity.NewKageerRecord
import cn.quabevio.entity.Reported
import cn.quabevio.entity.UserIotInfo
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * Under Retrofit's RxJava adapter, nothing is sent until the returned Observable is subscribed,
 * and every subscription repeats the POST. This matters for reporting actions such as
 * deviceReported, kegelReported and addMac, where subscribing again reports again. The paths are
 * relative and resolve against the base URL of the Retrofit instance that creates the service.
 */
interface ToyService {

    /**
     * iot - 上报设备状态
     */
    @POST("index.php?c=idevice&a=deviceReported")
    fun deviceReported(@Body theRequest: TheRequest): Observable<TheResponse<Reported>>

    /**
     * iot - 获取设备固件的最新版本
     */
    @POST("index.php?c=idevice&a=firmwareVersionUpdate")
    fun firmwareVersionUpdate(@Body theRequest: TheRequest): Observable<TheResponse<FirmwareData>>

    /**
     * iot - 生成凯格尔报表
     */
    @POST("index.php?c=idevice&a=generate_report")
    fun generateReport(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * iot - 获取最近的凯格尔记录
     */
    @POST("index.php?c=idevice&a=get_last_record")
    fun getLastKageerRecord(@Body theRequest: TheRequest): Observable<TheResponse<ArrayList<KageerRecord>>>

    /**
     * iot - 生成凯格尔记录
     */
    @POST("index.php?c=idevice&a=get_kegel_record")
    fun generateKageerRecord(@Body theRequest: TheRequest): Observable<TheResponse<KageerRecord>>

    /**
     * iot - 设置游戏的点赞
     */
    @POST("index.php?c=idevice&a=gamePraise")
    fun setGamePraise(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * iot - 未绑定前扫描功能获取设备出厂信息
     * 扫描二维码，发送服务器 比对设备合法性
     */
    @POST("index.php?c=idevice&a=deviceLegalityVerify")
    fun deviceLegalityVerify(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * iot - 绑定一个设备
     */
    @POST("index.php?c=idevice&a=bind_device")
    fun bindDevice(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * iot - 上报Mac地址
     */
    @POST("index.php?c=idevice&a=newMac")
    fun addMac(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * iot - 获取用户与设备关系信息
     */
    @POST("index.php?c=idevice&a=getUserIotInfo")
    fun getUserIotInfo(@Body theRequest: TheRequest): Observable<TheResponse<UserIotInfo>>

    /**
     * iot - 上报凯格尔数据
     */
    @POST("index.php?c=idevice&a=kegelReported")
    fun kegelReported(@Body theRequest: TheRequest): Observable<TheResponse<NewKageerRecord>>

    /**
     * iot - 通过设备号，判断app是否在线
     */
    @POST("index.php?c=idevice&a=getAppOnlineByIot")
    fun getAppOnlineByIOT(@Body theRequest: TheRequest): Observable<TheResponse<IOTStatus>>

    /**
     * iot - 更新设备
     */
    @POST("index.php?c=idevice&a=updateDevice")
    fun updateDevice(@Body theRequest: TheRequest): Observable<TheResponse<Any>>
}
