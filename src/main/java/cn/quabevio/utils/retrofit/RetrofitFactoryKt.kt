package cn.quabevio.utils.retrofit

const val attms = "attms/"
const val rest = "rest/"
const val apiEntry = "index.php?"

const val localUrl = "https://app1.service-host.example/"

/**
 * The Retrofit base URL is this host followed by rest, so it must end with a slash.
 */
fun getHttp(): String {
     return localUrl
}
