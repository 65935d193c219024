/*
 * Callback for a typed result, or an error message with extra data and an integer code.
 */
package cn.quabevio.utils.retrofit

interface SubscriberOnNextListener<T> {
    fun onNext(t: T)
    fun onError(message: String)
    fun onError(message: String, data: Any, code: Int)
}
