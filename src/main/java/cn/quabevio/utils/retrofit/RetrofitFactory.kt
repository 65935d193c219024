/*
 * Builds one shared Retrofit client and hands out service proxies made from it. Creating the
 * companion's instance runs the property initializers in order. First retrofit is set to null,
 * then each service property calls getRetrofit. Its first call builds and caches the client, so
 * every service shares it. That client keeps cookies in memory per host, logs traffic, stamps a
 * custom User-Agent, and rewrites JSON bodies whose data is an empty array before the converter
 * sees them.
 */
package cn.quabevio.utils.retrofit

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import cn.quabevio.application.App
import cn.quabevio.utils.retrofit.service.ChatService
import cn.quabevio.utils.retrofit.service.CommunityService
import cn.quabevio.utils.retrofit.service.DiscoverService
import cn.quabevio.utils.retrofit.service.FirService
import cn.quabevio.utils.retrofit.service.SignInService
import cn.quabevio.utils.retrofit.service.StatusService
import cn.quabevio.utils.retrofit.service.ToyService
import cn.quabevio.utils.retrofit.service.UserInforService

import com.google.gson.Gson

import java.net.URLDecoder
import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

class RetrofitFactory private constructor() {

    /**
     * Uses longVersionCode from API 28 on and the int versionCode widened below it; returns 0 when
     * the package lookup fails.
     */
    fun getAppVersionCode(context: Context): Long {
        var appVersionCode: Long = 0
        try {
            val packageInfo: PackageInfo = context.applicationContext
                    .packageManager.getPackageInfo(context.packageName, 0)
            appVersionCode = (if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode).toLong()
        }catch (e: PackageManager.NameNotFoundException) {
            Log.e("", "error")
        }
        return appVersionCode
    }

    /**
     * Returns versionName, or an empty string when it is null or the lookup fails.
     */
    private fun getAppVersionName(context: Context): String {
        var appVersionCode = ""
        try {
            val packageInfo: PackageInfo = context.applicationContext
                    .packageManager.getPackageInfo(context.packageName, 0)
            appVersionCode = packageInfo.versionName ?: ""
        }catch (e: PackageManager.NameNotFoundException) {
            Log.e("", "")
        }
        return appVersionCode
    }

    /**
     * Must stay declared above the service properties: initializers run top to bottom, so a null
     * initializer placed below them would wipe the client that getRetrofit cached while creating
     * them.
     */
    private var retrofit: Retrofit? = null

    private fun getRetrofit(): Retrofit {
        //打印网络请求信息的拦截器
        val interceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            // Decodes percent-escapes so logged query strings read plainly, which also turns +
            // into spaces; a malformed escape makes decode throw and the raw message is logged
            // instead.
            override fun log(message: String) {
                try {
                    Log.d("RetrofitLog", URLDecoder.decode(message, "utf-8"))
                }catch (e: Exception) {
                    Log.d("RetrofitLog", message)
                }
            }
        })
        // This interceptor is added before the rewriting one, so it logs the request before the
        // User-Agent swap and logs the response body after it has been rewritten.
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Cookie")
        interceptor.redactHeader("Set-Cookie")
        // Only the first call builds the client and Retrofit, with base URL getHttp() plus rest
        // and the RxJava call adapter.
        if (retrofit == null) {
            // Lives only in memory, keyed by host, captured by the cookie jar for the client's
            // lifetime.
            val cookieStore = HashMap<String, List<Cookie>>()
            // For versionName 2.1, versionCode 30 and Android 13 this gives "Patoo/2.1.30
            // (MODEL;Android 13) " with a trailing space; App.instance must already be set or the
            // !! throws.
            val UA = "Patoo/" + getAppVersionName(App.instance!!) + "." + getAppVersionCode(App.instance!!).toString() + " (" + Build.MODEL + ";" + "Android " + Build.VERSION.RELEASE + ") "
            //通过 HttpClient/使用Kotlin语法 Builder OkHttpClient netClient
            val netClient = OkHttpClient().newBuilder()
                    .cookieJar(object : CookieJar{
                        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                            Log.e("RetrofitLog", "sessionID:" + cookies.map { it.name }.toString())
                            // Replaces the host's whole list with this response's cookies rather
                            // than merging, so cookies the server does not resend are dropped.
                            cookieStore[url.host] = cookies.toMutableList()
                        }

                        override fun loadForRequest(url: HttpUrl): List<Cookie> {
                            val cookies = cookieStore[url.host]
                            return cookies ?: ArrayList<Cookie>()
                        }
                    })
                    .addInterceptor(interceptor)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(100L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .connectionPool(ConnectionPool(32, 10L, java.util.concurrent.TimeUnit.MINUTES))
                    .addInterceptor(object: Interceptor{
                        // string() consumes the body, so the response returned below needs a new
                        // body built from the text.
                        override fun intercept(chain: Interceptor.Chain): Response {
                            val request = chain.request()
                            // User-Agent is removed before being added so a value set by the
                            // caller is replaced, not duplicated.
                            val response = chain.proceed(
                                request.newBuilder()
                                    .addHeader("Connection", "keep-alive")
                                    .removeHeader("User-Agent")
                                    .addHeader("User-Agent", UA)
                                    .build()
                            )
                            //获取请求结果
                            val mediaType = response.body?.string()
                            //以字符串形式打印出来
                            Log.d("response", mediaType ?: "")
                            var result = mediaType
                            try {
                                val resultJsonText = JSONObject(result)
                                // opt gives null when "data" is absent, and such a body passes on
                                // unchanged.
                                val data = resultJsonText.opt("data")
                                // 将返回结果里面的 'data':[] 换为 null
                                if (data != null && data.toString() == "[]") {
                                    // org.json drops a key put with null, so {"code":0,"data":[]}
                                    // becomes {"code":0} and data deserializes as null; a string
                                    // value "[]" also passes the test above, an empty object does
                                    // not.
                                    resultJsonText.put("data", null)
                                    result = resultJsonText.toString()
                                }
                            }catch (e: Exception) {
                                // Reached for any body that is not a JSON object, such as an
                                // array, HTML or empty text; the response then carries an empty
                                // body with the original content type.
                                Log.e("RetrofitFactory", "网络请求超时，请稍等或检查您的网络")
                                result = ""
                            }
                            //打印格式json
                            Log.d("Response Json Decode", result ?: "")
                            //这样就得到了最终结果
                            return response.newBuilder()
                                .body(result!!.toResponseBody(response.body!!.contentType()))
                                .build()
                        }
                    })
                    .build()

            //通过 Builder
            //1.baseUrl 基础url
            //2.rxjava适配器。
            //3.gson
            //4.OkHttpClient
            retrofit = Retrofit.Builder()
                    .baseUrl(getHttp() + rest)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(MyGsonConverterFactory.create(Gson()))
                    .client(netClient)
                    .build()
        }
        return retrofit as Retrofit
    }

    /**
     * Each proxy is created once, while instance is constructed; signInService is read-only, the
     * others can be reassigned.
     */
    val signInService: SignInService = getRetrofit().create(SignInService::class.java)
    var statusService: StatusService = getRetrofit().create(StatusService::class.java)
    var userInforService: UserInforService = getRetrofit().create(UserInforService::class.java)
    var discoverService: DiscoverService = getRetrofit().create(DiscoverService::class.java)
    var communityService: CommunityService = getRetrofit().create(CommunityService::class.java)
    var chatService: ChatService = getRetrofit().create(ChatService::class.java)
    var toyService: ToyService = getRetrofit().create(ToyService::class.java)
    var firService: FirService = getRetrofit().create(FirService::class.java)

    @JvmName("signInServiceOf") fun getSignInService() = signInService
    @JvmName("statusServiceOf") fun getStatusService() = statusService
    @JvmName("userInforServiceOf") fun getUserInforService() = userInforService

    companion object {
         /**
          * Built once, when the companion is first initialized, which also builds the whole
          * client.
          */
         val instance = RetrofitFactory()

         @JvmName("instanceOf") fun getInstance() = instance
     }
}
