package cn.quabevio.utils.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converters for Retrofit: request bodies are written as JSON, replies go through
 * GsonResponseBodyConverter, which sorts them by TheResponse code.
 */
public final class MyGsonConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson;

    private MyGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static MyGsonConverterFactory create(Gson gson) {
        return new MyGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return value -> {
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), StandardCharsets.UTF_8);
            writeTo(adapter, writer, value);
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        };
    }

    @SuppressWarnings("unchecked")
    private <T> void writeTo(TypeAdapter<T> adapter, OutputStreamWriter writer, Object value) throws IOException {
        adapter.write(gson.newJsonWriter(writer), (T) value);
        writer.close();
    }
}
