/*
 * Turns a Retrofit response body into the requested type with Gson, first parsing the same text
 * into TheResponse to read its status code. Code 200 and codes from 1000 to 10000 are deserialized
 * into the target type, and code 1004 also broadcasts the BaseActivity re-login action through the
 * context captured at construction. Any other result raises ResultException carrying the message,
 * data and code.
 */
package cn.quabevio.utils.retrofit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.quabevio.application.App;
import cn.quabevio.base.BaseActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 重写Retrofit的Gson转换器
 */
@SuppressWarnings({"HardCodedStringLiteral", "DanglingJavadoc", "SpellCheckingInspection"})
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;
    private final Context context;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
        context = App.Companion.getInstance().getBaseContext();
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body can be consumed only once, so its text is kept here and parsed twice below.
        String response = value.string();
        try {
            //先将返回的json数据解析到Response中，如果有异常则证明数据不准备返回的数据。外面回调中的result就进行异常处理即可
            TheResponse theResponse = gson.fromJson(response, TheResponse.class);
            int code = theResponse.getCode();

            if (code == 200 && theResponse.getData() == null) { //代表没有数据
                return gson.fromJson(response, type);
            } else if (code == 200 && !Objects.equals(theResponse.getData().toString(), "")) { //代表正常
                return gson.fromJson(response, type);
            } else if (code >= 1000 && code <= 10000) {  //除200以外，代表是出现异常的情况
                Log.d("result","codesss:"+code);
                if (code == 1004) { //被踢下线
                    Intent intent = new Intent();
                    intent.setAction(BaseActivity.Companion.getACTION_AGAIN());
                    context.sendBroadcast(intent);
                }

                return gson.fromJson(response, type);
            } else {
                Log.d("result","返回数据与指定类型不匹配");
                throw new ResultException(theResponse.getMsg(), theResponse.getData(),code);
            }

        } finally {
            // Closes the body whether parsing returns a value or throws.
            value.close();
        }
    }

}
