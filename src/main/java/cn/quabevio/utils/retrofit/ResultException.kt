package cn.quabevio.utils.retrofit

import java.io.IOException

/**
 * 用来统一处理Http的resultCode,并将HttpResult的Data部分剥离出来返回给subscriber
 *
 */

class ResultException(var errMsg: String?, var data : Any?, var errCode : Int) : IOException() {

}
