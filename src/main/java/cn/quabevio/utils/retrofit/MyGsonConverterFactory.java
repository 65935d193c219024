/*
 * Gives Retrofit converters that share one Gson. Replies go to GsonResponseBodyConverter with the
 * declared return type. Request bodies go to Gson's stock factory, which is built once from the
 * same Gson.
 */
package cn.quabevio.utils.retrofit;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson converters for Retrofit: request bodies are written as JSON, replies go through
 * GsonResponseBodyConverter, which sorts them by TheResponse code.
 */
public final class MyGsonConverterFactory extends Converter.Factory {
    private final Gson gson;
    /**
     * Built once in the constructor and reused for every request type.
     */
    private final Converter.Factory requestDelegate;

    private MyGsonConverterFactory(Gson gson) {
        this.gson = gson;
        this.requestDelegate = GsonConverterFactory.create(gson);
    }

    /**
     * Callers must use this, because the constructor is private.
     */
    public static MyGsonConverterFactory create(Gson gson) {
        return new MyGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Never returns null, so later factories in Retrofit's list are never asked about response
        // types.
        return new GsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return requestDelegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
