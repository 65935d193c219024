package cn.quabevio.utils.retrofit.service

import cn.quabevio.entity.User
import cn.quabevio.utils.retrofit.TheRequest
import cn.quabevio.utils.retrofit.TheResponse

import retrofit2.http.Body
import retrofit2.http.POST

import rx.Observable

/**
 * Retrofit endpoints for sign-up and sign-in by phone and SMS code, the passcode (security code),
 * the push client id and feedback. All are POSTs of one TheRequest.
 */
interface SignInService {

    /**
     * 短信验证码（sendSMSCode 与 checkVerifyCode 的返回）
     */
    data class SMSCode(var code: String? = null)

    /**
     * 发送短信验证码
     */
    @POST("index.php?c=iuser&a=sendSMSCode")
    fun sendSMSCode(@Body theRequest: TheRequest): Observable<TheResponse<SMSCode>>

    /**
     * 校验短信验证码（忘记安全码）
     */
    @POST("index.php?c=iuser&a=checkVerifyCode")
    fun checkVerifyCode(@Body theRequest: TheRequest): Observable<TheResponse<SMSCode>>

    /**
     * 手机号 + 验证码 注册/登录
     */
    @POST("index.php?c=iuser&a=signIn")
    fun signIn(@Body theRequest: TheRequest): Observable<TheResponse<User>>

    /**
     * 手机号 + 安全码 自动登录
     */
    @POST("index.php?c=iuser&a=autoLogin")
    fun autoLogin(@Body theRequest: TheRequest): Observable<TheResponse<User>>

    /**
     * 设置安全码（"0" 为解除）
     */
    @POST("index.php?c=iuser&a=setSecurityCode")
    fun setSecurityCode(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 选择性别
     */
    @POST("index.php?c=iuser&a=checkSex")
    fun checkSex(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 更新个推 ClientID
     */
    @POST("index.php?c=iuser&a=updateClientID")
    fun updateClientID(@Body theRequest: TheRequest): Observable<TheResponse<Any>>

    /**
     * 意见反馈
     */
    @POST("index.php?c=icenter&a=leaveMessage")
    fun leaveMessage(@Body theRequest: TheRequest): Observable<TheResponse<Any>>
}
