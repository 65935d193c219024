package cn.quabevio.utils.retrofit

const val attms = "attms/"
const val rest = "rest/"
const val apiEntry = "index.php?"

const val localUrl = "https://app1.service-host.example/"

/**
 * The Retrofit base URL is this host followed by rest, so it must end with a slash. The system
 * property quabevio.server (e.g. http://127.0.0.1:8089/) points the app at another server.
 */
fun getHttp(): String {
     System.getProperty("quabevio.server")?.let { return it }
     return localUrl
}

/**
 * The same base URL as getHttp(), read anew on each use.
 */
val http: String
    @JvmName("http") get() = getHttp()
