package cn.quabevio.utils.retrofit

/**
 * Reply of every endpoint: code 200 is success, 1000-10000 are the server's own result codes (1004:
 * signed in elsewhere), msg the text to show (empty when the server sends none), data the payload.
 */
data class TheResponse<out T>(
    var code: Int = 0,
    var msg: String? = "",
    val data: T? = null,
    var alert: TheAlert? = null
)
